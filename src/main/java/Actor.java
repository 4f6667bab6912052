/**
 * Abstract base for scene actors that holds a main node, an alternate node, a camera, a tag and a
 * layer, and supplies empty hooks for attach, detach, update, render, hit and destroy for
 * subclasses to override; the base always reports itself visible.
 */
public abstract class Actor {

	protected Node2 mainNode;

	protected Node2 altNode;
	protected RenderCamera camera;

	protected int tag;

	protected int layer;

	public final Node2 getMainNode() {
		return mainNode;
	}

	public Node2 getAltNode() {
		return altNode;
	}

	public RenderCamera getCamera() {
		return camera;
	}

	/**
	 * The base implementation ignores the index and returns the alternate node.
	 */
	public Node2 getNodeAt(int index) {
		return altNode;
	}

	public final int getTag() {
		return tag;
	}

	public int getLayer() {
		return layer;
	}

	public void onAttach(int contextId) {
	}

	public void onDetach(int contextId) {
	}

	public void onUpdate(int contextId) {
	}

	public void onRender(int contextId) {
	}

	public void onHit(int colliderId) {
	}

	public void onDestroy(int contextId) {
	}

	public boolean isVisible() {
		return true;
	}
}
