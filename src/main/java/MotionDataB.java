/**
 * Same ModelSpec layout as MotionDataA with different values: the getters hand out the live
 * arrays, and release() nulls every array field but leaves the int fields readable.
 */
public final class MotionDataB implements ModelSpec {
    /**
     * Six rows of three, identical to MotionDataA's except for the last row's middle value.
     */
    private int[] keyframes = new int[]{
        0, 0, 0,
        -2048, 4096, 0,
        0, 512, -512,
        4096, 0, 0,
        2048, 4096, 0,
        0, 511, -512,
    };
    /**
     * A single entry, as in MotionDataA, but with a different value.
     */
    private int[] jointIndices = new int[]{6};
    private int loopCount = 1;
    private int baseX = 0;
    private int baseY = 0;
    private int stepSize = 1;
    private int[] translation = new int[]{0, 0, 0};
    private int[] rotation = new int[]{0, -2048, 0};
    private int[] scale = new int[]{4915, 4096, 4177};
    /**
     * Five entries, matching the five three-value rows in curveValues and easing; MotionDataA
     * holds the same numbers shifted by one place.
     */
    private int[] durations = new int[]{3, 1, 1, 10, 3};
    private int[] curveValues = new int[]{
        -415, 700, -817,
        -1284, -948, 1351,
        635, -948, 813,
        -1337, 1139, -1060,
        270, 700, -182,
    };
    /**
     * Non-zero only in the middle value of the first and last rows.
     */
    private int[] easing = new int[]{
        0, -2048, 0,
        0, 0, 0,
        0, 0, 0,
        0, 0, 0,
        0, -2048, 0,
    };
    private int sampleCount = 40;

    public final int[] getVertices() {
        return this.keyframes;
    }

    public final int[] getIndices() {
        return this.jointIndices;
    }

    public final int getSize() {
        return this.loopCount;
    }

    public final int getBaseIndex() {
        return this.baseX;
    }

    public final int getPhase() {
        return this.baseY;
    }

    public final int getCount() {
        return this.stepSize;
    }

    public final int[] getVelocity() {
        return this.translation;
    }

    public final int[] getRotation() {
        return this.rotation;
    }

    public final int[] getScale() {
        return this.scale;
    }

    public final int[] getParts() {
        return this.durations;
    }

    public final int[] getCoords() {
        return this.curveValues;
    }

    public final int[] getOffsets() {
        return this.easing;
    }

    public final int getRadius() {
        return this.sampleCount;
    }

    /**
     * After this call the array getters return null, so any reads of them must come first.
     */
    public final void release() {
        this.keyframes = null;
        this.jointIndices = null;
        this.translation = null;
        this.rotation = null;
        this.scale = null;
        this.durations = null;
        this.curveValues = null;
        this.easing = null;
    }
}
