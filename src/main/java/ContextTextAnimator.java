/*
 * Animates a stack of five-pixel rows cut from one shared strip image, and draw is called each
 * frame. Row i shows band frameOffsets[i]. The bottom row blinks between bands 5 and 6, and on a
 * longer timer a random band 0 to 4 enters at the bottom as the rows shift up. The image and bands
 * are static, so all instances share them and each constructor resets them.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContextTextAnimator
{
  private static boolean loaded = false;

  private static int[] frameOffsets;
  private static Random random = new Random();
  private static Image textImage;

  private Graphics graphics;
  private int x;
  private int y;
  private int width;
  private int frameCount;
  private long now;
  private long lastDraw;
  private long frameTimer;
  private long elapsed;
  private int currentFrame = 1;

  public ContextTextAnimator(Graphics graphics, int x, int y, int width, int height)
  {
    loadResources();
    this.graphics = graphics;
    this.x = x;
    this.y = y;
    this.width = (width > textImage.getWidth() ? textImage.getWidth() : width);
    // Height 40 gives 8 rows, which is capped at 7 by the size of the band array.
    this.frameCount = (height / 5 > 7 ? 7 : height / 5);
    this.elapsed = 0L;
    this.frameTimer = 0L;
    this.lastDraw = (this.now = 0L);
  }

  public final void draw()
  {
    this.now = System.currentTimeMillis();
    this.elapsed += this.now - this.lastDraw;
    this.frameTimer += this.elapsed;

    if (this.elapsed > 800L) {
      frameOffsets[(this.frameCount - 1)] = 5;
      this.elapsed = 0L;
    } else {
      frameOffsets[(this.frameCount - 1)] = 6;
    }

    if (this.frameTimer > this.currentFrame * 1600)
    {
      // The new band goes into the last slot before the shift, so it ends up in the last two rows.
      this.currentFrame = (frameOffsets[(this.frameCount - 1)] = random.nextInt(5));

      // scroll the rows up by one
      for (int i = 0; i < this.frameCount - 1; i++) {
        frameOffsets[i] = frameOffsets[(i + 1)];
      }
      this.frameTimer = 0L;
    }

    for (int i = 0; i < this.frameCount; i++)
    {
      this.graphics.drawRegion(textImage, 0, frameOffsets[i] * 5, this.width, 5, 0, this.x, this.y + i * 5, 0);
    }

    this.lastDraw = this.now;
  }

  private static void loadResources()
  {
    try {
      textImage = ImageScaler.loadImage("/RA/menu_conText.png");
    }
    catch (Exception e) {
      System.out.println("Exception: init");
      e.printStackTrace();
    }

    frameOffsets = new int[7];
    for (int i = 0; i < 7; i++)
      frameOffsets[i] = 6;
  }
}
