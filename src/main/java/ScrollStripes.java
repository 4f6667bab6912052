/*
 * Draws a 30-stripe wipe whose alternating stripes slide in opposite directions. Each drawStripes
 * call moves the offset 22 pixels toward maxOffset while opening, or toward 0 after startClosing,
 * clamped at both ends, and draws nothing once fully open. isOpen, isClosed and isClosing report
 * which end the offset has reached.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollStripes {
  private int stripeWidth;
  private int stripeGap;
  private int maxOffset;
  private int offset;
  private int[][] stripes; // [i][0] = x, [i][1] = y
  private boolean reversing;
  
  public ScrollStripes(int w, int h) {
    stripeWidth = w;
    // Splits the height into 30 bands plus one pixel, so the 30 stripes cover at least the full
    // height: h = 320 gives 11-pixel stripes reaching 330.
    stripeGap = 1 + (h / 30);
    maxOffset = w;
    
    stripes = new int[30][2];
    
    offset = 1;
    reversing = false;
  }
  
  public final void startClosing() {
    reversing = true;
    offset = maxOffset;
  }
  
  public final boolean isClosed() {
    return offset == 0 && reversing == true;
  }
  
  public final boolean isOpen() {
    return offset >= maxOffset && reversing == false;
  }
  
  public final void restart() {
    reversing = false;
    offset = 1;
    offset = maxOffset;
  }
  
  // True while the closing animation is still running
  public final boolean isClosing() {
    return reversing == true && !isClosed();
  }
  
  public final void drawStripes(Graphics g) {
    int i;
    
    if (reversing) {
      offset -= 22;
      if (offset <= 0)
        offset = 0;
    } else {
      offset += 22;
      if (offset >= maxOffset)
        offset = maxOffset;
    }
    
    if (offset >= maxOffset) {
      // dude, it's done...
    } else {
      for (i = 0; i < 30; i++) {
        // Even stripes are shifted right by the offset and odd ones left by it.
        stripes[i][0] = (i & 1) == 0 ? offset : -offset;
        stripes[i][1] = stripeGap * i;
        
        g.setColor(0x00194D5C);
        g.fillRect(stripes[i][0], stripes[i][1], stripeWidth, stripeGap);
      }
    }
  }
}
