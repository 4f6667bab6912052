import java.util.Random;
import java.util.Vector;

/**
 * A waypoint of a level's path graph on the ground plane.
 */
public final class Node {
    private static Random random = new Random();
    public float x;
    public float z;
    private Vector links = new Vector();

    public Node(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public final void link(Node other) {
        links.addElement(other);
    }

    /** A random neighbour other than cameFrom when there is one. */
    public final Node next(Node cameFrom) {
        if (links.size() == 0) {
            return this;
        }
        if (links.size() == 1) {
            return (Node) links.elementAt(0);
        }
        Node pick;
        do {
            pick = (Node) links.elementAt((random.nextInt() & 0x7fffffff) % links.size());
        } while (pick == cameFrom);
        return pick;
    }

    /** The neighbour closest to (px, pz). */
    public final Node nextToward(float px, float pz) {
        Node best = this;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < links.size(); ++i) {
            Node n = (Node) links.elementAt(i);
            float d = (n.x - px) * (n.x - px) + (n.z - pz) * (n.z - pz);
            if (d < bestDist) {
                bestDist = d;
                best = n;
            }
        }
        return best;
    }
}
