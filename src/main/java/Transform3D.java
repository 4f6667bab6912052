/*
 * Holds a 3D transform as Euler angles in degrees, a working position, and a 3x3 rotation with a
 * translation column. buildMatrix and buildCameraMatrix derive the matrix from the angles and
 * position, so changes from rotate, translate or the move methods reach the matrix only after one
 * of them runs. toAffineTrans and fromAffineTrans convert to and from the MascotCapsule
 * AffineTrans, whose rotation entries are fixed point with 4096 as 1.0. transformPoint adds the
 * working position, while transformPointTranslated adds the matrix translation.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;

public final class Transform3D {
    // euler rotation angles
    public float rotX;
    public float rotY;
    public float rotZ;

    // translation position
    public float posX;
    /**
     * posX..posZ are the working position changed by translate and the move methods;
     * transX..transZ are the matrix translation, which buildMatrix copies from them.
     */
    public float posY;
    public float posZ;

    // 4x3 affine matrix
    public float m00;
    public float m01;
    public float m02;
    public float transX;
    public float m10;
    public float m11;
    public float m12;
    public float transY;
    public float m20;
    public float m21;
    public float m22;
    public float transZ;

    /**
     * Scratch vector shared by all instances and replaced each time a Transform3D is constructed.
     */
    private static Vec3 tmpVector;

    // --- constructors ---
    public Transform3D() {
        this(1.0f, 0.0f, 0.0f, 0.0f,
             0.0f, 1.0f, 0.0f, 0.0f,
             0.0f, 0.0f, 1.0f, 0.0f);
    }

    public Transform3D(float m00, float m01, float m02, float transX,
                       float m10, float m11, float m12, float transY,
                       float m20, float m21, float m22, float transZ) {
        set(m00, m01, m02, transX, m10, m11, m12, transY, m20, m21, m22, transZ);
        tmpVector = new Vec3();
    }

    // --- construction: set all matrix + euler values ---
    public final void set(float m00, float m01, float m02, float transX,
                          float m10, float m11, float m12, float transY,
                          float m20, float m21, float m22, float transZ) {
        // Overwrites every matrix entry and zeroes the angles and position, so any earlier rotate
        // or translate state is lost.
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.transX = transX;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.transY = transY;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
        this.transZ = transZ;
        this.rotZ = 0.0f;
        this.rotY = 0.0f;
        this.rotX = 0.0f;
        this.posZ = 0.0f;
        this.posY = 0.0f;
        this.posX = 0.0f;
    }

    // --- reset: identity matrix, zero euler ---
    public final void reset() {
        set(1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f);
    }

    // --- conversion: from affine transform ---
    public final void fromAffineTrans(AffineTrans trans) {
        // Translation is copied unscaled, and rotation entries are divided by 4096, so 4096
        // becomes 1.0 and 2048 becomes 0.5. Angles and the working position are left unchanged.
        transX = (float) trans.m03;
        transY = (float) trans.m13;
        transZ = (float) trans.m23;
        m00 = trans.m00 / 4096.0f;
        m10 = trans.m10 / 4096.0f;
        m20 = trans.m20 / 4096.0f;
        m01 = trans.m01 / 4096.0f;
        m11 = trans.m11 / 4096.0f;
        m21 = trans.m21 / 4096.0f;
        m02 = trans.m02 / 4096.0f;
        m12 = trans.m12 / 4096.0f;
        m22 = trans.m22 / 4096.0f;
    }

    // --- transform: point/vector math ---
    public final Vec3 transformPoint(Vec3 point) {
        // The input is copied first because the point is both input and output; without the copy,
        // the y and z rows would read an already-updated x. The y row uses -m11, so with the
        // identity matrix and zero position, (1, 2, 3) becomes (1, -2, 3).
        tmpVector.copy(point);
        point.x = (tmpVector.x * m00) + (tmpVector.y * m01) + (tmpVector.z * m02) + posX;
        point.y = (tmpVector.x * m10) + (tmpVector.y * -m11) + (tmpVector.z * m12) + posY;
        point.z = (tmpVector.x * m20) + (tmpVector.y * m21) + (tmpVector.z * m22) + posZ;
        return point;
    }

    public final Vec3 transformPointTranslated(Vec3 point) {
        tmpVector.copy(point);
        // Same math as transformPoint, but it adds the matrix translation instead of the working
        // position.
        point.x = (tmpVector.x * m00) + (tmpVector.y * m01) + (tmpVector.z * m02) + transX;
        point.y = (tmpVector.x * m10) + (tmpVector.y * -m11) + (tmpVector.z * m12) + transY;
        point.z = (tmpVector.x * m20) + (tmpVector.y * m21) + (tmpVector.z * m22) + transZ;
        return point;
    }

    // --- conversion: to affine transform (fixed-point 12-bit) ---
    public final AffineTrans toAffineTrans(AffineTrans trans) {
        // Writes into the given object and returns it; the casts truncate, so 0.7071 becomes 2896.
        trans.m03 = (int) transX;
        trans.m13 = (int) transY;
        trans.m23 = (int) transZ;
        trans.m00 = (int) (m00 * 4096.0f);
        trans.m10 = (int) (m10 * 4096.0f);
        trans.m20 = (int) (m20 * 4096.0f);
        trans.m01 = (int) (m01 * 4096.0f);
        trans.m11 = (int) (m11 * 4096.0f);
        trans.m21 = (int) (m21 * 4096.0f);
        trans.m02 = (int) (m02 * 4096.0f);
        trans.m12 = (int) (m12 * 4096.0f);
        trans.m22 = (int) (m22 * 4096.0f);
        return trans;
    }

    // --- position: translate / set ---
    public final void translate(float dx, float dy, float dz) {
        // Only the working position moves; the matrix translation follows on the next build or
        // setTranslationFrom.
        posX += dx;
        posY += dy;
        posZ += dz;
    }

    public final void setPosition(float x, float y, float z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    public final void setPositionFrom(Vec3 v) {
        setPosition(v.x, v.y, v.z);
    }

    public final Vec3 getPosition(Vec3 out) {
        out.x = posX;
        out.y = posY;
        out.z = posZ;
        return out;
    }

    // --- rotation: rotate / set euler angles ---
    public final void rotate(float rx, float ry, float rz) {
        // Angles accumulate in degrees and reach the matrix only through buildMatrix or
        // buildCameraMatrix.
        rotX += rx;
        rotY += ry;
        rotZ += rz;
    }

    public final void setRotation(float rx, float ry, float rz) {
        rotX = rx;
        rotY = ry;
        rotZ = rz;
    }

    // --- forward: derive basis vectors from direction ---
    public final void setForwardFrom(Vec3 dir) {
        // Sets the third row from the direction with x negated, then derives the first row from
        // the third and the unchanged second row. With the identity second row (0, 1, 0) and
        // direction (0, 0, 1), the first row becomes (1, 0, 0).
        m20 = -dir.x;
        m21 = dir.y;
        m22 = dir.z;
        m00 = (m22 * m11) - (m21 * m12);
        m01 = (m22 * m10) - (m20 * m12);
        m02 = (m21 * m10) - (m20 * m11);
    }

    public final void setTranslationFrom(Vec3 pos) {
        // Both translation sets are written, so transformPoint and transformPointTranslated agree
        // afterward.
        transX = pos.x;
        posX = pos.x;
        transY = pos.y;
        posY = pos.y;
        transZ = pos.z;
        posZ = pos.z;
    }

    // --- matrix build: euler angles to 4x3 matrix ---
    public final void buildMatrix() {
        // 0.017453292 is pi/180, converting degrees to radians; for example, rotX 90 gives m21 = 1
        // and m11 near 0.
        float sinX = (float) Math.sin(rotX * 0.017453292f);
        float cosX = (float) Math.cos(rotX * 0.017453292f);
        float sinY = (float) Math.sin(rotY * 0.017453292f);
        float cosY = (float) Math.cos(rotY * 0.017453292f);
        float sinZ = (float) Math.sin(rotZ * 0.017453292f);
        float cosZ = (float) Math.cos(rotZ * 0.017453292f);
        m00 = (cosY * cosZ) - ((sinX * sinY) * sinZ);
        m01 = -cosX * sinZ;
        m02 = (cosZ * sinY) + ((cosY * sinX) * sinZ);
        m10 = (cosZ * sinX * sinY) + (cosY * sinZ);
        m11 = cosX * cosZ;
        m12 = ((-cosY * cosZ * sinX) + (sinY * sinZ));
        m20 = -cosX * sinY;
        m21 = sinX;
        m22 = cosX * cosY;
        transX = posX;
        transY = posY;
        transZ = posZ;
    }

    public final void buildCameraMatrix() {
        float sinX = (float) Math.sin(rotX * 0.017453292f);
        float cosX = (float) Math.cos(rotX * 0.017453292f);
        float sinY = (float) Math.sin(rotY * 0.017453292f);
        float cosY = (float) Math.cos(rotY * 0.017453292f);
        // The extra 180 degrees on z flips the view, and the translation is minus the rotated
        // position. With zero angles and position (10, 0, 0), m00 is -1 and transX is 10.
        float sinZ = (float) Math.sin((rotZ + 180.0f) * 0.017453292f);
        float cosZ = (float) Math.cos((rotZ + 180.0f) * 0.017453292f);
        m00 = (cosY * cosZ) - ((sinX * sinY) * sinZ);
        m01 = -cosX * sinZ;
        m02 = (cosZ * sinY) + ((cosY * sinX) * sinZ);
        m10 = (cosZ * sinX * sinY) + (cosY * sinZ);
        m11 = cosX * cosZ;
        m12 = ((-cosY * cosZ * sinX) + (sinY * sinZ));
        m20 = -cosX * sinY;
        m21 = sinX;
        m22 = cosX * cosY;
        transX = (-posX * m00) + (-posY * m01) + (-posZ * m02);
        transY = (-posX * m10) + (-posY * m11) + (-posZ * m12);
        transZ = (-posX * m20) + (-posY * m21) + (-posZ * m22);
    }

    // --- movement: forward / right ---
    public final void moveForward(float distance) {
        // Steps along the third row, m20..m22, and moveRight steps along the first row.
        posX += m20 * distance;
        posY += m21 * distance;
        posZ += m22 * distance;
    }

    public final void moveRight(float distance) {
        posX += m00 * distance;
        posY += m01 * distance;
        posZ += m02 * distance;
    }

    /**
     * Moves the body on the ground plane along the matrix's third column, the direction a caller
     * probes before the step.
     */
    public final void rotateYaw(float distance) {
        // Only posX and posZ change; with the identity matrix, a distance of 5 adds 5 to z.
        posX += m02 * distance;
        posZ += m22 * distance;
    }
}
