import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * A scene node that renders a Micro3D figure with animation support.
 * Extends SceneNode4 to participate in the scene graph hierarchy.
 */
public final class AnimatedFigure extends SceneNode4 {
    private Figure figure;
    /**
     * Shared by every AnimatedFigure. Each constructor resets it to identity, and render
     * overwrites it before use, so no per-instance state is kept in it.
     */
    private static AffineTrans transform3;
    private ActionTable actionTable;
    private int frame;

    /**
     * Constructs an AnimatedFigure with an optional initial Figure.
     *
     * @param figure the Figure to render
     */
    public AnimatedFigure(Figure figure) {
        this.figure = figure;
        if (transform3 == null) {
            transform3 = new AffineTrans();
        }
        transform3.setIdentity();
        actionTable = null;
        frame = 0;
    }

    /**
     * Default constructor with no figure assigned.
     */
    public AnimatedFigure() {
        this.figure = null;
        if (transform3 == null) {
            transform3 = new AffineTrans();
        }
        transform3.setIdentity();
        actionTable = null;
        frame = 0;
    }

    /**
     * Sets the Figure to render.
     *
     * @param figure The new figure.
     */
    public final void setFigure(Figure figure) {
        this.figure = figure;
    }

    /**
     * Sets the ActionTable used for animation.
     *
     * @param actionTable The ActionTable.
     */
    public final void setActionTable(ActionTable actionTable) {
        this.actionTable = actionTable;
    }

    /**
     * Sets a single texture on the figure, if present.
     *
     * @param texture The texture to assign.
     */
    public final void setTexture(Texture texture) {
        if (figure != null) {
            figure.setTexture(texture);
        }
    }

    /**
     * Sets multiple textures on the figure, if present.
     *
     * @param textures Array of textures to assign.
     */
    public final void setTextures(Texture[] textures) {
        if (figure != null) {
            figure.setTexture(textures);
        }
    }

    /**
     * Renders the figure using the current scene's view and given graphics context.
     *
     * @param scene      The current rendering scene context.
     * @param graphics3d The Micro3D graphics context to use for rendering.
     * @param effects    The Effect3D object to apply effects during rendering.
     */
    public final void render(Scene scene, Graphics3D graphics3d, Effect3D effects) {
        transform3.set(scene.viewTransform);
        // Zeroing m03, m13 and m23 drops the translation column, so the figure gets only the
        // camera's rotation.
        transform3.m23 = transform3.m13 = transform3.m03 = 0;

        scene.figureLayout.setAffineTrans(transform3);
        // scene.figureLayout must hold the rotation-only matrix before this call reads it.
        graphics3d.renderFigure(figure, 0, 0, scene.figureLayout, effects);

        // Render the next node in the chain
        super.fallbackNode.render(scene, graphics3d, effects);
    }

    /**
     * Updates the animation frame based on the elapsed time.
     *
     * @param deltaTime Time elapsed since last update.
     */
    public final void update(long deltaTime) {
        // The chain is updated first, so the early return below never stops the rest of the chain
        // from updating.
        super.fallbackNode.update(deltaTime);

        if (figure == null || actionTable == null) {
            return;
        }

        // Apply current frame to figure
        figure.setPosture(actionTable, 0, frame);

        // Advance the animation by the elapsed time
        frame = (int) (frame + 1000L * deltaTime);

        // Loop back to beginning if at the end
        if (frame >= actionTable.getNumFrames(0)) {
            // Any overshoot is dropped. With a 10-frame action, a frame of 10 or more restarts at
            // 0, not at the remainder.
            frame = 0;
        }
    }
}
