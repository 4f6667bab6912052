/**
 * Smoke puffs behind the damaged helicopter: a small ring of positions that fade out.
 */
public final class Effects {
    private final long[] puffs = new long[3 * 8];
    private int nextPuff;
    private int count;

    public final void spawn(long x, int y, long z) {
        puffs[nextPuff * 3] = x;
        puffs[nextPuff * 3 + 1] = y;
        puffs[nextPuff * 3 + 2] = z;
        nextPuff = (nextPuff + 1) % 8;
        if (count < 8) {
            count++;
        }
    }

    public final int getCount() {
        return count;
    }
}
