/*
 * Camera node that rides the first particle of its emitter and can steer that particle toward the
 * nearest active force object. update advances the emitter, moves anchor onto particle 0, homes
 * when autoTrack is on and the lifetime check passes, then passes cameraRig the particle's
 * position and that position minus its velocity, before updating the child. render draws emitter,
 * rig, anchor and child in that order. The static scratch vectors and deltas are shared by every
 * instance, and each constructor call replaces tmpVector.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class TrackingCamera extends EmitterNode {
	public RigidBody cameraRig;
	/**
	 * Scratch state that seekNearestPoint overwrites on every call.
	 */
	private static Vector3f tmpVector;
	private static Vector3f targetPoint;
	private static int deltaX;
	private static int deltaY;
	private static int deltaZ;
	private boolean autoTrack;

	public TrackingCamera(final ParticleEmitter2 emitter, final RenderableBase anchor, final int springConstant, final boolean autoTrack) {
		super(emitter, null, 1000);
		this.cameraRig = new RigidBody(springConstant);
		this.anchor = anchor;
		this.autoTrack = autoTrack;
		TrackingCamera.tmpVector = new Vector3f();
	}

	@Override
	public final void render(final Camera2 camera, final Graphics3D g3d, final Effect3D effect) {
		super.emitter.render(camera, g3d, effect);
		this.cameraRig.render(camera, g3d, effect);
		this.anchor.render(camera, g3d, effect);
		this.child.render(camera, g3d, effect);
	}

	@Override
	public final void update(final long time) {
		super.emitter.update(time);
		this.anchor.setPosition((int)super.emitter.positions[0].x, (int)super.emitter.positions[0].y, (int)super.emitter.positions[0].z);
		if (super.emitter.active) {
			// Homing runs only while particle 0's lifetime is more than 700 below lifeSpan.
			if (this.autoTrack && super.emitter.lifetimes[0] < super.emitter.lifeSpan - 700) {
				this.seekNearestPoint(time);
			}
			this.cameraRig.follow((int)super.emitter.positions[0].x, (int)super.emitter.positions[0].y, (int)super.emitter.positions[0].z, (int)super.emitter.positions[0].x - (int)super.emitter.velocities[0].x, (int)super.emitter.positions[0].y - (int)super.emitter.velocities[0].y, (int)super.emitter.positions[0].z - (int)super.emitter.velocities[0].z);
		}
		this.child.update(time);
	}

	private void seekNearestPoint(final long time) {
		GameObject[] targets;
		if ((targets = super.emitter.forces) != null) {
			int target = -1;
			int distance = Integer.MAX_VALUE;
			for (int i = 0; i < targets.length; ++i) {
				if (targets[i].active) {
					// Refers to particle 0's own position vector, not a copy.
					TrackingCamera.targetPoint = super.emitter.positions[0];
					TrackingCamera.tmpVector = targets[i].transform(TrackingCamera.tmpVector);
					TrackingCamera.deltaX = (int)(TrackingCamera.targetPoint.x - TrackingCamera.tmpVector.x);
					TrackingCamera.deltaY = (int)(TrackingCamera.targetPoint.y - TrackingCamera.tmpVector.y);
					TrackingCamera.deltaZ = (int)(TrackingCamera.targetPoint.z - TrackingCamera.tmpVector.z);
					int tmpDistance;
					// The per-axis limit of 15000 skips far targets and keeps the squared sum at
					// most 3 * 15000^2 = 675,000,000, below the int maximum; strict < keeps the
					// first of equally near targets.
					if (TrackingCamera.deltaX < 15000 && TrackingCamera.deltaX > -15000 && TrackingCamera.deltaY < 15000 && TrackingCamera.deltaY > -15000 && TrackingCamera.deltaZ < 15000 && TrackingCamera.deltaZ > -15000 && (tmpDistance = TrackingCamera.deltaX * TrackingCamera.deltaX + TrackingCamera.deltaY * TrackingCamera.deltaY + TrackingCamera.deltaZ * TrackingCamera.deltaZ) < distance) {
						target = i;
						distance = tmpDistance;
					}
				}
			}
			// With no active target in range, the velocity is left unchanged.
			if (target < 0) {
				return;
			}
			// Transformed again because tmpVector holds the last target examined, which need not
			// be the chosen one.
			TrackingCamera.tmpVector = targets[target].transform(TrackingCamera.tmpVector);
			EmitterNode.direction.x = (int)TrackingCamera.tmpVector.x - (int)super.emitter.positions[0].x;
			EmitterNode.direction.y = (int)TrackingCamera.tmpVector.y - (int)super.emitter.positions[0].y;
			EmitterNode.direction.z = (int)TrackingCamera.tmpVector.z - (int)super.emitter.positions[0].z;
			EmitterNode.direction.unit();
			EmitterNode.direction = EmitterNode.blend(this.anchor.offset, EmitterNode.direction);
			// time / 1L is time itself, narrowed to int for use as the per-axis step.
			final int scale = (int)(time / 1L);
			// An axis is nudged by the step only when its blended component passes 200 either way,
			// so small components leave that axis alone.
			if (EmitterNode.direction.x > 200) {
				super.emitter.velocities[0].x += scale;
			} else if (EmitterNode.direction.x < -200) {
				super.emitter.velocities[0].x -= scale;
			}
			if (EmitterNode.direction.y > 200) {
				super.emitter.velocities[0].y += scale;
			} else if (EmitterNode.direction.y < -200) {
				super.emitter.velocities[0].y -= scale;
			}
			if (EmitterNode.direction.z > 200) {
				super.emitter.velocities[0].z += scale;
			} else if (EmitterNode.direction.z < -200) {
				super.emitter.velocities[0].z -= scale;
			}
			// Normalizing and then scaling by timeScale * time sets particle 0's speed from the
			// frame time alone, so the nudges change only its heading.
			super.emitter.velocities[0].normalize().scale(super.emitter.timeScale * time);
		}
	}
}
