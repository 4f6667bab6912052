import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Camera that builds its view matrix from roll, pitch and yaw rotations followed by a translation
 * by the negated offset, rebuilding it on each update call. The two static transforms are scratch
 * space created once and shared by all instances.
 */
public class OrbitCamera extends Camera2 {

    private static AffineTrans rotationTrans; // temp trans object
    private static AffineTrans offsetTrans; // temp trans object

    private int pitch; // around X
    private int yaw; // around Y
    private int roll; // around Z
    private int offsetX;
    private int offsetY;
    private int offsetZ;

    /** Creates the camera for the given screen size. */
    public OrbitCamera(int screenWidth, int screenHeight) {
        super(10, 0x7FFF, 1024, screenWidth, screenHeight);
        if (rotationTrans == null) {
            rotationTrans = new AffineTrans();
        }
        if (offsetTrans == null) {
            offsetTrans = new AffineTrans();
        }
        this.offsetX = 0;
        this.offsetY = 0;
        this.offsetZ = 0;
        this.pitch = 0;
        this.yaw = 0;
        this.roll = 0;
    }

    public final Vector3D getPosition(Vector3D out) {
        // Reads the translation column of the view matrix, which after an update holds the rotated
        // negated offset rather than the offset itself.
        out.set(this.view.m03, this.view.m13, this.view.m23);
        return out;
    }
    
    private void updateTransform() {
        rotationTrans.setIdentity();
        offsetTrans.setIdentity();
        // Rotations are composed as Z, then X, then Y; the view then multiplies the translation on
        // the right, so points are translated before they are rotated.
        rotationTrans.rotationZ(-this.roll + 2048);
        offsetTrans.rotationX(-this.pitch);
        rotationTrans.mul(offsetTrans);
        offsetTrans.rotationY(-this.yaw);
        rotationTrans.mul(offsetTrans);
        offsetTrans.setIdentity();
        offsetTrans.m03 = -this.offsetX;
        offsetTrans.m13 = -this.offsetY;
        offsetTrans.m23 = -this.offsetZ;
        this.view.mul(rotationTrans, offsetTrans);
    }

    public final void update(long dt) {
        this.updateTransform();
    }

}
