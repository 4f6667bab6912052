/*
 * A camera that trails a SceneNode2. Each updateCamera reads the target's transform and moves the
 * camera position a third of the way toward the transformed targetOffset. It then aims at the
 * transformed cameraOffset and rolls the view a quarter turn when GameState.displayMode asks for it.
 * project hands the smoothed position to callers such as HeightField.render, which picks tiles
 * around it. Updates do nothing until setTarget is called, because the constructor leaves the
 * target null.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * View which follows an object.
 */
public final class TrackView extends CameraBase {

    // The target.
    private SceneNode2 target;

    // The position used for transition.
    private Vector3D position;

    // The focus.
    private Vector3D focus;

    // The offsets.
    private Vector3D cameraOffset;
    private Vector3D targetOffset;

    // The transformation.
    private static AffineTrans transform;

    // The up-vector.
    private Vector3D upVector;

    // The roll-transform.
    private static AffineTrans rollTransform;

    // Static initializations.
    static {
        // transform and rollTransform are static and shared by all TrackView instances; both are
        // overwritten on every update, so their contents only mean something within one call.
        rollTransform = new AffineTrans();
    }

    /**
     * Constructs the camera.
     */
    private TrackView(int width, int height, SceneNode2 targ, Vector3D cOff, Vector3D tOff, int dist) {
        super(10, 32767, 1024, width, height);
        // The targ and dist arguments are not used, and the target stays null until setTarget is
        // called.
        target = null;
        position = new Vector3D(0, 0, 0);
        focus = new Vector3D(0, 0, 4096);
        upVector = new Vector3D(0, 4096, 0);

        cameraOffset = new Vector3D();
        // The offsets are copied into vectors this camera owns, so later changes to the caller's
        // vectors do not reach it.
        cameraOffset.set(cOff);

        targetOffset = new Vector3D();
        targetOffset.set(tOff);

        // The first instance creates the shared transform, and later instances reuse it.
        if (transform == null) {
            transform = new AffineTrans();
        }
    }

    /**
     * Constructs the camera.
     */
    public TrackView(int width, int height) {
        this(width, height, null, new Vector3D(0, 0, 0), new Vector3D(0, 0, 0), 100);
    }

    /**
     * Copies the position of the camera into the given vector.
     * 
     * @param v
     * @return
     */
    public final Vector3D project(Vector3D v) {
        // Returns the smoothed camera position rather than a projection, filling the caller's
        // vector and returning it.
        v.set(position.x, position.y, position.z);
        return v;
    }

    /**
     * Sets the target to look at.
     * 
     * @param r
     */
    public final void setTarget(SceneNode2 r) {
        target = r;
    }

    /**
     * Sets the offset of the camera.
     * 
     * @param v
     */
    public final void setCameraOffset(Vector3D v) {
        // updateCamera uses cameraOffset, taken in the target's space, as the point the camera
        // looks at.
        cameraOffset.set(v);
    }

    /**
     * Sets the offset of the target.
     * 
     * @param v
     */
    public final void setTargetOffset(Vector3D v) {
        // updateCamera uses targetOffset, taken in the target's space, as the point the camera
        // position drifts toward.
        targetOffset.set(v);
    }

    /**
     * Sets the position of the camera.
     * 
     * @param x
     * @param y
     * @param z
     */
    public final void setPosition(int x, int y, int z) {
        // Sets the position directly, and later updates smooth onward from here.
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public final void updateCamera(long t) {
        // With no target, the view transform keeps whatever the last call left. Otherwise each
        // axis closes a third of the remaining gap per call, using integer division. For example,
        // x moving from 0 toward 300 becomes 100, then 166, because the gap of -200 divided by 3
        // truncates to -66. A gap of 1 or 2 never closes.
        if (target != null) {
            // Get the transformation.
            transform = target.copyTransformTo(transform);

            // The look-from point.
            focus = PointTransform.transformPoint(transform, targetOffset, focus);

            // Compute the new position.
            position.x -= (position.x - focus.x) / 3;
            // The y and z axes follow the same one-third rule as x above.
            position.y -= (position.y - focus.y) / 3;
            position.z -= (position.z - focus.z) / 3;

            // The look-at point.
            focus = PointTransform.transformPoint(transform, cameraOffset, focus);

            // Make it relative.
            focus.x -= position.x;
            // Like x above, y and z become offsets from the current position, since lookAt takes a
            // direction rather than a point.
            focus.y -= position.y;
            focus.z -= position.z;

            // Compute the transformation.
            this.viewTransform.lookAt(position, focus, upVector);
            // Modes 1 and 2 premultiply a Z rotation of +1024 or -1024, a quarter turn in either
            // direction at 4096 units per full turn. Any other mode leaves the view unrolled.
            switch (GameState.displayMode) {

            default:
                break;

            case 1:
                rollTransform.setIdentity();
                rollTransform.rotationZ(1024);
                // Multiplying the roll on the left applies it after the look-at transform, in view
                // space.
                viewTransform.mul(rollTransform, viewTransform);
                break;
                
            case 2:
                rollTransform.setIdentity();
                rollTransform.rotationZ(-1024);
                viewTransform.mul(rollTransform, viewTransform);
                break;
            }
        }
    }
}
