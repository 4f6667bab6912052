// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): a 3D vector, real math.
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    public int x;
    public int y;
    public int z;

    public Vector3D() {
    }

    public Vector3D(int x, int y, int z) {
        set(x, y, z);
    }

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vector3D v) {
        set(v.x, v.y, v.z);
    }

    /** Scales this vector to length 4096; a zero vector stays zero. */
    public void unit() {
        long len = (long) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (len == 0) {
            return;
        }
        x = (int) (x * 4096L / len);
        y = (int) (y * 4096L / len);
        z = (int) (z * 4096L / len);
    }
}
