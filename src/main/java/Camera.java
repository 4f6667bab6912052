import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A camera at an eye point looking at a target point. With a distance set, the eye sits that far
 * from the target in the direction of the given position. The rotation (4096 = a full turn) then
 * turns the view about its own x, y and z axes.
 */
public final class Camera extends Scene {
    private Vector3D position = new Vector3D(0, 0, -1000);
    private Vector3D target = new Vector3D(0, 0, 0);
    private int distance;
    private int rotX;
    private int rotY;
    private int rotZ;

    public Camera(int width, int height) {
        super(10, 32767, 1024, width, height);
    }

    public final void setDistance(int distance) {
        this.distance = distance;
    }

    public final void setPosition(int x, int y, int z) {
        position.set(x, y, z);
    }

    public final void setTarget(int x, int y, int z) {
        target.set(x, y, z);
    }

    public final void setRotation(int x, int y, int z) {
        rotX = x;
        rotY = y;
        rotZ = z;
    }

    public final void update(long dt) {
        int dx = target.x - position.x;
        int dy = target.y - position.y;
        int dz = target.z - position.z;
        Vector3D eye = new Vector3D(position.x, position.y, position.z);
        int len = (int) Math.sqrt((double) ((long) dx * dx + (long) dy * dy + (long) dz * dz));
        if (distance > 0 && len > 0) {
            eye.set(target.x - (int) ((long) dx * distance / len), target.y - (int) ((long) dy * distance / len), target.z - (int) ((long) dz * distance / len));
        }
        viewTransform.lookAt(eye, new Vector3D(dx, dy, dz), new Vector3D(0, 4096, 0));
        AffineTrans rot = new AffineTrans();
        AffineTrans result = new AffineTrans();
        if (rotX != 0) {
            rot.rotationX(rotX);
            result.mul(rot, viewTransform);
            viewTransform.set(result);
        }
        if (rotY != 0) {
            rot.rotationY(rotY);
            result.mul(rot, viewTransform);
            viewTransform.set(result);
        }
        if (rotZ != 0) {
            rot.rotationZ(rotZ);
            result.mul(rot, viewTransform);
            viewTransform.set(result);
        }
    }
}
