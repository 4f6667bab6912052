import java.util.Vector;

/**
 * The world renderer: collects the frame's root nodes, refreshes them, lets the camera cull them,
 * and draws the registered models layer by layer inside the caller's bind/release.
 */
public final class DrawContext {
    private static final int LAYERS = 4;
    private RenderCamera camera;
    private final Vector roots = new Vector();
    private final Vector[] layers = new Vector[LAYERS];

    public DrawContext() {
        for (int i = 0; i < LAYERS; i++) {
            layers[i] = new Vector();
        }
    }

    public final void setCamera(RenderCamera camera) {
        this.camera = camera;
    }

    /** Queues a root node for this frame. */
    public final void render(Node2 node) {
        if (node != null) {
            roots.addElement(node);
        }
    }

    public final void register(int layer, Model model) {
        layers[layer < 0 ? 0 : layer >= LAYERS ? LAYERS - 1 : layer].addElement(model);
    }

    /** Refreshes, culls and draws the queued roots, then empties the queue. */
    public final void update(long time) {
        if (camera != null) {
            for (int i = 0; i < roots.size(); i++) {
                ((Node2) roots.elementAt(i)).refresh(false);
            }
            camera.updateView();
            for (int i = 0; i < roots.size(); i++) {
                ((Node2) roots.elementAt(i)).renderChildren(camera, this);
            }
            for (int l = 0; l < LAYERS; l++) {
                for (int i = 0; i < layers[l].size(); i++) {
                    Model m = (Model) layers[l].elementAt(i);
                    m.advance(time);
                    m.draw();
                }
            }
        }
        roots.removeAllElements();
        for (int l = 0; l < LAYERS; l++) {
            layers[l].removeAllElements();
        }
    }

    /** World to screen: writes the screen position into x and y. */
    public final boolean project(Point3 p) {
        if (camera == null) {
            return false;
        }
        camera.updateView();
        return camera.project(p);
    }
}
