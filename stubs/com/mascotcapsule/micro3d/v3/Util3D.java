// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): fixed-point math, real.
package com.mascotcapsule.micro3d.v3;

public class Util3D {
    /** Sine of an angle in 4096ths of a full turn, scaled by 4096. */
    public static int sin(int a) {
        return (int) Math.round(Math.sin((a & 4095) * Math.PI / 2048) * 4096);
    }

    /** Cosine of an angle in 4096ths of a full turn, scaled by 4096. */
    public static int cos(int a) {
        return (int) Math.round(Math.cos((a & 4095) * Math.PI / 2048) * 4096);
    }

    /** Floor of the square root; 0 for a negative value. */
    public static int sqrt(int v) {
        if (v <= 0) {
            return 0;
        }
        long r = (long) Math.sqrt(v);
        while (r * r > v) {
            r--;
        }
        while ((r + 1) * (r + 1) <= v) {
            r++;
        }
        return (int) r;
    }
}
