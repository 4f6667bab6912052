/**
 * Gives each object type a collision box: a horizontal radius, a half height and a signed offset
 * along a facing direction, all picked from a table by type. attachTo or attachToPoint must run
 * before collidesWith or computeSeparation, because they place the box's center at a base point
 * pushed along the given direction by the offset. collidesWith compares two placed boxes one axis
 * at a time, and computeSeparation gives a push-out distance on x.
 */
public final class HitBox {
    /**
     * Scratch vector reused by each attach call to hold direction times offset, so after a call it
     * holds that displacement and not the box center.
     */
    public Vector3D2 position;
    public BoundingVolume model;

    /**
     * Summed radius written by collidesWith on each call and used only within that call.
     */
    private int combinedRadius;
    private int offset;
    private int halfHeight;

    public HitBox(int type) {
        configure(type);
    }

    // --- configuration: set up hitbox parameters by type ---
    private void configure(int type) {
        // sets up hitbox radius, offset and vertical extent for each object type
        try {
            this.position = new Vector3D2();
            // The type picks the base radius, offset and half height; the table covers types 0
            // through 12.
            switch (type) {
                case 0:
                    this.model = new BoundingVolume(89);
                    this.offset = 71;
                    this.halfHeight = 150;
                    break;
                case 1:
                    this.model = new BoundingVolume(99);
                    this.offset = -6;
                    this.halfHeight = 86;
                    break;
                case 2:
                    this.model = new BoundingVolume(74);
                    this.offset = 29;
                    this.halfHeight = 60;
                    break;
                case 3:
                    this.model = new BoundingVolume(75);
                    this.offset = 23;
                    this.halfHeight = 105;
                    break;
                case 4:
                    this.model = new BoundingVolume(84);
                    this.offset = 29;
                    this.halfHeight = 95;
                    break;
                case 5:
                    this.model = new BoundingVolume(88);
                    this.offset = 42;
                    this.halfHeight = 108;
                    break;
                case 6:
                    this.model = new BoundingVolume(89);
                    this.offset = 9;
                    this.halfHeight = 150;
                    break;
                case 7:
                    this.model = new BoundingVolume(95);
                    this.offset = 41;
                    this.halfHeight = 140;
                    break;
                case 8:
                    this.model = new BoundingVolume(95);
                    this.offset = -13;
                    this.halfHeight = 77;
                    break;
                case 9:
                    this.model = new BoundingVolume(60);
                    this.offset = 41;
                    this.halfHeight = 100;
                    break;
                case 10:
                    this.model = new BoundingVolume(95);
                    this.offset = -2;
                    this.halfHeight = 100;
                    break;
                case 11:
                    this.model = new BoundingVolume(95);
                    this.offset = 41;
                    this.halfHeight = 110;
                    break;
                case 12:
                    this.model = new BoundingVolume(112);
                    this.offset = 45;
                    this.halfHeight = 130;
                    break;
            }
            // Every type is scaled to three quarters after the switch and the offset's sign is
            // flipped: type 0's half height 150 becomes 112 and its offset 71 becomes -53, while
            // type 1's offset -6 becomes 4 because (int)(-4.5) truncates to -4 before negation.
            this.model.radius = (int)(this.model.radius * 0.75f);
            this.halfHeight = (int)(this.halfHeight * 0.75f);
            this.offset = -(int)(this.offset * 0.75f);
        } catch (Exception hitboxException) {
            hitboxException.printStackTrace();
        }
    }

    // --- positioning: attach hitbox to world geometry ---
    public final void attachTo(Vector3D2 origin, Vector3D2 direction, boolean flag) {
        // updates hitbox position based on origin, direction, and offset
        this.position.setFrom(direction);
        // Scaling happens after the copy, so position ends as direction times the scaled offset; a
        // negative offset puts the center behind the base point along the direction.
        this.position.scale(this.offset);
        // The center is overwritten with the origin before the displacement is added, so no
        // earlier placement carries over.
        this.model.center.setFrom(origin);
        this.model.center.add(this.position);
    }

    public final void attachToPoint(int x, int y, int z, Vector3D2 direction) {
        // updates hitbox position based on absolute coordinates, direction, and offset
        this.position.setFrom(direction);
        this.position.scale(this.offset);
        // Same placement as attachTo, but the base point comes from the three coordinates instead
        // of a vector.
        this.model.center.set(x, y, z);
        this.model.center.add(this.position);
    }

    /**
     * Touching counts as a hit because each test uses <=. With radii 66 and 55, the boxes collide
     * when their x and y centers are each within 121 and their z centers are within the two half
     * heights added together. Swapping this and other gives the same result.
     */
    public final boolean collidesWith(HitBox other) {
        // checks overlap on z against the summed heights and on x/y against the summed radii
        this.combinedRadius = this.model.radius + other.model.radius;
        if (MathUtil.abs(this.model.center.z - other.model.center.z) <= this.halfHeight + other.halfHeight
            && MathUtil.abs(this.model.center.x - other.model.center.x) <= this.combinedRadius
            && MathUtil.abs(this.model.center.y - other.model.center.y) <= this.combinedRadius) {
            return true;
        }
        return false;
    }

    /**
     * Returns minus (radius + |offset|) when the coordinate lies less than one radius past
     * center.x, else plus that amount when center.x + coordinate is below the radius, else 0; the
     * first test wins when both hold. With radius 66, offset -53 and center.x 100, a coordinate of
     * 150 gives 50 < 66, so the result is -119.
     */
    public final int computeSeparation(int coordinate) {
        // computes separation distance on the x axis
        if (coordinate - this.model.center.x < this.model.radius)
            return -(this.model.radius + (this.offset > 0 ? this.offset : -this.offset));
        if (this.model.center.x + coordinate < this.model.radius)
            return this.model.radius + (this.offset > 0 ? this.offset : -this.offset);
        return 0;
    }
}
