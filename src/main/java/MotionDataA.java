/**
 * Constant motion data served through the ModelSpec getters, each returning its field as is, so
 * callers share these arrays rather than getting copies; release() drops the array references,
 * after which the array getters return null while the int getters keep their values.
 */
public final class MotionDataA implements ModelSpec {
    /**
     * Eighteen values, read as six rows of three; getVertices returns this array.
     */
    private int[] keyframes = new int[]{
        0, 0, 0,
        -2048, 4096, 0,
        0, 512, -512,
        4096, 0, 0,
        2048, 4096, 0,
        0, 512, -512,
    };
    private int[] jointIndices = new int[]{5};
    private int loopCount = 1;
    private int baseX = 0;
    private int baseY = 0;
    private int stepSize = 1;
    private int[] translation = new int[]{0, 0, 0};
    private int[] rotation = new int[]{0, -2048, 0};
    private int[] scale = new int[]{4915, 4096, 4177};
    /**
     * Five entries, the same count as the three-value rows in curveValues and easing.
     */
    private int[] durations = new int[]{1, 1, 10, 3, 3};
    private int[] curveValues = new int[]{
        -888, -948, 245,
        911, -948, 1194,
        -961, 1139, 814,
        268, 700, -484,
        -1137, 700, -484,
    };
    /**
     * Only the fourth and fifth rows are non-zero, both in their middle value.
     */
    private int[] easing = new int[]{
        0, 0, 0,
        0, 0, 0,
        0, 0, 0,
        0, -2048, 0,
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
     * Only the array fields are cleared; loopCount, baseX, baseY, stepSize and sampleCount keep
     * their values.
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
