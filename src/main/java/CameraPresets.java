/*
 * Sets fixed camera placements by casting the given Camera2 to CameraRig, so any other camera type
 * throws ClassCastException, then writing position and target vectors. attachCarCamera first binds
 * the rig's view to the stage scene's camera and ends with apply, while the rear, right and left
 * presets only change the two vectors.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class CameraPresets {

	private boolean active = false;

	static {
		new Vector3D();
	}
	
	public CameraPresets(Stage3 stage) {
	}
	
	public final boolean isEnabled(int i, Camera2 camera) {			
		return active;
	}
	
	public final static void attachCarCamera(Camera2 camera, Stage3 stage) { 
		((CameraRig)camera).view = stage.scene.sceneCamera;
		
		((CameraRig)camera).setPosition(new Vector3D( 0x0, 0x28A, 0x0 ));
		((CameraRig)camera).setTarget(new Vector3D( 0x0, 0x352, -0x5DC));
		
		((CameraRig)camera).apply(); }
	
	public final static void setRearCamera(Camera2 camera)  { 
		((CameraRig)camera).setPosition(new Vector3D( 0x0, 0x12C, 0x0 ));
		((CameraRig)camera).setTarget(new Vector3D( 0x0, 0x12C, 0xBB8)); }
	
	public final static void setRightCamera(Camera2 camera) { 
		((CameraRig)camera).setPosition(new Vector3D( 0x0, 0x1F4, 0x0 ));
		((CameraRig)camera).setTarget(new Vector3D( 0xBB8, 0x1F4, 0x0)); }
	
	public final static void setLeftCamera(Camera2 camera)  { 
		((CameraRig)camera).setPosition(new Vector3D( 0x0, 0x1F4, 0x0 ));
		((CameraRig)camera).setTarget(new Vector3D( 0xFFFFF448, 0x1F4, 0x0)); }
}
