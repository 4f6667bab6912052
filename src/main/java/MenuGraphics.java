/*
 * Loads and holds the menu's shared images and draws two cursor effects: a steady highlight cell
 * and a pulse that ramps toward the same colour and back. loadImages must run before the draw
 * methods, because it also measures the cell size from Display2.font. releaseImages drops the
 * image references so a later load rebuilds everything.
 */
import javax.microedition.lcdui.Image;

public final class MenuGraphics {
    public static Image logo;
    public static Image arrowYellow;
    public static Image arrowGrey;
    public static Image circleGrey;
    public static Image doubleArrowGrey;
    public static Image toggleYesYellow;
    public static Image toggleYesGreen;
    public static Image toggleNoYellow;
    public static Image toggleNoGreen;
    public static Image blankImage;

    public static int fadeStep;
    private static int fadeRed = 0;
    private static int fadeGreen = 0;
    private static boolean fadeIn;

    private static int charWidth;
    private static int lineHeight;

    public static void loadImages() {
        // All loads share one try, so a failing resource leaves it and every field after it unset,
        // with charWidth and lineHeight left at 0.
        try {
            logo = Image.createImage("/HeliStrike/contentHeliStrike/interface/logo.png");
            arrowYellow = Image.createImage("/HeliStrike/contentHeliStrike/interface/arrow_yellow.png");
            arrowGrey = Image.createImage("/HeliStrike/contentHeliStrike/interface/arrow_grey.png");
            Image.createImage("/HeliStrike/contentHeliStrike/interface/double_arrow_yellow.png");
            doubleArrowGrey = Image.createImage("/HeliStrike/contentHeliStrike/interface/double_arrow_grey.png");
            Image.createImage("/HeliStrike/contentHeliStrike/interface/circle_yellow.png");
            circleGrey = Image.createImage("/HeliStrike/contentHeliStrike/interface/circle_grey.png");
            toggleYesYellow = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_yes_y.png");
            toggleYesGreen = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_yes_g.png");
            toggleNoYellow = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_no_y.png");
            toggleNoGreen = Image.createImage("/HeliStrike/contentHeliStrike/interface/toggle_no_g.png");

            // Built once per load cycle: every pixel is 0x80000000, black at half alpha, and
            // createRGBImage is told to keep that alpha.
            if (blankImage == null) {
                int[] rgb = new int[Display2.width * Display2.height];
                for (int i = Display2.width * Display2.height - 1; i >= 0; i--) {
                    rgb[i] = 0x80000000;
                }
                blankImage = Image.createRGBImage(rgb, Display2.width, Display2.height, true);
            }

            charWidth = Display2.font.stringWidth("W");
            lineHeight = Display2.font.getHeight();
        } catch (Exception e) {
            // ignore — graphics just won't load
        }
    }

    public static void drawPulse(int x, int y) {
        // Draws only while rising; the falling half counts down with nothing drawn, and each
        // direction flips only after both channels reach their limit. Example with fadeStep 51:
        // green gains 189 * 51 / 255 = 37 per call, so after five calls red is 255 and green 185,
        // and the sixth call clamps green to 189 and starts the fall.
        if (fadeIn) {
            fadeRed += fadeStep;
            fadeGreen += 189 * fadeStep / 255;
            if (fadeRed > 255) fadeRed = 255;
            if (fadeGreen > 189) fadeGreen = 189;
            if (fadeRed == 255 && fadeGreen == 189) fadeIn = false;
            Display2.graphics.setColor(0xFF000000 | (fadeRed << 16) | (fadeGreen << 8));
            Display2.graphics.fillRect(x, y, charWidth, lineHeight);
        } else {
            fadeRed -= fadeStep;
            fadeGreen -= 189 * fadeStep / 255;
            if (fadeRed < 0) fadeRed = 0;
            if (fadeGreen < 0) fadeGreen = 0;
            if (fadeRed == 0 && fadeGreen == 0) fadeIn = true;
        }
    }

    public static void drawHighlight(int x, int y) {
        // 0xFFBD00 is red 255 and green 189, the colour the pulse ramps to.
        Display2.graphics.setColor(0xFFFFBD00);
        Display2.graphics.fillRect(x, y, charWidth, lineHeight);
    }

    public static void releaseImages() {
        logo = null;
        arrowYellow = null;
        arrowGrey = null;
        circleGrey = null;
        doubleArrowGrey = null;
        toggleYesYellow = null;
        toggleYesGreen = null;
        toggleNoYellow = null;
        toggleNoGreen = null;
        blankImage = null;
    }

}
