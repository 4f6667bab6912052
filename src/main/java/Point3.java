/**
 * Integer 3D point or direction; 4096 is 1.0 for directions.
 */
public class Point3 {
    public int x;
    public int y;
    public int z;

    public Point3() {
    }

    public Point3(int x, int y, int z) {
        set(x, y, z);
    }

    public final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void copy(Point3 p) {
        set(p.x, p.y, p.z);
    }

    /** Scales to length 4096; a zero vector stays zero. */
    public final void normalize() {
        long len2 = (long) x * x + (long) y * y + (long) z * z;
        int len = (int) Math.sqrt((double) len2);
        if (len != 0) {
            x = (int) (((long) x << 12) / len);
            y = (int) (((long) y << 12) / len);
            z = (int) (((long) z << 12) / len);
        }
    }

    /** Writes this x b (4096 fixed) into out, or a new point, and returns it. */
    public final Point3 cross(Point3 b, Point3 out) {
        if (out == null) {
            out = new Point3();
        }
        int cx = (int) (((long) y * b.z - (long) z * b.y) >> 12);
        int cy = (int) (((long) z * b.x - (long) x * b.z) >> 12);
        int cz = (int) (((long) x * b.y - (long) y * b.x) >> 12);
        out.set(cx, cy, cz);
        return out;
    }

    public final void refresh() {
        set(0, 0, 0);
    }
}
