/*
 * Configures a ChaseCamera3 through the RenderContext it is given. setupCamera points the camera
 * at the stage scene's figure, with the look point raised 650 in y and the follow point offset 850
 * in y and -1500 in z. The three view methods swap in fixed pairs of look and follow offsets.
 * Every static method casts the context to ChaseCamera3, so passing any other RenderContext throws
 * ClassCastException.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The third-person camera setup.
 */
public final class CameraSetup {

    // Enabled?
    private boolean enabled;

    // Static initializations.
    static {
        new Vector3D();
    }

    /**
     * Constructs the camera-setup.
     * 
     * @param st
     */
    public CameraSetup(ShipStage st) {
        // The stage argument is not kept, and every instance starts disabled.
        enabled = false;
    }

    /**
     * Returns false for every key, whatever the context.
     */
    public final boolean handleKey(int key, Camera2 eng) {
        return false;
    }

    /**
     * Configures the third-person camera.
     */
    public static void setupCamera(Camera2 eng, ShipStage stage) {
        ((ChaseCamera3) eng).setTarget(stage.getScene().figure); 
        ((ChaseCamera3) eng).setLookOffset(new Vector3D(0, 650, 0)); // x, y, z
        ((ChaseCamera3) eng).setFollowOffset(new Vector3D(0, 850, -1500));
        ((ChaseCamera3) eng).unsnap();

    }

    /**
     * Puts the follow point at +3000 in z, on the opposite side of the target from setupCamera's
     * -1500, with both points at height 300.
     */
    public static void setFrontView(Camera2 eng) {
        ((ChaseCamera3) eng).setLookOffset(new Vector3D(0, 300, 0));
        ((ChaseCamera3) eng).setFollowOffset(new Vector3D(0, 300, 3000));
    }

    /**
     * The right and left views differ only in the sign of the x follow offset (±3000), and both
     * look at height 500.
     */
    public static void setRightView(Camera2 eng) {
        ((ChaseCamera3) eng).setLookOffset(new Vector3D(0, 500, 0));
        ((ChaseCamera3) eng).setFollowOffset(new Vector3D(3000, 500, 0));
    }

    public static void setLeftView(Camera2 eng) {
        ((ChaseCamera3) eng).setLookOffset(new Vector3D(0, 500, 0));
        ((ChaseCamera3) eng).setFollowOffset(new Vector3D(-3000, 500, 0));
    }

}
