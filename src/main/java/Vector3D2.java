// components are fixed-point values with 12 fractional bits
public final class Vector3D2
{
    public int x;
    public int y;
    public int z;

    public Vector3D2(int x0, int y0, int z0)
    {
        x = x0;
        y = y0;
        z = z0;
    }

    public Vector3D2()
    {
        z = 0;
        y = 0;
        x = 0;
    }

    public final void copyFrom(Vector3D2 other)
    {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public final void setComponents(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Each product is shifted on its own, with 4096 as 1.0: (4096, 0, 0) dotted with itself gives
     * 4096. The products are int, so each must stay within int range.
     */
    public final int dot(Vector3D2 other)
    {
        return (x * other.x >> 12) + (y * other.y >> 12) + (z * other.z >> 12);
    }

    /**
     * out must be a different object from both operands, since out.x is written before the y and z
     * lines read x.
     */
    public final Vector3D2 cross(Vector3D2 other, Vector3D2 out)
    {
        out.x = (y * other.z >> 12) - (z * other.y >> 12);
        out.y = (z * other.x >> 12) - (x * other.z >> 12);
        out.z = (x * other.y >> 12) - (y * other.x >> 12);
        return out;
    }

    public final void add(Vector3D2 other)
    {
        x += other.x;
        y += other.y;
        z += other.z;
    }

    public final void addComponents(int dx, int dy, int dz)
    {
        x += dx;
        y += dy;
        z += dz;
    }

    /**
     * Multiplying in long keeps large scales and components from overflowing before the shift;
     * scale 2048 halves each component.
     */
    public final Vector3D2 scaledInto(int scale, Vector3D2 out)
    {
        out.x = (int)((long)scale * x >> 12);
        out.y = (int)((long)scale * y >> 12);
        out.z = (int)((long)scale * z >> 12);
        return out;
    }

    public final void scale(int scale)
    {
        x = (int)((long)scale * x >> 12);
        y = (int)((long)scale * y >> 12);
        z = (int)((long)scale * z >> 12);
    }

    public final void normalize()
    {
        // Sums the fixed-point squares in long, then multiplies each component by the fixed-point
        // factor that MathUtil.invSqrt returns for that sum.
        int factor = MathUtil.invSqrt((int)(((long)x * x >> 12) + ((long)y * y >>
                        12) + ((long)z * z >> 12)));
        x = x * factor >> 12;
        y = y * factor >> 12;
        z = z * factor >> 12;
    }

    public final String toString()
    {
        return (new StringBuffer()).append("AEVector3D | ").append(x).append(",\t").append(y).append(",\t").append(z).toString();
    }
}
