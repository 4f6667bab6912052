/**
 * Static helpers that draw rectangles through GameGlobals.graphics: a filled panel with a two-line
 * border, the border alone, one inner outline, and an inner outline whose colour steps through a
 * table on each call. blinkIndex is shared by every caller and persists between calls, and
 * resetBlink restarts it.
 */
public final class UiDraw {
   private static int fillColor;
   private static final int[] blinkColors;
   private static int blinkIndex;

   private UiDraw() {
   }

   public static final void resetBlink() {
      blinkIndex = 0;
   }

   public static final void drawPanel(int x, int y, int width, int height) {
      GameGlobals.graphics.setColor(fillColor);
      // The fill covers x+2 to x+width-2, just inside the inner outline drawn at x+1, so the fill
      // and both borders sit side by side without overlap.
      GameGlobals.graphics.fillRect(x + 2, y + 2, width - 3, height - 3);
      GameGlobals.graphics.setColor(-15198184);
      GameGlobals.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
      GameGlobals.graphics.setColor(-11908534);
      GameGlobals.graphics.drawRect(x, y, width, height);
   }

   public static final void drawFrame(int x, int y, int width, int height) {
      GameGlobals.graphics.setColor(-15198184);
      GameGlobals.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
      GameGlobals.graphics.setColor(-11908534);
      GameGlobals.graphics.drawRect(x, y, width, height);
   }

   public static final void drawHighlight(int x, int y, int width, int height) {
      GameGlobals.graphics.setColor(-11776);
      GameGlobals.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
   }

   public static final void drawBlink(int x, int y, int width, int height) {
      GameGlobals.graphics.setColor(blinkColors[blinkIndex]);
      GameGlobals.graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
      // Each colour in the 27-entry table repeats three times, so a colour lasts three calls, and
      // the order reads the same backward. Two blink boxes drawn in one frame advance the index
      // twice.
      ++blinkIndex;
      if(blinkIndex >= blinkColors.length) {
         blinkIndex = 0;
      }

   }

   static {
      fillColor = -13948117;
      blinkColors = new int[]{-11776, -11776, -11776, -3101952, -3101952, -3101952, -5928958, -5928958, -5928958, -9676544, -9676544, -9676544, -13818624, -13818624, -13818624, -9676544, -9676544, -9676544, -5928958, -5928958, -5928958, -3101952, -3101952, -3101952, -11776, -11776, -11776};
      GameGlobals.soundPlayer.measureWidth("Cr ");
   }
}
