/**
 * Pools a fixed number of particles in parallel arrays: positions and velocities as x,y,z triples,
 * plus one age per particle, with 32767 marking a parked coordinate. emitShaped and emitSingle
 * write new particles at writeIndex, which wraps so the oldest slots are reused. update moves live
 * particles, ages them, tests them against the stages of the scene given to setScene, applies
 * damage on a hit and moves the impact effect there, and render then draws them. Positions are
 * stored with GameManager.offsetX and offsetZ subtracted, and these offsets are added back when
 * drawing and when placing the effect.
 */
public class ParticleEmitter {

	/**
	 * Age given to each new particle, and also how long the emitter stays active after an
	 * emission.
	 */
	protected int lifetime;
	protected int damage;
	/**
	 * Counts down from lifetime after each emission. Once it drops below 0, update deactivates the
	 * emitter and parks every position.
	 */
	protected int activeTime;
	/**
	 * Offset of the next free slot in positions and velocities, always a multiple of 3, so its
	 * particle index is writeIndex / 3. It returns to 0 when it reaches positions.length, so new
	 * particles overwrite the oldest.
	 */
	protected int writeIndex;
	protected boolean active;
	/**
	 * Fixed-point factor, with 4096 meaning 1.0, that update applies to deltaTime before moving
	 * particles.
	 */
	protected int gravity;
	protected int[] velocities;
	/**
	 * Remaining life per particle, and only values above 0 move and can hit. A new array starts at
	 * 0, and reset and hits set -1; both count as dead.
	 */
	protected int[] ages;
	/**
	 * x and z are stored minus GameManager.offsetX and offsetZ as they were at spawn time; y is
	 * stored as given.
	 */
	protected long[] positions;
	/**
	 * Built only in spriteMode 1. Slot 0 is the constructor's sprite and the rest are copies, so
	 * each particle has its own transform and position.
	 */
	protected Model[] sprites;
	protected Model sprite;
	/**
	 * Counts read by getHitRatio; reset leaves them unchanged.
	 */
	private long hitCount;
	private long spawnCount;
	/**
	 * Impact attachment, which may be null. It is placed at the latest hit and restarted on each
	 * hit.
	 */
	protected Attachment effect;

	/**
	 * Stages tested for hits in update; when null or empty, no hit testing happens.
	 */
	protected ChildList scene;

	protected DrawContext renderer;

	/**
	 * Time left before another emission is allowed. Each emission sets it to cooldownTime, and
	 * update lowers it while it is above 0.
	 */
	protected int cooldown;

	protected int cooldownTime;

	/**
	 * Spawn pattern for emitShaped, 0 to 4. It starts at 0, and any other value spawns nothing.
	 */
	private byte shape;

	/**
	 * 0 when the sprite is an IndexedSprite whose index array receives every coordinate; 1 when
	 * each particle draws its own Model copy.
	 */
	protected byte spriteMode;

	/**
	 * Position of the latest hit, kept in offset space so the effect can be re-placed with the
	 * current offsets on every update.
	 */
	protected long lastX;
	protected long lastY;
	protected long lastZ;

	public ParticleEmitter(int maxParticles, int gravity, int lifetime, int damage, int cooldown, Model sprite,
			DrawContext renderer, Attachment impactEffect) {
		this.lifetime = lifetime;
		this.damage = damage;
		this.cooldownTime = cooldown;
		this.positions = new long[maxParticles * 3];

		// Every coordinate starts parked at 32767 and every age at 0, so nothing is alive until an
		// emission.
		for (int i = 0; i < this.positions.length; i++) {
			this.positions[i] = 32767;
		}

		this.velocities = new int[maxParticles * 3];
		this.ages = new int[maxParticles];
		this.hitCount = 0;
		this.spawnCount = 0;
		this.gravity = gravity;
		this.activeTime = 0;
		this.writeIndex = 0;
		this.active = false;
		this.sprite = sprite;

		if (sprite instanceof IndexedSprite) {
			this.spriteMode = 0;
		} else {
			this.spriteMode = 1;
			this.sprites = new Model[maxParticles];
			this.sprites[0] = sprite;

			for (int i = 1; i < maxParticles; i++) {
				this.sprites[i] = (Model) sprite.copy();
			}
		}

		this.renderer = renderer;
		this.effect = impactEffect;
		this.shape = 0;
	}

