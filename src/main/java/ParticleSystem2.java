/**
 * Pooled projectile emitter: emitShaped writes one particle per call into a ring of inherited
 * position, velocity and age slots, update moves live particles, optionally steers them toward a
 * target and tests them against the scene's stages, and render draws them. Positions are stored
 * relative to GameManager.offsetX and offsetZ, which are added back wherever a world position is
 * needed. A hit places and triggers the optional effect, which then follows the last recorded
 * position.
 */
public final class ParticleSystem2 extends ParticleEmitter {

	private Node2 target;
	/**
	 * This is shared by every instance. It is created lazily by create or update and set to null by dispose
	 * on any instance.
	 */
	private static Point3 scratchVector;
	/**
	 * Counts down by each update's delta; steering toward the target happens on updates while it
	 * is at or below zero, and emitShaped resets it to 500 once it is negative.
	 */
	private long timer;
	private Particle[] particles;

	private ParticleSystem2(int particleCount, int cooldownTime, int damageAmount, int spawnRange, int lifeTime, Model mesh, DrawContext sprite, Attachment hitFx) {
		super(particleCount, cooldownTime, damageAmount, spawnRange, lifeTime, mesh, sprite, hitFx);
		particles = new Particle[particleCount];
		for (int i = 0; i < particles.length; ) {
			particles[i++] = new Particle();
		}
	}

	/**
	 * Builds the mesh with fixed parameters and texture image 2, and creates the shared scratch
	 * vector if absent before constructing the instance.
	 */
	public static ParticleSystem2 create(int particleCount, int cooldownTime, int damageAmount, int spawnRange, int lifeTime, int spriteFrame, DrawContext sprite, Attachment hitFx) {
		Model mesh;
		(mesh = Model.create(128, 0, 0, 47, 47, 512, 1, (byte) 2)).setMode(2);
		mesh.setTexture(AudioManager.getImage(2));
		if (scratchVector == null) {
			scratchVector = new Point3();
		}
		return new ParticleSystem2(particleCount, cooldownTime, damageAmount, spawnRange, lifeTime, mesh, sprite, hitFx);
	}

	public final void reset() {
		super.reset();
		for (int i = 0; i < particles.length; ) {
			particles[i].reset();
			i++;
		}
	}

	public final void update(int deltaTime) {
		int totalChecked;
		int hitTimer;
		timer -= deltaTime;

		if (active) {

			// Fixed-point factor with 4096 as one: deltaTime 50 and gravity 4096 give scale 50, so
			// a velocity component of 4096 moves a particle 50 units.
			int scale = (((deltaTime * gravity)) >> 12);

			for (int i = totalChecked = 0; totalChecked < positions.length; i++) {
				if (ages[i] > 0) {
					ages[i] -= deltaTime;

					if (target == null) {

						positions[totalChecked] += (long)(((velocities[totalChecked]) * scale) >> 12);
						positions[totalChecked + 1] += (long)(((velocities[totalChecked + 1]) * scale) >> 12);
						positions[totalChecked + 2] += (long)(((velocities[totalChecked + 2]) * scale) >> 12);
					} else {
						positions[totalChecked] += (long)(((velocities[totalChecked]) * scale) >> 12);
						positions[totalChecked + 1] += (long)(((velocities[totalChecked + 1]) * scale) >> 12);
						positions[totalChecked + 2] += (long)(((velocities[totalChecked + 2]) * scale) >> 12);

						if (timer <= 0L) {
							if (scratchVector == null) {
								scratchVector = new Point3();
							}
							// Vector from the particle to the target in world space, formed by
							// adding the offsets back before subtracting from the target's
							// coordinates.
							scratchVector.set(-(int) (positions[totalChecked] + GameManager.offsetX) + target.getX(), -(int) positions[totalChecked + 1] + target.getY(), -(int) (positions[totalChecked + 2] + GameManager.offsetZ) + target.getZ());
							scratchVector.refresh();
							// Mixes a quarter of the new direction with three quarters of the
							// current velocity so the particle turns gradually; direction x 4096
							// and velocity x 0 give 1024.
							scratchVector.x = ((scratchVector.x << 10) >> 12) + (((velocities[totalChecked]) * 3072) >> 12);
							scratchVector.y = ((scratchVector.y << 10) >> 12) + (((velocities[totalChecked + 1]) * 3072) >> 12);
							scratchVector.z = ((scratchVector.z << 10) >> 12) + (((velocities[totalChecked + 2]) * 3072) >> 12);
							scratchVector.refresh();
							velocities[totalChecked] = scratchVector.x;
							velocities[totalChecked + 1] = scratchVector.y;
							velocities[totalChecked + 2] = scratchVector.z;
						}
					}
					particles[totalChecked / 3].setPosition(positions[totalChecked], positions[totalChecked + 1], positions[totalChecked + 2]);
				} else {
					// Spent slots are parked at Integer.MAX_VALUE on every axis until emitShaped
					// reuses them.
					positions[totalChecked + 1] = positions[totalChecked + 2] = 2147483647L;
					positions[totalChecked] = 2147483647L;
				}
				totalChecked += 3;
			}

			super.activeTime -= deltaTime;
			// Once activeTime drops below zero, particles stop moving and hit testing stops until
			// emitShaped reactivates the emitter.
			if (super.activeTime < 0 && active) {
				active = false;
				for (int i = 0; i < positions.length; ) {
					positions[i++] = 32767L;
				}
				if (effect != null) {

					lastX = positions[0];
					lastY = positions[1];
					lastZ = positions[2];
					effect.getTransform().setPosition((int) (lastX + GameManager.offsetX), (int) lastY, (int) (lastZ + GameManager.offsetZ));
					effect.trigger();
				}
			}

			if (super.scene != null && !super.scene.isEmpty()) {
				for (int i = 0; i < super.scene.getItems().length; i++) {
					Stage stage = super.scene.getItems()[i];
					// Here hitTimer is the position offset and totalChecked the particle index;
					// setting the age to -1 after a hit keeps that particle from hitting later
					// stages or moving again.
					for (hitTimer = totalChecked = 0; hitTimer < positions.length; totalChecked++) {
						if (ages[totalChecked] > 0 && stage.isWithinBounds(positions[hitTimer], positions[hitTimer + 1], positions[hitTimer + 2])) {

							stage.setSpeed(-damage);

							ages[totalChecked] = -1;

							if (effect != null) {

								lastX = positions[hitTimer];
								lastY = positions[hitTimer + 1];
								lastZ = positions[hitTimer + 2];
								effect.getTransform().setPosition((int) (lastX + GameManager.offsetX), (int) lastY, (int) (lastZ + GameManager.offsetZ));
								effect.trigger();
							}
						}
						hitTimer += 3;
					}
				}
			}
		}

		// cooldown keeps counting down while inactive so emitShaped can fire again.
		if (cooldown > 0) {
			cooldown -= deltaTime;
		}

		if (effect != null && effect.isActive()) {
			effect.getTransform().setPosition((int) (lastX + GameManager.offsetX), (int) lastY, (int) (lastZ + GameManager.offsetZ));
			effect.update(deltaTime);
		}
	}

