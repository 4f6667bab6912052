/**
 * Supplies one fixed set of profile numbers: scalar settings plus several int arrays, all filled
 * by the constructor and read through getters. Each array getter returns the field itself, so
 * callers share the stored values and can change them. After release, every array getter returns
 * null while the scalar getters keep working, so callers must finish with the arrays before
 * releasing.
 */
public final class KeyframeTable implements CarProfile
{
    private int rangeLimit;
    private int count;
    private int[] keyframes, steps;
    private int startOffset;
    private int radius;
    private int phaseOffset;
    private int[] speeds;
    private int[] targets;
    private int[] offsets;
    private int[] angles;
    private int[] scales;
    private int[] centerX;
    
    public KeyframeTable() {
        this.rangeLimit = 40;
        this.startOffset = 0;
        this.radius = 13;
        this.phaseOffset = 0;
        this.count = 4;
        this.keyframes = new int[] { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512 };
        this.steps = new int[] { 39 };
        // centerX, angles, scales, offsets and targets hold three values each; steps and speeds
        // hold one.
        this.centerX = new int[] { 0, 0, 0 };
        this.angles = new int[] { 0, 0, 0 };
        this.scales = new int[] { 4915, 4096, 4177 };
        this.speeds = new int[] { 8 };
        this.offsets = new int[] { 512, -1024, -2048 };
        this.targets = new int[] { 0, 0, 0 };
    }
    
    public final int getCount() {
        return this.count;
    }
    
    public final int getPhaseOffset() {
        return this.phaseOffset;
    }
    
    public final int getStartOffset() {
        return this.startOffset;
    }
    
    public final int getRadius() {
        return this.radius;
    }
    
    public final int getRangeLimit() {
        return this.rangeLimit;
    }
    
    public final int[] getKeyframes() {
        return this.keyframes;
    }
    
    public final int[] getSteps() {
        return this.steps;
    }
    
    public final int[] getSpeeds() {
        return this.speeds;
    }
    
    public final int[] getTargets() {
        return this.targets;
    }
    
    public final int[] getOffsets() {
        return this.offsets;
    }
    
    public final int[] getAngles() {
        return this.angles;
    }
    
    public final int[] getScales() {
        return this.scales;
    }
    
    /**
     * Returns the centerX array, the same reference on every call until release.
     */
    public final int[] getOrigins() {
        return this.centerX;
    }
    
    public final void release() {
        this.keyframes = null;
        this.steps = null;
        this.centerX = null;
        this.angles = null;
        this.scales = null;
        this.speeds = null;
        this.offsets = null;
        this.targets = null;
    }
}
