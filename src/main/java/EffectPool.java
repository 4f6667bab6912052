/*
 * Keeps a fixed-size pool of track-bound effects in parallel per-slot arrays. addEffect claims a
 * slot and seeds its position and velocity from a scene node. update advances every live slot each
 * frame. It counts the lifetime down, moves the point along its velocity in 4096-scaled fixed
 * point and advances track progress by the dot of direction and velocity. It then projects the
 * point into the track frame at that progress to test and flatten its lateral offset, and maps it
 * back to world space. getVehicle reads the array handed to setVehicles, so setVehicles must come
 * first.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class EffectPool extends SceneNode4 {

// temp placeholder	

	static {
		new Vector3D();
	}

	/**
	 * Length of every per-slot array; update loops to this value while addEffect loops to
	 * lifetimes.length, which is the same.
	 */
	public int capacity;
	
// private members
	
	// must use pool base class instead of specific
	
	protected int[] segmentIndex;
	protected float[] progress;
	protected float[] startProgress;
	/**
	 * Remaining time per slot; zero marks a slot as free, and update skips it.
	 */
	protected long[] lifetimes;
	
	protected int[] targetIndices;
	protected int[] screenX;
	protected float[] scale;
	
	protected static float maxScale = 6.0f;
	
	protected Hovercraft[] vehicles;
	protected int vehicleIndex;

	protected boolean[] expired;
	protected Vector3D[] positions;
	protected Vector3D[] directions;
	protected Vector3D[] velocities;
	
	/**
	 * Scratch matrix reused for both the world-to-track and track-to-world transforms, so it holds
	 * no state between slots.
	 */
	protected AffineTrans transform2;

	protected TrackCamera track;
	  
	public EffectPool(int capacity, TrackCamera track){
		
		this.capacity = capacity;
		
		progress = new float[capacity];
		startProgress = new float[capacity];
		
		screenX = new int[capacity];
		scale = new float[capacity];

		positions = new Vector3D[capacity];
		directions = new Vector3D[capacity];
		velocities = new Vector3D[capacity];
		lifetimes = new long[capacity];
		expired = new boolean[capacity];
		
		segmentIndex = new int[capacity];
		targetIndices = new int[capacity];

		// init vectors
		
		for (int i=0; i < capacity; i++){
			
			// Vectors are preallocated because addEffect and update fill them in place or pass
			// them to getters.
			positions[i] = new Vector3D();
			directions[i] = new Vector3D();
			velocities[i] = new Vector3D();
			lifetimes[i] = 0;
			expired[i] = false;
			targetIndices[i] = -1;
			segmentIndex[i] = -1;
			
		}
		
		this.track = track;
		this.transform2 = new AffineTrans();
		
	}
	
// reference to vehicles for proximity check
	
	public final void setVehicles(Hovercraft[] vehicles, int vehicleIndex){
		this.vehicles = vehicles;
		this.vehicleIndex = vehicleIndex;
	}
	
// add an effect in the first free slot, returns its index or -1 if the pool is full

	public int addEffect(float fraction, int lane, float scale, long lifetime, int xaxis, int yaxis, int zaxis, SceneNode4 particle, int segmentIndex){
		for (int i=0; i < lifetimes.length; i++){
			// The first slot with no lifetime left wins; with lifetimes {300, 0, 0} the effect
			// goes into slot 1.
			if (lifetimes[i] <= 0){
				lifetimes[i] = lifetime;
				progress[i] = fraction;
				startProgress[i] = fraction;

				screenX[i] = lane;

				this.scale[i] = scale;
				directions[i].set(xaxis, yaxis, zaxis);
				velocities[i] = particle.getZAxis(velocities[i]);
				positions[i] = particle.getTranslation(positions[i]);
				
				this.segmentIndex[i] = segmentIndex;
				return i;
			}
		}
		
		return -1;
	}

// rendering is left to subclasses
		
	public void render(Scene scene, Graphics3D g3d, Effect3D fx3d){}
	  
// vehicle hit by the effect, or null
	
	public final Hovercraft getVehicle(int i){
		// A target index of -1 means no vehicle, so null is returned instead of indexing the
		// array.
		if (targetIndices[i] == -1) return null;
		return vehicles[targetIndices[i]];
	}
	  
