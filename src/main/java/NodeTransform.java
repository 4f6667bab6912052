/**
 * 3x4 affine matrix in 4096 fixed point, rows m[0..3], m[4..7], m[8..11] (last column: translation).
 */
public final class NodeTransform {
    public final int[] m = { 4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0 };
    private int depth;

    /** out = this * b; returns out (a new matrix if out is null or b). */
    public final NodeTransform mul(NodeTransform b, NodeTransform out) {
        if (out == null || out == b || out == this) {
            out = new NodeTransform();
        }
        int[] a = m, c = b.m, r = out.m;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                long v = (long) a[i * 4] * c[j] + (long) a[i * 4 + 1] * c[4 + j] + (long) a[i * 4 + 2] * c[8 + j];
                r[i * 4 + j] = (int) (v >> 12) + (j == 3 ? a[i * 4 + 3] : 0);
            }
        }
        return out;
    }

    public final void set(NodeTransform t) {
        System.arraycopy(t.m, 0, m, 0, 12);
    }

    public final void setIdentity() {
        for (int i = 0; i < 12; i++) {
            m[i] = (i % 5 == 0) ? 4096 : 0;
        }
    }

    public final int getX() {
        return m[3];
    }

    public final int getY() {
        return m[7];
    }

    public final int getZ() {
        return m[11];
    }

    public final int getScaleX() {
        return length(m[0], m[4], m[8]);
    }

    public final int getScaleY() {
        return length(m[1], m[5], m[9]);
    }

    public final int getScaleZ() {
        return length(m[2], m[6], m[10]);
    }

    private static int length(int a, int b, int c) {
        return (int) Math.sqrt((double) a * a + (double) b * b + (double) c * c);
    }

    /** Copies the matrix into a Micro3D AffineTrans array. */
    public final void fill(int[] out) {
        System.arraycopy(m, 0, out, 0, 12);
    }

    /** Moves the matrix by the given offset along its own z axis (figure pivot). */
    public final void setOrigin(int offset) {
        m[3] += (m[2] * offset) >> 12;
        m[7] += (m[6] * offset) >> 12;
        m[11] += (m[10] * offset) >> 12;
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final int getDepth() {
        return depth;
    }

    /** Transforms p in place and returns it. */
    public final Point3 transformPoint(Point3 p) {
        int x = (int) (((long) m[0] * p.x + (long) m[1] * p.y + (long) m[2] * p.z) >> 12) + m[3];
        int y = (int) (((long) m[4] * p.x + (long) m[5] * p.y + (long) m[6] * p.z) >> 12) + m[7];
        int z = (int) (((long) m[8] * p.x + (long) m[9] * p.y + (long) m[10] * p.z) >> 12) + m[11];
        p.set(x, y, z);
        return p;
    }

    /** Inverse of a rotation+translation matrix (scale ignored), written into out. */
    public final NodeTransform invert(NodeTransform out) {
        if (out == null || out == this) {
            out = new NodeTransform();
        }
        int[] r = out.m;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i * 4 + j] = m[j * 4 + i];
            }
        }
        for (int i = 0; i < 3; i++) {
            r[i * 4 + 3] = -(int) (((long) r[i * 4] * m[3] + (long) r[i * 4 + 1] * m[7] + (long) r[i * 4 + 2] * m[11]) >> 12);
        }
        return out;
    }
}