	/**
	 * Parks all particles and deactivates the emitter. Cooldown, the hit and spawn counts, and the
	 * impact effect are left as they are.
	 */
	public void reset() {
		for (int i = 0; i < this.positions.length; i++) {
			this.positions[i] = 32767;
		}

		for (int i = 0; i < this.ages.length; i++) {
			this.ages[i] = -1;
		}

		this.active = false;
		this.activeTime = 0;
		this.writeIndex = 0;
	}

	public final void setShape(byte shape) {
		this.shape = shape;
	}

	public final byte getShape() {
		return this.shape;
	}

	/**
	 * Hits per spawn in fixed point, with 4096 as 1.0: 3 hits from 4 spawns gives 3072. While
	 * spawnCount is still 0 the ratio is 0. Only emitShaped adds to
	 * spawnCount, but hits from any particle count.
	 */
	public final int getHitRatio() {
		return this.spawnCount == 0 ? 0 : (int) ((this.hitCount << 12) / this.spawnCount);
	}

	public final void setScene(ChildList scene) {
		this.scene = scene;
	}

	/**
	 * Movement, expiry and hit tests run only while active. The cooldown countdown and the effect
	 * update run on every call.
	 */
	public void update(int deltaTime) {
		if (this.active) {
			// Scaled step: deltaTime 50 with gravity 8192 gives 100, and a velocity component of
			// 4096 then moves 4096 * 100 >> 12 = 100 units.
			int ticks = deltaTime * this.gravity >> 12;
			int partIdx = 0;
			int motionIdx = 0;

			while (motionIdx < this.positions.length) {
				// A particle whose age falls to 0 or below in this step still moves now and is
				// parked on the next call.
				if (this.ages[partIdx] > 0) {
					this.ages[partIdx] -= deltaTime;
					this.positions[motionIdx] += (long) (this.velocities[motionIdx] * ticks >> 12);
					this.positions[motionIdx + 1] += (long) (this.velocities[motionIdx + 1] * ticks >> 12);
					this.positions[motionIdx + 2] += (long) (this.velocities[motionIdx + 2] * ticks >> 12);
				} else {
					this.positions[motionIdx + 2] = (this.positions[motionIdx + 1] = this.positions[motionIdx] = 32767);
				}

				motionIdx += 3;
				partIdx++;
			}

			// Expiry parks the positions but leaves the ages as they are.
			this.activeTime -= deltaTime;

			if (this.activeTime < 0) {
				this.active = false;

				for (int i = 0; i < this.positions.length; i++) {
					this.positions[i] = 32767;
				}
			}

			// The index roles swap in this loop: partIdx steps through positions by 3, and
			// motionIdx counts particles.
			if (this.scene != null && !this.scene.isEmpty()) {
				for (int i = 0; i < this.scene.getItems().length; i++) {
					Stage bin = this.scene.getItems()[i];
					motionIdx = 0;
					partIdx = 0;

					// A stage whose getMaxLevel returns 10 is never hit.
					if (bin.getMaxLevel() != 10) {
						while (partIdx < this.positions.length) {
							if (this.ages[motionIdx] > 0
									&& bin.isWithinBounds(this.positions[partIdx], this.positions[partIdx + 1],
											this.positions[partIdx + 2])) {
								bin.setSpeed(-this.damage);
								// An age of -1 keeps this particle from hitting later stages in
								// this same pass, and the next update parks it.
								this.ages[motionIdx] = -1;
								this.hitCount++;

								if (this.effect != null) {
									this.lastX = this.positions[partIdx];
									this.lastY = this.positions[partIdx + 1];
									this.lastZ = this.positions[partIdx + 2];
									// The hit position is turned back into world space by adding
									// the current offsets before the effect is placed.
									this.effect.getDrawContext().setPosition((int) (this.lastX + GameManager.offsetX),
											(int) this.lastY, (int) (this.lastZ + GameManager.offsetZ));
									this.effect.reset();
								}
							}

							partIdx += 3;
							motionIdx++;
						}
					}
				}
			}
		}

		// This runs even while inactive, so the cooldown keeps running out between emissions.
		if (this.cooldown > 0) {
			this.cooldown -= deltaTime;
		}

		// The effect is re-placed each update from lastX, lastY and lastZ plus the current
		// offsets, so it stays in its spot when the offsets change.
		if (this.effect != null && this.effect.isActive()) {
			this.effect.getDrawContext().setPosition((int) (this.lastX + GameManager.offsetX), (int) this.lastY,
					(int) (this.lastZ + GameManager.offsetZ));
			this.effect.update(deltaTime);
		}
	}

