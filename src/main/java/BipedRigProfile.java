/**
 * Holds one fixed set of rig animation data and hands it out through getters. Each array getter
 * returns the stored array itself, not a copy, so a caller that writes into it changes this
 * profile. The values never change except through release, after which every array getter returns
 * null while the int getters keep their values.
 */
public final class BipedRigProfile implements CarProfile {
    
    private int sizeLimit = 40;
    private int offset = 0;
    private int divisions = 4;
    private int phase = 0;
    private int steps = 4;
    /**
     * Two nine-value records, the first value of each going from 0 to 4096.
     */
    private int[] keyframes = {0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 512, -512};
    private int[] limits = {28};
    private int[] pivots = {0, 0, 0};
    private int[] targets = {0, 0, 0};
    private int[] scales = {4915, 4096, 4177};
    private int[] ranges = {10, 4, 1, 1, 3};
    /**
     * Offsets and masks hold 15 values each, three times the five entries of ranges.
     */
    private int[] offsets = {0, 419, -186, -758, -492, -139, 375, -608, -589, -1278, -369, -177, -392, 700, 104};
    private int[] masks = {0, 0, 0, 0, -170, 0, 0, 0, 0, 0, 0, 0, 0, -4096, 0};
    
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
