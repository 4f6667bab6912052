/*
 * Drives a first-person camera over a Gun stage. Each frame it rebuilds the view matrix from
 * stored angles in degrees, and it moves or turns the camera only after a collision probe against
 * the linked StageController comes back clear. It also adds bob, sway and accelerating turns.
 * setTarget must run before any call that reads the target.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Util3D;

public final class CameraController {

	/**
	 * Applied one step per bob call. Each half of the table sums to zero, so the running height
	 * goes 2, 6, 12, 6, 2, 0 and then mirrors that downward.
	 */
	private static final float[] bobOffsets = {
		2.0F, 4.0F, 6.0F, -6.0F, -4.0F, -2.0F, -2.0F, -4.0F, -6.0F, 6.0F, 4.0F, 2.0F
	};

	private static final int[] bobPhases = {
		1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1, 0
	};

	private Gun stage;

	// Render camera whose transform is rebuilt every frame
	private PerspectiveCamera renderState;

	// Controller instance reference
	private StageController target;

	// Camera angles, position and view matrix
	private Transform3D camera;

	// Scratch transform
	private AffineTrans transform;

	// Scratch vector
	private Vec3 offset;

	// Bob/fall state
	private float fallSpeed;
	/**
	 * fall clears index 0 and rise clears index 1. When the opposite call finds its flag cleared,
	 * it resets the acceleration.
	 */
	private boolean[] directionLatched;
	private int bobIndex;
	private int swayTimer;

	// ---------------- Construction ----------------

	public CameraController(Gun stage, PerspectiveCamera renderState) {
		this.stage = stage;
		this.renderState = renderState;
		// Shares the stage's camera object rather than copying it, so every change made here
		// alters the stage's view.
		this.camera = this.stage.camera;
		this.transform = new AffineTrans();
		this.offset = new Vec3();
		this.bobIndex = 0;
		// Allocated before resetFall runs, because resetFall writes both entries.
		this.directionLatched = new boolean[] { true, true };
		resetFall();
	}

	// ---------------- Target linking ----------------

	public final void setRenderState(PerspectiveCamera rs) {
		this.renderState = rs;
	}

	public final void setTarget(StageController controller) {
		this.target = controller;
		// Place the camera at the controller's position
		this.camera.setPositionFrom(target.getPosition(offset));
		this.camera.setRotation(0.0F, target.getStage(), 0.0F);
		this.stage.setSlots(target.getGuns());
	}

	// ---------------- Collision helpers ----------------

	private boolean tryMoveTo(Vec3 dir, long scale) {
		// With no linked target it returns false, which callers read as a clear path, so they move
		// anyway.
		if (target == null) return false;
		// Probe twice the step distance on the ground plane
		offset.x = camera.posX + dir.x * 2.0F * scale;
		offset.y = 0.0F;
		offset.z = camera.posZ + dir.z * 2.0F * scale;
		// The same vector is passed as both arguments, and true means blocked. For example, dir.x
		// 0.5 and scale 10 probe 10 units beyond posX.
		return target.checkHit(offset, offset);
	}

	public final int findTarget() {
		return target.findTargetSlot(this, camera.getPosition(offset));
	}

	public final boolean isTargetFinished() {
		return target.wasHit();
	}

	// ---------------- Stage convenience wrappers ----------------

	public final boolean isStageEmpty() { return stage.size() == 0; }

	public final void startStage(int stageId, long param) { stage.start(stageId, param, false); }

	public final int getStageValue(int key) { return stage.getValue(key); }

	public final String formatIndex(int key) {
		// Pads to three digits: 7 gives "007", 42 gives "042", and 123 stays "123".
		int v = getStageValue(key);
		return (v < 10) ? ("00" + Integer.toString(v))
				: (v < 100) ? ("0" + Integer.toString(v))
				: Integer.toString(v);
	}

	public final void attachItem(ShotPool item, int slot) {
		stage.attach(item, slot);
	}

	public final void attachItems(ShotPool[] items, int unused) {
		stage.attachAll(items, 2);
	}

	public final void setStageFlag(int slot, boolean on) {
		stage.setFlag(slot, on);
	}

	public final boolean isActive(int typeMask) { return stage.isActive(25); }

	public final int getStageSize() { return stage.size(); }

	public final int getObjectValue(int key) {
		return stage.pools[key][0].getLastShot();
	}

	public final boolean testStage(int amount, int slot) {
		return stage.test(amount, slot);
	}

	public final boolean isStageReady(int flag) {
		return stage.isReady(flag);
	}

	// The argument is ignored; the stage is always unpaused
	public final void setStagePaused(boolean isPaused) {
		stage.setPaused(false);
	}

	// ---------------- Camera and effects update ----------------

	public final void updateCamera(long dt) {
		// Rebuild the view matrix from the camera angles (degrees) and position
		float sinX = (float) Math.sin(camera.rotX * 0.017453292F);
		float cosX = (float) Math.cos(camera.rotX * 0.017453292F);
		float sinY = (float) Math.sin(camera.rotY * 0.017453292F);
		float cosY = (float) Math.cos(camera.rotY * 0.017453292F);
		// Roll is offset by 180 degrees before the trig, so a stored rotZ of 0 still yields a
		// half-turned matrix.
		float sinZ = (float) Math.sin((camera.rotZ + 180.0F) * 0.017453292F);
		float cosZ = (float) Math.cos((camera.rotZ + 180.0F) * 0.017453292F);
		camera.m00 = cosY * cosZ - sinX * sinY * sinZ;
		camera.m01 = -cosX * sinZ;
		camera.m02 = cosZ * sinY + cosY * sinX * sinZ;
		camera.m10 = cosZ * sinX * sinY + cosY * sinZ;
		camera.m11 = cosX * cosZ;
		camera.m12 = -cosY * cosZ * sinX + sinY * sinZ;
		camera.m20 = -cosX * sinY;
		camera.m21 = sinX;
		camera.m22 = cosX * cosY;
		// The translation is minus the rotated position, which maps world points into camera
		// space. For an identity rotation and position (10, 0, 5) it comes out as (-10, 0, -5).
		camera.transX = -camera.posX * camera.m00 + -camera.posY * camera.m01 + -camera.posZ * camera.m02;
		camera.transY = -camera.posX * camera.m10 + -camera.posY * camera.m11 + -camera.posZ * camera.m12;
		camera.transZ = -camera.posX * camera.m20 + -camera.posY * camera.m21 + -camera.posZ * camera.m22;
		renderState.transform = camera.toAffineTrans(transform);

		stage.update(dt); // update all emitters/effects

		if (isStageEmpty()) {
			// Lower the camera and tilt it while the stage is empty
			if (camera.getPosition(offset).y > 100.0F) {
				// Descends dt units per call, so the height can end below 100; for example, 105
				// with dt 20 gives 85.
				camera.translate(0.0F, -dt, 0.0F);
			}
			if (camera.rotZ < 85.0F) {
				// dt / 5 uses integer division, so a dt under 5 adds no roll. The last step can
				// pass 85.
				camera.rotate(0.0F, 0.0F, dt / 5L);
			}
		}
	}

	public final void renderStage(long dt, int id, PerspectiveCamera viewCamera, Graphics3D g, Effect3D fx) {
		// Update every entry of the slot
		if (id < stage.pools.length && id >= 0
				&& stage.pools[id] != null) {
			for (int i = 0; i < stage.pools[id].length; i++) {
				stage.pools[id][i].notifyListener(dt);
			}
		}
		// render slot 0 as representative
		stage.pools[id][0].listener.render(viewCamera, g, fx);
	}

	// ---------------- Fall/Bob/Sway ----------------

	public final void resetFall() {
		fallSpeed = 60.0F;
		directionLatched[0] = directionLatched[1] = true;
	}

	public final void bob() {
		camera.translate(0.0F, bobOffsets[bobIndex++], 0.0F);
		if (bobIndex >= bobOffsets.length) bobIndex = 0;
	}

	public final int getBobOffset() { return bobPhases[bobIndex]; }

	public final void fall(long scale) {
		// A rise since the last reset means the direction changed, so acceleration restarts from
		// 60.
		if (!directionLatched[1]) {
			resetFall();
		}
		camera.rotate(0.0F, -(float) scale / fallSpeed, 0.0F);
		// Shrinks by 15% per call until it drops under 13: 60, 51, 43.35, and so on down to 13.90,
		// then 11.81, where it stays. The turn steps therefore grow about fivefold.
		if (fallSpeed >= 13.0F) fallSpeed *= 0.85F;
		directionLatched[0] = false;
	}

	public final void rise(long scale) {
		if (!directionLatched[0]) {
			resetFall();
		}
		camera.rotate(0.0F, scale / fallSpeed, 0.0F);
		if (fallSpeed >= 13.0F) fallSpeed *= 0.85F;
		directionLatched[1] = false;
	}

	public final void turnRight(long scale) {
		// Probes along the matrix's third column, and rotateYaw runs only when the probe reports
		// no hit.
		offset.set(camera.m02, camera.m12, camera.m22);
		if (!tryMoveTo(offset, scale)) camera.rotateYaw(scale);
	}

	public final void turnLeft(long scale) {
		offset.set(camera.m02, camera.m12, camera.m22);
		if (!tryMoveTo(offset, -scale)) camera.rotateYaw(-(float) scale);
	}

	public final void moveBackward(long scale) {
		offset.set(camera.m00, camera.m01, camera.m02);
		if (!tryMoveTo(offset, -scale)) camera.moveRight(-(float) scale);
	}

	public final void moveForward(long scale) {
		offset.set(camera.m00, camera.m01, camera.m02);
		if (!tryMoveTo(offset, scale)) camera.moveRight(scale);
	}

	public final boolean updateSway(long dt) {
		swayTimer = (int)(swayTimer + dt);
		// Util3D.sin returns a fixed-point value; scale it down by 256
		camera.translate(0.0F, Util3D.sin(swayTimer << 4) / 256, 0.0F);
		// Each call adds the sine term, so the height drifts with the wave. Once the timer passes
		// 500, the height is forced to 400 and false tells the caller the sway is over.
		if (swayTimer > 500) {
			offset = camera.getPosition(offset);
			offset.y = 400.0F;
			camera.setPositionFrom(offset);
			swayTimer = 0;
			return false;
		}
		return true;
	}
}
