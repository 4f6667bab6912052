/**
 * One missile of a rocket salvo: its current position and the trail of its last positions.
 */
public final class Particle {
    private static final int TRAIL = 4;
    private final long[] trail = new long[3 * TRAIL];
    private long x, y, z;
    private int length;

    public final void reset() {
        length = 0;
    }

    public final void setPosition(long x, long y, long z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Adds the current position to the trail, dropping the oldest one. */
    public final void update() {
        System.arraycopy(trail, 0, trail, 3, trail.length - 3);
        trail[0] = x;
        trail[1] = y;
        trail[2] = z;
        if (length < TRAIL) {
            length++;
        }
    }

    public final int getLength() {
        return length;
    }

    public final void dispose() {
        length = 0;
    }
}
