import javax.microedition.lcdui.Graphics;

/**
 * A bar of n segments at (x, y), height h (a negative h grows upwards); a lit segment runs along
 * it, one step every 300 ms after start().
 */
public final class Slider {
    private Graphics graphics;
    private int x;
    private int y;
    private int width;
    private int height;
    private int segments;
    private long startTime;

    public Slider(Graphics g, int x, int y, int width, int height, int segments) {
        graphics = g;
        this.x = x;
        this.width = width;
        this.segments = segments;
        this.y = height < 0 ? y + height : y;
        this.height = height < 0 ? -height : height;
        if (this.height == 0) {
            this.height = 1;
        }
    }

    public final void start() {
        startTime = System.currentTimeMillis();
    }

    public final void draw() {
        int lit = (int) ((System.currentTimeMillis() - startTime) / 300L % segments);
        int step = width / segments;
        for (int i = 0; i < segments; ++i) {
            graphics.setColor(i == lit ? 0xffc830 : 0x4a5d7e);
            graphics.fillRect(x + i * step, y, step - 2, height);
        }
    }
}
