import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * Perspective camera whose transform is rebuilt on each update from a fixed rotation and the
 * offset last passed to setOffset.
 */
public final class CameraView extends PerspectiveCamera {
    private AffineTrans rotation;
    private AffineTrans offsetMatrix;
    private int viewAngle;
    private int angleX;
    private int angleY;
    private int offsetX;
    private int offsetY;
    private int offsetZ;

    public CameraView(int width, int height) {
        super(100, 32767, 768, width, height);
        this.rotation = new AffineTrans();
        this.offsetMatrix = new AffineTrans();
        this.offsetZ = 0;
        this.offsetY = 0;
        this.offsetX = 0;
        this.angleY = 0;
        this.angleX = 0;
        this.viewAngle = 0;
    }

    public final void setOffset(int offsetX, int offsetY, int offsetZ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    public final void update(long time) {
        this.rotation.setIdentity();
        this.offsetMatrix.setIdentity();
        this.rotation.rotationZ(2048);
        this.offsetMatrix.rotationX(0);
        // The X and Y steps use angle 0, so the rotation comes from the Z step alone.
        this.rotation.mul(this.offsetMatrix);
        this.offsetMatrix.rotationY(0);
        this.rotation.mul(this.offsetMatrix);
        this.offsetMatrix.setIdentity();
        // The offsets are negated so the view moves the scene opposite to the camera position. As
        // the right-hand factor of the multiply, this translation applies to points before the
        // rotation.
        this.offsetMatrix.m03 = -this.offsetX;
        this.offsetMatrix.m13 = -this.offsetY;
        this.offsetMatrix.m23 = -this.offsetZ;
        super.transform.mul(this.rotation, this.offsetMatrix);
    }
}
