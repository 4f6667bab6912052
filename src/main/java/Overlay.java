/*
 * Fills a screen rectangle with one ARGB colour: the constructor clips the rectangle and builds
 * one row of pixels, and draw blends that row once per line.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Translucent panel: an ARGB colour over a screen rectangle, drawn after the 3D frame.
 */
public final class Overlay {
    private int[] row;
    private int x, y, w, h;

    public Overlay(int argb, int x, int y, int w, int h, int screenW, int screenH) {
        this.x = Math.max(0, x);
        this.y = Math.max(0, y);
        // Width is cut at the screen's right edge but kept at least 1: x 200 and w 100 on a
        // 240-wide screen gives 40.
        this.w = Math.max(1, Math.min(w, screenW - this.x));
        this.h = Math.max(1, Math.min(h, screenH - this.y));
        row = new int[this.w];
        for (int i = 0; i < row.length; i++) {
            row[i] = argb;
        }
    }

    public final void draw(Graphics3D g3d, Effect3D effect) {
        for (int j = 0; j < h; j++) {
            GameGlobals.graphics.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }
}
