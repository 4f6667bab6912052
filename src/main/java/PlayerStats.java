/**
 * Tracks a character's base stats, the cards placed in slots and a separate equipped card list,
 * and keeps derived totals current. Every change through setSlot or equip ends in recalculate,
 * which rebuilds load and the attack and defense bonus from scratch. setEquipped also resums the
 * total weight of equipped cards. Slot availability comes from the levels array given to the
 * constructor.
 */
public final class PlayerStats
{
    private int attackBase;
    private int defenseBase;
    private int speedBase;
    private int luckBase;
    private int weight;
    private int load;
    private int capacity;
    private int totalWeight;
    private int baseLoad;
    private int slotCount;
    private int bonusAttack;
    private int bonusDefense;
    private int[] levels;
    private boolean[] slotUsed;
    private Card[] slots;
    private Card[] equipped;
    
    public PlayerStats(final int attackBase, final int defenseBase, final int speedBase, final int luckBase, final int weight, final int capacity, final int baseLoad, final int[] levels) {
        this.attackBase = attackBase;
        this.defenseBase = defenseBase;
        this.speedBase = speedBase;
        this.luckBase = luckBase;
        this.weight = weight;
        this.capacity = capacity;
        this.totalWeight = 0;
        this.baseLoad = baseLoad;
        this.load = this.baseLoad;
        this.levels = levels;
        // Slot arrays have one more entry than levels. Slot i is usable when levels[i] is
        // positive, and the extra last slot always is; e.g. levels {2, 0, 1} give used {true,
        // false, true, true} and slotCount 3.
        this.slotUsed = new boolean[levels.length + 1];
        this.slots = new Card[levels.length + 1];
        this.equipped = null;
        this.slotCount = 0;
        for (int i = 0; i < levels.length; ++i) {
            if (levels[i] > 0) {
                ++this.slotCount;
                this.slotUsed[i] = true;
            }
            else {
                this.slotUsed[i] = false;
            }
        }
        this.slotUsed[this.slotUsed.length - 1] = true;
        ++this.slotCount;
        this.recalculate();
    }
    
    public final int getAttackBase() {
        return this.attackBase;
    }
    
    public final int getDefenseBase() {
        return this.defenseBase;
    }
    
    public final int getWeight() {
        return this.weight;
    }
    
    public final int getBonusAttack() {
        return this.bonusAttack;
    }
    
    public final int getBonusDefense() {
        return this.bonusDefense;
    }
    
    public final int getCapacity() {
        return this.capacity;
    }
    
    public final int getTotalWeight() {
        return this.totalWeight;
    }
    
    public final Card[] getSlots() {
        return this.slots;
    }
    
    private void setEquipped(final Card[] equipped) {
        // A null list is ignored and the previous one kept.
        if (equipped == null) {
            return;
        }
        this.equipped = equipped;
        this.totalWeight = 0;
        for (int i = 0; i < this.equipped.length; ++i) {
            this.totalWeight += this.equipped[i].getWeight();
        }
        this.recalculate();
    }
    
    public final void equip(final Card[] cards) {
        // The first non-null list is taken as is; a null first call leaves nothing equipped.
        if (this.equipped == null) {
            this.setEquipped(cards);
            return;
        }
        if (cards == null) {
            return;
        }
        // Works on a copy so the caller's array stays untouched when matched entries are nulled
        // out.
        final Card[] incoming = new Card[cards.length];
        for (int i = 0; i < cards.length; ++i) {
            incoming[i] = cards[i];
        }
        // Merge cards already equipped by id, remaining ones are appended
        int unmatched = incoming.length;
        for (int j = 0; j < this.equipped.length; ++j) {
            for (int k = 0; k < incoming.length; ++k) {
                // A matching card keeps its object in the equipped list and only takes the
                // incoming weight. E.g. equipped ids {1, 2} plus incoming {2, 3} update card 2 and
                // append card 3, giving {1, 2, 3}.
                if (incoming[k] != null && this.equipped[j].getId() == incoming[k].getId()) {
                    this.equipped[j].setWeight(incoming[k].getWeight());
                    --unmatched;
                    incoming[k] = null;
                }
            }
        }
        // unmatched counts incoming cards with no match. When all matched, the same list is
        // passed back only to resum weights and recalculate.
        if (unmatched > 0) {
            final Card[] added = new Card[unmatched];
            int count = 0;
            for (int i = 0; i < incoming.length; ++i) {
                if (incoming[i] != null) {
                    added[count++] = incoming[i];
                }
            }
            final Card[] merged = new Card[this.equipped.length + added.length];
            for (int i = 0; i < this.equipped.length; ++i) {
                merged[i] = this.equipped[i];
            }
            for (int i = 0; i < added.length; ++i) {
                merged[i + this.equipped.length] = added[i];
            }
            this.setEquipped(merged);
        }
        else {
            this.setEquipped(this.equipped);
        }
    }
    
    public final void setSlot(final Card card) {
        // Replaces any card already in that slot; getSlotIndex must lie between 0 and
        // levels.length.
        this.slots[card.getSlotIndex()] = card;
        this.recalculate();
    }
    
    private void recalculate() {
        this.bonusAttack = 0;
        this.bonusDefense = 0;
        this.load = this.baseLoad;
        // Load is rebuilt from baseLoad each time: every filled slot except index 5 is added, then
        // every non-null equipped card.
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                if (i != 5) {
                    this.load += this.slots[i].getLoad();
                }
                // Bonuses are overwritten, not summed, so the last bonus slot by index wins; e.g.
                // bonus cards in slots 1 and 3 leave slot 3's values.
                if (this.slots[i].isBonusItem()) {
                    this.bonusAttack = this.slots[i].getBonusAttack();
                    this.bonusDefense = this.slots[i].getBonusDefense();
                }
            }
        }
        final int load = this.load;
        int equippedLoad = 0;
        if (this.equipped != null) {
            for (int j = 0; j < this.equipped.length; ++j) {
                if (this.equipped[j] != null) {
                    equippedLoad += this.equipped[j].getLoad();
                }
            }
        }
        this.load = load + equippedLoad;
    }
    
    /** Empties every slot and the equipped list. */
    public final void clear() {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = null;
        }
        this.equipped = null;
        this.totalWeight = 0;
        this.recalculate();
    }
    
    public final boolean[] getSlotUsed() {
        return this.slotUsed;
    }
    
    public final Card[] getActiveItems() {
        int activeCount = 0;
        // Counts first so the result is sized exactly, then fills it in slot order.
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null && this.slots[i].isActive()) {
                ++activeCount;
            }
        }
        final Card[] active = new Card[activeCount];
        int count = 0;
        for (int j = 0; j < this.slots.length; ++j) {
            if (this.slots[j] != null && this.slots[j].isActive()) {
                active[count++] = this.slots[j];
            }
        }
        return active;
    }
    
    public final PlayerStats copy() {
        // The copy shares the levels array and starts with empty slots and no equipped cards.
        return new PlayerStats(this.attackBase, this.defenseBase, this.speedBase, this.luckBase, this.weight, this.capacity, this.baseLoad, this.levels);
    }
    
    public final void halveBaseLoad() {
        // Truncates, e.g. 7 becomes 3; load reflects it only at the next recalculate.
        this.baseLoad = (int)(this.baseLoad / 2.0f);
    }
}
