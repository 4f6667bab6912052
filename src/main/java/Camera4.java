/*
 * Perspective camera that keeps position, pitch, yaw, roll and a pivot as plain fields and turns
 * them into the inherited view transform only when update runs. The setters and the relative
 * translate and rotate methods just store or add values, so update must follow them before
 * getPosition or rendering sees the change.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Camera4 extends PerspectiveCamera {

	private AffineTrans rotationMatrix;
	private AffineTrans pivotMatrix;
	private int pitch;
	private int yaw;
	private int roll;
	private int positionX;
	private int positionY;
	private int positionZ;
	private int pivotX;
	private int pivotY;
	private int pivotZ ;

	public Camera4(int viewWidth, int viewHeight) {
		super(10, 32767, 1024, viewWidth, viewHeight);
		this.rotationMatrix = new AffineTrans();
		this.pivotMatrix = new AffineTrans();
		this.positionZ = 0;
		this.positionX = (this.positionY = (this.roll = (this.yaw = (this.pitch = 0))));
		this.pivotX = (this.pivotY = (this.pivotZ = 0));

	}

	/**
	 * Reads the translation column of the last computed transform, not the stored position: with
	 * zero pivot, setPosition(0, 0, 100) followed by update gives m23 = -100.
	 */
	public final Vector3D getPosition(Vector3D out) {
		out.set(super.transform.m03, super.transform.m13, super.transform.m23);
		return out;
	}

	public final int getPitch() {
		return pitch;
	}

	public final int getYaw() {
		return yaw;
	}

	public final void setPosition(int x, int y, int z) {
		this.positionX = x;
		this.positionY = y;
		this.positionZ = z;
	}

	public final void setRotation(int pitch, int yaw, int roll) {
		this.pitch = pitch;
		this.yaw = yaw;
		this.roll = roll;
	}

	public final void translate(int dx, int dy, int dz) {
		this.positionX += dx;
		this.positionY += dy;
		this.positionZ += dz;
	}

	public final void rotate(int dPitch, int dYaw, int dRoll) {
		this.pitch += dPitch;
		this.yaw += dYaw;
		this.roll += dRoll;
	}

	public final void setPivot(int x, int y, int z) {
		this.pivotX = x;
		this.pivotY = y;
		this.pivotZ = z;
	}

	/**
	 * Builds transform = T(-position) * Rz(2048 - roll) * Rx(-pitch) * Ry(-yaw) * T(-pivot), so a
	 * point is shifted by the pivot first, rotated, then offset by the position in rotated space;
	 * pivotMatrix is overwritten by each single rotation before it is multiplied in, then reused
	 * for the pivot translation.
	 */
	public final void update(long elapsed) {
		Camera4 camera;
		(camera = this).rotationMatrix.setIdentity();
		camera.rotationMatrix.m03 = -camera.positionX;
		camera.rotationMatrix.m13 = -camera.positionY;
		camera.rotationMatrix.m23 = -camera.positionZ;
		camera.pivotMatrix.setIdentity();
		camera.pivotMatrix.rotationZ(-camera.roll + 2048);
		camera.rotationMatrix.mul(camera.pivotMatrix);
		camera.pivotMatrix.rotationX(-camera.pitch);
		camera.rotationMatrix.mul(camera.pivotMatrix);
		camera.pivotMatrix.rotationY(-camera.yaw);
		camera.rotationMatrix.mul(camera.pivotMatrix);
		camera.pivotMatrix.setIdentity();
		camera.pivotMatrix.m03 = -camera.pivotX;
		camera.pivotMatrix.m13 = -camera.pivotY;
		camera.pivotMatrix.m23 = -camera.pivotZ;
		((PerspectiveCamera) camera).transform.mul(camera.rotationMatrix, camera.pivotMatrix);
	}
}
