import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * A scene node that renders a Micro3D figure without animation.
 * Extends SceneNode2 to participate in the scene graph hierarchy.
 */
public final class StaticFigure extends SceneNode2 {

    private Figure figure;
    /**
     * Shared by every StaticFigure. render copies the view transform into it on each call, so
     * nothing carries over between figures.
     */
    private static AffineTrans transform4;

    /**
     * Constructs a StaticFigure for the given figure.
     *
     * @param figure The Figure to render.
     */
    public StaticFigure(Figure figure) {
        this.figure = figure;
        if (transform4 == null) {
            transform4 = new AffineTrans();
        }
        transform4.setIdentity();
    }

    /**
     * Renders the figure using the current camera view and provided graphics context.
     *
     * @param context    The current rendering context containing camera info.
     * @param graphics3d The Micro3D graphics context to render to.
     * @param effect3d   The Effect3D object used for rendering effects.
     */
    public final void render(CameraBase context, Graphics3D graphics3d, Effect3D effect3d) {
        // Copy view transform
        transform4.set(context.viewTransform);

        // Strip the translation part of the view transform
        transform4.m23 = transform4.m13 = transform4.m03 = 0;

        // Apply the transform to the figure layout
        context.figureLayout.setAffineTrans(transform4);

        // Draw the figure with the composed transform
        graphics3d.drawFigure(figure, 0, 0, context.figureLayout, effect3d);

        // Render the next node in the chain
        super.parent.render(context, graphics3d, effect3d);
    }

    /**
     * Passes the update on to the next node in the chain.
     *
     * @param deltaTime Time elapsed since last frame.
     */
    public final void update(long deltaTime) {
        // This node has no animation of its own, so update only forwards to the parent.
        super.parent.update(deltaTime);
    }
}
