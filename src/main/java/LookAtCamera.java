import com.mascotcapsule.micro3d.v3.Vector3D;

public final class LookAtCamera extends Camera3 {
	public Transform transformer;
	private Vector3D eye, target, up;

	public LookAtCamera(int viewportWidth, int viewportHeight, Transform target) {
		// Passes 10, 32767 and 1024 to the base class for every camera of this type.
		super(10, 32767, 1024, viewportWidth, viewportHeight);
		this.transformer = target;

		this.eye = new Vector3D(0, 0, 0);
		this.target = new Vector3D(0, 0, 4096);
		this.up = new Vector3D(0, 4096, 0);
	}

	public LookAtCamera(int viewportWidth, int viewportHeight) {
		this(viewportWidth, viewportHeight, null);
	}

	public final void setEye(int x, int y, int z) {
		eye.x = x;
		eye.y = y;
		eye.z = z;
	}

	public final void update(long elapsedTime) {
		if(this.transformer != null) {
			// A copy of the target is transformed and then made relative to the eye,
			// so the stored target stays the same from frame to frame.
			Vector3D lookTarget = transformer.transformPoint(new Vector3D(target.x, target.y, target.z));
			lookTarget.x -= eye.x;
			lookTarget.y -= eye.y;
			lookTarget.z -= eye.z;
			// Without a transformer the view is left as it was.
			view.lookAt(eye, lookTarget, up);
		}
	}
}
