/**
 * Equipment or goods: a template read from items.txt, or an instance made by copyWith. Its count
 * is also its weight in cargo units.
 */
public final class Card {
    /**
     * The template id is shared by every copy and is the only key matches compares.
     */
    private int id;
    private int slotIndex;
    private int type;
    private int variant;
    private int load;
    private int bonusAttack;
    private int bonusDefense;
    private int shotCount;
    private int speed;
    private int range;
    private int power;
    private int count;

    public Card(int id, int slotIndex, int type, int variant, int load, int bonusAttack, int bonusDefense, int shotCount, int speed, int range, int power) {
        this.id = id;
        this.slotIndex = slotIndex;
        this.type = type;
        this.variant = variant;
        this.load = load;
        this.bonusAttack = bonusAttack;
        this.bonusDefense = bonusDefense;
        this.shotCount = shotCount;
        this.speed = speed;
        this.range = range;
        this.power = power;
        // Templates start with count 0; copyWith sets the count of an instance.
        this.count = 0;
    }

    /** A new instance of this template with the given count and variant. */
    public final Card copyWith(int count, int variant) {
        // Every stat comes from the template; only variant and count come from the arguments.
        Card c = new Card(id, slotIndex, type, variant, load, bonusAttack, bonusDefense, shotCount, speed, range, power);
        c.count = count;
        return c;
    }

    public final int getId() {
        return id;
    }

    public final int getCount() {
        return count;
    }

    /**
     * Weight and count are one field, so setWeight, addCount and getCount all act on the same
     * number.
     */
    public final int getWeight() {
        return count;
    }

    public final void setWeight(int weight) {
        count = weight;
    }

    public final void addCount(int delta) {
        count += delta;
    }

    public final int getVariant() {
        return variant;
    }

    public final boolean matches(Card other) {
        // Compares id only, so instances of one template match whatever their variant or count;
        // null never matches.
        return other != null && other.id == id;
    }

    public final int getSlotIndex() {
        return slotIndex;
    }

    public final int getLoad() {
        return load;
    }

    public final boolean isBonusItem() {
        // True when either bonus is non-zero, positive or negative.
        return bonusAttack != 0 || bonusDefense != 0;
    }

    public final int getBonusAttack() {
        return bonusAttack;
    }

    public final int getBonusDefense() {
        return bonusDefense;
    }

    /** A weapon the ship can fire: twin laser (0), homing missile (3) or rocket swarm (12). */
    public final boolean isActive() {
        // Reads only type; shotCount, speed, range and power are stored for every type alike.
        return type == 0 || type == 3 || type == 12;
    }

    public final int getType() {
        return type;
    }

    public final int getShotCount() {
        return shotCount;
    }

    public final int getSpeed() {
        return speed;
    }

    public final int getRange() {
        return range;
    }

    public final int getPower() {
        return power;
    }

    public final boolean isLocked() {
        // No card is ever locked.
        return false;
    }
}