	/**
	 * Spawns one to four particles, depending on shape, at the source, each with the source
	 * velocity negated (scaled in shapes 3 and 4), and adds their number to spawnCount. Nothing
	 * happens while cooldown is above 0.
	 */
	public void emitShaped(Node2 source) {
		if (this.cooldown <= 0) {
			// Distances from the player are absolute values per axis, and the cull tests x and z
			// separately. A source 6000 away on both axes, about 8485 diagonally, still emits. A
			// culled call leaves cooldown unchanged, so the next call tries again.
			int dx = source.getX() - GameManager.getPlayerX();

			if (dx < 0) {
				dx = -dx;
			}

			int dz = source.getZ() - GameManager.getPlayerZ();

			if (dz < 0) {
				dz = -dz;
			}

			// Proximity culling: skip if player is too far
			if (dx > 7000 || dz > 7000) {
				return;
			}

			// These are set before the switch, so an unknown shape still activates the emitter
			// and, at the end, starts the cooldown without spawning anything.
			this.active = true;
			this.activeTime = this.lifetime;

			switch (this.shape) {
			// Shape 0: one particle at the source.
			case 0:

				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
				this.velocities[this.writeIndex] = -source.getVelX();
				this.positions[this.writeIndex + 1] = (long) source.getY();
				this.velocities[this.writeIndex + 1] = -source.getVelY();
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
				this.velocities[this.writeIndex + 2] = -source.getVelZ();

				if (this.spriteMode == 1) {
					// Each particle's Model copy takes the source transform; spriteMode 0 has no
					// copies.
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;

				this.writeIndex += 3;
				// The wrap lands exactly on the array length, because writeIndex grows by 3 and
				// positions.length is a multiple of 3. With 4 particles the slots run 0, 3, 6, 9,
				// then back to 0.
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
				this.spawnCount++;

				break;

			case 1:
				// Shape 1: two particles at the source plus and minus jitter << 7 >> 12, which is
				// one thirty-second of the jitter rounded down. A jitter of 100 gives 12800 >> 12
				// = 3.
				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX
						+ (source.getJitterX() << 7 >> 12);
				this.positions[this.writeIndex + 1] = (long) source.getY() + (source.getJitterY() << 7 >> 12);
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ
						+ (source.getJitterZ() << 7 >> 12);
				this.velocities[this.writeIndex] = -source.getVelX();
				this.velocities[this.writeIndex + 1] = -source.getVelY();
				this.velocities[this.writeIndex + 2] = -source.getVelZ();

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;

				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX - (source.getJitterX() << 7 >> 12);
				this.positions[this.writeIndex + 1] = (long) source.getY() - (source.getJitterY() << 7 >> 12);
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ
						- (source.getJitterZ() << 7 >> 12);
				this.velocities[this.writeIndex] = -source.getVelX();
				this.velocities[this.writeIndex + 1] = -source.getVelY();
				this.velocities[this.writeIndex + 2] = -source.getVelZ();

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
				this.spawnCount += 2;

				break;

			case 2:
				// Shape 2: one particle at the source, then the mirrored pair from shape 1.
				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
				this.positions[this.writeIndex + 1] = source.getY();
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
				this.velocities[this.writeIndex] = -source.getVelX();
				this.velocities[this.writeIndex + 1] = -source.getVelY();
				this.velocities[this.writeIndex + 2] = -source.getVelZ();

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;

				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX
						+ (source.getJitterX() << 7 >> 12);
				this.positions[this.writeIndex + 1] = (long) source.getY() + (source.getJitterY() << 7 >> 12);
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ
						+ (source.getJitterZ() << 7 >> 12);
				this.velocities[this.writeIndex] = -source.getVelX();
				this.velocities[this.writeIndex + 1] = -source.getVelY();
				this.velocities[this.writeIndex + 2] = -source.getVelZ();

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;

				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX - (source.getJitterX() << 7 >> 12);
				this.positions[this.writeIndex + 1] = (long) source.getY() - (source.getJitterY() << 7 >> 12);
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ
						- (source.getJitterZ() << 7 >> 12);
				this.velocities[this.writeIndex] = -source.getVelX();
				this.velocities[this.writeIndex + 1] = -source.getVelY();
				this.velocities[this.writeIndex + 2] = -source.getVelZ();

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
				this.spawnCount += 3;

				break;

			case 3:
				// Shape 3: one particle at the source with the plain negated velocity.
				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
				this.positions[this.writeIndex + 1] = source.getY();
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
				this.velocities[this.writeIndex] = -source.getVelX();
				this.velocities[this.writeIndex + 1] = -source.getVelY();
				this.velocities[this.writeIndex + 2] = -source.getVelZ();

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;

				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
				this.positions[this.writeIndex + 1] = source.getY();
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
				// The other two use the negated velocity times 896 * 4 / 4096 (0.875), plus or
				// minus jitter / 8 via << 9 >> 12. With velX 1000 and jitterX 80 this gives -875 +
				// 10 = -865 here and -885 in the next particle.
				this.velocities[this.writeIndex] = -(source.getVelX() * 896 << 2 >> 12)
						+ (source.getJitterX() << 9 >> 12);
				this.velocities[this.writeIndex + 1] = -(source.getVelY() * 896 << 2 >> 12)
						+ (source.getJitterY() << 9 >> 12);
				this.velocities[this.writeIndex + 2] = -(source.getVelZ() * 896 << 2 >> 12)
						+ (source.getJitterZ() << 9 >> 12);

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;

				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
				this.positions[this.writeIndex + 1] = source.getY();
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
				this.velocities[this.writeIndex] = -(source.getVelX() * 896 << 2 >> 12);
				this.velocities[this.writeIndex] -= source.getJitterX() << 9 >> 12;
				this.velocities[this.writeIndex + 1] = -(source.getVelY() * 896 << 2 >> 12);
				this.velocities[this.writeIndex + 1] -= source.getJitterY() << 9 >> 12;
				this.velocities[this.writeIndex + 2] = -(source.getVelZ() * 896 << 2 >> 12);
				this.velocities[this.writeIndex + 2] -= source.getJitterZ() << 9 >> 12;

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
				this.spawnCount += 3;

				break;

			case 4:
				// Shape 4: four particles at the source. The first pair uses the velocity times
				// 3840/4096 (0.9375), plus or minus a sixteenth of the jitter, so velX 1000 gives
				// -(3840000 >> 12) = -937.
				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
				this.positions[this.writeIndex + 1] = source.getY();
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
				this.velocities[this.writeIndex] = -(source.getVelX() * 3840 >> 12)
						+ (source.getJitterX() << 8 >> 12);
				this.velocities[this.writeIndex + 1] = -(source.getVelY() * 3840 >> 12)
						+ (source.getJitterY() << 8 >> 12);
				this.velocities[this.writeIndex + 2] = -(source.getVelZ() * 3840 >> 12)
						+ (source.getJitterZ() << 8 >> 12);

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;

				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
				this.positions[this.writeIndex + 1] = source.getY();
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
				this.velocities[this.writeIndex] = -(source.getVelX() * 3840 >> 12)
						- (source.getJitterX() << 8 >> 12);
				this.velocities[this.writeIndex + 1] = -(source.getVelY() * 3840 >> 12)
						- (source.getJitterY() << 8 >> 12);
				this.velocities[this.writeIndex + 2] = -(source.getVelZ() * 3840 >> 12)
						- (source.getJitterZ() << 8 >> 12);

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;

				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
				this.positions[this.writeIndex + 1] = source.getY();
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
				// The second pair uses 3328/4096 (0.8125) and jitter * 768 / 4096 (0.1875). With
				// velX 1000 and jitterX 1000 this gives -812 + 187 = -625 here and -812 - 187 =
				// -999 next.
				this.velocities[this.writeIndex] = -(source.getVelX() * 3328 >> 12)
						+ (source.getJitterX() * 768 >> 12);
				this.velocities[this.writeIndex + 1] = -(source.getVelY() * 3328 >> 12)
						+ (source.getJitterY() * 768 >> 12);
				this.velocities[this.writeIndex + 2] = -(source.getVelZ() * 3328 >> 12)
						+ (source.getJitterZ() * 768 >> 12);

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;

				this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
				this.positions[this.writeIndex + 1] = source.getY();
				this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
				this.velocities[this.writeIndex] = -(source.getVelX() * 3328 >> 12)
						- (source.getJitterX() * 768 >> 12);
				this.velocities[this.writeIndex + 1] = -(source.getVelY() * 3328 >> 12)
						- (source.getJitterY() * 768 >> 12);
				this.velocities[this.writeIndex + 2] = -(source.getVelZ() * 3328 >> 12)
						- (source.getJitterZ() * 768 >> 12);

				if (this.spriteMode == 1) {
					this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
				}

				this.ages[this.writeIndex / 3] = this.lifetime;
				this.writeIndex += 3;
				this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;
				this.spawnCount += 4;

				break;
			}

			this.cooldown = this.cooldownTime;
		}
	}

	/**
	 * Spawns one particle at the source with its velocity as given, not negated. There is no
	 * distance cull and spawnCount is unchanged, though hits from this particle still add to
	 * hitCount.
	 */
	public final void emitSingle(Node2 source) {
		if (this.cooldown <= 0) {
			this.active = true;
			this.activeTime = this.lifetime;
			this.positions[this.writeIndex] = source.getX() - GameManager.offsetX;
			this.velocities[this.writeIndex] = source.getVelX();
			this.positions[this.writeIndex + 1] = source.getY();
			this.velocities[this.writeIndex + 1] = source.getVelY();
			this.positions[this.writeIndex + 2] = source.getZ() - GameManager.offsetZ;
			this.velocities[this.writeIndex + 2] = source.getVelZ();

			if (this.spriteMode == 1) {
				this.sprites[this.writeIndex / 3].setTransform(source.getTransform());
			}

			this.ages[this.writeIndex / 3] = this.lifetime;
			this.writeIndex += 3;
			this.writeIndex = this.writeIndex == this.positions.length ? 0 : this.writeIndex;

			this.cooldown = this.cooldownTime;
		}
	}

	/**
	 * Draws nothing while inactive.
	 */
	public void render() {
		if (this.active) {
			switch (this.spriteMode) {
			case 0:
				// Writes every particle's world coordinates, parked ones included, into the
				// sprite's index array at the same offsets as positions, then draws the sprite
				// once. The array needs at least positions.length entries.
				int[] coords = ((IndexedSprite) this.sprite).getIndices();
				for (int i = 0; i < this.positions.length; i += 3) {
					coords[i] = (int) (this.positions[i] + GameManager.offsetX);
					coords[i + 1] = (int) this.positions[i + 1];
					coords[i + 2] = (int) (this.positions[i + 2] + GameManager.offsetZ);
				}

				this.renderer.render(this.sprite);

				break;

			case 1:
				// Positions and draws each particle's own Model, including parked ones at 32767
				// plus the offset.
				for (int i = 0; i < this.positions.length; i += 3) {
					this.sprites[i / 3].setPosition((int) (this.positions[i] + GameManager.offsetX),
							(int) this.positions[i + 1], (int) (this.positions[i + 2] + GameManager.offsetZ));
					this.renderer.render(this.sprites[i / 3]);
				}

				break;

			}

			// The effect is drawn whenever one is set, whether or not it is running.
			if (this.effect != null) {
				this.renderer.render(this.effect.getDrawContext());
			}
		}
	}

	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Releases the effect and drops every array and reference. Emitting, reset, or rendering while
	 * active would then dereference the null arrays.
	 */
	public void dispose() {
		this.scene = null;
		this.renderer = null;
		this.sprite = null;

		for (int i = 0; this.sprites != null && i < this.sprites.length; i++) {
			this.sprites[i] = null;
		}

		this.sprites = null;
		this.positions = null;
		this.velocities = null;
		this.ages = null;

		if (this.effect != null) {
			this.effect.release();
		}

		this.effect = null;
	}
}
