import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A car as six Verlet particles held by springs: 0 the base, 1 the side, 2 the rear and 3 the
 * front wheel contact, 4 the roof, 5 the other side (so ground friction pulls both sides alike and
 * the car runs straight). The car's frame is read back from their positions.
 */
public final class CarBody {
    private static final int[] SPRINGS = {0, 10, 0, 20, 0, 30, 0, 40, 10, 20, 10, 30, 10, 40, 20, 30, 20, 40, 30, 40, 0, 50, 10, 50, 20, 50, 30, 50, 40, 50};
    public MeshData state;
    private float[] local;
    private float width;
    private float height;
    private float length;
    private CarContact contact;

    public CarBody(float width, float height, float length, float rx, float ry, float rz, float friction, float turnRate) {
        this.width = width;
        this.height = height;
        this.length = length;
        local = new float[]{0, 0, 0, width / 2, 0, 0, 0, 0, -length / 2, 0, 0, length / 2, 0, height, 0, -width / 2, 0, 0};
        float[] v = new float[60];
        for (int i = 0; i < 6; i++) {
            v[10 * i] = 1.0F;
            v[10 * i + 1] = rx + local[3 * i];
            v[10 * i + 2] = ry + local[3 * i + 1];
            v[10 * i + 3] = rz + local[3 * i + 2];
        }
        SpringSystem[] springs = new SpringSystem[1];
        state = new MeshData(v, friction, turnRate, springs);
        springs[0] = new SpringSystem(state, SPRINGS);
        state.refresh();
        contact = new CarContact();
        contact.node = contact.renderer = state;
    }

    /** Registers the particles and the car-to-car contact with the particle system. */
    public final void apply(ParticleSystem system) {
        system.addParticle(state);
        system.addPair(contact);
    }

    /** Puts the car at pose (4096 = 1.0) at rest. */
    public final void setPose(AffineTrans t) {
        float[] v = state.vertices;
        for (int i = 0; i < 6; i++) {
            float x = local[3 * i], y = local[3 * i + 1], z = local[3 * i + 2];
            v[10 * i + 1] = (t.m00 * x + t.m01 * y + t.m02 * z) / 4096.0F + t.m03;
            v[10 * i + 2] = (t.m10 * x + t.m11 * y + t.m12 * z) / 4096.0F + t.m13;
            v[10 * i + 3] = (t.m20 * x + t.m21 * y + t.m22 * z) / 4096.0F + t.m23;
        }
        state.refresh();
    }

    /** Fills m with the x, y and z axes and the position, as in AffineTrans columns. */
    public final float[] transformPoint(float[] m) {
        float[] v = state.vertices;
        float zx = v[34] - v[4], zy = v[35] - v[5], zz = v[36] - v[6];
        float norm = (float) Math.sqrt(zx * zx + zy * zy + zz * zz);
        zx /= norm; zy /= norm; zz /= norm;
        float yx = v[44] - v[4], yy = v[45] - v[5], yz = v[46] - v[6];
        float xx = yy * zz - yz * zy, xy = yz * zx - yx * zz, xz = yx * zy - yy * zx;
        norm = (float) Math.sqrt(xx * xx + xy * xy + xz * xz);
        xx /= norm; xy /= norm; xz /= norm;
        yx = zy * xz - zz * xy; yy = zz * xx - zx * xz; yz = zx * xy - zy * xx;
        m[0] = xx; m[1] = xy; m[2] = xz;
        m[3] = yx; m[4] = yy; m[5] = yz;
        m[6] = zx; m[7] = zy; m[8] = zz;
        m[9] = v[4]; m[10] = v[5]; m[11] = v[6];
        return m;
    }

    public final AffineTrans applyTo(AffineTrans t) {
        float[] m = transformPoint(new float[12]);
        t.m00 = (int) (m[0] * 4096); t.m10 = (int) (m[1] * 4096); t.m20 = (int) (m[2] * 4096);
        t.m01 = (int) (m[3] * 4096); t.m11 = (int) (m[4] * 4096); t.m21 = (int) (m[5] * 4096);
        t.m02 = (int) (m[6] * 4096); t.m12 = (int) (m[7] * 4096); t.m22 = (int) (m[8] * 4096);
        t.m03 = (int) m[9]; t.m13 = (int) m[10]; t.m23 = (int) m[11];
        return t;
    }

    /** True when the particles flew apart (a spring broken by a hard hit). */
    public final boolean needsReset() {
        float[] v = state.vertices;
        float dx = v[34] - v[24], dy = v[35] - v[25], dz = v[36] - v[26];
        return dx * dx + dy * dy + dz * dz > 4 * length * length;
    }

    /** Offset of the car's centre from its base, in the car's frame. */
    public final Vector3D getPosition() {
        return new Vector3D(0, (int) (height / 2), (int) (length / 2));
    }
}
