/**
 * Holds one fixed vehicle description: a speed limit, an x/y offset, a width and length, and
 * integer arrays for body vertices, body faces, wheel offsets, rotations, scales, tires, mirrors
 * and lights. Each array getter returns the field's own array, so a caller that changes it changes
 * what later callers see.
 */
public final class BasicVehicleSpec implements VehicleSpec
{
    public final int getWidth()
    {
        return width;
    }

    public final int getOffsetY()
    {
        return offsetY;
    }

    public final int getOffsetX()
    {
        return offsetX;
    }

    public final int getLength()
    {
        return length;
    }

    public final int getSpeedLimit()
    {
        return speedLimit;
    }

    public final int[] getBodyVertices()
    {
        return bodyVertices;
    }

    public final int[] getBodyFaces()
    {
        return bodyFaces;
    }

    public final int[] getTireData()
    {
        return tireData;
    }

    public final int[] getLightData()
    {
        return lightData;
    }

    public final int[] getMirrorData()
    {
        return mirrorData;
    }

    public final int[] getRotations()
    {
        return rotations;
    }

    public final int[] getScales()
    {
        return scales;
    }

    public final int[] getWheelOffsets()
    {
        return wheelOffsets;
    }

    /**
     * Only the array fields are set to null, and nothing in this class restores them. After this
     * call every array getter returns null, while the speed limit, offsets and size keep their
     * values.
     */
    public final void clear()
    {
        bodyVertices = null;
        bodyFaces = null;

        wheelOffsets = null;
        rotations = null;
        scales = null;

        tireData = null;
        mirrorData = null;
        lightData = null;
    }

    private int speedLimit = 40;

    private int offsetX = 0;
    private int offsetY = 0;

    private int width = 13;
    private int length = 13;

    /**
     * Eighteen values, written as two rows of nine.
     */
    private int bodyVertices[] =
    {
        0, 0, 0, -2048, 4096, 0, 0, 512, -512,
        4096, 0, 0, 2048, 4096, 0, 0, 511, -512
    };
    private int bodyFaces[] = { 9 };

    private int wheelOffsets[] = { 0, 0, 0 };
    private int scales[] = { 4915, 4096, 4200 };
    private int rotations[] = { 0, 0, 0 };

    /**
     * These three start as null, so their getters return null even before clear is called.
     */
    private int tireData[] = null;
    private int mirrorData[] = null;
    private int lightData[] = null;
}
