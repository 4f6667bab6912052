/*
 * Builds and runs a two-page menu. One page lists five language labels; the other holds two
 * entries from the string table. Each entry is wired to a task that points back at this screen.
 * start loads the interface images and places both pages in a ScreenManager3. On each frame,
 * setValue paints the background and bars, maps keys to the manager's pause, activate and resume
 * calls with a 200 ms repeat delay, lets the manager update, and draws softPlayImage on top.
 * setValue does nothing until start has finished, and stop drops the references again.
 */
import javax.microedition.lcdui.Image;

public final class MenuScreen
extends Behavior {
    /**
     * Milliseconds until the next key press is accepted; frame time is subtracted each frame, and
     * a key is read only once the value is below zero.
     */
    private int timeLeft;
    private long frameStart;
    private long prevFrameStart;
    private long frameDelta;
    private ScreenManager3 menu;
    private Image bottomBarImage;
    private Image bottomBarSource;
    private Image glowBarSource;
    private Image glowOverlay;
    private Image softPlayImage;
    private boolean initialized = false;

    public final void start() {
        // A failure here is swallowed, so the images after the failing load stay null.
        try {
            this.bottomBarImage = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/menu/balken_unten.png", false);
            // Replaces the loaded bar with a transformed copy of the whole image; this copy is
            // drawn at the top, and the untransformed bar at the bottom.
            this.bottomBarImage = Image.createImage(this.bottomBarImage, 0, 0, this.bottomBarImage.getWidth(), this.bottomBarImage.getHeight(), 1);
            this.bottomBarSource = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/menu/balken_unten.png", false);
            this.glowBarSource = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/menu/glow_balken.png", false);
            // The overlay is a transformed copy of the full glow bar, drawn over the source at the
            // same spot.
            this.glowOverlay = Image.createImage(this.glowBarSource, 0, 0, this.glowBarSource.getWidth(), this.glowBarSource.getHeight(), 3);
            this.softPlayImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
        }
        catch (Exception exception) {
        }
        this.menu = new ScreenManager3();
        SlotScheduler slotScheduler = new SlotScheduler();
        SlotScheduler slotScheduler2 = new SlotScheduler();
        SceneNode3 sceneNode3 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics);
        // The codes passed to PageSwitchTask are not in list order (4, 3, 2, 0, 1), so moving a
        // label must keep its own code.
        sceneNode3.addChild(new TextLabel("Espa\u00f1ol", SaveGame.graphics, new PageSwitchTask(this, 4)));
        sceneNode3.addChild(new TextLabel("Italiano", SaveGame.graphics, new PageSwitchTask(this, 3)));
        sceneNode3.addChild(new TextLabel("Fran\u00e7ais", SaveGame.graphics, new PageSwitchTask(this, 2)));
        sceneNode3.addChild(new TextLabel("Deutsch", SaveGame.graphics, new PageSwitchTask(this, 0)));
        sceneNode3.addChild(new TextLabel("English", SaveGame.graphics, new PageSwitchTask(this, 1)));
        slotScheduler.add(sceneNode3);
        sceneNode3 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics);
        sceneNode3.addChild(new TextLabel(SaveGame.strings, 86, SaveGame.graphics, new BooleanChoiceTask(this, false)));
        sceneNode3.addChild(new TextLabel(SaveGame.strings, 85, SaveGame.graphics, new BooleanChoiceTask(this, true)));
        slotScheduler2.add(sceneNode3);
        // Order of addScreen decides each page's index in the manager: the language page is added
        // first, the string-table page second.
        this.menu.addScreen(slotScheduler);
        this.menu.addScreen(slotScheduler2);
        this.menu.enterFirst();
        this.menu.setCurrent(1);
        // Starting at 0 means a key is accepted as soon as any frame time has passed after start.
        this.timeLeft = 0;
        this.frameDelta = 0L;
        // Both stamps are equal, so the first frame's delta is the time since start finished.
        this.frameStart = this.prevFrameStart = System.currentTimeMillis();
        this.initialized = true;
    }

    public final void setValue(int keys) {
        if (this.initialized) {
            this.prevFrameStart = this.frameStart;
            this.frameStart = System.currentTimeMillis();
            this.frameDelta = this.frameStart - this.prevFrameStart;
            // Example: timeLeft 200 with 40 ms frames goes 160, 120, 80, 40, 0 and reaches -40 on
            // the sixth frame, when keys are read again.
            this.timeLeft = (int)((long)this.timeLeft - this.frameDelta);
            SaveGame.graphics.setColor(2193556);
            SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
            SaveGame.graphics.setColor(0xFFFFFF);
            AnchorGraphics.drawAnchoredImage(this.glowBarSource, 0, 0, 5591040);
            AnchorGraphics.drawAnchoredImage(this.glowOverlay, 0, 0, 10063872);
            SaveGame.graphics.drawImage(this.bottomBarImage, 0, 0, 0);
            SaveGame.graphics.drawImage(this.bottomBarSource, 0, SaveGame.screenHeight - this.bottomBarSource.getHeight(), 0);
            // Each accepted key sets the delay back to 200, so the later checks in the same frame
            // fail: at most one action runs per frame, with up first, then down, then the 0x100 or
            // 8192 keys.
            if (this.timeLeft < 0 && (keys & SaveGame.keyUp) != 0) {
                this.timeLeft = 200;
                this.menu.pauseCurrent();
            }
            if (this.timeLeft < 0 && (keys & SaveGame.keyDown) != 0) {
                this.timeLeft = 200;
                this.menu.activateCurrent();
            }
            if (this.timeLeft < 0 && ((keys & 0x100) != 0 || (keys & 8192) != 0)) {
                this.timeLeft = 200;
                this.menu.resumeCurrent();
            }
            // The manager draws after the background and bars, so menu content lies over them;
            // softPlayImage is drawn last, over everything.
            this.menu.update();
            if (this.softPlayImage != null) {
                AnchorGraphics.drawAnchoredImage(this.softPlayImage, ImageLoader2.scaleWidth(5), 5, 11182080);
            }
        }
    }

    public final void stop() {
        this.menu = null;
        // Besides this screen's own state, stop also clears the global vibration flag.
        SaveGame.vibrationOn = false;
        this.bottomBarSource = null;
        this.bottomBarImage = null;
        this.glowBarSource = null;
        this.glowOverlay = null;
        this.softPlayImage = null;
        // With initialized false, later setValue calls draw nothing until start runs again.
        this.initialized = false;
    }

    static ScreenManager3 getMenu(MenuScreen screen) {
        return screen.menu;
    }
}
