/*
 * A scene-graph node that draws one Figure only when its bounding sphere passes the camera's
 * visibility test, then passes render and update calls down the chain through next. Every instance
 * builds its projection transform in one static AffineTrans.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FigureNode2 extends Component2 {
    private Figure figure;
    private static AffineTrans sharedTrans;
    private int radius;
    public FigureNode2(Figure figure, int radius) {
        this.figure = figure;
        this.radius = radius;
        if (sharedTrans == null) {
            sharedTrans = new AffineTrans();
        }
        sharedTrans.setIdentity();
    }

    public final void render(Camera2 context, Graphics3D graphics, Effect3D effect) {
        // Combines the view with this node's transform. The translation column m03, m13, m23 then
        // gives the view-space centre that is tested against radius.
        sharedTrans.mul(context.view, transform);
        context.projection.setAffineTrans(sharedTrans);
        if (context.isVisible(sharedTrans.m03, sharedTrans.m13, sharedTrans.m23, radius)) {
            graphics.renderFigure(figure, 0, 0, context.projection, effect);
        }
        super.next.render(context, graphics, effect);
    }

    public final void update(long deltaTime) {
        super.next.update(deltaTime);
    }
}
