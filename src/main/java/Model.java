/**
 * Drawable leaf of the scene graph. render registers it with the draw context on its layer once
 * the camera has given it its view matrix; draw then renders it through Display2.graphics3D.
 */
public abstract class Model extends AbstractLeafNode {
    public int layer;
    public NodeTransform matrix;
    public int angle;
    public int sortKey;
    protected int drawMode;

    /** Point-sprite model: texture rectangle u0,v0-u1,v1, sprite size, sprite count, blend type. */
    public static Model create(int u0, int v0, int u1, int v1, int size, int count, int unused, byte blend) {
        return new IndexedSprite(u0, v0, u1, v1, size, count, blend);
    }

    public abstract void render(RenderCamera camera, DrawContext ctx);

    public abstract void draw();

    public abstract Node2 copy();

    public void renderChildren(RenderCamera camera, DrawContext ctx) {
        if (visible) {
            camera.current = this;
            render(camera, ctx);
        }
    }

    /** A model is shown only while it is enabled. */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        visible = enabled;
    }

    public void setTexture(Updatable textures) {
    }

    public final void setTransform(NodeTransform t) {
        localTransform.set(t);
        transformChanged = true;
        markChanged();
    }

    public final void setDrawMode(int mode) {
        drawMode = mode;
        layer = mode;
    }

    /** The model's own copy, for a second instance of the same mesh. */
    public final Node2 getChild() {
        return copy();
    }

    public int[] getIndices() {
        return null;
    }

    public int[] initColors() {
        return null;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isAnimating() {
        return isPlaying();
    }

    public void setLoopMode(byte mode) {
    }

    public void play(byte mode) {
        super.play(mode);
        setLoopMode(mode);
    }

    public void reset() {
        matrix = null;
    }

    public void release() {
        super.release();
        matrix = null;
    }
}
