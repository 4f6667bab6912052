import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class Camera2 {
    public AffineTrans view;
    public FigureLayout projection;
    private int nearPlane; // z-near
    private int farPlane; // z-far
    public float tanHalfFov;

    /** Creates a camera at the origin looking along +Z with the given perspective. */
    public Camera2(int nearPlane, int farPlane, int fov, int vpWidth, int vpHeight) {
        super();
        
        AffineTrans temp = new AffineTrans(); // tmp affine transform
        this.view = new AffineTrans();
        this.view.lookAt(new Vector3D(0, 0, 0), new Vector3D(0, 0, 4096), new Vector3D(0, 4096, 0));
        this.projection = new FigureLayout();
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
        // Util3D sine and cosine are fixed point with the same scale, so their quotient is the
        // plain tangent; fov/2 drops an odd unit.
        this.tanHalfFov = (float)Util3D.sin(fov / 2) / Util3D.cos(fov / 2);
        this.projection.setPerspective(nearPlane, farPlane, fov);
        this.projection.setCenter(vpWidth / 2, vpHeight / 2);
    }

    /**
     * Sets view angle and updates the tangent of half the view angle.
     * 
     * @param fov field of view angle
     */
    public final void setFov(int fov) {
        this.tanHalfFov = (float)Util3D.sin(fov / 2) / Util3D.cos(fov / 2);
        this.projection.setPerspective(this.nearPlane, this.farPlane, fov);
    }

    /**
     * Sets render distance and field of view. This method also updates the tangent of half the view angle.
     * 
     * @param nearPlane near distance
     * @param farPlane far distance
     * @param fov angle of view
     */
    public final void setFrustum(int nearPlane, int farPlane, int fov) {
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
        this.tanHalfFov = (float)Util3D.sin(fov / 2) / Util3D.cos(fov / 2);
        this.projection.setPerspective(nearPlane, farPlane, fov);
    }

    /**
     * The depth test is padded by objectSize on both planes; sideways, the larger of |x| and |y|
     * is tested against depth times tanHalfFov, a square cone test.
     */
    public final boolean isVisible(int xPosition, int yPosition, int objectDepth, int objectSize) {
        return objectDepth + objectSize > this.nearPlane && objectDepth - objectSize < this.farPlane &&
                Math.max((xPosition < 0 ? -xPosition : xPosition), (yPosition < 0 ? -yPosition : yPosition)) -
                objectSize < objectDepth * this.tanHalfFov;
    }

    public final AffineTrans getViewTransform(AffineTrans out) {
        out.set(this.view);
        return out;
    }

    /** Updates camera. */
    public abstract void update(long dt);
    
    /**
     * Stores a camera vector in the given output and returns it.
     * 
     * @param out output vector to store values
     */
    public abstract Vector3D getPosition(Vector3D out);
}
