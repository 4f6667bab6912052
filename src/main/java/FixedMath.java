import com.mascotcapsule.micro3d.v3.Util3D;

/**
 * Integer trigonometry: an angle of 4096 is a full turn and a result of 4096 is 1.0.
 */
public final class FixedMath {
    public static int sin(int angle) {
        return Util3D.sin(angle);
    }

    public static int cos(int angle) {
        return Util3D.cos(angle);
    }
}
