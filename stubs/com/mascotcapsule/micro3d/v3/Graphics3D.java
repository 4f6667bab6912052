// Stand-in for the Mascot Capsule Micro3D v3 renderer (no registry serves it): draws nothing, never throws.
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private Graphics target;

    public Graphics3D() {
    }

    public void bind(Graphics g) {
        target = g;
    }

    public void release(Graphics g) {
        target = null;
    }

    public void flush() {
    }

    /**
     * Nothing is queued here, so flush shows nothing; in the library, figures queued by
     * renderFigure appear on flush.
     */
    public void renderFigure(Figure f, int x, int y, FigureLayout l, Effect3D e) {
    }

    public void drawFigure(Figure f, int x, int y, FigureLayout l, Effect3D e) {
    }

    public void renderPrimitives(Texture t, int x, int y, FigureLayout l, Effect3D e, int command, int count,
                                 int[] vertices, int[] normals, int[] texCoords, int[] colors) {
    }

    public void drawCommandList(Texture[] t, int x, int y, FigureLayout l, Effect3D e, int[] commands) {
    }
}
