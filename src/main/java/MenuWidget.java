/*
 * Draws and animates a header panel that slides down into view, shows uppercase text that slides
 * in sideways, then slides back up. Callers construct it, call show() once to load the Menu images
 * and compute positions, then call paint() each frame. paint() sets currentY from the state,
 * draws, and finally calls animate() to step the state. The state is the slidingIn direction plus
 * phase 0 to 2, with frames, offset and scrollOffset as counters. hide(), resetSlide() and
 * hideInstantly() jump to a starting state, and isShown() and isHidden() report the two end
 * states.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuWidget {
  private int currentY;
  private int topY;
  private int hiddenY;
  private int bottomY;
  private boolean slidingIn;
  /**
   * Step within the current slide; 0, 1 and 2 mean different things for sliding in and sliding
   * out, see updateY() and animate().
   */
  private byte phase;
  /**
   * A vertical pixel distance in phase 1 of sliding in and phase 0 of sliding out, and the text's
   * horizontal shift in phase 2.
   */
  private int offset;
  private int frames;
  private int scrollOffset;
  private int textHeight;
  private Image normalImage;
  private Image pressedImage;
  private Image iconImage;
  private Image currentImage;
  private boolean mirrored;
  private Image frameImage;
  private boolean replaceText;
  private String text;
  private String nextText;
  /**
   * Sign applied to the text shift; flipped on each replacement, so new text enters from the side
   * opposite the one the old text left by.
   */
  private byte direction;
  private boolean initialized;
  private long frameDelta;
  private long lastTime;
  private long prevTime;
  private long accumulatedTime;
  private Graphics graphics;
  private int messageIndex = -1;
  private Text messages = null;
  private int shownY;
  /**
   * Static, so shared by every widget; keeps its last value when show() finds no header image.
   */
  private static int screenWidth;
  private static int rightEdge;

  private void init(Graphics g, boolean mirror) {
    graphics = g;
    mirrored = mirror;
    textHeight = 0;
    topY = 13;
    slidingIn = true;
    replaceText = false;
    direction = 1;
    initialized = false;

    frameDelta = 0;
    accumulatedTime = 0;
    // Starting both times here makes the first paint()'s frameDelta span the time since init().
    prevTime = System.currentTimeMillis();
    lastTime = prevTime;
  }

  public MenuWidget(String msg8, Graphics g, boolean mirror) {
    init(g, mirror);
    text = msg8;
  }

  public final void show() {
    // A set messageIndex takes the text from messages in place of the constructor text.
    if (messageIndex != -1) {
      text = messages.getString(messageIndex);
    }
    text = text.toUpperCase();
    Font2.prepareText(text, 0);
    textHeight = Font2.getFontHeight(0);
    // textHeight is the font height plus 5 pixels of padding; a 10 pixel font gives 15.
    textHeight += 5;

    if (Menu.headerImage != null) {
      screenWidth = Menu.headerImage.getWidth();
    }
    rightEdge = screenWidth - Assets.scale(10);
    // Transform 3 is Sprite.TRANS_ROT180, so a mirrored widget draws its frame, button and header
    // images turned half a turn.
    if (mirrored) {
      frameImage = Image.createImage(Menu.frameImage, 0, 0, Menu.frameImage.getWidth(), Menu.frameImage.getHeight(), 3);
    } else {
      frameImage = Menu.frameImage;
    }
    if (mirrored) {
      this.normalImage = Image.createImage(Menu.buttonImage, 0, 0, Menu.buttonImage.getWidth(), Menu.buttonImage.getHeight(), 3);
      this.pressedImage = Image.createImage(Menu.buttonPressedImage, 0, 0, Menu.buttonPressedImage.getWidth(), Menu.buttonPressedImage.getHeight(), 3);
    } else {
      this.normalImage = Menu.buttonImage;
      this.pressedImage = Menu.buttonPressedImage;
    }

    if (mirrored && Menu.headerImage != null) {
      this.iconImage = Image.createImage(Menu.headerImage, 0, 0, Menu.headerImage.getWidth(), Menu.headerImage.getHeight(), 3);
    } else {
      this.iconImage = Menu.headerImage;
    }

    // Text bar y; a 60 pixel frame image and textHeight 15 give 60 - 26 + 15 + 2 = 51.
    this.bottomY = Menu.frameImage.getHeight() - 26 + textHeight + 2;
    // The hidden position is one textHeight above topY; with textHeight 15, hiddenY is -2 and
    // shownY 13.
    this.hiddenY = this.topY - textHeight;
    this.shownY = this.topY;

    // resetSlide() must precede updateY() so currentY starts at hiddenY, and initialized must be
    // set before paint() or it returns early.
    this.resetSlide();
    this.updateY();
    initialized = true;
    paint();
    System.gc();
  }

  public final void resetSlide() {
    slidingIn = true;
    phase = 0;
    frames = 2;
    // Start distance for phase 1; with hiddenY -2 and shownY 13 this is 15 + 2 = 17.
    offset = this.shownY - this.hiddenY + frames;
    scrollOffset = 0;

    currentImage = normalImage;
    replaceText = false;
  }

  /**
   * Sliding out begins at phase 2 with offset 1, which animate() doubles each frame to push the
   * text sideways before the panel moves.
   */
  public final void hide() {
    slidingIn = false;
    offset = 1;
    phase = 2;
    replaceText = false;
  }

  public final boolean isShown() {
    if (slidingIn && phase == 2 && frames == 0) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean isHidden() {
    if (!slidingIn && phase == 1 && frames == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Phase 1 in uses shownY - offset + frames: with offset 17 and frames 10 the first frame sits at
   * 13 - 17 + 10 = 6, then 13 - 8 + 9 = 14, settling at shownY as both reach 0.
   */
  private void updateY() {
    if (slidingIn) {
      switch (phase) {
        case 0:
          currentY = this.hiddenY;
          return;
        case 1:
          currentY = this.shownY - offset + frames;
          return;
        default:
          currentY = this.shownY;
      }
    } else {
      switch (phase) {
        case 0:
          // Starts at shownY, drops up to 5 pixels lower while frames climbs, then rises to
          // hiddenY as offset halves.
          currentY = this.hiddenY + offset + frames;
          return;
        case 1:
          currentY = this.hiddenY;
          return;
        default:
          currentY = this.shownY;
      }
    }
  }

  /**
   * Called once per paint() after drawing, so each change shows on the next frame.
   */
  private void animate() {
    if (slidingIn) {//sliding in
      switch (phase) {
        case 0:
          // The pressed button holds for two frames, then scrolls 3 pixels per frame until it
          // passes its own height plus 5, which starts phase 1 with 10 frames.
          frames--;
          currentImage = pressedImage;
          if (frames <= 0) {
            frames = 0;
            scrollOffset = scrollOffset + 3;
            if (scrollOffset > currentImage.getHeight() + 5) {
              this.phase = 1;
              frames = 10;
            }
          }
          return;
        case 1:
          // Offset halves toward 0 while frames counts down from 10; at 0 frames, phase 2 begins
          // with the text 80 pixels to the side.
          offset = offset >> 1;
          if (frames != 0) {
            frames--;
          } else {
            phase = 2;
            offset = 80;
          }
          return;
        case 2:
          // Text shift per frame: 80, 40, 20, 10, 5, 2, 1, 0.
          offset = offset >> 1;
          return;
      }
    } else {
      switch (phase) {
        case 0:
          // frames climbs to 5 while offset still equals the full distance, then offset halves and
          // frames falls back; phase 1 starts once both are 0.
          if (frames < 5 && offset == this.shownY - this.hiddenY) {
            frames++;
          } else {
            offset = offset >> 1;
            if (frames != 0) {
              frames--;
            }
          }
          if (offset == 0 && frames == 0) {
            phase = 1;
            frames = 2;
          }
          return;
        case 1:
          // The button scrolls back 3 pixels per frame, then waits two frames before the normal
          // image returns and isHidden() becomes true.
          scrollOffset = scrollOffset - 3;
          if (scrollOffset <= 0) {
            scrollOffset = 0;
            frames--;
            if (frames <= 0) {
              frames = 0;
              currentImage = normalImage;
            }
          }
          break;
        case 2:
          // Doubling from 1 gives 2, 4, ..., 64, 128, so the text leaves after seven frames.
          offset = offset << 1;
          if (offset >= 80) {
            // With replaceText set, the next text slides in at phase 2 from the opposite side;
            // otherwise the panel itself starts moving up.
            if (replaceText) {
              text = nextText;
              phase = 2;
              slidingIn = true;
              offset = 80;
              direction *= -1;
            } else {
              phase = 0;
              offset = this.shownY - this.hiddenY;
            }
          }
      }
    }
  }

  public final void paint() {
    // paint() before show() or after dispose() draws nothing.
    if (!initialized) {
      System.out.println("Error: needs to be initialized:" + toString());
      return;
    }
    prevTime = lastTime;
    lastTime = System.currentTimeMillis();
    frameDelta = lastTime - prevTime;
    accumulatedTime += frameDelta;

    updateY();

    graphics.setColor(0x217894);
    Draw.fillRoundRect(0, currentY-40 - 2, rightEdge, textHeight + 40 + 6, 2, 2,
                  (mirrored?0x444000:0x888000) | 0x333000 | 0x444 | 0x111);
    graphics.setColor(0x175265);
    Draw.drawRoundRect(0, currentY-40 - 2, rightEdge, textHeight + 40 + 6, 2, 2,
                  (mirrored?0x444000:0x888000) | 0x333000 | 0x444 | 0x111);
    graphics.setColor(0x21728C);
    Draw.drawRoundRect(0, currentY-40 - 2, rightEdge - 2, textHeight + 40 + 6, 2, 2,
                  (mirrored?0x444000:0x888000) | 0x333000 | 0x444 | 0x111);
    // The text bar and text appear only in phase 2; text x is offset times direction, so the text
    // slides horizontally.
    if (phase == 2) {
      int ytmp = bottomY;
      if (Menu.textBarImage != null) {
        Draw.drawImage(Menu.textBarImage, 0, ytmp - 2, (mirrored?0x444000:0x888000) | 0x333000);
      } else {
        graphics.setColor(0x0FF0FF);
        Draw.fillRoundRect(0, ytmp, rightEdge - 2, textHeight - 5, 3, 3,
                      (mirrored?0x444000:0x888000) | 0x333000 | 0x444 | 0x111);
      }
      Font2.setFont(1);
      if (!mirrored) {
        ytmp -= 1;
      }
      Draw.drawText(text, offset * direction, ytmp - 4,
                    0x333000 | (mirrored?0x444000:0x888000));
    }

    if (iconImage != null) {
      Draw.drawImage(iconImage, 0, currentY + textHeight - 26 - 4,
                    (mirrored?0x444000:0x888000) | 0x333000);
    }

    if (!mirrored) {
      graphics.setColor(0xFF0000);
      // Orange once the text has stopped moving in phase 2.
      if (offset == 0 && phase == 2) {
        graphics.setColor(0xFFAF02);
      }
      Draw.fillRect(-Assets.scale(46), (currentY + textHeight + 6 + 1) - 4,
                        Assets.scale(6), 1, 0xBBB555);
      Draw.fillRect(Assets.scale(48), (currentY + textHeight + 6 + 1) - 4,
                        Assets.scale(6), 1, 0xBBB555);

      // One arrow frame per 250 ms, cycling 0 to 3, so 620 ms gives index 2; right arrows use
      // index + 4, so arrowImages needs eight entries. While sliding out, frame 0 is held.
      int arrowIdx = (int) accumulatedTime / 250;
      if (!slidingIn) {
        arrowIdx = 0;
      }
      if (arrowIdx >= 4) {
        accumulatedTime = 0;
        arrowIdx = 0;
      }

      Draw.drawImage(Menu.arrowImages[arrowIdx], -Assets.scale(46),
                    (currentY + textHeight + 6 + 1) - 4 -
                    (Menu.arrowImages[arrowIdx].getHeight() >> 1), 0xBBB000);
      Draw.drawImage(Menu.arrowImages[arrowIdx + 4], Assets.scale(46),
                    (currentY + textHeight + 6 + 1) - 4 -
                    (Menu.arrowImages[arrowIdx + 4].getHeight() >> 1),
                    0xBBB000);
    }

    if (currentImage != null) {
      // The button image is drawn only while it scrolls: phase 0 of sliding in and phase 1 of
      // sliding out.
      if (slidingIn && phase == 0 || !slidingIn && phase == 1) {
        Draw.drawImage(currentImage, mirrored?-1:0,
                      (currentY + textHeight) - 4 - scrollOffset - 2,
                      (mirrored?0x444000:0x888000) | 0x333000);
      }
    }
    if (frameImage != null) {
      Draw.drawImage(frameImage, 0, 0, (mirrored?0x444000:0x888000) | 0x111000);
    }
    animate();
  }


  /**
   * Jumps straight to the end state isHidden() reports, skipping the animation.
   */
  public final void hideInstantly() {
    slidingIn = false;
    offset = 0;
    currentImage = normalImage;

    phase = 1;
    scrollOffset = 0;
    frames = 0;
  }

  /**
   * Drops image and text references; paint() then returns early.
   */
  public final void dispose() {
    initialized = false;
    currentImage = null;
    normalImage = null;
    pressedImage = null;
    iconImage = null;
    frameImage = null;
    messages = null;
    text = null;
    nextText = null;
  }
}
