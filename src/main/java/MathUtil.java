import com.mascotcapsule.micro3d.v3.Util3D;

/**
 * Fixed-point helpers: 4096 stands for 1.0 and an angle of 4096 for a full turn.
 */
public final class MathUtil {
    public static int sin(int angle) {
        return Util3D.sin(angle);
    }

    public static int cos(int angle) {
        return Util3D.cos(angle);
    }

    public static float abs(float v) {
        return v < 0.0F ? -v : v;
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** The angle 0..2048 whose cosine is c (4096 = 1.0); c is clamped to -4096..4096. */
    public static int arcCos(int c) {
        if (c > 4096) {
            c = 4096;
        }
        if (c < -4096) {
            c = -4096;
        }
        int lo = 0;
        int hi = 2048;
        while (lo < hi) {
            int mid = (lo + hi) >> 1;
            if (Util3D.cos(mid) > c) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /** Scales v to length 4096 in place and returns it; a zero vector stays zero. */
    public static int[] normalize(int[] v) {
        long sq = (long) v[0] * v[0] + (long) v[1] * v[1] + (long) v[2] * v[2];
        int len = (int) Math.sqrt((double) sq);
        if (len != 0) {
            v[0] = (int) (((long) v[0] << 12) / len);
            v[1] = (int) (((long) v[1] << 12) / len);
            v[2] = (int) (((long) v[2] << 12) / len);
        }
        return v;
    }

    /** 4096 / sqrt(v / 4096), the factor that scales a vector of squared length v to 4096. */
    public static int invSqrt(int v) {
        if (v <= 0) {
            return 4096;
        }
        return (int) (262144.0 / Math.sqrt((double) v));
    }
}
