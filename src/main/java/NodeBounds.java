/**
 * Bounding sphere of a node in world space.
 */
public final class NodeBounds {
    public int x;
    public int y;
    public int z;
    public int radius;

    public final void set(int x, int y, int z, int radius) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** Grows this sphere so that it also holds the other one. */
    public final void include(NodeBounds b) {
        if (b == null) {
            return;
        }
        long dx = b.x - x, dy = b.y - y, dz = b.z - z;
        int d = (int) Math.sqrt((double) (dx * dx + dy * dy + dz * dz));
        if (d + b.radius > radius) {
            radius = d + b.radius;
        }
    }
}
