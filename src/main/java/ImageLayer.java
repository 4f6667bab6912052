/*
 * Draws one image at an adjustable position and then lets the base entity paint. Width and height
 * are read once in the constructor, so they stay 0 for a null image. A null image draws nothing,
 * while super.paint still runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLayer extends Entity2 {

	private Graphics graphics;
	
	private Image image;
	
	private int posX;
	
	private int posY;
	
	private int imageWidth;
	
	private int imageHeight;
		
	public ImageLayer(Graphics graphics, Image image, int posX, int posY) {
		
		this.graphics = graphics;
		
		this.image    = image;
		
		this.posX     = posX;
		
		this.posY     = posY;
		
		if(this.image != null) {
			
			imageWidth  = this.image.getWidth();
			
			imageHeight = this.image.getHeight();
			
		}
		
	}
	
	public final void paint() {

		if(image != null) {
			
			// MIDP treats anchor 0 as top-left, so posX and posY give the image's top-left corner.
			graphics.drawImage(this.image, this.posX, this.posY, 0);
			
		}
		
		super.paint();
		
	}
	
	public final boolean isVisible() {
        
        return true;
            
    } 

	public final int getImageHeight() {
		
		return imageHeight;
	}

	public final int getImageWidth() {
		
		return imageWidth;
	}

	public final void setPosX(int posX) {
		
		this.posX = posX;
	}

	public final void setPosY(int posY) {
		
		this.posY = posY;
	}
	
}
