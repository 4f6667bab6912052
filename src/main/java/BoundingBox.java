/**
 * Axis-aligned box built from a position and a bounds array holding x half-width, height and z
 * half-depth. The box reaches twice that height upward from y, and the two half-widths are swapped
 * when pitch is exactly -1024 or -3072. intersects tests x and z only and isBlocked adds y, all
 * with strict comparisons. With empty bounds every limit stays 0, so both tests return false.
 */
public final class BoundingBox implements PairTester {
    private short maxX;
    private short maxY;
    private short maxZ;
    private short minX;
    private short minY;
    private short minZ;

    public BoundingBox(int x, int y, int z, short[] bounds, int yaw, int pitch, int roll) {
        if (bounds.length != 0) {
            short halfX = bounds[0];
            short height = bounds[1];
            short halfZ = bounds[2];

            if (pitch == -1024 || pitch == -3072) {
                short tmp = halfX;
                halfX = halfZ;
                halfZ = tmp;
            }

            maxX = (short) (x + halfX);
            maxY = (short) (y + (height << 1));
            maxZ = (short) (z + halfZ);
            minX = (short) (x - halfX);
            minY = (short) y;
            minZ = (short) (z - halfZ);
        }
    }

    public final boolean intersects(Vec3 point, Vec3 other) {
        return point.x < maxX && point.x > minX && point.z < maxZ && point.z > minZ;
    }

    public final boolean isBlocked(Vec3 point, Vec3 other) {
        return point.x < maxX && point.x > minX && point.z < maxZ && point.z > minZ
                && point.y < maxY && point.y > minY;
    }
}
