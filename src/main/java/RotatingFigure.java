/*
 * Renders a figure with an extra spin about its Z axis. render sets the pose, builds rotationStep
 * from angle, multiplies it onto the inherited transform into rotationTrans, and draws only when
 * the camera's visibility test passes; then it hands off to the next component.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class RotatingFigure extends AnimatedActor
{
    private AffineTrans rotationTrans;
    private AffineTrans rotationStep;
    private int angle;

    public RotatingFigure(Figure figure, ActionTable table, int index)
    {
        super(figure, table, 1000);
        rotationTrans = new AffineTrans();
        rotationStep = new AffineTrans();
        angle = 0;
    }

    public final void setAngle(int angle)
    {
        this.angle = angle;
    }

    public final void render(Camera2 context, Graphics3D graphics3d, Effect3D effect)
    {
        // The pose is set only while animFrame is below the table's frame count; otherwise the
        // last posture stays.
        if (actionTable != null && animFrame < actionTable.getNumFrames(0))
            super.figure.setPosture(actionTable, 0, animFrame);

        rotationStep.setIdentity();
        rotationStep.setRotationZ(angle);
        rotationTrans.mul(transform, rotationStep);
        AnimatedActor.sharedTransform.mul(context.view, rotationTrans);
        context.projection.setAffineTrans(AnimatedActor.sharedTransform);

        if (context.isVisible(AnimatedActor.sharedTransform.m03, AnimatedActor.sharedTransform.m13, AnimatedActor.sharedTransform.m23,
                cullRadius))
            graphics3d.renderFigure(super.figure, 0, 0, context.projection, effect);

        ((Component2)this).next.render(context, graphics3d, effect);
    }

    /**
     * Copies into trans the rotated transform from the most recent render.
     */
    public final AffineTrans getWorldTrans(AffineTrans trans)
    {
        trans.set(rotationTrans);
        return trans;
    }
}
