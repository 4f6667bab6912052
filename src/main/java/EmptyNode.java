import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Scene node that neither updates nor draws anything.
 */
public final class EmptyNode extends SceneNode2 {
    public final void update(long dt) {
    }

    /**
     * Draws nothing, so callers can render it without a check.
     */
    public final void render(CameraBase cam, Graphics3D g3d, Effect3D eff) {
    }
}