	public final void setTarget(Node2 node) {
		target = node;
	}

	public final void emitShaped(Node2 node) {
		if (cooldown <= 0) {
			int diffX = node.getX() - GameManager.getPlayerX();
			int diffZ = node.getZ() - GameManager.getPlayerZ();
			// Spawns nothing when the node is more than 7000 units from the player on x or z, but
			// the timer check below still runs.
			if ((diffX < 0 ? -diffX : diffX) > 7000 || (diffZ < 0 ? -diffZ : diffZ) > 7000) {
				return;
			}
			active = true;
			super.activeTime = lifetime;
			// The particle starts at the node with the node's velocity reversed, stored relative
			// to the world offsets.
			positions[writeIndex] = node.getX() - GameManager.offsetX;
			velocities[writeIndex] = -node.getVelX();
			positions[writeIndex + 1] = node.getY();
			velocities[writeIndex + 1] = -node.getVelY();
			positions[writeIndex + 2] = node.getZ() - GameManager.offsetZ;
			velocities[writeIndex + 2] = -node.getVelZ();
			if (spriteMode == 1) {
				sprites[writeIndex / 3].setFrame(node.getFrame());
			}
			ages[writeIndex / 3] = lifetime;
			particles[writeIndex / 3].reset();
			writeIndex += 3;
			// Wraps the write offset so that, once the ring is full, the oldest slot is
			// overwritten next.
			writeIndex = (writeIndex == positions.length) ? 0 : writeIndex;
			cooldown = cooldownTime;
		}

		if (timer < 0L) {
			timer = 500L;
		}
	}

	public final void render() {
		int i;
		if (active) {
			switch (spriteMode) {
				case 0:
					int[] vertices = ((IndexedSprite) sprite).getIndices();
					i = 0;
					while (i < positions.length) {
						vertices[i] = (int) (positions[i] + GameManager.offsetX);
						vertices[i + 1] = (int) positions[i + 1];
						vertices[i + 2] = (int) (positions[i + 2] + GameManager.offsetZ);
						i += 3;
					}
					renderer.render(sprite);
					break;
				case 1:
					i = 0;
					while (i < positions.length) {
						sprites[i / 3].setPosition((int) (positions[i] + GameManager.offsetX), (int) positions[i + 1], (int) (positions[i + 2] + GameManager.offsetZ));
						renderer.render(sprites[i / 3]);
						i += 3;
					}
					break;
				default:
					break;
			}
		}

		// Each Particle is updated on every render call, even while the emitter is inactive.
		i = 0;
		while (i < particles.length) {
			particles[i].update();
			i++;
		}

		if (effect != null && effect.isActive()) {
			renderer.render(effect.getTransform());
		}
	}

	public final void dispose() {
		super.dispose();
		scratchVector = null;

		for (int i = 0; particles != null && i < particles.length; ) {
			particles[i].dispose();
			particles[i] = null;
			i++;
		}
		particles = null;
	}
}
