/**
 * Destructible scene object. Health drives a death swap to the secondary body, kill counting and
 * removal once any attachment finishes.
 */
public class GameObject2 implements Stage
{

	// Render body nodes: primary, optional
	protected Node2 body;
	protected Node2 secondaryBody;

	// Core stats 
	protected int hitPoints;
	private int   maxHitPoints;
	protected int baseRange;
	protected int rangeX;
	protected int rangeY;

	// Attachment and ownership
	protected ChildList owner;
	protected Attachment attachment;

	// Kill counter sink
	protected int[] killCounter;
	protected int killCounterIndex;

	// Frame bookkeeping
	private long activeFrame;

	public GameObject2(Node2 primary, Node2 secondary,
	                   int x, int z, int level,
	                   int yaw, int pitch, int roll,
	                   int health, int range, Attachment attachment,
	                   int[] counter, int counterIndex, long frame)
	{
		// Set primary body and orientation
		this.body = primary;
		this.body.setPosition(x, z, level);
		this.body.setRotation(yaw, pitch, roll);

		// Secondary body (optional), shown once the object is destroyed
		this.secondaryBody = secondary;
		if (secondaryBody != null) {
			secondaryBody.setChildMode(0);
			secondaryBody.setPosition(x, z, level);
			secondaryBody.setRotation(yaw, pitch, roll);
			// With a secondary body, the primary gets child flag 2; otherwise the primary gets
			// child mode 0.
			body.setChildFlag((byte) 0x2);
		} else {
			body.setChildMode(0);
		}

		// Stats
		this.hitPoints = health;
		this.maxHitPoints = health;
		this.baseRange = range;

		// Attach extra visual/effect
		this.attachment = attachment;
		if (attachment != null) {
			attachment.getNode().setPosition(x, z, level);
		}

		// Counters and lifecycle
		this.killCounter = counter;
		this.killCounterIndex = counterIndex;
		this.activeFrame = frame;
	}

	/**
	 * Applies a health delta; when it reaches <= 0 the object dies.
	 */
	public void setSpeed(int delta) {
		// Objects already dead ignore further deltas, so death effects and kill counts happen
		// once. Example: 3 hit points with delta -5 gives -2, and the object dies.
		if (hitPoints <= 0) return;

		hitPoints += delta;

		if (hitPoints <= 0) {
			// On death: swap in the secondary body if present
			NodeGroup parent = body.getParent();
			// The body swap happens only while the body is attached to a parent.
			if (parent != null) {
				if (secondaryBody != null) {
					parent.removeChild(body);
					parent.addChild(secondaryBody);
					secondaryBody.setChildFlag((byte) 0x1);
				} else {
					body.setChildFlag((byte) 0x1);
				}
			}

			if (attachment != null) {
				// Start the attachment at the body's current position
				attachment.getNode().setPosition(body.getWorldX(), body.getWorldY(), body.getWorldZ());
				attachment.reset();
			}

			if (killCounter != null) {
				killCounter[killCounterIndex]++;
			}
			// The static total counts every death, whether or not a killCounter is set.
			Display2.destroyedCount++;
		}
	}

	// Queries — clean pass-throughs 
	public final int  getScore()     { return body.getX(); }
	public final int  getLevel()     { return body.getLevel(); }
	public final int  getTimer()     { return body.getZ(); }
	public final Node2 getRenderer() { return body; }
	public final int  getLives()     { return hitPoints; }
	/**
	 * True only once the object is dead and any attachment has stopped.
	 */
	public final boolean isActive()  { return hitPoints <= 0 && (attachment == null || !attachment.isActive()); }

	// Core mutators 
	public final void attachView(ChildList view) { this.owner = view; }

	/** Sets health directly. */
	public final void setGravity(int health) {
		hitPoints = health;
	}

