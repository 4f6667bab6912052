import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A view camera: CameraBase's view matrix and figure layout, with the clipping planes and field
 * of view given at construction. Subclasses move the view in update.
 */
public abstract class Scene extends CameraBase {
    private int near;
    private int far;
    private int fov;

    public Scene(int near, int far, int fov, int width, int height) {
        super(near, far, fov, width, height);
        setClipping(near, far, fov);
    }

    /** Sets the planes and field of view (4096 = a full turn) of the perspective. */
    public final void setClipping(int near, int far, int fov) {
        this.near = near;
        this.far = far;
        this.fov = fov;
        setPerspective(near, far, fov);
    }

    public final void setFov(int fov) {
        setClipping(near, far, fov);
    }

    /** tan(fov / 2): the half screen width divided by it gives the projection scale. */
    public final float getFocalLength() {
        return (float) Util3D.sin(fov / 2) / Util3D.cos(fov / 2);
    }

    public abstract void update(long dt);

    public final void updateCamera(long dt) {
        update(dt);
    }

    public Vector3D project(Vector3D v) {
        return v;
    }
}
