/**
 * Holds one body's packed per-vertex floats and runs its constraints, with next chaining bodies
 * into a list. The vertex count is vertices.length / 10, so leftover floats past the last full
 * group of ten are ignored. integrate snapshots every vertex, clears every settled flag and calls
 * begin on each constraint. solve calls solve on each constraint and does nothing when the
 * constraint array is null.
 */
public final class PhysicsBody {

	public PhysicsBody next;
	
	private Constraint[] constraints;

	public float[] vertices;
	
	public float radius;
	
	public float damping;
	
	public int count;
	
	public boolean[] settled;
	
	public boolean sleeping;
	
	public boolean active;
	
	public boolean locked = false;
	
	public PhysicsBody(float []vertices, float radius, float damping, Constraint[] constraints) {

		this.next = null;
		
		this.constraints = constraints;
		
		this.vertices = vertices;
		
		this.radius = radius;
		
		this.damping = damping;

		//Each vertex occupies 10 floats; integrate() copies
		//elements 1-3 into 4-6 and 7-9
		this.count = vertices.length / 10;
		
		this.settled = new boolean[this.count];
				
		//Set active flag
		this.active = true;
		
	}
	
	public final void integrate() {

		for(int idx = 0; idx < count; ++idx) {

			vertices[(idx * 10) + 7] = vertices[(idx * 10) + 4] = vertices[(idx * 10) + 1];
			vertices[(idx * 10) + 8] = vertices[(idx * 10) + 5] = vertices[(idx * 10) + 2];
			vertices[(idx * 10) + 9] = vertices[(idx * 10) + 6] = vertices[(idx * 10) + 3];
			
			settled[idx] = false;
			
		}
		
		for(int idx = 0; idx < this.constraints.length; ++idx) {
			
			this.constraints[idx].begin();
			
		}
			
	}
	
	public final void solve() {

		if(this.constraints != null) {
			
			for(int idx = 0; idx < this.constraints.length; ++idx) {
				
				this.constraints[idx].solve();
				
			}
			
		}

	}
}
