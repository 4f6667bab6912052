/*
 * A camera fixed at a stored position and aimed at a stored target. setPosition and setTarget only
 * record integers. updateCamera turns them into a look-at view transform and adds the same
 * quarter-turn roll as TrackView for GameState.displayMode 1 or 2. Both points stay at the origin until
 * they are set.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Simple camera with no movement at all.
 */
public final class CameraFixed extends CameraBase {

    // The fixed position and target.
    private int posX;
    private int posY;
    private int posZ;
    private int targetX;
    private int targetY;
    private int targetZ;

    // Temporaries for the view matrix.
    private static Vector3D tmpPosition = new Vector3D(0, 0, 0);
    /**
     * The three temporaries are static and shared by all instances; updateCamera refills position
     * and target on every call before using them.
     */
    private static Vector3D tmpTarget = new Vector3D(0, 0, 4096);
    /**
     * tmpUp never changes, so the view is always built with +y as up before any roll.
     */
    private static Vector3D tmpUp = new Vector3D(0, 4096, 0);

    // The roll-transform.
    private static AffineTrans tmpTransform;

    // Static initializations.
    static {
        // tmpTransform is also shared across instances and is reset to identity before each use.
        tmpTransform = new AffineTrans();
    }

    /**
     * Constructs the camera.
     */
    public CameraFixed(int width, int height) {
        super(10, 32767, 1024, width, height);
    }

    /**
     * Copies the position of the camera into the given vector.
     * 
     * @param v
     * @return
     */
    public final Vector3D project(Vector3D v) {
        // Returns the stored position, filling the caller's vector and returning it.
        v.x = posX;
        v.y = posY;
        v.z = posZ;
        return v;
    }

    /**
     * Sets the position of the camera.
     * 
     * @param x
     * @param y
     * @param z
     */
    public final void setPosition(int x, int y, int z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    /**
     * Sets the target of the camera.
     * 
     * @param x
     * @param y
     * @param z
     */
    public final void setTarget(int x, int y, int z) {
        // Only records the target; the view changes on the next updateCamera.
        targetX = x;
        targetY = y;
        targetZ = z;
    }

    public final void updateCamera(long t) {
        // Set the look-at vector.
        tmpPosition.set(posX, posY, posZ);
        // lookAt takes a direction, so the target is made relative to the position. For example,
        // position (100, 0, 0) and target (100, 0, 500) give (0, 0, 500).
        tmpTarget.set(targetX - posX, targetY - posY, targetZ - posZ);

        // Compute the transformation.
        this.viewTransform.lookAt(tmpPosition, tmpTarget, tmpUp);

        // Modes 1 and 2 premultiply a Z rotation of +1024 or -1024, and any other mode adds no
        // roll.
        switch (GameState.displayMode) {

        default:
            break;

        case 1:
            tmpTransform.setIdentity();
            tmpTransform.rotationZ(1024);
            viewTransform.mul(tmpTransform, viewTransform);
            break;
            
        case 2:
            tmpTransform.setIdentity();
            tmpTransform.rotationZ(-1024);
            viewTransform.mul(tmpTransform, viewTransform);
            break;
        }
    }
}
