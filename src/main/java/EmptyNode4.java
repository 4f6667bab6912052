import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/** A scene node that does nothing; the default fallback of every node. */
public final class EmptyNode4 extends SceneNode4 {
    public final void update(long dt) {
    }

    public final void render(Scene scene, Graphics3D g, Effect3D effect) {
    }
}
