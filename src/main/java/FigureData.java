/**
 * Fixed model description for the ModelSpec interface: the constructor fills literal tables and
 * the getters return them. Several getters return fields with different names: getCoords gives
 * jointAngles, getVelocity gives rootPosition, getParts gives actionLengths, getCount gives scale,
 * getRadius gives bodyHeight and getSize gives frameCount, while getBaseIndex and getPhase return
 * 0. The arrays are handed out directly, so a change made by one caller reaches every later
 * caller. release nulls every array field; after that the array getters return null, but the int
 * getters keep their values.
 */
public final class FigureData implements ModelSpec {
    private int bodyHeight;
    private int yawAngle;
    private int scale;
    private int pitchAngle;
    private int frameCount;
    private int[] boneOffsets;
    private int[] partIndices;
    private int[] rootPosition;
    private int[] rootRotation;
    private int[] rootScale;
    private int[] actionLengths;
    private int[] vertexCoords;
    private int[] jointAngles;

    public FigureData() {
        bodyHeight = 40;
        yawAngle = 0;
        scale = 1;
        pitchAngle = 0;
        frameCount = 1;
        boneOffsets = new int[] {
            0, 0, 0, -2048, 4096, 0,
            0, 512, -512, 4096, 0, 0,
            2048, 4096, 0, 0, 512, -512
        };
        partIndices = new int[] { 7 };
        rootPosition = new int[] { 0, 0, 0 };
        rootRotation = new int[] { 0, -2048, 0 };
        rootScale = new int[] { 4915, 4096, 4177 };
        actionLengths = new int[] { 10, 7, 7, 7, 7, 7, 3 };
        vertexCoords = new int[] {
            550, 1139, 991, -801, -291, 41,
            43, -291, 41, 863, -291, 41,
            2698, -291, 41, -3024, -291, 41,
            -369, 700, -729
        };
        jointAngles = new int[] {
            0, 0, 0, 0, -1024, 0,
            0, -1024, 0, 0, -1024, 0,
            0, -1024, 0, 0, -1024, 0,
            0, -2048, 0
        };
    }

    public final int getSize() {
        return frameCount;
    }

    public final int getBaseIndex() {
        return 0;
    }

    public final int getPhase() {
        return 0;
    }

    public final int getCount() {
        return scale;
    }

    public final int getRadius() {
        return bodyHeight;
    }

    public final int[] getOffsets() {
        return boneOffsets;
    }

    public final int[] getIndices() {
        return partIndices;
    }

    public final int[] getParts() {
        return actionLengths;
    }

    public final int[] getCoords() {
        return jointAngles;
    }

    public final int[] getVertices() {
        return vertexCoords;
    }

    public final int[] getRotation() {
        return rootRotation;
    }

    public final int[] getScale() {
        return rootScale;
    }

    public final int[] getVelocity() {
        return rootPosition;
    }

    public final void release() {
        boneOffsets = null;
        partIndices = null;
        rootPosition = null;
        rootRotation = null;
        rootScale = null;
        actionLengths = null;
        vertexCoords = null;
        jointAngles = null;
    }
}
