/*
 * Holds a view transform that looks from the origin along +z, plus a FigureLayout whose
 * perspective and centre it sets; the setters update cached clip, depth and angle values,
 * isVisible reuses those values to test a sphere, and subclasses supply per-frame motion through
 * update.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class PerspectiveCamera {
    public FigureLayout layout;
    public AffineTrans transform = new AffineTrans();
    private int nearClip;
    private int farClip;
    private int maxDepth;
    private int fieldOfView;
    private float tanHalfFov;

    public abstract void update(long elapsedMs);

    public PerspectiveCamera(int nearClip, int farClip, int fov, int viewportW, int viewportH) {
        this.transform.lookAt(new Vector3D(0, 0, 0), new Vector3D(0, 0, 4096), new Vector3D(0, 4096, 0));
        this.layout = new FigureLayout();
        this.nearClip = nearClip;
        // The far argument is not used; the far clip and the depth limit both start at 32767.
        this.farClip = 32767;
        this.maxDepth = 32767;
        this.fieldOfView = fov;
        // Util3D sin and cos share one fixed-point scale, so their ratio is the plain tangent of
        // half the angle; fov / 2 is integer division.
        this.tanHalfFov = (float) Util3D.sin(fov / 2) / (float) Util3D.cos(fov / 2);
        this.layout.setPerspective(nearClip, 32767, fov);
        this.layout.setCenter(viewportW / 2, viewportH / 2);
    }

    public final void setFieldOfView(int fov) {
        this.fieldOfView = fov;
        this.tanHalfFov = (float) Util3D.sin(fov / 2) / (float) Util3D.cos(fov / 2);
        // Reuses the stored clip range, so after setClipRange the 100..32000 range is kept.
        this.layout.setPerspective(this.nearClip, this.farClip, fov);
    }

    // The arguments are ignored; a fixed clip range is applied.
    public final void setClipRange(int near, int far) {
        this.nearClip = 100;
        this.farClip = 32000;
        this.layout.setPerspective(100, 32000, this.fieldOfView);
    }

    // The argument is ignored; a fixed depth limit is applied.
    public final void setMaxDepth(int depth) {
        this.maxDepth = 30000;
    }

    public final boolean isVisible(int x, int y, int z, int radius) {
        // Sphere test, e.g. with tanHalfFov 1.0, z 1000, x 900 and radius 50, 850 < 1000 passes;
        // the side test takes the larger of |x| and |y|, giving a square cone.
        return z + radius > this.nearClip
                && z - radius < this.farClip
                && z - radius < this.maxDepth
                && Math.max(Math.abs(x), Math.abs(y)) - radius < z * this.tanHalfFov;
    }
}
