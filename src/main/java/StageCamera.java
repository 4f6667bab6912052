import com.mascotcapsule.micro3d.v3.Vector3D;

/** A fixed camera at a given position, looking at the origin. */
public final class StageCamera extends Scene {
    public StageCamera(int width, int height) {
        super(10, 32767, 1024, width, height);
    }

    public final void setPosition(Vector3D eye) {
        viewTransform.lookAt(eye, new Vector3D(-eye.x, -eye.y, -eye.z), new Vector3D(0, 4096, 0));
    }

    public final void update(long dt) {
    }
}
