// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): holds animation bytes, parses nothing.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class ActionTable {
    private byte[] data;

    /** Any bytes, null included. */
    public ActionTable(byte[] data) {
        this.data = data;
    }

    /** Opens the resource; a missing one throws an unchecked exception. */
    public ActionTable(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException(path);
        }
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    /** Frame count in 16.16 fixed point: 30 frames for every action. */
    public int getNumFrames(int action) {
        return 30 << 16;
    }

    public void dispose() {
        data = null;
    }
}
