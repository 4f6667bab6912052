/**
 * Supplies one fixed CarProfile: the constructor fills five scalar settings and eight integer
 * arrays with constant values, and the getters return them. Each array getter returns the same
 * object held in its field, so a caller that writes into one changes what every later caller sees.
 * clear drops all eight array references, after which every array getter returns null, while the
 * scalar getters keep their values. vertices and weights each hold 21 values, lengths holds seven,
 * matrixData holds 18, and offsets, rotations and scales hold three each.
 */
public final class LevelConfig implements CarProfile {
    private int defaultSpeed;
    private int state;
    private int variant;
    private int flags;
    private int count;
    private int[] matrixData;
    private int[] indexList;
    private int[] offsets;
    private int[] rotations;
    private int[] scales;
    private int[] lengths;
    private int[] vertices;
    private int[] weights;

    // --- construction: inline vehicle constants ---
    public LevelConfig() {
        defaultSpeed = 40;
        state = 0;
        variant = 1;
        flags = 0;
        count = 1;
        matrixData = new int[]{0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 512, -512};
        indexList = new int[]{7};
        offsets = new int[]{0, 0, 0};
        rotations = new int[]{0, -2048, 0};
        scales = new int[]{4915, 4096, 4177};
        lengths = new int[]{10, 7, 7, 7, 7, 7, 3};
        vertices = new int[]{550, 1139, 991, -801, -291, 41, 43, -291, 41, 863, -291, 41, 2698, -291, 41, -3024, -291, 41, -369, 700, -729};
        weights = new int[]{0, 0, 0, 0, -1024, 0, 0, -1024, 0, 0, -1024, 0, 0, -1024, 0, 0, -1024, 0, 0, -2048, 0};
    }

    // --- accessors: CarProfile interface getters ---
    public final int getCount() {
        return count;
    }

    public final int getFlags() {
        return flags;
    }

    public final int getState() {
        return state;
    }

    public final int getVariant() {
        return variant;
    }

    public final int getSpeed() {
        return defaultSpeed;
    }

    public final int[] getMatrixData() {
        return matrixData;
    }

    public final int[] getIndexList() {
        return indexList;
    }

    public final int[] getLengths() {
        return lengths;
    }

    public final int[] getWeights() {
        return weights;
    }

    public final int[] getVertices() {
        return vertices;
    }

    public final int[] getRotations() {
        return rotations;
    }

    public final int[] getScales() {
        return scales;
    }

    public final int[] getOffsets() {
        return offsets;
    }

    // --- lifecycle: clear to free memory ---
    public final void clear() {
        // releases all array references
        matrixData = null;
        indexList = null;
        offsets = null;
        rotations = null;
        scales = null;
        lengths = null;
        vertices = null;
        weights = null;
    }
}
