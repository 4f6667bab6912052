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
			// The target is replaced by the transformed point and then made relative to the eye,
			// and that result feeds the next update, so the changes pile up from frame to frame.
			target = transformer.transformPoint(target);
			this.target.x -= eye.x;
			this.target.y -= eye.y;
			this.target.z -= eye.z;
			// Without a transformer the view is left as it was.
			view.lookAt(eye, target, up);
		}
	}
}
