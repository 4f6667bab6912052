import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Base of a node that follows the first shot of an emitter and draws a component there.
 */
public abstract class BaseSprite extends Component2 {
    protected static Vector3D aimDirection = new Vector3D();
    protected Emitter emitter;
    protected Component2 component;
    protected int radius;

    public BaseSprite(Emitter emitter, Component2 component, int radius) {
        this.emitter = emitter;
        this.component = component;
        this.radius = radius;
    }
}
