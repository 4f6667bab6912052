/*
 * update clamps the value to 0..1, and draw fills a 5 px bar a third of the screen wide, placed 5
 * px from the right edge and 28 px above the bottom.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The engine bar: how far the car is to the top of its gear (0 to 1).
 */
public final class HudOverlay2 {
    private int width;
    private int height;
    private boolean vertical;
    private float value;

    public HudOverlay2(int width, int height, boolean vertical) {
        this.width = width;
        this.height = height;
        this.vertical = vertical;
    }

    public final void update(float value) {
        this.value = value < 0 ? 0 : value > 1 ? 1 : value;
    }

    public final void draw(Graphics g) {
        int w = width / 3;
        int x = width - w - 5;
        int y = height - 28;
        g.setColor(0x404040);
        g.fillRect(x, y, w, 5);
        // Above 0.85 the fill turns red, as a warning that the gear is near its top.
        g.setColor(value > 0.85F ? 0xFF3000 : 0xFFC000);
        g.fillRect(x, y, (int) (w * value), 5);
    }
}
