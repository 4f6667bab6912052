/**
 * Fixed tuning values served through ModelSpec: three scalar getters and eight int tables. Each
 * getter returns the field it names in the code, whatever the getter's name suggests. The tables
 * are handed out as the stored arrays, so a caller that writes into one changes what later callers
 * on this instance see. release nulls them all, after which the array getters return null.
 */
public final class VehicleTuningA
        implements ModelSpec {
    private int maxSpeed = 40;
    private int minSpeed = 0;
    private int steerLimit = 4;
    private int steerOffset = 0;
    private int gearCount = 4;

    /**
     * 18 values, returned by getVertices.
     */
    private int[] accelCurve =
            {0, 0, 0, -2048, 4096, 0, 0, 512, -511, 4096, 0, 0, 2048, 4096, 0, 0, 512, -512};

    private int[] limitTable = {29};
    private int[] offsetTable = {0, 0, 0};
    private int[] reserveTable = {0, 0, 0};
    private int[] gripTable = {4915, 4096, 4177};
    private int[] brakeTable = {5, 5, 10, 3, 3};

    /**
     * turnTable and dampTable hold 15 values each and are returned by getCoords and getOffsets.
     */
    private int[] turnTable =
            {472, -910, 705, -363, -910, -539, 0, 419, -452, -363, 700, -915, 489, 700, 349};

    private int[] dampTable =
            {0, -170, 0, 0, -170, 0, 0, 0, 0, 0, -4096, 0, 0, -4096, 0};

    /**
     * getSize gives gearCount (4), getCount gives steerLimit (4) and getRadius gives maxSpeed
     * (40). getBaseIndex and getPhase always return 0.
     */
    public final int getSize() {
        return this.gearCount;
    }

    public final int getBaseIndex() {
        return 0;
    }

    public final int getPhase() {
        return 0;
    }

    public final int getCount() {
        return this.steerLimit;
    }

    public final int getRadius() {
        return this.maxSpeed;
    }

    public final int[] getVertices() {
        return this.accelCurve;
    }

    public final int[] getIndices() {
        return this.limitTable;
    }

    public final int[] getParts() {
        return this.brakeTable;
    }

    public final int[] getOffsets() {
        return this.dampTable;
    }

    public final int[] getCoords() {
        return this.turnTable;
    }

    public final int[] getRotation() {
        return this.reserveTable;
    }

    public final int[] getScale() {
        return this.gripTable;
    }

    public final int[] getVelocity() {
        return this.offsetTable;
    }

    public final void release() {
        this.accelCurve = null;
        this.limitTable = null;
        this.offsetTable = null;
        this.reserveTable = null;
        this.gripTable = null;
        this.brakeTable = null;
        this.turnTable = null;
        this.dampTable = null;
    }
}
