/*
 * Draws one point sprite through the Micro3D renderPrimitives call, takes its position from the
 * translation column of this node's transform, and then passes rendering on to the next node in
 * the chain.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * One textured point sprite (region u0,v0 to u1,v1 of the texture, size w x h) at this node's
 * position.
 */
public final class ImageSprite extends Component2 {
    private static int[] zero = new int[1];
    private Texture texture;
    private int[] point = new int[3];
    private int[] attributes;

    public ImageSprite(Texture texture, int u0, int v0, int u1, int v1, int w, int h, int angle, int b, int c, int d) {
        this.texture = texture;
        // Passed as the texture-coordinate argument of renderPrimitives: size, angle, the two
        // region corners and a trailing 0.
        attributes = new int[] {w, h, angle, u0, v0, u1, v1, 0};
    }

    public final void render(Camera2 context, Graphics3D g3d, Effect3D effect) {
        point[0] = transform.m03;
        point[1] = transform.m13;
        point[2] = transform.m23;
        // The camera's view goes into the layout before drawing, so the point is transformed from
        // world space into the view.
        context.projection.setAffineTrans(context.view);
        g3d.renderPrimitives(texture, 0, 0, context.projection, effect, 0x05001040, 1, point, zero, attributes, zero);
        next.render(context, g3d, effect);
    }
}
