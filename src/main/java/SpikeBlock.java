/**
 * A round obstacle on the ground plane: it blocks movement and stops shots within its radius.
 */
public final class SpikeBlock implements PairTester {
    private float x;
    private float z;
    private float radius;

    public SpikeBlock(int x, float y, int z, short radius) {
        this.x = x;
        this.z = z;
        this.radius = radius;
    }

    public final boolean intersects(Vec3 a, Vec3 b) {
        return inside(a);
    }

    public final boolean isBlocked(Vec3 a, Vec3 b) {
        return inside(a);
    }

    private boolean inside(Vec3 p) {
        float dx = p.x - x;
        float dz = p.z - z;
        return dx * dx + dz * dz < radius * radius;
    }
}
