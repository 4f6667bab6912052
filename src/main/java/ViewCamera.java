/*
 * Builds the view transform from a position and three angles. The rotation is the product of Z by
 * -heading+2048, X by -pitch and Y by -yaw. That result is multiplied by a translation holding the
 * negated position. updateCamera recomputes this each call, and project copies the position into a
 * caller's vector.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Camera placed by a position and heading, pitch and yaw angles.
 */
public final class ViewCamera extends CameraBase {
	/**
	 * These scratch transforms are static and shared by every instance, and each update overwrites
	 * them.
	 */
	private static AffineTrans rotation, translation;
	private int pitch, yaw, heading;
	private int posX, posY, posZ;

	public ViewCamera(int viewportWidth, int viewportHeight) {
		super(10, 32767, 1024, viewportWidth, viewportHeight);
		if(rotation == null)
			rotation = new AffineTrans();
		if(translation == null)
			translation = new AffineTrans();

		this.posX = this.posY = this.posZ = 0;
		this.pitch = this.yaw = this.heading = 0;
	}

	/**
	 * The incoming values are ignored; v is overwritten with the camera position.
	 */
	public final Vector3D project(Vector3D v) {
		v.set(posX, posY, posZ);
		return v;
	}

	private void updateTransform() {
		rotation.setIdentity();
		translation.setIdentity();

		rotation.rotationZ(-heading + 2048);
		translation.rotationX(-pitch);
		rotation.mul(translation);
		translation.rotationY(-yaw);
		rotation.mul(translation);

		// The reset is needed because translation still holds the Y rotation.
		translation.setIdentity();

		translation.m03 = -posX;
		translation.m13 = -posY;
		translation.m23 = -posZ;

		// The translation sits on the right, so points are first moved by the negated position and
		// then rotated.
		this.viewTransform.mul(rotation, translation);
	}

	public final void updateCamera(long elapsedTime) {
		updateTransform();
	}
}