// call to update the effect state
	  
	public void update(long timeDelta) {

		// for all, find active

		for (int i = 0; i < capacity; i++){

			// reset collision marker
			
			targetIndices[i] = -1;
			
			// if particle active
			
			if (lifetimes[i] != 0){
				
				// decrease lifetime
				
				lifetimes[i] -= timeDelta;
				if (lifetimes[i] < 0){
					lifetimes[i] = 0;
					expired[i] = true;
				}
				
				// move along velocity
				
				int r = (int) ((timeDelta * scale[i]));

				// Velocity components are 4096-based fixed point; with velocity.x 4096, timeDelta
				// 50 and scale 2, r is 100 and x moves by 100.
				positions[i].x += ((velocities[i].x * r) >> 12);
				positions[i].y += ((velocities[i].y * r) >> 12);
				positions[i].z += ((velocities[i].z * r) >> 12);
				
				// set new fraction - use dot(forward,velocity) to evaluate position to be added to
				// (from 0-1, ie. percentage of track travelled)
				
				float fraction = 
				(((directions[i].x / 4096.0f) * (velocities[i].x/ 4096.0f)) +
				((directions[i].y / 4096.0f) * (velocities[i].y / 4096.0f)) +
				((directions[i].z / 4096.0f) * (velocities[i].z / 4096.0f)));
				// The dot of two 4096-scaled unit vectors lies near -1..1; aligned vectors with
				// scale 2, delta 50 and total length 10000 add 0.01 to progress.
				progress[i] += fraction * scale[i] * timeDelta / track.getTotalLength();
				
				// move in x
				
				track.interpolate(progress[i], 31);

				// After interpolate, the track's segment and frame vectors describe the point at
				// the new progress.
				this.segmentIndex[i] = track.currentSegment;
				this.directions[i].x = track.forward[0];
				this.directions[i].y = track.forward[1];
				this.directions[i].z = track.forward[2];
				
				// transform into track space

				transform2.m00 = track.right[0];
				transform2.m01 = track.right[1];
				transform2.m02 = track.right[2];
				transform2.m10 = track.up[0];
				transform2.m11 = track.up[1];
				transform2.m12 = track.up[2];
				transform2.m20 = track.forward[0];
				transform2.m21 = track.forward[1];
				transform2.m22 = track.forward[2];
				// Translation is minus the rotated track origin, so transform yields the offset
				// from pos along the right, up and forward axes.
				transform2.m03 = -(track.pos[0] * transform2.m00 >> 12) - (track.pos[1] * transform2.m01 >> 12) - (track.pos[2] * transform2.m02 >> 12);
				transform2.m13 = -(track.pos[0] * transform2.m10 >> 12) - (track.pos[1] * transform2.m11 >> 12) - (track.pos[2] * transform2.m12 >> 12);
				transform2.m23 = -(track.pos[0] * transform2.m20 >> 12) - (track.pos[1] * transform2.m21 >> 12) - (track.pos[2] * transform2.m22 >> 12);
				
				positions[i] = transform2.transform(positions[i]);
				
				// A lateral offset beyond half of rollValue ends the slot; with rollValue 2000 any
				// |x| above 1000 expires it.
				if (positions[i].x > track.rollValue >> 1 || positions[i].x < -(track.rollValue >> 1)){
					lifetimes[i] = 0;
					expired[i] = true;
				}
				
				// The point is pinned 100 above the track and at zero along forward, leaving only
				// its lateral offset, which screenX keeps.
				positions[i].y = 100;
				positions[i].z = 0;
				screenX[i] = positions[i].x;
				
				// transform back into world space

				transform2.m00 = track.right[0];
				// Axes are written as columns and the origin as translation, the inverse of the
				// earlier matrix.
				transform2.m10 = track.right[1];
				transform2.m20 = track.right[2];
				transform2.m01 = track.up[0];
				transform2.m11 = track.up[1];
				transform2.m21 = track.up[2];
				transform2.m02 = track.forward[0];
				transform2.m12 = track.forward[1];
				transform2.m22 = track.forward[2];
				transform2.m03 = track.pos[0];
				transform2.m13 = track.pos[1];
				transform2.m23 = track.pos[2];

				positions[i] = transform2.transform(positions[i]);
				
																							
				// grow a bit
				
				if (scale[i] < maxScale) scale[i] += (maxScale / 15) * timeDelta / 250;
				// Growth is maxScale/15 per 250 ms, so with 6 and a 50 ms delta scale rises by
				// 0.08, then is clamped to maxScale.
				if (scale[i] > maxScale) scale[i] = maxScale;

			}
		}
		
		// update scene
		
		super.fallbackNode.update(timeDelta);
	
	}
	
	  

}
