/*
 * Draws a menu item's image either as a still picture or as a looping sprite animation. One
 * constructor cuts the loaded image into full-width frames 6 pixels high and plays them in the
 * order 0, 1, 2, 1. The other constructor keeps the whole image as one still. Each paint() call
 * adds the time since the previous paint, then draws the still or the current frame. It advances
 * the sprite once more than frameInterval milliseconds have built up, then hands over to the base
 * class. A failed load leaves width and height at 0 and draws no image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedImageItem extends TimedEvent
{
    private Graphics graphics;
    private Image image;
    private int x;
    private int y;
    private int width;
    private int height;
    private int frameInterval;
    private long elapsedTime;
    private long now;
    private long lastPaintTime;
    private Sprite sprite;
    
    public AnimatedImageItem(final Graphics graphics, final String imagePath, final int height, final int y, final short id, final MenuAction menuItem, final boolean b, final int frameInterval, final int n2) {
        super(menuItem, (short)0);
        this.graphics = graphics;
        try {
            image = ImageScaler.loadImage(imagePath);
        }
        catch (Exception ex) {
            image = null;
        }
        if (image != null) {
            width = image.getWidth();
            this.height = 6;
            (sprite = new Sprite(image, image.getWidth(), this.height)).setFrameSequence(new int[] { 0, 1, 2, 1 });
            sprite.setPosition(0, y);
        }
        else {
            this.height = 0;
            width = 0;
        }
        this.frameInterval = 300;
        elapsedTime = 0L;
        lastPaintTime = 0L;
        now = 0L;
    }
    
    public AnimatedImageItem(final Graphics graphics, final String imagePath, final int x, final int y, final short id, final MenuAction menuItem) {
        super(menuItem, id);
        this.graphics = graphics;
        try {
            image = ImageScaler.loadImage(imagePath);
        }
        catch (Exception ex) {
            image = null;
        }
        this.x = x;
        this.y = y;
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
        else {
            height = 0;
            width = 0;
        }
    }
    
    @Override
    public final void paint() {
        now = System.currentTimeMillis();
        // lastPaintTime starts at 0, so the first paint adds the whole clock value and the sprite
        // advances on that first call.
        elapsedTime += now - lastPaintTime;
        if (image != null) {
            if (sprite == null) {
                graphics.drawImage(image, x, y, 0);
            }
            else {
                sprite.paint(graphics);
                if (elapsedTime > frameInterval) {
                    sprite.nextFrame();
                    elapsedTime = 0L;
                }
            }
            lastPaintTime = now;
        }
        super.paint();
    }
    
    @Override
    public final int getHeight() {
        return height;
    }
    
    @Override
    public final int getWidth() {
        return width;
    }
    
    @Override
    public final boolean isSelectable() {
        return true;
    }
    
    @Override
    public final void setX(final int x) {
        this.x = x;
    }
    
    @Override
    public final void setY(final int y) {
        this.y = y;
    }
}
