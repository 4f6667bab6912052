/**
 * Holds a fixed ModelSpec description: radius 40, size and count 4, a vertex array, a single index
 * entry, scale, rotation and velocity triples, and four parts with matching coordinate and offset
 * triples. Every getter returns stored data until release clears the arrays.
 */
public final class ShipConfigB implements ModelSpec
{
    private int radius;
    private int offsetX;
    private int count;
    private int offsetY;
    private int size;
    private int[] vertices;
    private int[] indices;
    private int[] velocity;
    private int[] rotation;
    private int[] scale;
    /**
     * Four parts entries here. coords and offsets carry three values for each, 12 values apiece.
     */
    private int[] parts;
    private int[] coords;
    private int[] offsets;
    
    public ShipConfigB() {
        super();
        this.radius = 40;
        this.offsetX = 0;
        this.count = 4;
        this.offsetY = 0;
        this.size = 4;
        this.vertices = new int[] { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 512, -512 };
        this.indices = new int[] { 26 };
        this.velocity = new int[] { 0, 0, 0 };
        this.rotation = new int[] { 0, 0, 0 };
        this.scale = new int[] { 4915, 4096, 4177 };
        this.parts = new int[] { 5, 5, 10, 3 };
        this.coords = new int[] { -500, -910, 1496, -363, -910, -987, 0, 419, 1081, -6, 700, 126 };
        this.offsets = new int[] { 0, -170, 0, 0, -170, 0, 0, 0, 0, 0, -4096, 0 };
    }
    
    @Override
    public final int getSize() {
        return this.size;
    }
    
    @Override
    public final int getBaseIndex() {
        // Both this and getPhase return 0 regardless of state.
        return 0;
    }
    
    @Override
    public final int getPhase() {
        return 0;
    }
    
    @Override
    public final int getCount() {
        return this.count;
    }
    
    @Override
    public final int getRadius() {
        return this.radius;
    }
    
    @Override
    public final int[] getVertices() {
        // The stored array is handed out directly, with no copy, so edits by a caller persist in
        // this object.
        return this.vertices;
    }
    
    @Override
    public final int[] getIndices() {
        return this.indices;
    }
    
    @Override
    public final int[] getParts() {
        return this.parts;
    }
    
    @Override
    public final int[] getOffsets() {
        return this.offsets;
    }
    
    @Override
    public final int[] getCoords() {
        return this.coords;
    }
    
    @Override
    public final int[] getRotation() {
        return this.rotation;
    }
    
    @Override
    public final int[] getScale() {
        return this.scale;
    }
    
    @Override
    public final int[] getVelocity() {
        return this.velocity;
    }
    
    @Override
    public final void release() {
        // Every array field is nulled, so later calls to the array getters return null. radius,
        // count and size are untouched.
        this.vertices = null;
        this.indices = null;
        this.velocity = null;
        this.rotation = null;
        this.scale = null;
        this.parts = null;
        this.coords = null;
        this.offsets = null;
    }
}
