// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): holds bitmap bytes, parses nothing.
package com.mascotcapsule.micro3d.v3;

public class Texture {
    private byte[] data;
    private boolean forModel;

    /** Any bytes, null included. */
    public Texture(byte[] bmp, boolean forModel) {
        this.data = bmp;
        this.forModel = forModel;
    }

    public void dispose() {
        data = null;
    }
}
