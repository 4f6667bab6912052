/*
 * Burst effect that draws particleCount textured point primitives around its position and always
 * passes update and render on to the next effect in its chain after its own work. onHit restarts
 * the burst at a position; update then ages each particle and grows its state values until it
 * expires, and the burst goes inactive once all have expired.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

public final class ParticleBurst extends Effect implements Updatable2 {

	private boolean active = false;
	private int particleCount = 10;
	private int lifetime = 30;
	private int spawnRate = 5;
	private int spread = 800;
	private int targetValue = 1000;
	/**
	 * Three coordinates per particle, fixed at construction as random offsets in [-spread/2,
	 * spread/2), where spread equals targetValue and must be positive for nextInt.
	 */
	private int[] positions;
	private int[] states;
	/**
	 * Frames since spawn, starting at a random value from -spawnRate to -1 so particles appear
	 * staggered; spawnRate must be positive.
	 */
	private int[] ages;
	private int aliveCount;
	private Texture texture;

	private AffineTrans transform;

	private static final int[] zeroBuffer = new int[1];
	private static final Random random = new Random();

	public ParticleBurst(Texture texture, int unused, int r, int g, int b,
	                     int particleCount, int lifetime, int spawnRate, int targetValue) {

		this.transform = new AffineTrans();

		this.transform.setIdentity();
		this.particleCount = particleCount;
		this.lifetime = lifetime;
		this.targetValue = targetValue;
		this.spread = targetValue;
		this.spawnRate = spawnRate;
		this.aliveCount = particleCount;
		this.texture = texture;

		this.positions = new int[3 * particleCount];

		this.states = new int[particleCount << 3];
		this.ages = new int[particleCount];

		for (int i = 0; i < particleCount; i++) {
			positions[3 * i] = random.nextInt(spread) - (spread >> 1);
			positions[3 * i + 1] = random.nextInt(spread) - (spread >> 1);
			positions[3 * i + 2] = random.nextInt(spread) - (spread >> 1);

			this.states[i << 3] = 0;
			this.states[(i << 3) + 1] = 0;
			this.states[(i << 3) + 2] = 0;
			this.states[(i << 3) + 3] = 0xC0;
			this.states[(i << 3) + 4] = r;
			this.states[(i << 3) + 5] = g;
			this.states[(i << 3) + 6] = b;
			this.states[(i << 3) + 7] = 0;
			this.ages[i] = random.nextInt(spawnRate) - spawnRate;
		}
	}

	public final void onHit(Vec3 position, Vec3 direction) {
		setPosition((int) position.x, (int) position.y, (int) position.z);
		this.aliveCount = particleCount;
		int offset = 0;
		for (int i = 0; i < particleCount; i++) {
			this.states[offset] = this.states[offset + 1] = this.states[offset + 2] = 0;
			this.ages[i] = random.nextInt(spawnRate) - spawnRate;
			offset += 8;
		}
		this.active = true;
	}

	@Override
	public final void update(long elapsed) {
		if (active) {
			int i = 0;
			for (int p = 0; p < particleCount; p++) {
				this.ages[p]++;
				if (this.ages[p] > 0 && this.ages[p] < lifetime) {
					// Sets entries 0 and 1 to entry 1 plus half the gap to targetValue: with
					// targetValue 1000 starting from zeros they go 500, 750, 875, halving the gap
					// each frame.
					this.states[i] = (this.states[i + 1] += (targetValue - this.states[i]) * 100 / 200);
					this.states[i + 2] += 10;
				} else if (this.ages[p] == lifetime) {
					this.states[i + 1] = (this.states[i] = 0);
					aliveCount--;
					if (aliveCount <= 0) {
						this.active = false;
					}
				}
				i += 8;
			}
		}
		super.next.update(elapsed);
	}

	public final void render(PerspectiveCamera camera, Graphics3D g3d, Effect3D effect) {
		if (this.active) {

			// Combines the camera transform with this effect's local transform so the primitives
			// land in view space.
			this.transform.mul(camera.transform, this.localTransform);

			camera.layout.setAffineTrans(this.transform);
			g3d.renderPrimitives(this.texture, 0, 0, camera.layout, effect, 83894336, particleCount, this.positions, zeroBuffer, this.states, zeroBuffer);
		}
		super.next.render(camera, g3d, effect);
	}

	public final boolean isActive() {
		return active;
	}
}