	/**
	 * Per-frame update: removes a finished object from the scene, updates the
	 * attachment and recomputes the hit range from the distance to the player.
	 */
	public void setLevel(int delta) {
		if(isActive()){
			// owner must have been set by attachView before the object can be removed.
			owner.remove(this);

			if (body.getParent() != null) {
				body.getParent().removeChild(body);
			}
			if (attachment != null && attachment.getNode().getParent() != null) {
				attachment.getNode().getParent().removeChild(attachment.getNode());
			}
		}
		
		if (attachment != null && attachment.isActive()) {
			attachment.update(delta);
		}
		
		// Recompute range relative to player
		int dx = body.getX() - GameManager.getPlayerX();
		int dz = body.getZ() - GameManager.getPlayerZ();
		if (dx < 0) dx = -dx;
		if (dz < 0) dz = -dz;

		if (dz > dx) {
			// The offset is (distance * (level - 700)) >> 12, and the product must fit in an int.
			// Example: dz 4096 and level 1700 cut rangeY by 1000. A level below 700 widens the
			// range.
			rangeY = baseRange - (( ( (dz) * (body.getLevel() - 700) >> 12 ) << 12 ) >> 12);
			rangeX = baseRange;
		} else {
			rangeX = baseRange - (( ( (dx) * (body.getLevel() - 700) >> 12 ) << 12 ) >> 12);
			rangeY = baseRange;
		}
	}

	public final Node2 getCamera() {
		if (attachment != null) return attachment.getNode();
		return null;
	}

	public final ParticleEmitter getTexture() { return null; }

	/**
	 * Respawns the object at the given position and rotation, detaches its nodes
	 * from their parents and resets health and frame.
	 */
	public final void spawnEntity(int x, int z, int level,
	                              int yaw, int pitch, int roll,
	                              SceneGroupNode group,
	                              long frame)
	{
		// Position/orient
		body.setPosition(x, z, level);
		body.setRotation(yaw, pitch, roll);

		// Mirror to secondary if present
		if (secondaryBody != null) {
			secondaryBody.setChildMode(0);
			secondaryBody.setPosition(x, z, level);
			secondaryBody.setRotation(yaw, pitch, roll);
			body.setChildFlag((byte) 0x2);
		} else {
			body.setChildMode(0);
		}

		if (attachment != null) {
			attachment.getNode().setPosition(x, z, level);
		}

		// Health returns to the constructor value.
		hitPoints   = maxHitPoints;

		// Remove old parents
		if (body.getParent() != null) body.getParent().removeChild(body);
		if (secondaryBody != null && secondaryBody.getParent() != null) secondaryBody.getParent().removeChild(secondaryBody);
		if (attachment != null && attachment.getNode().getParent() != null) attachment.getNode().getParent().removeChild(attachment.getNode());

		activeFrame = frame;
	}

	/**
	 * Returns true while the frame lies within the current generation's lane range.
	 */
	public final boolean isPaused() {
		// True for generation <= activeFrame < generation + lanes.length. Example: generation 10
		// with 4 lanes covers 10..13.
		if (activeFrame < GameManager.getGeneration()) return false;
		return activeFrame < GameManager.getGeneration() + GameManager.lanes.length;
	}

	/**
	 * World-grid hit check with per-object axis range.
	 */
	public final boolean isWithinBounds(long worldX, long worldY, long worldZ) {
		// Dead objects can never be hit.
		if (hitPoints <= 0) return false;

		// (pos.x + gridOffsetX) - body.x  and  (pos.z + gridOffsetZ) - body.z
		int tx = (int)(worldX + GameManager.offsetX - body.getX());
		int tz = (int)(worldZ + GameManager.offsetZ - body.getZ());
		
		// Bounds are inclusive on both sides of each axis.
		return (tx <= rangeX && tx >= -rangeX && tz <= rangeY && tz >= -rangeY);
	}

	public final int getMaxLevel() {
		return this.killCounterIndex;
	}

	/** Destroys/detaches everything and clears references. */
	public final void reset() {
		// After this, body is null and most other methods will throw.
		if (body.getParent() != null) body.getParent().removeChild(body);
		if (secondaryBody != null && secondaryBody.getParent() != null) secondaryBody.getParent().removeChild(secondaryBody);
		if (attachment != null && attachment.getNode().getParent() != null) attachment.getNode().getParent().removeChild(attachment.getNode());

		// Clear refs
		body = null;
		secondaryBody = null;
		owner = null;
		if (attachment != null) {
			attachment.release();
		}
		attachment = null;
		killCounter = null;
	}
}
