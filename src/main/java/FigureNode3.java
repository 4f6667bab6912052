/*
 * Draws one Figure through the camera context's projection, then passes render and update on to
 * the next node in the chain. Every instance shares one static AffineTrans and one Effect3D. Each
 * draw therefore overwrites the shared transform just before using it. Creating any instance
 * resets that transform to identity.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FigureNode3 extends Component2 {
    private Figure figure;
    private static AffineTrans sharedTransform;
    private static Effect3D effect = new Effect3D();

    public FigureNode3(Figure fig3d) {
        this.figure = fig3d;
        if (sharedTransform == null) {
            sharedTransform = new AffineTrans();
        }
        sharedTransform.setIdentity();
    }

    public final void release() {
        this.figure = null;
    }

    public final void render(Camera2 ctx, Graphics3D g3, Effect3D fx) {
        // Translation is cleared, so only rotation and scale from ctx.view reach the layout.
        sharedTransform.set(ctx.view);
        sharedTransform.m23 = 0;
        sharedTransform.m13 = 0;
        sharedTransform.m03 = 0;
        ctx.projection.setAffineTrans(sharedTransform);

        // The node's own draw always uses the shared static effect; fx is only passed on down the
        // chain.
        g3.drawFigure(this.figure, 0, 0, ctx.projection, effect);
        // next is dereferenced with no check, so each FigureNode3 needs a following node in the
        // chain.
        super.next.render(ctx, g3, fx);
    }

    public final void drawTransformed(Camera2 ctx, Graphics3D g3, Effect3D fx) {
        // Unlike render(), the node's own transform is combined with the view, so its rotation and
        // scale apply too; translation is still cleared afterwards.
        sharedTransform.mul(ctx.view, this.transform);
        sharedTransform.m23 = 0;
        sharedTransform.m13 = 0;
        sharedTransform.m03 = 0;
        ctx.projection.setAffineTrans(sharedTransform);

        g3.drawFigure(this.figure, 0, 0, ctx.projection, effect);
        super.next.render(ctx, g3, fx);
    }

    public final void update(long dt) {
        super.next.update(dt);
    }
}
