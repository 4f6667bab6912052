import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Camera that trails a target. Each frame, the camera point
 * moves an eighth of the distance to its destination.
 */
public final class ChaseCamera3 extends Camera2
{
    /**
     * The figure to track.
     */
    private Component2 target;
    /**
     * The position from which the camera views the figure it's tracking
     */
    private Vector3D cameraPosition;
    /**
     * The position the camera is actually viewing; this is not necessarily the same 
     * as the location of the actual figure it's tracking.
     */
    private Vector3D lookAtPosition;
    /**
     * The position to look at relative to the actual vehicle model.
     */
    private Vector3D lookOffset;

    /**
     * How "far away" to follow (behind) the vehicle.
     */
    private Vector3D followOffset;

    /**
     * Shared transform holding the target's orientation.
     */
    private static AffineTrans rotation;

    /**
     * When true, update keeps the camera where it is and only re-aims it at the target.
     */
    private boolean snapped;

    /**
     * Up direction of the camera, taken from the target.
     */
    private Vector3D upVector;

    private ChaseCamera3(int screenWidth, int screenHeight, Component2 targetx,
            Vector3D lookOffset, Vector3D followOffset, int targetFloorHeight)
    {
	super(10, 32767, 1024, screenWidth, screenHeight);
	new Vector3D();

	cameraPosition = new Vector3D(0, 0, 0);
	lookAtPosition = new Vector3D(0, 0, 4096);
	upVector = new Vector3D(0, 4096, 0);

	// With no target, update does nothing until setTarget is called.
	target = null;

	this.lookOffset = new Vector3D();

	this.lookOffset.set(lookOffset);

	this.followOffset = new Vector3D();

	this.followOffset.set(followOffset);
	// rotation is static and shared by every instance, so it is created only once.
	if (rotation == null)
	    rotation = new AffineTrans();
	snapped = false;
    }

    public ChaseCamera3(int screenWidth, int screenHeight)
    {
	this(screenWidth, screenHeight, null, new Vector3D(0, 0, 0), new Vector3D(0, 0, 0), 100);
    }

    /**
     * The up vector is the second column of the camera matrix.
     */
    public final Vector3D getCameraUp(Vector3D toReturn)
    {
	toReturn.set(super.view.m01, super.view.m11, super.view.m21);

	return toReturn;
    }

    public final void setTarget(Component2 target)
    {
	this.target = target;
    }

    public final void setLookOffset(Vector3D offset)
    {
	this.lookOffset.set(offset);
    }

    public final void setFollowOffset(Vector3D offset)
    {
	this.followOffset.set(offset);
    }

    @Override
    public final void update(long time)
    {
	if (target != null)
	{
	    if (snapped)
	    {
		// The look vector becomes the target's position relative to the fixed camera.
		lookAtPosition = target.getPosition(lookAtPosition);

		lookAtPosition.x -= cameraPosition.x;
		lookAtPosition.y -= cameraPosition.y;
		lookAtPosition.z -= cameraPosition.z;
	    }
	    else
	    {
		// Both vectors come from the target each frame and are written into reused objects.
		rotation = target.getPosition(rotation);
		upVector = target.getUp(upVector);
		lookAtPosition = transformPoint(rotation, followOffset, lookAtPosition);

		// Integer division closes one eighth of the gap and truncates. For example, a gap of 80
		// moves 10, but a gap under 8 never closes.
		cameraPosition.x -= (cameraPosition.x - lookAtPosition.x) / 8;
		cameraPosition.y -= (cameraPosition.y - lookAtPosition.y) / 8;
		cameraPosition.z -= (cameraPosition.z - lookAtPosition.z) / 8;

		lookAtPosition = transformPoint(rotation, lookOffset, lookAtPosition);

		// lookAt receives the look point as a vector from the camera, not as a world position.
		lookAtPosition.x -= cameraPosition.x;
		lookAtPosition.y -= cameraPosition.y;
		lookAtPosition.z -= cameraPosition.z;
	    }
	    super.view.lookAt(cameraPosition, lookAtPosition, upVector);
	}
    }

    /** Returns the eye position. */
    public final Vector3D getPosition(Vector3D out)
    {
	out.set(cameraPosition);
	return out;
    }

    /**
     * Requires a target. Uses the rotation stored by the last unsnapped update. Runs one normal
     * update before freezing the camera position.
     */
    public final void snap()
    {
	upVector = target.getUp(upVector);
	cameraPosition = transformPoint(rotation, followOffset, cameraPosition);
	this.update(50L);
	snapped = true;
    }

    public final void unsnap()
    {
	snapped = false;
    }

    /**
     * 12-bit fixed point, where 4096 means 1.0. Each product is formed in long, so a large
     * coordinate does not wrap. For example, 4096 * 4096 >> 12 = 4096.
     */
    private static Vector3D transformPoint(AffineTrans trans, Vector3D point, Vector3D toReturn)
    {
	long x_ = ((long) point.x * trans.m00 >> 0x0000000c)
		+ ((long) point.y * trans.m01 >> 0x0000000C)
		+ ((long) point.z * trans.m02 >> 0x0000000c) + (long) trans.m03;
	long y_ = ((long) point.x * trans.m10 >> 0x0000000C)
		+ ((long) point.y * trans.m11 >> 0x0000000C)
		+ ((long) point.z * trans.m12 >> 0x0000000C) + (long) trans.m13;
	long z_ = ((long) point.x * trans.m20 >> 0x0000000C)
		+ ((long) point.y * trans.m21 >> 0x0000000C)
		+ ((long) point.z * trans.m22 >> 0x0000000C) + (long) trans.m23;

	toReturn.x = (int) x_;
	toReturn.y = (int) y_;
	toReturn.z = (int) z_;

	return toReturn;
    }
}
