/*
 * Draws a pop-up menu panel that slides open and closed, with each animation step run frame by
 * frame as a state machine. enterAll measures the active children, locks the SlotScheduler and
 * starts state 1. Each updateAll call then draws the panel background, advances one step on a 150
 * ms progress ramp, positions and draws the child rows, and draws two optional overlay layers
 * last. exitAll starts the closing sequence (states 5 to 8), which ends by unlocking the same
 * scheduler. The images, barWidth and innerWidth are static and shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList extends SceneNode3 {
    public static Image sliderImage;
    public static Image overlayImage;
    public static Image frameImage;
    public static Image popupImage;
    public static Image highlightImage;
    public static Image[] arrowImages;
    public static int barWidth = 150;
    /**
     * Recomputed as barWidth minus a scaled margin of 10 whenever a list is built or entered.
     */
    private static int innerWidth = 150 - 10;
    /**
     * Tab image drawn in states 1, 7 and 8; it is popupImage while opening and frameImage
     * otherwise.
     */
    private static Image currentImage;
    private int popupY;
    private int baseY;
    private int centerX;
    private int totalWidth;
    private int height;
    private int width;
    private int fullHeight;
    private int posX;
    private int posY;
    private Graphics graphics;
    /**
     * Animation state: 1 tab rising, 2 panel sliding open with a bounce, 3 rows sliding in, 4
     * idle, 5 rows sliding out, 6 panel closing, 7 tab sinking, 8 final settle that unlocks the
     * scheduler.
     */
    private byte state;
    /**
     * Shared by all instances; while true, enterAll skips its immediate draw. Every constructor
     * sets it and enterAll clears it.
     */
    private static boolean firstFrame;
    /**
     * Pixel offset whose meaning depends on state: panel offset in 2 and 6, per-row offset in 3
     * and 5, countdown in 8.
     */
    private int slide;
    private int bounce;
    /**
     * Stored by enterAll and unlocked when state 8 finishes; null before the first enterAll.
     */
    private SlotScheduler callback;
    /**
     * Panel top when hidden: baseY minus the panel height, set in enterAll.
     */
    private int closedPos;
    private int openPos;
    private int currentY;
    /**
     * Two-entry ring of overlay items drawn after everything else each frame.
     */
    private ImageMenuItem[] layers = new ImageMenuItem[2];
    private int layerIndex;
    /**
     * Start of the current animation step; every state change restarts it so the next step's
     * progress begins at 0.
     */
    private long startTime;

    /**
     * The first argument is not read; baseY is always 13 through this constructor.
     */
    public MenuList(int unused, int width, int fullHeight, Graphics graphics) {
        this(13, width, fullHeight, 0, graphics);
    }

    private MenuList(int baseY, int width, int fullHeight, int extra, Graphics graphics) {
        // Takes the bar width from the slider image once it is loaded, then derives the inner
        // panel width from it.
        if (MenuList.sliderImage != null) {
            MenuList.barWidth = MenuList.sliderImage.getWidth();
        }
        MenuList.innerWidth = MenuList.barWidth - ImageLoader2.scaleWidth(10);
        this.width = width;
        this.totalWidth = width;
        this.fullHeight = fullHeight;
        this.height = fullHeight;
        this.baseY = baseY;
        // Shift binds looser than minus, so this is (width - barWidth) / 2; e.g. 240 and 150 give
        // 45.
        this.centerX = (width - MenuList.barWidth >> 1);
        this.posX = this.centerX;
        this.posY = fullHeight - baseY;
        this.graphics = graphics;
        this.callback = null;
        // Starts idle (state 4), so a list drawn before enterAll shows without animation.
        this.state = 4;
        MenuList.firstFrame = true;
        this.layerIndex = 0;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Fills the two slots in turn and wraps, so a third call replaces the first layer.
     */
    public final void addLayer(ImageMenuItem layer) {
        this.layers[this.layerIndex] = layer;
        ++this.layerIndex;
        if (this.layerIndex >= this.layers.length) {
            this.layerIndex = 0;
        }
    }

    // Vertical position of the list for the current animation state.
    private void updateY() {
        // State 2 starts with slide = height + 10 and bounce = 10, so currentY begins exactly at
        // closedPos; e.g. height 60 and baseY 13 give closedPos -47 and 13 - 70 + 10 = -47. States
        // 7 and 8 fall to the default closedPos.
        final int height = this.height;
        final MenuList list = this;
        switch (list.state) {
            case 1: {
                list.currentY = list.baseY - height;
                break;
            }
            case 3:
            case 4:
            case 5: {
                list.currentY = list.openPos;
                break;
            }
            case 2: {
                list.currentY = list.openPos - list.slide + list.bounce;
                break;
            }
            case 6: {
                list.currentY = list.closedPos + list.slide + list.bounce;
                break;
            }
            default: {
                list.currentY = list.closedPos;
                break;
            }
        }
    }

    public final void updateAll() {
        float progress;
        // Progress ramps from 0 to 1 over 150 ms since startTime, then holds at 1; e.g. 75 ms
        // gives 0.5.
        if ((progress = (System.currentTimeMillis() - this.startTime) / 150.0f) > 1.0f) {
            progress = 1.0f;
        }
        this.updateY();
        this.graphics.setColor(2193556);
        // Background and the two outlines span from 42 px above currentY to 4 px below currentY +
        // height, so they move with the slide.
        AnchorGraphics.fillAnchoredRoundRect(0, this.currentY - 40 - 2, MenuList.innerWidth, this.height + 40 + 6, 2, 2, 12301653);
        this.graphics.setColor(1528421);
        AnchorGraphics.drawAnchoredRoundRect(0, this.currentY - 40 - 2, MenuList.innerWidth, this.height + 40 + 6, 2, 2, 12301653);
        this.graphics.setColor(2192012);
        AnchorGraphics.drawAnchoredRoundRect(0, this.currentY - 40 - 2, MenuList.innerWidth - 2, this.height + 40 + 6, 2, 2, 12301653);
        if (MenuList.sliderImage != null) {
            AnchorGraphics.drawAnchoredImage(MenuList.sliderImage, 0, this.currentY + this.height - 26 - 4, 12300288);
        }
        // The indicator marks use one color while idle in state 4 and another during every
        // animation step.
        this.graphics.setColor(16711680);
        if (this.state == 4) {
            this.graphics.setColor(65280);
        }
        AnchorGraphics.fillAnchoredRect(-ImageLoader2.scaleWidth(46), this.currentY + this.height + 6 + 1 - 4, ImageLoader2.scaleWidth(6), 1, 12301653);
        AnchorGraphics.fillAnchoredRect(ImageLoader2.scaleWidth(48), this.currentY + this.height + 6 + 1 - 4, ImageLoader2.scaleWidth(6), 1, 12301653);
        // Arrow images 0 and 4 are centered vertically on the indicator line, so arrowImages needs
        // at least five entries.
        AnchorGraphics.drawAnchoredImage(MenuList.arrowImages[0], -ImageLoader2.scaleWidth(46), this.currentY + this.height + 6 + 1 - 4 - (MenuList.arrowImages[0].getHeight() >> 1), 12300288);
        AnchorGraphics.drawAnchoredImage(MenuList.arrowImages[4], ImageLoader2.scaleWidth(46), this.currentY + this.height + 6 + 1 - 4 - (MenuList.arrowImages[4].getHeight() >> 1), 12300288);
        switch (this.state) {
            case 1: {
                // Bounce truncates to 0 once progress passes 0.5; only then does the tab rise,
                // reaching its height plus 5 at progress 1.
                this.bounce = (int)((1.0f - progress) * 2.0f + progress * 0.0f);
                MenuList.currentImage = MenuList.popupImage;
                if (this.bounce <= 0) {
                    this.bounce = 0;
                    this.popupY = (int)((1.0f - progress) * 0.0f + progress * (MenuList.currentImage.getHeight() + 5));
                    if (this.popupY >= MenuList.currentImage.getHeight() + 5) {
                        this.startTime = System.currentTimeMillis();
                        this.state = 2;
                        this.bounce = 10;
                        // slide = height + 10 with bounce 10 keeps currentY at closedPos, so the
                        // panel starts sliding from where it was hidden.
                        this.slide = this.openPos - this.closedPos + this.bounce;
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 2: {
                // Slide is scaled by (1 - progress) on its already shrunk value each frame, so it
                // decays faster than linearly. The state ends on the frame after bounce truncates
                // to 0, past about 90 % progress.
                this.slide = (int)((1.0f - progress) * this.slide + progress * 0.0f);
                if (this.bounce != 0) {
                    this.bounce = (int)((1.0f - progress) * 10 + progress * 0.0f);
                    break;
                }
                this.startTime = System.currentTimeMillis();
                this.state = 3;
                // Rows entering in state 3 start offset by the full panel height per slot.
                this.slide = this.height;
                break;
            }
            case 3: {
                int slot = 1;
                for (SceneNode3 child = super.firstChild; child != null; child = child.nextSibling) {
                    if (child.isActive()) {
                        // Rows stack from the panel top at slot - 1 times this child's depth plus
                        // a 4 px margin. The extra slide * slot makes lower rows start farther
                        // away, so they converge as slide decays.
                        final int y = this.fullHeight - this.baseY + (slot - 1) * child.getDepth() - this.height + 4;
                        // posX plus half the bar width minus half the child's getPriority value
                        // centers the child under the bar.
                        child.setPriority(this.posX - (child.getPriority() >> 1) + (MenuList.barWidth >> 1));
                        child.setLayer(y + this.slide * slot);
                        child.updateAll();
                        slot++;
                    }
                }
                if (this.slide != 0) {
                    this.slide = (int)(this.slide * (1.0f - progress));
                    break;
                }
                this.state = 4;
                break;
            }
            case 4: {
                for (SceneNode3 child = super.firstChild; child != null; child = child.nextSibling) {
                    if (child.isActive()) {
                        if (child instanceof Widget) {
                            if (((Widget)child).highlighted) {
                                // The highlight is drawn before the row so the row paints over it;
                                // its y comes from the child's getIndex.
                                final int rowY = child.getIndex() + 2;
                                if (MenuList.highlightImage != null) {
                                    AnchorGraphics.drawAnchoredImage(MenuList.highlightImage, 0, rowY - 1, 7827456);
                                }
                                else {
                                    this.graphics.setColor(1044735);
                                    AnchorGraphics.fillAnchoredRoundRect(0, rowY, MenuList.innerWidth - 2, child.getDepth(), 3, 3, 7828821);
                                }
                            }
                        }
                        child.updateAll();
                    }
                }
                break;
            }
            case 5: {
                int slot = 1;
                for (SceneNode3 child = super.firstChild; child != null; child = child.nextSibling) {
                    if (child.isActive()) {
                        final int y = this.fullHeight - this.baseY + (slot - 1) * child.getDepth() - this.height + 4;
                        child.setPriority(this.posX - (child.getPriority() >> 1) + (MenuList.barWidth >> 1));
                        child.setLayer(y + this.slide * slot);
                        child.updateAll();
                        slot++;
                    }
                }
                // exitAll starts slide at 2. It grows each frame as 10 * progress * slide + 1
                // until it reaches the panel height, and then state 6 begins closing.
                if (this.slide >= this.height) {
                    this.state = 6;
                    this.bounce = 0;
                    // slide equal to the height keeps currentY = closedPos + height = openPos, so
                    // closing starts from the open position.
                    this.slide = this.openPos - this.closedPos;
                    this.startTime = System.currentTimeMillis();
                    break;
                }
                this.slide = (int)(10.0f * progress * this.slide) + 1;
                break;
            }
            case 6: {
                // While slide still equals the full height and bounce is below 5, bounce rises
                // with progress to 5, pushing the panel lower, and the timer restarts. After that,
                // slide and bounce both decay to 0, bringing currentY back to closedPos.
                if (this.bounce >= 5 || this.slide != this.openPos - this.closedPos) {
                    this.slide = (int)((1.0f - progress) * this.slide);
                    if (this.bounce != 0) {
                        this.bounce = (int)(5 * (1.0f - progress));
                    }
                }
                else {
                    this.bounce = (int)(progress * 5.0f);
                    if (this.bounce >= 5 || this.slide != this.openPos - this.closedPos) {
                        this.startTime = System.currentTimeMillis();
                    }
                }
                if (this.slide == 0 && this.bounce == 0) {
                    this.state = 7;
                    this.bounce = 2;
                    this.startTime = System.currentTimeMillis();
                    break;
                }
                break;
            }
            case 7: {
                // The tab sinks from its height plus 5 back to 0 over 150 ms.
                this.popupY = (int)((1.0f - progress) * (MenuList.currentImage.getHeight() + 5) + progress * 0.0f);
                if (this.popupY <= 0) {
                    this.popupY = 0;
                    this.bounce = (int)((1.0f - progress) * 2.0f);
                    if (this.bounce <= 0) {
                        MenuList.currentImage = MenuList.frameImage;
                        this.state = 8;
                        this.slide = 2;
                        this.startTime = System.currentTimeMillis();
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 8: {
                // Terminal state: once slide reaches 0 the scheduler is unlocked, releasing the
                // lock taken in enterAll.
                if (this.slide <= 0) {
                    this.state = 8;
                    this.callback.unlock();
                    break;
                }
                // Slide falls from 2 to 0 once progress passes 0.5.
                this.slide = (int)(0 * progress + 2 * (1.0f - progress));
                break;
            }
        }
        // The tab is drawn only in its own phases, just above the panel bottom and raised by
        // popupY.
        if (MenuList.currentImage != null && (this.state == 1 || this.state == 7 || this.state == 8)) {
            AnchorGraphics.drawAnchoredImage(MenuList.currentImage, 0, this.currentY + this.height - 4 - this.popupY - 2, 12300288);
        }
        if (MenuList.overlayImage != null) {
            AnchorGraphics.drawAnchoredImage(MenuList.overlayImage, 0, 0, 12300288);
        }
        if (this.layers[0] != null) {
            this.layers[0].updateAll();
        }
        if (this.layers[1] != null) {
            this.layers[1].updateAll();
        }
    }

    /**
     * Reports the sum of active row depths plus 5 after enterAll, or fullHeight before it.
     */
    @Override
    public final int getDepth() {
        return this.height;
    }

    @Override
    public final int getPriority() {
        return this.totalWidth;
    }

    /**
     * getIndex and setLayer share posY, and setPriority sets posX, which the row layout uses as
     * the bar's left edge.
     */
    @Override
    public final int getIndex() {
        return this.posY;
    }

    @Override
    public final void setPriority(final int posX) {
        this.posX = posX;
    }

    @Override
    public final void setLayer(final int posY) {
        this.posY = posY;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    /**
     * Forwards exit to the active children first, then starts closing. updateAll must keep running
     * for the sequence to reach state 8 and unlock the scheduler.
     */
    public final void exitAll(final SlotScheduler slotScheduler) {
        for (SceneNode3 child = super.firstChild; child != null; child = child.nextSibling) {
            if (child.isActive()) {
                child.exitAll(slotScheduler);
            }
        }
        this.slide = 2;
        this.state = 5;
        this.startTime = System.currentTimeMillis();
    }

    public final void enterAll(final SlotScheduler callback) {
        this.callback = callback;
        if (MenuList.sliderImage != null) {
            MenuList.barWidth = MenuList.sliderImage.getWidth();
        }
        MenuList.innerWidth = MenuList.barWidth - ImageLoader2.scaleWidth(10);
        this.centerX = (this.width - MenuList.barWidth >> 1);
        // Height is the sum of active children's depths plus 5; e.g. three rows of 20 give 65.
        this.height = 0;
        SceneNode3 child = super.firstChild;
        while (child != null) {
            if (child.isActive()) {
                child.enterAll(callback);
                this.height += child.getDepth();
            }
            child = child.nextSibling;
        }
        this.height += 5;
        this.closedPos = this.baseY - this.height;
        this.openPos = this.baseY;
        this.slide = this.height - this.baseY;
        this.bounce = 2;
        this.popupY = 0;
        MenuList.currentImage = MenuList.frameImage;
        this.state = 1;
        this.updateY();
        // The lock is held through the whole open and close cycle and released only by state 8.
        this.callback.lock();
        this.startTime = System.currentTimeMillis();
        // The first enterAll after a construction skips the immediate draw; later calls draw one
        // frame at once.
        if (!MenuList.firstFrame) {
            this.updateAll();
        }
        MenuList.firstFrame = false;
    }
}
