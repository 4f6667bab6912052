// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): holds drawing effects.
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    private Light light;
    private int shading;
    private boolean transparency;
    private Texture sphereMap;

    public Effect3D() {
    }

    /** light and sphereMap may be null. */
    public Effect3D(Light light, int shading, boolean transparency, Texture sphereMap) {
        this.light = light;
        this.shading = shading;
        this.transparency = transparency;
        this.sphereMap = sphereMap;
    }

    public Light getLight() {
        return light;
    }
}
