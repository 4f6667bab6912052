import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * Float world transform of a body: position x, y, z and a rotation copied from a 12-bit
 * fixed-point AffineTrans.
 */
public final class Pose {
    public float x, y, z;
    private int[] rotation = new int[9];

    public Pose() {
        reset();
    }

    public final void reset() {
        x = 0;
        y = 0;
        z = 0;
        for (int i = 0; i < 9; i++) {
            rotation[i] = i % 4 == 0 ? 4096 : 0;
        }
    }

    public final void set(AffineTrans t) {
        rotation[0] = t.m00; rotation[1] = t.m01; rotation[2] = t.m02;
        rotation[3] = t.m10; rotation[4] = t.m11; rotation[5] = t.m12;
        rotation[6] = t.m20; rotation[7] = t.m21; rotation[8] = t.m22;
        x = t.m03;
        y = t.m13;
        z = t.m23;
    }

    /** Rotates v in place by the rotation part only and returns it. */
    public final Vector3f transform(Vector3f v) {
        float vx = v.x, vy = v.y, vz = v.z;
        v.x = (rotation[0] * vx + rotation[1] * vy + rotation[2] * vz) / 4096.0F;
        v.y = (rotation[3] * vx + rotation[4] * vy + rotation[5] * vz) / 4096.0F;
        v.z = (rotation[6] * vx + rotation[7] * vy + rotation[8] * vz) / 4096.0F;
        return v;
    }
}
