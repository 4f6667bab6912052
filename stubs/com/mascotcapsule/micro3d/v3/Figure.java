// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): holds a model, parses nothing.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure {
    private byte[] data;
    private Texture[] textures;
    private ActionTable table;
    private int action;
    private int frame;

    /** Any bytes, null included. */
    public Figure(byte[] data) {
        this.data = data;
    }

    /** Opens the resource; a missing one throws an unchecked exception. */
    public Figure(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException(path);
        }
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    public void setTexture(Texture t) {
        textures = new Texture[] { t };
    }

    public void setTexture(Texture[] t) {
        textures = t;
    }

    /** frame is 16.16 fixed point; any table (null too), action or frame is kept as given. */
    public void setPosture(ActionTable t, int action, int frame) {
        this.table = t;
        this.action = action;
        this.frame = frame;
    }

    public void dispose() {
        data = null;
        textures = null;
        table = null;
    }
}
