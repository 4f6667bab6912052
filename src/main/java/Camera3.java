import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Base for cameras that hold a view transform and a perspective FigureLayout, plus a near plane,
 * far plane and tan(fov/2) for a cheap sphere-in-frustum test. The constructor and setFrustum set
 * both the projection and the cull values. setFov changes only the field of view and keeps the
 * current near and far planes. Subclasses supply update and are expected to maintain view, which
 * getViewMatrix copies out.
 */
public abstract class Camera3
{
    /**
     * Copies the view into the caller's transform and returns that same object, so no new
     * AffineTrans is created per call.
     */
    public final AffineTrans getViewMatrix(AffineTrans trans)
    {
        trans.set(view);
        return trans;
    }

    public abstract void update(long dt);

    
    public final boolean isVisible(int x, int y, int z, int r)
    {
        // A sphere at view-space depth z with radius r passes only if it reaches past the near
        // plane, starts before the far plane, and max(|x|,|y|) - r is below z times tan(fov/2).
        // For example, with near 100, far 30000 and tanHalfFov 0.5, the point (100, -300, 1000)
        // with r 50 gives 300 - 50 = 250 < 500, so it returns true.
        if((z + r > nearPlane) && (z - r < farPlane) && ((Math.max(Math.abs(x), Math.abs(y)) - r) < (z * tanHalfFov)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void setFrustum(int nP, int fP, int fov)
    {
        nearPlane = nP;
        farPlane = fP;
        // Util3D.sin and cos return values on the same fixed-point scale, so dividing them cancels
        // that scale and leaves a plain float tangent.
        tanHalfFov = (float)Util3D.sin( fov / 2 ) / (float)Util3D.cos( fov / 2 );

        projection.setPerspective( nearPlane, farPlane, fov );
    }

    public final void setFov(int fov)
    {
        // The near and far planes stay as they were last set by the constructor or setFrustum.
        tanHalfFov = (float)Util3D.sin( fov / 2 ) / (float)Util3D.cos( fov / 2 );
        projection.setPerspective( nearPlane, farPlane, fov );
    }


    public Camera3
    (
            int nearPlane,
            int farPlane,
            int fov,
            int width,
            int heght
    )
    {
        view = new AffineTrans();
        // The view starts at the origin, looking along +z, with +y as up.
        view.lookAt( new Vector3D( 0, 0, 0 ), new Vector3D( 0, 0, 4096 ), new Vector3D( 0, 4096, 0 ) );

        projection = new FigureLayout();

        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
        tanHalfFov = (float)Util3D.sin( fov / 2 ) / (float)Util3D.cos( fov / 2 );

        projection.setPerspective( nearPlane, farPlane, fov );
        // The projection centre is half the screen size, with integer division, so odd sizes round
        // down.
        projection.setCenter( width / 2, heght / 2 );
    }

    private int nearPlane;
    private int farPlane;

    public float tanHalfFov;

    public AffineTrans view;
    public FigureLayout projection;
}
