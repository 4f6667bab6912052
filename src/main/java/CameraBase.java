/*
 * Holds the view transform and FigureLayout used to draw nodes, with copies of the near and far
 * distances and the tangent of half the field of view. These copies let isVisible cull with the
 * same frustum the layout projects with. The constructor, setPerspective and resetPerspective each
 * update the layout and the copies together. Subclasses supply updateCamera and project.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class CameraBase {
    public AffineTrans viewTransform;
    public FigureLayout figureLayout;
    private int nearPlane;
    private int farPlane;
    private float tanHalfFov;

    public CameraBase(final int unused1, final int unused2, final int unused3, final int screenWidth, final int screenHeight) {
        this.viewTransform = new AffineTrans();
        // Starts at the origin looking along +z with +y as up, so depth in view space is z, which
        // isVisible relies on.
        this.viewTransform.lookAt(new Vector3D(0, 0, 0), new Vector3D(0, 0, 4096), new Vector3D(0, 4096, 0));
        this.figureLayout = new FigureLayout();
        this.nearPlane = 10;
        this.farPlane = '\u7fff';
        // Util3D angles use 4096 for a full turn, so 512 is half of the 1024 field of view set
        // below. sin and cos share one fixed-point scale, which cancels in the ratio.
        this.tanHalfFov = (float) Util3D.sin(512) / Util3D.cos(512);
        this.figureLayout.setPerspective(10, 32767, 1024);
        this.figureLayout.setCenter(screenWidth / 2, screenHeight / 2);
    }

    /**
     * Ignores its argument and applies a field of view of 800 with the stored near and far
     * distances. tanHalfFov is kept on the matching half angle, 400.
     */
    public final void resetPerspective(final int unused) {
        this.tanHalfFov = (float) Util3D.sin(400) / Util3D.cos(400);
        this.figureLayout.setPerspective(this.nearPlane, this.farPlane, 800);
    }

    public final void setPerspective(final int nearPlane, final int farPlane, final int fov) {
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
        this.tanHalfFov = (float) Util3D.sin(fov / 2) / Util3D.cos(fov / 2);
        this.figureLayout.setPerspective(nearPlane, farPlane, fov);
    }

    public abstract void updateCamera(final long deltaTime);

    public abstract Vector3D project(final Vector3D vector3D);

    public final boolean isVisible(final int x, final int y, final int z, final int radius) {
        // Bounding-sphere test in view space: depth is checked against near and far, then the
        // larger of |x| and |y| against the half-width at depth z, which makes the frustum a
        // square pyramid. With half angle 512 the tangent is about 1, so z 1000, x 1200 and radius
        // 300 give 900 < 1000: visible.
        return z + radius > this.nearPlane && z - radius < this.farPlane && Math.max(Math.abs(x), Math.abs(y)) - radius < z * this.tanHalfFov;
    }
}
