/**
 * Holds one fixed set of rig animation data and hands it out through getters. Each array getter
 * returns the stored array itself, not a copy, so any write by a caller changes this profile.
 * Nothing changes these values except release, which sets every array field to null; after that
 * each array getter returns null while the int getters still return their values.
 */
public final class QuadrupedRigProfile implements CarProfile {
    private int sizeLimit = 40;
    private int offset = 0;
    private int divisions = 5;
    private int phase = 0;
    private int steps = 5;
    /**
     * Six nine-value records. Their first values rise 0, 819, 1638, 2457, 3276, 4096, and their
     * fourth values step from -2048 to 2048.
     */
    private int[] keyframes = {
        0, 0, 0, -2048, 4096, 0, 0, 1024, -1024, 819, 0, 0, -1228, 4096, 0, 0, 1024, -1024, 1638, 0, 0, -409, 4096,
        0, 0, 1024, -1024, 2457, 0, 0, 409, 4096, 0, 0, 1024, -1024, 3276, 0, 0, 1228, 4096, 0, 0, 1024, -1024, 4096,
        0, 0, 2048, 4096, 0, 0, 1024, -1024
    };
    private int[] limits = {2000};
    private int[] pivots = {-4411, 0, 46};
    private int[] targets = {0, 0, 0};
    private int[] scales = {3052, 3052, 3052};
    private int[] ranges = {10, 3, 3, 0, 0};
    /**
     * Offsets and masks hold 15 values each, three times the five entries of ranges.
     */
    private int[] offsets = {0, 1057, -49, -934, 700, -916, 620, 700, -916, -665, 75, -1122, -179, 75, 1298};
    private int[] masks = {0, 0, 0, 0, -113, 0, 0, -113, 0, 0, -910, 0, 0, -3754, 0};
    
    public final int getSteps() {
        return this.steps;
    }

    public final int getPhase() {
        return this.phase;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final int getDivisions() {
        return this.divisions;
    }

    public final int getSizeLimit() {
        return this.sizeLimit;
    }

    public final int[] getKeyframes() {
        return this.keyframes;
    }

    public final int[] getLimits() {
        return this.limits;
    }

    public final int[] getRanges() {
        return this.ranges;
    }

    public final int[] getMasks() {
        return this.masks;
    }

    public final int[] getOffsets() {
        return this.offsets;
    }

    public final int[] getTargets() {
        return this.targets;
    }

    public final int[] getScales() {
        return this.scales;
    }

    public final int[] getPivots() {
        return this.pivots;
    }
    
    public final void release() {
        this.keyframes = null;
        this.limits = null;
        this.pivots = null;
        this.targets = null;
        this.scales = null;
        this.ranges = null;
        this.offsets = null;
        this.masks = null;
    }
}
