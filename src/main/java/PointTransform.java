import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class PointTransform {

    public static final Vector3D transformPoint(AffineTrans mat, Vector3D in, Vector3D out) {
        // all three results are computed before writing, so in and out may be the same vector
        long x = ((long) in.x * mat.m00 >> 12) + ((long) in.y * mat.m01 >> 12) +
                ((long) in.z * mat.m02 >> 12) + mat.m03;
        long y = ((long) in.x * mat.m10 >> 12) + ((long) in.y * mat.m11 >> 12) +
                ((long) in.z * mat.m12 >> 12) + mat.m13;
        long z = ((long) in.x * mat.m20 >> 12) + ((long) in.y * mat.m21 >> 12) +
                ((long) in.z * mat.m22 >> 12) + mat.m23;
        out.x = (int) x;
        out.y = (int) y;
        out.z = (int) z;
        return out;
    }
    
}
