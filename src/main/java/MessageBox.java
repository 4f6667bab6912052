/*
 * Paints a popup panel whose image and title slide in and out over several frames. show resolves
 * the title, lays out the positions, picks the images (turned 180 degrees by Image.createImage
 * with transform 3 when dark) and draws once. Each later draw call paints at currentY and then
 * steps one animation frame. open selects the direction and state the phase: opening runs 0, 1, 2
 * and closing runs 2, 0, 1, while updatePosition turns offset and stepCounter into currentY.
 * Callers poll isShown and isHidden to learn when a run has ended.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox
{
    /**
     * textIndex -1 makes show use the title passed here as it stands; nothing is painted until
     * show sets initialized.
     */
    public MessageBox(String title, Graphics graphics, boolean dark)
    {
        this.textTable = null;
        this.textIndex = -1;
        this.graphics = graphics;
        this.dark = dark;
        this.titleHeight = 0;
        this.baseY = 13;
        this.open = true;
        this.animating = false;
        this.fadeStep = (byte)1;
        this.initialized = false;
        this.elapsed = 0L;
        this.blinkTimer = 0L;
        this.lastTime = this.prevTime = System.currentTimeMillis();
        this.title = title;
    }

    /**
     * Must run before draw. It resets the box to the start of the opening run: state 0,
     * stepCounter 2 and offset set to the gap between open and closed Y plus 2.
     */
    public final void show()
    {
        if (this.textIndex != -1)
            this.title = this.textTable.getString(this.textIndex);

        this.title = this.title.toUpperCase();
        TextManager.getStringWidth(this.title, 0);
        // titleHeight is the font item height plus 5; closedY sits that far above baseY, so openY
        // - closedY always equals titleHeight.
        this.titleHeight = TextManager.getFirstItemHeight(0);
        this.titleHeight += 5;

        // imageWidth and contentWidth are static, so every instance shares the last width
        // computed; without a slider image the previous width is kept.
        if (MenuList.sliderImage != null)
            this.imageWidth = MenuList.sliderImage.getWidth();

        this.contentWidth = this.imageWidth - ImageLoader2.scaleWidth(10);

        if (this.dark)
            this.frameImage = Image.createImage(MenuList.overlayImage, 0, 0, MenuList.overlayImage.getWidth(), MenuList.overlayImage.getHeight(), 3);
        else
            this.frameImage = MenuList.overlayImage;

        if (this.dark)
        {
            this.openImage = Image.createImage(MenuList.popupImage, 0, 0, MenuList.popupImage.getWidth(), MenuList.popupImage.getHeight(), 3);
            this.closingImage = Image.createImage(MenuList.frameImage, 0, 0, MenuList.frameImage.getWidth(), MenuList.frameImage.getHeight(), 3);
        }
        else
        {
            this.openImage = MenuList.popupImage;
            this.closingImage = MenuList.frameImage;
        }

        if (this.dark && MenuList.sliderImage != null)
            this.iconImage = Image.createImage(MenuList.sliderImage, 0, 0, MenuList.sliderImage.getWidth(), MenuList.sliderImage.getHeight(), 3);
        else
            this.iconImage = MenuList.sliderImage;

        this.titleY = MenuList.overlayImage.getHeight() - 26 + this.titleHeight + 2;
        this.closedY = this.baseY - this.titleHeight;
        this.openY = this.baseY;
        this.open = true;
        this.state = 0;
        this.stepCounter = 2;
        this.offset = this.openY - this.closedY + this.stepCounter;
        this.slideDistance = 0;
        this.currentImage = this.openImage;
        this.animating = false;
        updatePosition();
        this.initialized = true;
        draw();
        System.gc();
    }

    /**
     * Starts the closing run in state 2 with offset 1, which draw doubles each frame (1, 2, 4 up
     * to 128), so offset reaches 80 or more after seven frames.
     */
    public final void hide()
    {
        this.open = false;
        this.offset = 1;
        this.state = 2;
        this.animating = false;
    }

    /**
     * Turns true as soon as state 2 is entered, because state 1 counts stepCounter down to 0
     * before it switches; the title may still be sliding in from offset 80 at that point.
     */
    public final boolean isShown()
    {
        if (this.open && this.state == 2 && this.stepCounter == 0)
            return true;

        return false;
    }

    /**
     * True once the final closing state has slid the image back and counted stepCounter down to 0.
     */
    public final boolean isHidden()
    {
        if (!this.open && this.state == 1 && this.stepCounter == 0)
            return true;

        return false;
    }

    /**
     * Example: with titleHeight 20 and baseY 13, closedY is -7 and openY is 13; opening state 1
     * with offset 16 and stepCounter 4 gives 13 - 16 + 4 = 1. Any state without a case, such as 2,
     * sits at openY.
     */
    private void updatePosition()
    {
        if (this.open)
            switch (this.state)
            {
                default:
                    break;
                case 0:
                    this.currentY = this.closedY;
                    return;
                case 1:
                    this.currentY = this.openY - this.offset + this.stepCounter;
                    return;
            }
        else
            switch (this.state)
            {
                default:
                    break;
                case 0:
                    this.currentY = this.closedY + this.offset + this.stepCounter;
                    return;
                case 1:
                    this.currentY = this.closedY;
                    return;
            }

        this.currentY = this.openY;
    }

    public final void draw()
    {
        if (!this.initialized)
        {
            System.out.println((new StringBuffer()).append("Error: needs to be initialized:").append(toString()).toString());
            return;
        }

        // elapsed is the time since the previous draw, or since construction on the first draw; it
        // feeds blinkTimer for the arrows.
        prevTime = lastTime;
        lastTime = System.currentTimeMillis();
        elapsed = lastTime - prevTime;
        long ms = elapsed;
        blinkTimer += ms;
        updatePosition();
        graphics.setColor(2193556);
        AnchorGraphics.fillAnchoredRoundRect(0, currentY - 40 - 2, contentWidth, titleHeight +
                40 + 6, 2, 2, (dark ? 4472832 : 8945664) | 0x333000 | 0x444 | 0x111);
        graphics.setColor(1528421);
        AnchorGraphics.drawAnchoredRoundRect(0, currentY - 40 - 2, contentWidth, titleHeight +
                40 + 6, 2, 2, (dark ? 4472832 : 8945664) | 0x333000 | 0x444 | 0x111);
        graphics.setColor(2192012);
        AnchorGraphics.drawAnchoredRoundRect(0, currentY - 40 - 2, contentWidth - 2, titleHeight +
                40 + 6, 2, 2, (dark ? 4472832 : 8945664) | 0x333000 | 0x444 | 0x111);

        // The title is drawn only in state 2, at an x of offset times fadeStep, so halving offset
        // each frame slides it in from 80 toward 0.
        if (state == 2)
        {
            int titleTop = titleY;

            if (MenuList.highlightImage != null)
                AnchorGraphics.drawAnchoredImage(MenuList.highlightImage, 0, titleTop - 2, (dark ? 4472832 : 8945664) | 0x333000);
            else
            {
                graphics.setColor(1044735);
                AnchorGraphics.fillAnchoredRoundRect(0, titleTop, contentWidth - 2, titleHeight -
                        5, 3, 3, (dark ? 4472832 : 8945664) | 0x333000 | 0x444 | 0x111);
            }

            TextManager.selectItem(1);

            if (!dark)
                titleTop -= 1;

            AnchorGraphics.drawAnchoredString(title, offset * (int)fadeStep, titleTop - 4, 0x333000 |
                    (dark ? 4472832 : 8945664));
        }

        if (iconImage != null)
            AnchorGraphics.drawAnchoredImage(iconImage, 0, currentY + titleHeight - 26 - 4, (dark ? 4472832 : 8945664) | 0x333000);

        if (!dark)
        {
            graphics.setColor(16711680);

            // The second colour is used only once the title has fully arrived, at offset 0 in
            // state 2.
            if (offset == 0 && state == 2)
                graphics.setColor(16756482);

            AnchorGraphics.fillAnchoredRect(-ImageLoader2.scaleWidth(46), currentY + titleHeight +
                    6 + 1 - 4, ImageLoader2.scaleWidth(6), 1, 12301653);
            AnchorGraphics.fillAnchoredRect(ImageLoader2.scaleWidth(48), currentY + titleHeight +
                    6 + 1 - 4, ImageLoader2.scaleWidth(6), 1, 12301653);
            // The arrow frame changes every 250 ms and wraps after four, so arrowImages needs
            // eight entries: frame and frame + 4.
            int frame = (int)blinkTimer / 250;

            if (!open)
                frame = 0;

            if (frame >= 4)
            {
                blinkTimer = 0L;
                frame = 0;
            }

            AnchorGraphics.drawAnchoredImage(MenuList.arrowImages[frame], -ImageLoader2.scaleWidth(46), currentY + titleHeight + 6 + 1 - 4 - (MenuList.arrowImages[frame].getHeight() >> 1), 12300288);
            AnchorGraphics.drawAnchoredImage(MenuList.arrowImages[frame + 4], ImageLoader2.scaleWidth(46), currentY + titleHeight + 6 + 1 - 4 - (MenuList.arrowImages[frame + 4].getHeight() >> 1), 12300288);
        }

        // The sliding image shows only during the image phases: state 0 while opening and state 1
        // while closing.
        if (currentImage != null && (open && state == 0 || !open && state == 1))
            AnchorGraphics.drawAnchoredImage(currentImage, dark ? -1 : 0, currentY + titleHeight -
                    4 - slideDistance - 2, (dark ? 4472832 : 8945664) | 0x333000);

        if (frameImage != null)
            AnchorGraphics.drawAnchoredImage(frameImage, 0, 0, (dark ? 4472832 : 8945664) | 0x111000);

        MessageBox self = this;

        if (open)
            switch (self.state)
            {
                default:
                    break;
                case 0:
                    // Opening state 0 pauses two frames and swaps to closingImage; slideDistance
                    // then grows by 3 per frame until it passes the image height plus 5, and state
                    // 1 starts with a count of 10.
                    self.stepCounter--;
                    self.currentImage = self.closingImage;

                    if (self.stepCounter <= 0)
                    {
                        self.stepCounter = 0;
                        self.slideDistance += 3;

                        if (self.slideDistance > self.currentImage.getHeight() + 5)
                        {
                            self.state = 1;
                            self.stepCounter = 10;
                        }
                    }

                    break;
                case 1:
                    // offset halves each frame while stepCounter counts down from 10; at 0 the
                    // title phase begins with offset 80.
                    self.offset >>= 1;

                    if (self.stepCounter != 0)
                        self.stepCounter--;
                    else
                    {
                        self.state = 2;
                        self.offset = 80;
                    }

                    break;
                case 2:
                    self.offset >>= 1;
                    break;
            }
        else
            switch (self.state)
            {
                default:
                    break;
                case 0:
                    // On entry offset equals openY - closedY, so stepCounter first climbs to 5;
                    // after that offset halves as the counter falls back, and state 1 starts once
                    // both are 0.
                    if (self.stepCounter >= 5 || self.offset != self.openY - self.closedY)
                    {
                        self.offset >>= 1;

                        if (self.stepCounter != 0)
                            self.stepCounter--;
                    }
                    else
                        self.stepCounter++;

                    if (self.offset == 0 && self.stepCounter == 0)
                    {
                        self.state = 1;
                        self.stepCounter = 2;
                    }

                    break;
                case 1:
                    // Closing state 1 slides the image back by 3 per frame; once it is at 0 it
                    // waits out stepCounter, then restores openImage for the next opening.
                    self.slideDistance -= 3;

                    if (self.slideDistance <= 0)
                    {
                        self.slideDistance = 0;
                        self.stepCounter--;

                        if (self.stepCounter <= 0)
                        {
                            self.stepCounter = 0;
                            self.currentImage = self.openImage;
                        }
                    }

                    break;
                case 2:
                    self.offset <<= 1;

                    if (self.offset >= 80)
                    {
                        self.state = 0;
                        self.offset = self.openY - self.closedY;
                    }

                    break;
            }
    }

    /**
     * Skips the closing animation: these values already satisfy isHidden, so the box reads as
     * hidden at once.
     */
    public final void startRetract()
    {
        this.open = false;
        this.offset = 0;
        this.currentImage = this.openImage;
        this.state = 1;
        this.slideDistance = 0;
        this.stepCounter = 0;
    }

    /**
     * Clearing initialized makes draw refuse to paint until show runs again.
     */
    public final void dispose()
    {
        this.initialized = false;
        this.currentImage = null;
        this.openImage = null;
        this.closingImage = null;
        this.iconImage = null;
        this.frameImage = null;
        this.textTable = null;
        this.title = null;
        this.body = null;
    }

    private StringTable textTable;
    private int textIndex;
    private String title;
    private String body;
    private Graphics graphics;
    private int titleHeight;
    private int baseY;
    private static int imageWidth;
    private static int contentWidth;
    private boolean open;
    private byte state;
    /**
     * Serves as a vertical shift in states 0 and 1 and as the title x shift in state 2.
     */
    private int offset;
    private int stepCounter;
    private int closedY;
    private int openY;
    private int currentY;
    private int titleY;
    private Image currentImage;
    private Image openImage;
    private Image closingImage;
    private Image iconImage;
    /**
     * Pixels the image has moved up from its rest position, changed in steps of 3.
     */
    private int slideDistance;
    private Image frameImage;
    private boolean animating;
    private boolean dark;
    private byte fadeStep;
    private boolean initialized;
    private long elapsed;
    private long lastTime;
    private long prevTime;
    private long blinkTimer;
}
