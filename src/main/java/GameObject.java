/*
 * Keeps a scene node and a drawable in step for one object. The constructor places the drawable at
 * the start coordinates. Each call to updateState resets the node, moves the drawable back to the
 * start, copies its position into node.state, and then applies fading, the effect and the pending
 * animation. Subclasses supply advance and hitTest. fadeOut sets state 5 and hides the node, while
 * isFinished reports state 4.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Base class for objects that own a scene node and a drawable, keep them
 * positioned and render them.
 */
public abstract class GameObject
{
	protected int priority = 2;

	protected int fadeTime = 5;

	/**
	 * Set only in the constructor and read through isFlagged.
	 */
	private boolean flagged;

	/** Animation applied on the next update. */
	private WaypointPath pendingAnimation;

	protected ShipStage listener;

	protected ExplosionEffect effect;

	protected Pose position = new Pose();

	/** Scratch point filled by the scene node. */
	protected Vector3f scratch = new Vector3f();

	protected Vector3D scratchVec = new Vector3D();

	protected short state = 0;

	protected int type;

	protected WaypointPath animation;

	protected AffineTrans transform = new AffineTrans();

	public SceneNode node;

	public Component2 drawable;

	private boolean stopped = false;

	protected int startX;

	protected int startY;

	protected int startZ;

	private boolean looping = true;

	/**
	 * The drawable may be null here, in which case only the position fields are set.
	 */
	public GameObject(int type, boolean flagged, SceneNode node, Component2 drawable, int startX, int startY, int startZ)
	{
		this.node = node;
		this.drawable = drawable;
		this.type = type;
		this.flagged = flagged;
		if(this.drawable != null)
		{
			this.drawable.setPosition(startX, startY, startZ);
			this.drawable.setRotation(0, 0, 0);
		}
		this.position.reset();
		this.position.x = startX;
		this.position.y = startY;
		this.position.z = startZ;
		this.startX = startX;
		this.startY = startY;
		this.startZ = startZ;
	}

	public void reset()
	{
		if(this.node != null)
		{
			this.node.reset();
		}
		if(this.drawable != null)
		{
			this.drawable.setPosition(this.startX, this.startY, this.startZ);
		}
		this.position.reset();
		// Both drawable and node are dereferenced here without checks, so updateState requires
		// both to be non-null.
		this.position.set(this.drawable.getPosition(this.transform));
		this.node.state = this.position;
		// Once deactivate has cleared looping, every later call runs fadeOut again, keeping state
		// at 5 and the node inactive.
		if(this.stopped || !this.looping)
		{
			this.fadeOut();
		}
		if(this.effect != null)
		{
			this.effect.reset();
		}
		// Any pending animation is copied into animation on every call.
		if(this.pendingAnimation != null)
		{
			this.animation = this.pendingAnimation;
		}
		if(this.animation != null)
		{
			this.animation.reset();
		}
	}

	public void release()
	{
		this.node = null;
		this.drawable = null;
		this.listener = null;
		this.animation = null;
		// The effect is released before its reference is dropped.
		if(this.effect != null)
		{
			this.effect.release();
		}
		this.effect = null;
		this.position = null;
		this.transform = null;
		this.scratch = null;
		this.scratchVec = null;
	}

	public void setVisible(boolean visible)
	{
		this.node.setActive(visible);
	}

	/**
	 * Hides the node and clears looping; the fade itself happens on the next updateState.
	 */
	public final void deactivate(boolean prefetch)
	{
		this.setVisible(false);
		this.looping = false;
	}

	public final void setListener(ShipStage listener)
	{
		this.listener = listener;
	}

	public final void setEffect(ExplosionEffect effect)
	{
		this.effect = effect;
	}

	/**
	 * A non-null animation is also stored as pending, while null clears only the current
	 * animation.
	 */
	public final void setAnimation(WaypointPath animation)
	{
		if(animation != null)
		{
			this.pendingAnimation = animation;
		}
		this.animation = animation;
	}

	public final void render(Emitter emitter, int color)
	{
		this.node.setTrack(emitter, 0);
	}

	public abstract void update(long millis);

	public abstract boolean hitTest(int x, int y, int z);

	public final int getType()
	{
		return this.type;
	}

	public void render(Camera2 ctx, Graphics3D graphics, Effect3D effect)
	{
		this.drawable.render(ctx, graphics, effect);
	}

	public final boolean isFlagged()
	{
		return this.flagged;
	}

	public Vector3D transformPoint(Vector3D v)
	{
		// The node fills scratchPos, and its float coordinates are truncated into v; the earlier
		// contents of v are overwritten, not used.
		this.scratch = this.node.fillTransform(this.scratch);
		v.x = (int)this.scratch.x;
		v.y = (int)this.scratch.y;
		v.z = (int)this.scratch.z;
		return v;
	}

	/**
	 * Multiplies the point by the transpose of the matrix's 3x3 part in 12-bit
	 * fixed point and negates the result.
	 */
	protected static Vector3D transformVector(AffineTrans m, Vector3D v)
	{
		// Each product is shifted by 12 on its own before summing. With the identity matrix in
		// this format (4096 on the diagonal), (10, 20, 30) becomes (-10, -20, -30).
		long x = ((long)(v.x * m.m00) >> 12) + ((long)(v.y * m.m10) >> 12) + ((long)(v.z * m.m20) >> 12);
		long y = ((long)(v.x * m.m01) >> 12) + ((long)(v.y * m.m11) >> 12) + ((long)(v.z * m.m21) >> 12);
		long z = ((long)(v.x * m.m02) >> 12) + ((long)(v.y * m.m12) >> 12) + ((long)(v.z * m.m22) >> 12);
		v.x = -(int)x;
		v.y = -(int)y;
		v.z = -(int)z;
		return v;
	}

	public final boolean isFinished()
	{
		if(this.state == 4)
		{
			return true;
		}
		return false;
	}

	public final void fadeOut()
	{
		// State 5 is the fading state, which isFinished does not treat as finished.
		this.state = 5;
		this.node.setActive(false);
		this.stopped = true;
	}
}
