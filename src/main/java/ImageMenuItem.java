/*
 * Holds an image at a fixed position and draws it through AnchorGraphics.drawAnchoredImage,
 * passing the stored color value, each time updateAll runs and before the base class update. A
 * null image gives zero width and height and skips the draw. The layer and priority setters do
 * nothing.
 */
import javax.microedition.lcdui.Image;

public final class ImageMenuItem extends ActionTrigger
{
    private Image image;
    private int x;
    private int y;
    private int width;
    private int height;
    private int color;
    
    public ImageMenuItem(final Image image, final int x, final int y, final int color, final short n, final ActionHandler actionHandler) {
        super(actionHandler, (short)0);
        this.image = image;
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
        this.color = color;
    }
    
    @Override
    public final void updateAll() {
        if (image != null) {
            AnchorGraphics.drawAnchoredImage(image, x, y, color);
        }
        super.updateAll();
    }
    
    @Override
    public final void setLayer(final int n) {
    }
    
    /**
     * The getters report geometry: getIndex returns y, getDepth the height and getPriority the
     * width.
     */
    @Override
    public final int getIndex() {
        return y;
    }
    
    @Override
    public final int getDepth() {
        return height;
    }
    
    @Override
    public final int getPriority() {
        return width;
    }
    
    @Override
    public final void setPriority(final int n) {
    }
    
    @Override
    public final boolean isActive() {
        return true;
    }
}
