/*
 * Base scene node with one local affine transform and a parent link. setPosition writes only the
 * translation column and setRotation writes only the 3x3 part, so neither disturbs the other.
 * Subclasses supply per-frame update and rendering.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class SceneNode2 {
    /**
     * A single shared EmptyNode that every new node starts parented to, so parent begins non-null.
     */
    private static SceneNode2 defaultParent = new EmptyNode();

    protected SceneNode2    parent;
    protected AffineTrans   transform;
    /**
     * Static scratch shared by all nodes; each setRotation call overwrites it.
     */
    private   static AffineTrans scratchRotation;
    private   static AffineTrans scratchAxis;

    protected int pitch;
    protected int yaw;
    protected int roll;

    public SceneNode2() {
        this.parent     = defaultParent;
        this.transform  = new AffineTrans();
        this.transform.setIdentity();

        if (scratchRotation == null) {
            scratchRotation = new AffineTrans();
        }
        // Reset on every construction, even when it was already allocated.
        scratchRotation.setIdentity();

        if (scratchAxis == null) {
            scratchAxis = new AffineTrans();
        }
        scratchAxis.setIdentity();
    }

    public abstract void update(long dt);

    public abstract void render(CameraBase view, Graphics3D canvas, Effect3D fx);

    /**
     * Only sets the child's parent link and returns the child for chaining; this node keeps no
     * list of its children.
     */
    public final SceneNode2 attachTo(SceneNode2 child) {
        child.parent = this;
        return child;
    }

    // Position uses translation
    public final void setPosition(int px, int py, int pz) {
        this.transform.m03 = px;
        this.transform.m13 = py;
        this.transform.m23 = pz;
    }

    // Rotation is composed from Euler angles
    public void setRotation(int rx, int ry, int rz) {
        this.pitch  = rx;
        this.yaw    = ry;
        this.roll   = rz;

        // Z goes in first, then X and then Y are multiplied on. Changing this order changes the
        // resulting orientation.
        scratchRotation.rotationZ(this.roll);

        scratchAxis.rotationX(this.pitch);
        scratchRotation.mul(scratchAxis);

        scratchAxis.rotationY(this.yaw);
        scratchRotation.mul(scratchAxis);

        // Only the rotation entries are copied, so the translation set by setPosition survives.
        this.transform.m00 = scratchRotation.m00;
        this.transform.m01 = scratchRotation.m01;
        this.transform.m02 = scratchRotation.m02;

        this.transform.m10 = scratchRotation.m10;
        this.transform.m11 = scratchRotation.m11;
        this.transform.m12 = scratchRotation.m12;

        this.transform.m20 = scratchRotation.m20;
        this.transform.m21 = scratchRotation.m21;
        this.transform.m22 = scratchRotation.m22;
    }


    public final void applyPose(int tx, int ty, int tz, int sx, int sy, int sz) {
        setPosition(tx, 0, tz);
        setRotation(0, sy, 0);
    }

    public final void setTransform(AffineTrans src) {
        this.transform.set(src);
    }

    // Extract translation vector
    public final Vector3D getPosition(Vector3D out) {
        // Fills and returns the caller's vector, so no new object is allocated.
        out.set(this.transform.m03, this.transform.m13, this.transform.m23);
        return out;
    }
    
    public final int getX(){
    	return this.transform.m03;
    }
    
    public final int getZ(){
    	return this.transform.m23;
    }

    public final AffineTrans getTransform() {
        return this.transform;
    }

    // Copies current affine into a caller-provided target
    public final AffineTrans copyTransformTo(AffineTrans target) {
        target.set(this.transform);
        return target;
    }
}
