/**
 * Answers the two PairTester checks against an axis-aligned box fixed at construction. Both checks
 * return true when vectorA lies outside the box, and neither reads vectorB. intersects tests only
 * x and z, so any height passes, while isBlocked also tests y.
 */
public final class BoxCullFilter implements PairTester {
    private float minX;
    private float maxY;
    private float maxZ;
    private float maxX;
    private float minY;
    private float minZ;

    /**
     * The bounds arrive in the order minX, maxY, maxZ, maxX, minY, minZ, not grouped by axis.
     */
    public BoxCullFilter(final float minX, final float maxY, final float maxZ, final float maxX, final float minY, final float minZ) {
        this.minX = minX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        this.maxX = maxX;
        this.minY = minY;
        this.minZ = minZ;
    }

    public final boolean intersects(final Vec3 vectorA, final Vec3 vectorB) {
        return vectorA.x < this.minX || vectorA.x > this.maxX || vectorA.z > this.maxZ || vectorA.z < this.minZ;
    }

    public final boolean isBlocked(final Vec3 vectorA, final Vec3 vectorB) {
        return vectorA.x < this.minX || vectorA.x > this.maxX || vectorA.y > this.maxY || vectorA.y < this.minY || vectorA.z > this.maxZ || vectorA.z < this.minZ;
    }
}
