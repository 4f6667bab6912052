// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): holds a view setup.
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private final AffineTrans trans = new AffineTrans();
    private int near, far, fov;
    private int centerX, centerY;
    private int parallelWidth, parallelHeight;

    public FigureLayout() {
    }

    /** fov in 4096ths of a full turn. */
    public void setPerspective(int near, int far, int fov) {
        this.near = near;
        this.far = far;
        this.fov = fov;
    }

    public void setCenter(int cx, int cy) {
        centerX = cx;
        centerY = cy;
    }

    /** Copies the values: callers reuse one AffineTrans. */
    public void setAffineTrans(AffineTrans a) {
        trans.set(a);
    }

    public void setParallelSize(int w, int h) {
        parallelWidth = w;
        parallelHeight = h;
    }
}
