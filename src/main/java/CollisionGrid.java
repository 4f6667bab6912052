import java.util.Vector;

/**
 * The nodes registered for collision checks in the current frame.
 */
public final class CollisionGrid {
    private final Vector nodes = new Vector();

    public final void add(Node2 node) {
        if (!nodes.contains(node)) {
            nodes.addElement(node);
        }
    }

    public final int size() {
        return nodes.size();
    }

    public final void clear() {
        nodes.removeAllElements();
    }
}
