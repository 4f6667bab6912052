/*
 * Each update picks a camera position and a point to face, turns that point into a direction from
 * the position, and hands both with a fixed up vector to the view's lookAt. setEye keeps the
 * caller's vector itself, so later changes to it move the camera; null returns to orbiting.
 * setPivot, setOffset and setLookAt only store values for the next update.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Camera of the title background. With an eye set it looks from there at the target (or at the
 * look-at point); otherwise it circles the pivot at the offset distance.
 */
public final class PreviewCamera extends Camera2 {
    public Component2 target;
    private Vector3D pivot = new Vector3D();
    private Vector3D offset = new Vector3D(0, 0, 10000);
    private Vector3D eye;
    private Vector3D lookAt = new Vector3D();
    private Vector3D position = new Vector3D();
    private Vector3D direction = new Vector3D();
    private Vector3D up = new Vector3D(0, 4096, 0);
    private int angle;

    public PreviewCamera(int width, int height) {
        super(10, 32767, 1024, width, height);
    }

    public final void setPivot(int x, int y, int z) {
        pivot.set(x, y, z);
    }

    public final void setOffset(int x, int y, int z) {
        offset.set(x, y, z);
    }

    public final void setEye(Vector3D eye) {
        this.eye = eye;
    }

    public final void setLookAt(Vector3D lookAt) {
        this.lookAt.set(lookAt);
    }

    public final void update(long dt) {
        if (eye != null) {
            position.set(eye);
            if (target != null) {
                target.getPosition(direction);
            } else {
                direction.set(lookAt);
            }
        } else {
            // Util3D angles use 4096 units per turn, so the mask wraps the angle; with dt of 80 ms
            // it grows by 10, and a full circle takes about 32.8 s.
            angle = (int) (angle + dt / 8) & 4095;
            int s = com.mascotcapsule.micro3d.v3.Util3D.sin(angle);
            int c = com.mascotcapsule.micro3d.v3.Util3D.cos(angle);
            // offset.z is the orbit radius, scaled by the 12-bit sine and cosine; offset.x shifts
            // sideways unscaled and offset.y sets the height.
            position.set(pivot.x + (offset.z * s >> 12) + offset.x, pivot.y + offset.y, pivot.z + (offset.z * c >> 12));
            direction.set(pivot);
        }
        // Turns the looked-at point into the vector from position to it, which lookAt then takes.
        direction.set(direction.x - position.x, direction.y - position.y, direction.z - position.z);
        view.lookAt(position, direction, up);
    }

    public final Vector3D getPosition(Vector3D out) {
        out.set(position);
        return out;
    }
}
