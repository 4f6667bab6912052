import com.mascotcapsule.micro3d.v3.FigureLayout;

/**
 * Perspective camera node. Its view matrix is the inverse of its world transform; the models it
 * renders get their view matrices through transformPool.acquire.
 */
public final class RenderCamera extends NodeGroup {
    /** Hands out view matrices; the camera itself. */
    public RenderCamera transformPool;
    public RenderCamera projector;
    Model current;
    private final NodeTransform view = new NodeTransform();
    private final FigureLayout layout = new FigureLayout();
    private int width;
    private int height;
    private int fov;
    private int near;
    private int far;
    private int focal;

    public static RenderCamera create(int width, int height, int fov, int near, int far) {
        RenderCamera c = new RenderCamera();
        c.width = width;
        c.height = height;
        c.fov = fov;
        c.near = near;
        c.far = far;
        int s = FixedMath.sin(fov >> 1);
        c.focal = s == 0 ? width : (width >> 1) * FixedMath.cos(fov >> 1) / s;
        c.layout.setPerspective(near, far, fov);
        c.layout.setCenter(width >> 1, height >> 1);
        c.transformPool = c;
        c.projector = c;
        return c;
    }

    /** Recomputes the view matrix from the camera's world transform. */
    public final void updateView() {
        if (parent == null) {
            refresh(false);
        }
        worldTransform.invert(view);
    }

    /** View matrix of the model being rendered, written into m (or a new matrix). */
    public final NodeTransform acquire(NodeTransform m) {
        NodeTransform source = current == null ? worldTransform : current.worldTransform;
        return view.mul(source, m);
    }

    public final FigureLayout getLayout() {
        return layout;
    }

    public final boolean isVisible(NodeBounds b) {
        return isInView(b);
    }

    /** True if the sphere lies in front of the camera and within its far distance. */
    public final boolean isInView(NodeBounds b) {
        Point3 p = new Point3(b.x, b.y, b.z);
        view.transformPoint(p);
        return p.z - b.radius < -near && p.z + b.radius > -far || b.radius == 0 && p.z < 0;
    }

    /** Projects a world point to the screen; false if it lies behind the near plane. */
    public final boolean project(Point3 p) {
        view.transformPoint(p);
        if (p.z >= -near) {
            return false;
        }
        int x = (width >> 1) + (int) ((long) p.x * focal / -p.z);
        int y = (height >> 1) - (int) ((long) p.y * focal / -p.z);
        p.set(x, y, p.z);
        return true;
    }
}
