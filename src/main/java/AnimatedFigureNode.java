/*
 * Draws one Figure posed from action 0 of an optional ActionTable and places it with the camera's
 * view transform. The draw is skipped when a fixed-radius sphere around the node fails the
 * camera's visibility test. update advances and wraps the animation time; both render and update
 * then pass the call on to parent.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class AnimatedFigureNode extends SceneNode2 {
    private Figure figure;
    private ActionTable actionTable;
    private int frameTime = 0;
    /**
     * One scratch transform is shared by every instance. Each render overwrites it, so its value
     * only holds until the next render of any node.
     */
    private static AffineTrans tempTransform;
    private int boundRadius;

    public AnimatedFigureNode(Figure figure, ActionTable actionTable, int unusedArg) {
        this.figure = figure;
        this.actionTable = actionTable;
        // This is the fixed sphere radius handed to isVisible; the Figure's real size is never
        // consulted.
        this.boundRadius = 1000;

        if (AnimatedFigureNode.tempTransform == null) {
            AnimatedFigureNode.tempTransform = new AffineTrans();
        }
        AnimatedFigureNode.tempTransform.setIdentity();
    }

    public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        if (this.actionTable != null && this.frameTime < this.actionTable.getNumFrames(0)) {

            this.figure.setPosture(this.actionTable, 0, this.frameTime);
        }

        // View times local gives the node's placement in view space. Its translation column, m03,
        // m13 and m23, is the centre that isVisible tests.
        AnimatedFigureNode.tempTransform.mul(camera.viewTransform, super.transform);
        camera.figureLayout.setAffineTrans(AnimatedFigureNode.tempTransform);

        if (camera.isVisible(AnimatedFigureNode.tempTransform.m03, AnimatedFigureNode.tempTransform.m13, AnimatedFigureNode.tempTransform.m23, this.boundRadius)) {
            graphics.renderFigure(this.figure, 0, 0, camera.figureLayout, effect);
        }

        super.parent.render(camera, graphics, effect);
    }

    @Override
    public final void update(long delta) {

        if (this.actionTable != null) {

            // delta is scaled by 1000, so a delta of 1 adds 1000. A frameTime equal to the frame
            // count is kept, and render skips setPosture for it; only a larger value wraps to 0.
            this.frameTime = (int) (this.frameTime + delta * 1000L);

            if (this.frameTime > this.actionTable.getNumFrames(0)) {

                this.frameTime = 0;
            }
        }
        super.parent.update(delta);
    }
}
