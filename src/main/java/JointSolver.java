/**
 * Orients an end node so that it faces a root node.
 */
public final class JointSolver {

	// Head of the node chain
	private Node2 rootNode;
	/**
	 * Top node of the start chain. It stays null when both chains share a top, so nothing is
	 * disabled.
	 */
	private Node2 topNode;

	// The node we try to point at the root node
	private Node2 endNode;

	// Scratch vectors
	private static Point3 scratchA, scratchB, scratchC;

	// Optional "up" preference
	private Point3 offset;

	// Active state flag
	private boolean enabled;

	public JointSolver(Node2 start, Node2 end) {
		this(start, end, null);
	}

	public JointSolver(Node2 start, Node2 end, Point3 upAxis) {
		this.rootNode = start;
		this.endNode = end;
		this.enabled = true;
		this.offset = upAxis;
		if (offset != null) offset.normalize();

		// Lazy construct scratch
		if (scratchA == null) scratchA = new Point3();
		if (scratchB == null) scratchB = new Point3();
		if (scratchC == null) scratchC = new Point3();

		// Find the top node of the start chain
		if (start != null) {
			topNode = start;
			while (topNode.getParent() != null) {
				topNode = topNode.getParent();
			}
		}

		// Walk to find the top node of the end chain
		Node2 walker;
		// end must be non-null because its parent chain is walked without a check.
		for (walker = end; walker.getParent() != null; walker = walker.getParent());

		// Both chains share a top node: nothing to disable
		if (walker == topNode) {
			topNode = null;
		}
	}

	public final void solve() {
		if (!enabled || rootNode == null) return;

		// Disable top if it's the start chain top
		if (topNode != null) topNode.setEnabled(false);

		// Convert the start position into the end node's parent space
		scratchA = rootNode.toWorld(scratchA);
		// endNode must have a parent, whose inverse brings the start position into that space.
		scratchA = endNode.getParent().getInverse().transformPoint(scratchA);

		// Compute desired aligned vector (end towards start)
		scratchB = endNode.toLocal(scratchB);
		scratchB.x -= scratchA.x;
		scratchB.y -= scratchA.y;
		scratchB.z -= scratchA.z;
		scratchB.normalize();

		// Build an orthonormal frame (position toward target vs "up" preference)
		if (offset != null) {
			scratchC.copy(offset);
		} else {
			// Default up
			scratchC.set(0, 4096, 0);
		}

		// Orthogonalize
		scratchA = scratchC.cross(scratchB, scratchA);
		scratchA.normalize();

		// With an up preference, up stays fixed and forward is recomputed. Otherwise forward stays
		// fixed and up is recomputed.
		if (offset != null) {
			scratchB = scratchA.cross(scratchC, scratchB);
		} else {
			scratchC = scratchB.cross(scratchA, scratchC);
		}

		// Apply to node joint
		endNode.applyJoint(scratchA, scratchC, scratchB);
	}

    public final boolean isEnabled() { return enabled; }
}
