// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): holds a light's settings.
package com.mascotcapsule.micro3d.v3;

public class Light {
    private final Vector3D direction = new Vector3D();
    private int dirIntensity;
    private int ambIntensity;

    public Light(Vector3D direction, int dirIntensity, int ambIntensity) {
        this.direction.set(direction);
        this.dirIntensity = dirIntensity;
        this.ambIntensity = ambIntensity;
    }

    public void setDirection(Vector3D v) {
        direction.set(v);
    }
}
