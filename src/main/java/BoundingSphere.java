/**
 * Sphere of the given radius around the offset centre.
 */
public final class BoundingSphere extends Checkpoint {
    private int radius;

    public BoundingSphere(int x, int y, int z, int offsetX, int offsetY, int offsetZ, int radius) {
        super(x, y, z, offsetX, offsetY, offsetZ);
        this.radius = radius;
    }

    public final boolean hitTest(int tx, int ty, int tz) {
        float dx = tx - (x + offsetX), dy = ty - (y + offsetY), dz = tz - (z + offsetZ);
        // Squared distances avoid a square root, and the test is strict: with radius 10, a point
        // offset by 6, 8, 0 gives 100 < 100, which counts as outside.
        return dx * dx + dy * dy + dz * dz < (float) radius * radius;
    }
}
