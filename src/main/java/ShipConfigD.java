/**
 * Describes a model of size and count 13 through ModelSpec. It has radius 40, a vertex array, a
 * single index entry, and scale, rotation and velocity triples, but no parts, coordinates or
 * offsets. Callers must handle null from those three getters even before release.
 */
public final class ShipConfigD implements ModelSpec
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
    private int[] parts;
    private int[] coords;
    private int[] offsets;
    
    public ShipConfigD() {
        super();
        this.radius = 40;
        this.offsetX = 0;
        this.count = 13;
        this.offsetY = 0;
        this.size = 13;
        this.vertices = new int[] { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512 };
        this.indices = new int[] { 9 };
        this.velocity = new int[] { 0, 0, 0 };
        this.rotation = new int[] { 0, 0, 0 };
        // The third scale value differs from ShipConfigA, B and C's 4177.
        this.scale = new int[] { 4915, 4096, 4200 };
        // parts, coords and offsets start as null for this model.
        this.parts = null;
        this.coords = null;
        this.offsets = null;
    }
    
    @Override
    public final int getSize() {
        return this.size;
    }
    
    @Override
    public final int getBaseIndex() {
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
        // The stored array itself is returned, so changes made by a caller stay in this config.
        return this.vertices;
    }
    
    @Override
    public final int[] getIndices() {
        return this.indices;
    }
    
    @Override
    public final int[] getParts() {
        // Returns a literal null rather than the field, so the result is null whatever the
        // object's state; getOffsets and getCoords do the same.
        return null;
    }
    
    @Override
    public final int[] getOffsets() {
        return null;
    }
    
    @Override
    public final int[] getCoords() {
        return null;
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
        // Nulls every array field. Afterwards getVertices, getIndices, getRotation, getScale and
        // getVelocity return null, while size, count and radius are unchanged.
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
