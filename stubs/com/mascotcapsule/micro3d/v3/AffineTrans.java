// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): a 3x4 transform, real math.
package com.mascotcapsule.micro3d.v3;

/** 3x3 part scaled by 4096 (4096 = 1.0); m03, m13, m23 are a translation in world units. */
public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans() {
        setIdentity();
    }

    /** Row-major: m00 m01 m02 m03 m10 .. m23. */
    public AffineTrans(int[] m) {
        set(m);
    }

    public AffineTrans(AffineTrans a) {
        set(a);
    }

    public void setIdentity() {
        m00 = 4096; m01 = 0;    m02 = 0;    m03 = 0;
        m10 = 0;    m11 = 4096; m12 = 0;    m13 = 0;
        m20 = 0;    m21 = 0;    m22 = 4096; m23 = 0;
    }

    public void set(AffineTrans a) {
        m00 = a.m00; m01 = a.m01; m02 = a.m02; m03 = a.m03;
        m10 = a.m10; m11 = a.m11; m12 = a.m12; m13 = a.m13;
        m20 = a.m20; m21 = a.m21; m22 = a.m22; m23 = a.m23;
    }

    /** Row-major, as the array constructor. */
    public void set(int[] m) {
        m00 = m[0]; m01 = m[1]; m02 = m[2];  m03 = m[3];
        m10 = m[4]; m11 = m[5]; m12 = m[6];  m13 = m[7];
        m20 = m[8]; m21 = m[9]; m22 = m[10]; m23 = m[11];
    }

    /** Writes the 12 elements row-major into out. */
    public void get(int[] out) {
        out[0] = m00; out[1] = m01; out[2] = m02;  out[3] = m03;
        out[4] = m10; out[5] = m11; out[6] = m12;  out[7] = m13;
        out[8] = m20; out[9] = m21; out[10] = m22; out[11] = m23;
    }

    /** this = this * b. */
    public void mul(AffineTrans b) {
        mul(this, b);
    }

    /** this = a * b (b acts first on a point); this may be a or b. */
    public void mul(AffineTrans a, AffineTrans b) {
        int r00 = dot(a.m00, a.m01, a.m02, b.m00, b.m10, b.m20);
        int r01 = dot(a.m00, a.m01, a.m02, b.m01, b.m11, b.m21);
        int r02 = dot(a.m00, a.m01, a.m02, b.m02, b.m12, b.m22);
        int r03 = dot(a.m00, a.m01, a.m02, b.m03, b.m13, b.m23) + a.m03;
        int r10 = dot(a.m10, a.m11, a.m12, b.m00, b.m10, b.m20);
        int r11 = dot(a.m10, a.m11, a.m12, b.m01, b.m11, b.m21);
        int r12 = dot(a.m10, a.m11, a.m12, b.m02, b.m12, b.m22);
        int r13 = dot(a.m10, a.m11, a.m12, b.m03, b.m13, b.m23) + a.m13;
        int r20 = dot(a.m20, a.m21, a.m22, b.m00, b.m10, b.m20);
        int r21 = dot(a.m20, a.m21, a.m22, b.m01, b.m11, b.m21);
        int r22 = dot(a.m20, a.m21, a.m22, b.m02, b.m12, b.m22);
        int r23 = dot(a.m20, a.m21, a.m22, b.m03, b.m13, b.m23) + a.m23;
        m00 = r00; m01 = r01; m02 = r02; m03 = r03;
        m10 = r10; m11 = r11; m12 = r12; m13 = r13;
        m20 = r20; m21 = r21; m22 = r22; m23 = r23;
    }

    /** Rotation about x (angle 4096 = full turn) in the 3x3 part; the translation stays. */
    public void rotationX(int a) {
        int c = Util3D.cos(a);
        int s = Util3D.sin(a);
        m00 = 4096; m01 = 0; m02 = 0;
        m10 = 0;    m11 = c; m12 = -s;
        m20 = 0;    m21 = s; m22 = c;
    }

    /** Rotation about y in the 3x3 part; the translation stays. */
    public void rotationY(int a) {
        int c = Util3D.cos(a);
        int s = Util3D.sin(a);
        m00 = c;  m01 = 0;    m02 = s;
        m10 = 0;  m11 = 4096; m12 = 0;
        m20 = -s; m21 = 0;    m22 = c;
    }

    /** Rotation about z in the 3x3 part; the translation stays. */
    public void rotationZ(int a) {
        int c = Util3D.cos(a);
        int s = Util3D.sin(a);
        m00 = c; m01 = -s; m02 = 0;
        m10 = s; m11 = c;  m12 = 0;
        m20 = 0; m21 = 0;  m22 = 4096;
    }

    /** Same as rotationZ. */
    public void setRotationZ(int a) {
        rotationZ(a);
    }

    /**
     * View transform of a camera at pos looking along dir (a direction, not a point) with up roughly up:
     * rows right, up, forward (unit, 4096-scaled); translation = -(row . pos). A zero dir, or up along dir,
     * leaves the transform as it was.
     */
    public void lookAt(Vector3D pos, Vector3D dir, Vector3D up) {
        int[] f = unit(dir.x, dir.y, dir.z);
        int[] r = unit((long) up.y * dir.z - (long) up.z * dir.y,
                       (long) up.z * dir.x - (long) up.x * dir.z,
                       (long) up.x * dir.y - (long) up.y * dir.x);
        if (f == null || r == null) {
            return;
        }
        int ux = (int) (((long) f[1] * r[2] - (long) f[2] * r[1]) >> 12);
        int uy = (int) (((long) f[2] * r[0] - (long) f[0] * r[2]) >> 12);
        int uz = (int) (((long) f[0] * r[1] - (long) f[1] * r[0]) >> 12);
        m00 = r[0]; m01 = r[1]; m02 = r[2];
        m10 = ux;   m11 = uy;   m12 = uz;
        m20 = f[0]; m21 = f[1]; m22 = f[2];
        m03 = -dot(m00, m01, m02, pos.x, pos.y, pos.z);
        m13 = -dot(m10, m11, m12, pos.x, pos.y, pos.z);
        m23 = -dot(m20, m21, m22, pos.x, pos.y, pos.z);
    }

    /** Transforms the point v in place (R.v >> 12 + t) and returns v. */
    public Vector3D transform(Vector3D v) {
        int x = dot(m00, m01, m02, v.x, v.y, v.z) + m03;
        int y = dot(m10, m11, m12, v.x, v.y, v.z) + m13;
        int z = dot(m20, m21, m22, v.x, v.y, v.z) + m23;
        v.set(x, y, z);
        return v;
    }

    private static int dot(int a0, int a1, int a2, int b0, int b1, int b2) {
        return (int) (((long) a0 * b0 + (long) a1 * b1 + (long) a2 * b2) >> 12);
    }

    /** The vector scaled to length 4096, or null for a zero vector. */
    private static int[] unit(long x, long y, long z) {
        double len = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (len == 0) {
            return null;
        }
        return new int[] { (int) Math.round(x * 4096 / len), (int) Math.round(y * 4096 / len),
                           (int) Math.round(z * 4096 / len) };
    }
}
