/**
 * OrbitCamera subclass that passes width and height straight to its superclass constructor.
 */
public final class TuningTable extends OrbitCamera {
    static {
        int[][] table = new int[1][];
        table[0] = new int[]{0, 2000, 2600, 800, 256, -1300, 0, 700, 3000, 2000, 600, 800, 128, -1300, 0, 700};
    }

    public TuningTable(int width, int height) {
        super(width, height);
    }
}
