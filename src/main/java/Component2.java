import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Scene-graph node with a local 12-bit fixed-point transform (4096 = 1.0, angle 4096 = a full
 * turn). Nodes form a chain through next; render, update and release forward along it. EMPTY ends
 * every chain and does nothing.
 */
public class Component2 {
    public static final Component2 EMPTY = new Component2();
    private static AffineTrans step = new AffineTrans();
    private static final long[] AXIS_X = new long[3], AXIS_Z = new long[3];
    protected Component2 next = EMPTY;
    protected AffineTrans transform = new AffineTrans();

    public void render(Camera2 context, Graphics3D g3d, Effect3D effect) {
        if (next != null) {
            next.render(context, g3d, effect);
        }
    }

    public void update(long dt) {
        if (next != null) {
            next.update(dt);
        }
    }

    public void release() {
        if (next != null) {
            next.release();
        }
    }

    /** Appends c at the end of the chain and returns the head; EMPTY.add(c) returns c. */
    public Component2 add(Component2 c) {
        if (this == EMPTY) {
            return c;
        }
        Component2 last = this;
        while (last.next != null && last.next != EMPTY) {
            last = last.next;
        }
        last.next = c;
        return this;
    }

    public void setPosition(int x, int y, int z) {
        transform.m03 = x;
        transform.m13 = y;
        transform.m23 = z;
    }

    /** Sets the rotation from angles about x, y and z (applied z, then x, then y). */
    public void setRotation(int rx, int ry, int rz) {
        int x = transform.m03, y = transform.m13, z = transform.m23;
        transform.rotationY(ry);
        step.setIdentity();
        step.rotationX(rx);
        transform.mul(step);
        step.setIdentity();
        step.rotationZ(rz);
        transform.mul(step);
        setPosition(x, y, z);
    }

    public void translate(int dx, int dy, int dz) {
        transform.m03 += dx;
        transform.m13 += dy;
        transform.m23 += dz;
    }

    /** Rotates about the world axes x, y and z, keeping the position. */
    public void rotate(int rx, int ry, int rz) {
        int x = transform.m03, y = transform.m13, z = transform.m23;
        setPosition(0, 0, 0);
        applyWorld(0, rx);
        applyWorld(1, ry);
        applyWorld(2, rz);
        orthonormalize();
        setPosition(x, y, z);
    }

    private void applyWorld(int axis, int angle) {
        if (angle == 0) {
            return;
        }
        step.setIdentity();
        if (axis == 0) {
            step.rotationX(angle);
        } else if (axis == 1) {
            step.rotationY(angle);
        } else {
            step.rotationZ(angle);
        }
        transform.mul(step, transform);
    }

    /**
     * Turns about the node's own axes: pitch about x (positive lowers the nose toward -y), yaw
     * about y (positive turns toward -x, the side the units' steering reads as positive) and roll
     * about z (positive raises +x, banking into a positive yaw).
     */
    public void turn(int pitch, int yaw, int roll) {
        if (yaw != 0) {
            step.setIdentity();
            step.rotationY(-yaw);
            transform.mul(step);
        }
        if (pitch != 0) {
            step.setIdentity();
            step.rotationX(pitch);
            transform.mul(step);
        }
        if (roll != 0) {
            step.setIdentity();
            step.rotationZ(roll);
            transform.mul(step);
        }
        orthonormalize();
    }

    /**
     * Rebuilds the rotation from its forward and up axes as unit, perpendicular axes, so the
     * fixed-point rounding of many small turns neither shrinks, stretches nor skews the node.
     */
    private void orthonormalize() {
        AffineTrans t = transform;
        long[] z = AXIS_Z, x = AXIS_X;
        if (!unit(z, t.m02, t.m12, t.m22)
                || !unit(x, t.m11 * z[2] - t.m21 * z[1], t.m21 * z[0] - t.m01 * z[2], t.m01 * z[1] - t.m11 * z[0])) {
            return;
        }
        t.m00 = (int) x[0]; t.m10 = (int) x[1]; t.m20 = (int) x[2];
        t.m01 = (int) (z[1] * x[2] - z[2] * x[1] >> 12);
        t.m11 = (int) (z[2] * x[0] - z[0] * x[2] >> 12);
        t.m21 = (int) (z[0] * x[1] - z[1] * x[0] >> 12);
        t.m02 = (int) z[0]; t.m12 = (int) z[1]; t.m22 = (int) z[2];
    }

    /** Writes (x, y, z) scaled to length 4096 into out; false for a zero vector. */
    private static boolean unit(long[] out, long x, long y, long z) {
        double len = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (len == 0) {
            return false;
        }
        out[0] = (long) (x * 4096 / len);
        out[1] = (long) (y * 4096 / len);
        out[2] = (long) (z * 4096 / len);
        return true;
    }

    /** Points the forward (z) axis at the given world point, keeping the position. */
    public void turnTowards(int tx, int ty, int tz) {
        int dx = tx - transform.m03, dy = ty - transform.m13, dz = tz - transform.m23;
        if (dx == 0 && dy == 0 && dz == 0) {
            return;
        }
        int yaw = atan2(dx, dz);
        int flat = (int) Math.sqrt((float) dx * dx + (float) dz * dz);
        int pitch = -atan2(dy, flat);
        setRotation(pitch, yaw, 0);
    }

    /** Angle of the vector (c, s) in 4096 units per turn (CLDC has no Math.atan2). */
    static int atan2(int s, int c) {
        float as = Math.abs((float) s), ac = Math.abs((float) c);
        if (as == 0 && ac == 0) {
            return 0;
        }
        float t = as < ac ? as / ac : ac / as;
        float a = 0.7853982F * t - t * (t - 1) * (0.2447F + 0.0663F * t);
        int r = (int) (a * 651.8986F);
        if (as > ac) {
            r = 1024 - r;
        }
        if (c < 0) {
            r = 2048 - r;
        }
        if (s < 0) {
            r = -r;
        }
        return r & 4095;
    }

    public void moveForward(int speed) {
        translate(transform.m02 * speed >> 12, transform.m12 * speed >> 12, transform.m22 * speed >> 12);
    }

    public Vector3D getPosition(Vector3D out) {
        out.set(transform.m03, transform.m13, transform.m23);
        return out;
    }

    public AffineTrans getPosition(AffineTrans out) {
        out.set(transform);
        return out;
    }

    public Vector3D getUp(Vector3D out) {
        out.set(transform.m01, transform.m11, transform.m21);
        return out;
    }

    public AffineTrans getTransform() {
        return transform;
    }

    public int getX() {
        return transform.m03;
    }

    public int getY() {
        return transform.m13;
    }

    public int getZ() {
        return transform.m23;
    }
}
