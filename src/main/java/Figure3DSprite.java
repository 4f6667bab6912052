/*
 * Wraps a MascotCapsule micro3d v3 Figure loaded from a .mbac resource as a scene actor. update()
 * multiplies the camera's view matrix into the world matrix, queues the sprite on its layer and
 * takes the FigureLayout from the camera. A later tick() turns that world matrix into the shared
 * static AffineTrans and renders the figure with the shared Effect3D. tick() needs update() to
 * have run first, because the layout starts null. Every instance shares the static effect, affine
 * and 12-int matrix buffer.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class Figure3DSprite extends Actor
{
    private Figure figure;
    public static Effect3D effect;
    private FigureLayout layout;
    private static AffineTrans affine;
    private static int[] matrixData;
    
    public Figure3DSprite(final String name) {
        // A missing .mbac file leaves figure null; the sprite is then not drawn.
        super.state = 0;
        try {
            figure = new Figure(name + ".mbac");
            System.out.println("loading V3-mesh: " + name + ".mbac");
        }
        catch (Exception ex) {
            figure = null;
        }
        layout = null;
    }
    
    /**
     * The copy refers to the same Figure object, so a texture set through either sprite applies to
     * both.
     */
    public Figure3DSprite(final Figure3DSprite source) {
        super.state = 0;
        figure = source.figure;
        super.layer = source.layer;
        layout = null;
        super.visible = source.visible;
    }
    
    public final SceneNode2 createState() {
        return new Figure3DSprite(this);
    }
    
    public final void update(final Camera4 camera, final RenderQueue queue) {
        if (super.visible && figure != null) {
            // The stored world matrix is replaced by the view × world product, so it is in camera
            // space when tick() reads it.
            super.worldMatrix = camera.viewMatrix.multiply(super.worldMatrix);
            queue.add(super.layer, this);
            // This cast requires the camera to be a FigureNode.
            layout = ((FigureNode)camera).layout;
        }
    }
    
    public final void tick() {
        // Twelve ints hold the 3×4 matrix that AffineTrans.set takes.
        super.worldMatrix.copyTo(Figure3DSprite.matrixData);
        Figure3DSprite.affine.set(Figure3DSprite.matrixData);
        // drop the translation part of the matrix
        Figure3DSprite.affine.m03 = Figure3DSprite.affine.m13 = Figure3DSprite.affine.m23 = 0;
        layout.setAffineTrans(Figure3DSprite.affine);
        // The figure is drawn at screen origin 0,0, with placement coming only from the layout's
        // affine.
        GraphicsContext3D.graphics3D.renderFigure(figure, 0, 0, layout, Figure3DSprite.effect);
    }
    
    public final void draw(final TextureResource texture) {
        if (figure != null) {
            // The cast requires a FigureTexture; with no figure, the call does nothing.
            figure.setTexture(((FigureTexture)texture).texture);
        }
    }
    
    public final void dispose() {
        super.dispose();
        layout = null;
        if (figure != null) {
            figure.dispose();
        }
        figure = null;
    }
    
    static {
        Figure3DSprite.effect = new Effect3D();
        Figure3DSprite.affine = new AffineTrans();
        Figure3DSprite.matrixData = new int[12];
    }
}
