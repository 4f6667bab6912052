/*
 * Loads one image at construction, draws it at a stored position on each refresh, then lets the
 * ActionItem base refresh. A failed load leaves the image null and both sizes 0, and later
 * refreshes draw nothing. The position setters move the drawing point for the next refresh.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu item that draws one image at posX, posY, turned to match GameState.displayMode.
 */
public final class ImageLabel extends ActionItem {
    private Graphics   graphics;
    private Image            image;
    private int posX;
    private int posY;
    private int imageWidth;
    private int imageHeight;

    public ImageLabel(Graphics g, String path, int x, int y, short id, Task task) {
        super(task, id);

        graphics   = g;
        // Any load exception is swallowed, so a missing resource gives an empty label instead of a
        // failed constructor.
        try {
            image = ImageLoader.load(path);
        } catch(Exception e) {
            image = null;
        }
        posX        = x;
        posY        = y;
        // Sizes come from the unrotated image, so in modes 1 and 2 the drawn area is imageHeight
        // wide and imageWidth tall.
        if(image != null) {
           imageWidth  = image.getWidth();
           imageHeight = image.getHeight();
        } else {
           imageWidth = imageHeight = 0;
        }
    }
    public final void refreshChildren() {
        if(image != null) {
            try {
                // Modes other than 0, 1 and 2 draw nothing; anchor 0 puts the image's top-left
                // corner at posX, posY.
                switch(GameState.displayMode) {
                    case 0: {
                        graphics.drawImage(image, posX, posY, 0);
                        break;
                    }
                    case 1: {
                        // rotated by 90 degrees
                        graphics.drawRegion(image, 0, 0, image.getWidth(), 
                                                    image.getHeight(), 
                                                    5, 
                                                    posX, posY, 
                                                    0);
                        break;
                    }
                    case 2: {
                        // rotated by 270 degrees
                        graphics.drawRegion(image, 0, 0, image.getWidth(), 
                                                    image.getHeight(), 
                                                    6, 
                                                    posX, posY, 
                                                    0);
                        break;
                    }
                }
            } catch(Exception e) {
            }
        }
        super.refreshChildren();
    }
    /**
     * Each accessor returns the field shown: the id is the image height, the state is the width,
     * and width and height give posX and posY.
     */
    public final int getNodeId() { return imageHeight;  }
    public final int getNodeState()       { return imageWidth; }
    public final int getNodeWidth()   { return posX;       }
    public final int getNodeHeight()  { return posY;       }
    public final boolean isEnabledNode()            { return true;         }
    public final void setNodeX(int x)       { posX = x;            }
    public final void setNodeY(int y)       { posY = y;            }
}
