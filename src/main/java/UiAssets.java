/*
 * Loads and holds the shared menu images and draws a pulsing or steady highlight box one character
 * cell in size. loadImages must run after Screen's font and size are set, since it sizes the box
 * from the font and the overlay from the screen. releaseImages nulls the fields, so the next load
 * rebuilds the overlay. drawFade keeps its colour and direction in static state, so every caller
 * shares one pulse.
 */
import javax.microedition.lcdui.Image;

public final class UiAssets {

	public static Image logo;
	
	public static Image arrowYellow;
	
	public static Image arrowGrey;
	
	public static Image circleGrey;
	
	public static Image doubleArrowGrey;
	
	public static Image toggleYesY;
	
	public static Image toggleYesG;
	
	public static Image toggleNoY;
	
	public static Image toggleNoG;
	
	public static Image overlay;
	
	public static int fadeStep;
	
	private static int fadeGreen  = 0;
	
	private static int fadeRed    = 0;
	
	private static boolean fadingIn;
	
	private static int flashHeight;
	
	private static int flashWidth;
	
	public static final void loadImages() {
		
		try {
			
			// Any failed load ends the block silently, so the images after it, the overlay and the
			// box size stay unset.
			logo = Image.createImage("/HeliStrike/contentHeliStrike/interface/logo.png");
			
			arrowYellow = Image.createImage("/HeliStrike/contentHeliStrike/interface/arrow_yellow.png");
		
			arrowGrey = Image.createImage("/HeliStrike/contentHeliStrike/interface/arrow_grey.png");
			
			Image.createImage("/HeliStrike/contentHeliStrike/interface/double_arrow_yellow.png");
			
			UiAssets.doubleArrowGrey = Image.createImage("/HeliStrike/contentHeliStrike/interface/double_arrow_grey.png");
		
			Image.createImage("/HeliStrike/contentHeliStrike/interface/circle_yellow.png");
			
			circleGrey = Image.createImage("/HeliStrike/contentHeliStrike/interface/circle_grey.png");
			
			toggleYesY = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_yes_y.png");
			
			toggleYesG = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_yes_g.png");
			
			toggleNoY = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_no_y.png");
			
			toggleNoG = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_no_g.png");
			
			createOverlay();
			
			// The box is as wide as "W" and one font line high.
			flashWidth  = Screen.font.stringWidth("W");
			flashHeight = Screen.font.getHeight();
		
		} catch(Exception e) { };

	}
	
	//Draw a flashing Rectangle
	public static final void drawFade(int x , int y) {
		
		if(fadingIn) {
		
			fadeRed   += fadeStep;
			// Green follows red at the 189/255 ratio of 0xFFBD00, the colour drawHighlight uses.
			// With fadeStep 51, red steps 0, 51 … 255 while green reaches 185 after five calls and
			// clamps to 189 on the sixth, which ends the fade-in.
			fadeGreen += fadeStep * 189 / 255;
					
			if(fadeRed > 255) fadeRed = 255;
			
			if(fadeGreen > 189) fadeGreen = 189;
							
			if(fadeRed == 255 && fadeGreen == 189) fadingIn = false;
			
			// MIDP's setColor ignores the top byte, so only red and green take effect.
			Screen.graphics.setColor(0xFF000000  | 
							 (fadeRed << 16) | 
							 (fadeGreen << 8));
			
			Screen.graphics.fillRect(x, y, 
								flashWidth, flashHeight);
			
		} else {
			
			// The fade-out branch draws nothing, so the box blinks off. The first call always
			// lands here with both channels at 0 and switches to fading in; with fadeStep 0 the
			// box then stays black.
			fadeRed   -= fadeStep;
			fadeGreen -= fadeStep * 189 / 255;
			
			if(fadeRed < 0) fadeRed = 0;
			
			if(fadeGreen < 0) fadeGreen = 0;
							
			if(fadeRed == 0 && fadeGreen == 0) fadingIn = true;
			
		}
		
	}
	
	public static final void drawHighlight(int x, int y) {
		
		Screen.graphics.setColor(0xffffbd00);
		
		Screen.graphics.fillRect(x, y, 
								flashWidth, flashHeight);
		
	}
	
	private static void createOverlay() {
		
		if(overlay == null) {
			
			int[]rgbData = new int[Screen.width * Screen.height];
			
			// 0x80000000 is black at about half opacity, and createRGBImage is asked to keep that
			// alpha.
			for(int idx = (Screen.width * Screen.height) - 1; idx >= 0; --idx)
				rgbData[idx] = 0x80000000;
			
			overlay = Image.createRGBImage(rgbData, Screen.width, 
									Screen.height, true);
		}
		
	}
	
	public static final void releaseImages() {
		
		logo = null;
		
		arrowYellow = null;

		arrowGrey = null;

		circleGrey = null;
		
		doubleArrowGrey = null;
		
		toggleYesY = null;

		toggleYesG = null;
				
		toggleNoY = null;

		toggleNoG = null;
		
		overlay = null;
		
	}

}
