/*
 * Draws a batch of textured quads in one micro3d renderPrimitives call, all sharing one transform,
 * texture and blend mode. prepare, called with the camera, fetches the model transform and layout
 * and registers the sprite with the draw context, and draw then uses them. At first every sprite
 * shares one 8-int parameter block holding size and a texture rectangle, with three index ints
 * each. initColors expands this into one block per sprite so each can carry its own value.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

public final class IndexedSprite extends Model
{
    /**
     * Set by prepare from the camera; draw reads it, so draw must follow prepare.
     */
    private FigureLayout layout;
    /**
     * Effect, transform and matrix buffer are static, shared by all instances and overwritten on
     * every draw.
     */
    private static Effect3D effect;
    private static AffineTrans transform;
    private static int[] tempMatrix;
    private Texture texture;
    private int[] indices;
    private int[] vertexData;
    /**
     * One-element placeholder passed for the two renderPrimitives arguments this class does not
     * fill, allocated once for all instances.
     */
    private static int[] scratchArray;
    private int count;
    private int[] colors;
    private int blendMode;
    
    /**
     * Slots 0 and 1 take size, slots 3 to 6 take u0, v0, u1, v1, and slots 2 and 7 are zero.
     * indices holds three ints per sprite, all zero until filled through getIndices.
     */
    public IndexedSprite(final int u0, final int v0, final int u1, final int v1, final int size, final int count, final byte blendType) {
        this.vertexData = new int[8];
        this.vertexData[1] = size;
        this.vertexData[0] = size;
        this.vertexData[2] = 0;
        this.vertexData[3] = u0;
        this.vertexData[4] = v0;
        this.vertexData[5] = u1;
        this.vertexData[6] = v1;
        this.vertexData[7] = 0;
        this.count = count;
        this.indices = new int[3 * count];
        if (IndexedSprite.scratchArray == null) {
            IndexedSprite.scratchArray = new int[1];
        }
        this.layout = null;
        // Model scale is twice the size; e.g. size 8 gives 16.
        super.scale = size << 1;
        this.colors = null;
        // Blend types 0 to 3 map to mode bits 0, 16, 64 and 96; any other value leaves the mode at
        // 0.
        switch (blendType) {
            case 0: {
                this.blendMode = 0;
                break;
            }
            case 1: {
                this.blendMode = 16;
                break;
            }
            case 2: {
                this.blendMode = 64;
                break;
            }
            case 3: {
                this.blendMode = 96;
                break;
            }
        }
    }
    
    private IndexedSprite(final IndexedSprite source) {
        // The parameter array is shared with the source, while indices and colors get fresh
        // copies; texture is not taken from the source.
        this.vertexData = source.vertexData;
        this.blendMode = source.blendMode;
        this.count = source.count;
        System.arraycopy(source.indices, 0, this.indices = new int[3 * this.count], 0, this.indices.length);
        this.layout = null;
        super.scale = ((AbstractLeafNode)source).scale;
        super.visible = source.visible;
        if (source.colors != null) {
            System.arraycopy(source.colors, 0, this.colors = new int[this.count], 0, this.colors.length);
        }
    }
    
    @Override
    public final Node2 copy() {
        return new IndexedSprite(this);
    }
    
    @Override
    public final void reset() {
        super.reset();
        this.layout = null;
        this.indices = null;
        this.vertexData = null;
        this.colors = null;
        this.texture = null;
    }
    
    @Override
    public final void render(final RenderCamera camera3, final DrawContext drawContext) {
        // Invisible sprites skip the transform lookup and registration.
        if (super.visible) {
            super.matrix = camera3.transformPool.acquire(super.matrix);
            super.matrix.setDepth(super.sortKey);
            drawContext.register(super.layer, this);
            this.layout = camera3.getLayout();
        }
    }
    
    @Override
    public final void draw() {
        // The model matrix goes through the static 12-int buffer into the shared AffineTrans
        // before being set on the layout.
        super.matrix.fill(IndexedSprite.tempMatrix);
        IndexedSprite.transform.set(IndexedSprite.tempMatrix);
        this.layout.setAffineTrans(IndexedSprite.transform);
        if (this.colors == null) {
            // This path passes the single shared block for every sprite; the other path relies on
            // the per-sprite blocks built by initColors.
            Display2.graphics3D.renderPrimitives(this.texture, 0, 0, this.layout, IndexedSprite.effect, 0x5000000 | this.blendMode | 0x1000, this.count, this.indices, IndexedSprite.scratchArray, this.vertexData, IndexedSprite.scratchArray);
        }
        else {
            // Copy each per-sprite value into the first two slots of its 8-int parameter block
            int offset = 0;
            for (int i = 0; i < this.count; ++i) {
                final int color = this.colors[i];
                this.vertexData[offset + 1] = color;
                this.vertexData[offset] = color;
                offset += 8;
            }
            Display2.graphics3D.renderPrimitives(this.texture, 0, 0, this.layout, IndexedSprite.effect, 0x5000000 | this.blendMode | 0x2000, this.count, this.indices, IndexedSprite.scratchArray, this.vertexData, IndexedSprite.scratchArray);
        }
    }
    
    @Override
    public final void setTexture(final Updatable updatable) {
        this.texture = ((TextureBank)updatable).getTextures()[0];
    }
    
    @Override
    public final int[] getIndices() {
        return this.indices;
    }
    
    /**
     * On the first call, seeds every entry with vertexData[0] (the size) and replaces vertexData
     * with count blocks of 8 that copy the original rectangle. Later calls return the same array,
     * which callers edit and draw copies into each block.
     */
    @Override
    public final int[] initColors() {
        if (this.colors == null) {
            this.colors = new int[this.count];
            for (int i = 0; i < this.colors.length; ++i) {
                this.colors[i] = this.vertexData[0];
            }
            int[] blocks = new int[8 * this.count];
            for (int j = 0; j < blocks.length; j += 8) {
                final int size = this.vertexData[0];
                blocks[j + 1] = size;
                blocks[j] = size;
                blocks[j + 2] = 0;
                blocks[j + 3] = this.vertexData[3];
                blocks[j + 4] = this.vertexData[4];
                blocks[j + 5] = this.vertexData[5];
                blocks[j + 6] = this.vertexData[6];
                blocks[j + 7] = 0;
            }
            this.vertexData = blocks;
        }
        return this.colors;
    }
    
    static {
        IndexedSprite.effect = new Effect3D(null, 0, true, null);
        IndexedSprite.transform = new AffineTrans();
        IndexedSprite.tempMatrix = new int[12];
    }
}
