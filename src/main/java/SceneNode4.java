/*
 * Keeps a node's whole pose in one AffineTrans: translation in m03/m13/m23 and a 3×3 rotation part
 * rebuilt from the stored pitch, yaw and roll. Rebuilds use two static scratch matrices that every
 * instance shares, created by the first constructor to run. Axis setters, setMatrix and scale
 * write the matrix directly; setRotation and rotateBy rebuild it from the angles. Subclasses
 * supply update and render.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * 3D scene-graph node with local coordinate space, rotation, and scale.
 */
public abstract class SceneNode4 {

    protected AffineTrans transform = new AffineTrans();

    /**
     * One EmptyNode4 instance is shared as every node's fallback.
     */
    private static SceneNode4 defaultNode = new EmptyNode4();
    protected SceneNode4 fallbackNode = defaultNode;

    /**
     * Shared by every node, so a rebuild overwrites them; their contents matter only inside a
     * single call.
     */
    protected static AffineTrans workMatrix;
    protected static AffineTrans workRotation;

    protected int pitch;
    protected int yaw;
    protected int roll;

    /**
     * Set translation (position offset).
     */
    public final void setTranslation(int tx, int ty, int tz) {
        transform.m03 = tx;
        transform.m13 = ty;
        transform.m23 = tz;
    }

    /**
     * Composes Rz·Rx·Ry into the scratch matrix and copies only the 3×3 part, so translation is
     * kept but any earlier scale or axis edits are replaced.
     */
    public final void setRotation(int rx, int ry, int rz) {
        this.pitch = rx;
        this.yaw = ry;
        this.roll = rz;
        workMatrix.rotationZ(roll);
        workRotation.rotationX(pitch);
        workMatrix.mul(workRotation);
        workRotation.rotationY(yaw);
        workMatrix.mul(workRotation);
        transform.m00 = workMatrix.m00;
        transform.m01 = workMatrix.m01;
        transform.m02 = workMatrix.m02;
        transform.m10 = workMatrix.m10;
        transform.m11 = workMatrix.m11;
        transform.m12 = workMatrix.m12;
        transform.m20 = workMatrix.m20;
        transform.m21 = workMatrix.m21;
        transform.m22 = workMatrix.m22;
    }

    /**
     * Multiplies on the right by a diagonal matrix, so it scales the local axes and stacks with
     * earlier calls until the next rotation rebuild.
     */
    public final void scale(int siX, int siY, int siZ) {
        workMatrix.setIdentity();
        workMatrix.m00 = siX;
        workMatrix.m11 = siY;
        workMatrix.m22 = siZ;
        transform.mul(workMatrix);
    }

    public final void setPose(int tx, int ty, int tz, int rx, int ry, int rz) {
        setTranslation(tx, ty, tz);
        setRotation(rx, ry, rz);
    }

    /**
     * Adds to the stored angles and rebuilds from the totals rather than multiplying the current
     * matrix, so repeated calls do not accumulate rounding.
     */
    public final void rotateBy(int rx, int ry, int rz) {
        pitch += rx;
        yaw += ry;
        roll += rz;
        workMatrix.rotationZ(roll);
        workRotation.rotationX(pitch);
        workMatrix.mul(workRotation);
        workRotation.rotationY(yaw);
        workMatrix.mul(workRotation);
        transform.m00 = workMatrix.m00;
        transform.m01 = workMatrix.m01;
        transform.m02 = workMatrix.m02;
        transform.m10 = workMatrix.m10;
        transform.m11 = workMatrix.m11;
        transform.m12 = workMatrix.m12;
        transform.m20 = workMatrix.m20;
        transform.m21 = workMatrix.m21;
        transform.m22 = workMatrix.m22;
    }

    public final void setMatrix(AffineTrans m) {
        transform.set(m);
    }

    /**
     * Getters write into the caller's vector and return it, so no object is created per call.
     */
    public final Vector3D getTranslation(Vector3D out) {
        out.set(transform.m03, transform.m13, transform.m23);
        return out;
    }

    public final int getTranslationX() {
        return transform.m03;
    }

    public final int getTranslationY() {
        return transform.m13;
    }

    public final int getTranslationZ() {
        return transform.m23;
    }

    public final Vector3D getZAxis(Vector3D out) {
        out.set(transform.m02, transform.m12, transform.m22);
        return out;
    }

    /**
     * Axis setters do not touch pitch, yaw and roll, so a later rotateBy rebuilds from the old
     * angles and discards these edits.
     */
    public final void setZAxis(int z0, int z1, int z2) {
        transform.m02 = z0;
        transform.m12 = z1;
        transform.m22 = z2;
    }

    public final void setYAxis(int y0, int y1, int y2) {
        transform.m01 = y0;
        transform.m11 = y1;
        transform.m21 = y2;
    }

    public final Vector3D getXAxis(Vector3D out) {
        out.set(transform.m00, transform.m10, transform.m20);
        return out;
    }

    public final int getXAxisX() {
        return transform.m00;
    }

    public final int getXAxisY() {
        return transform.m10;
    }

    public final int getXAxisZ() {
        return transform.m20;
    }

    public final void setXAxis(int x0, int x1, int x2) {
        transform.m00 = x0;
        transform.m10 = x1;
        transform.m20 = x2;
    }

    /**
     * Returns the live matrix, so changes to it move the node; copyTo gives an independent copy.
     */
    public final AffineTrans getTransform() {
        return transform;
    }

    public final AffineTrans copyTo(AffineTrans out) {
        out.set(transform);
        return out;
    }

    public abstract void update(long dt);

    public abstract void render(Scene scene, Graphics3D g, Effect3D effect);

    /**
     * Starts at identity and creates the shared scratch matrices on first use.
     */
    public SceneNode4() {
        transform.setIdentity();
        if (workMatrix == null) {
            workMatrix = new AffineTrans();
        }
        workMatrix.setIdentity();
        if (workRotation == null) {
            workRotation = new AffineTrans();
        }
        workRotation.setIdentity();
    }

}
