/*
 * Draws a static micro3d mesh with no animation. render queues the model with the draw context
 * whenever it is visible, without any view-bounds test, and stores the camera's layout. draw then
 * loads the pooled matrix with its translation removed and renders the figure, so render must run
 * first. Copies share the loaded Figure.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class MeshFigure
        extends Model {
    private static Effect3D renderEffect = new Effect3D();
    private static AffineTrans tempTransform = new AffineTrans();
    private static int[] boneMatrix = new int[12];
    private Figure figure;
    private FigureLayout layout;

    public MeshFigure(String resourcePath) {
        super.scale = 0;
        try {
            this.figure = new Figure(resourcePath + ".mbac");
            System.out.println("loading V3-mesh: " + resourcePath + ".mbac");
        } catch (Exception ex) {
            // A failed load is logged and leaves figure null, so draw and setTexture do nothing.
            System.out.println("failed to load V3-mesh: " + resourcePath + ".mbac: " + ex);
            this.figure = null;
        }
        this.layout = null;
    }

    private MeshFigure(MeshFigure source) {
        // scale is set to 0 rather than copied; layout waits for the copy's own render call.
        super.scale = 0;
        this.figure = source.figure;
        super.layer = source.layer;
        this.layout = null;
        super.visible = source.visible;
    }

    public final Model copy() {
        return new MeshFigure(this);
    }

    @Override
    public final void render(RenderCamera camera, DrawContext ctx) {
        if (super.visible) {
            // Unlike AnimatedFigure2, render sets no origin from angle here.
            super.matrix = camera.transformPool.acquire(super.matrix);
            ctx.register(super.layer, this);
            this.layout = camera.getLayout();
        }
    }

    @Override
    public final void draw() {
        if (this.figure == null) {
            return;
        }
        super.matrix.fill(boneMatrix);
        tempTransform.set(boneMatrix);
        // Drop the translation part, keep only the rotation
        tempTransform.m23 = tempTransform.m13 = tempTransform.m03 = 0;
        this.layout.setAffineTrans(tempTransform);
        Display2.graphics3D.renderFigure(this.figure, 0, 0, this.layout, renderEffect);
    }

    public final void setTexture(Updatable updatable) {
        if (this.figure != null) {
            this.figure.setTexture(((TextureBank) updatable).getTextures());
        }
    }

    public final void release() {
        super.release();
        this.layout = null;
        if (this.figure != null) {
            this.figure.dispose();
        }
        this.figure = null;
    }
}
