/*
 * Shows a setup menu between two decorative bars. start loads the bar images, sizes them for the
 * display mode and builds a two-page DrawMode menu: a page of language buttons and a page with two
 * setting choices. update is called each frame with the held key bits; it allows one navigation
 * action per 200 ms cooldown, clears the screen, then draws the bars and the menu. stop drops the
 * images and the menu and sets GameState.setupDone.
 */
import javax.microedition.lcdui.Image;

public final class LoadingBarScreen extends Lifecycle {

    private int elapsedTime;
    private long lastTimeMillis;
    private long frameStartMillis;
    private long frameDeltaMillis;
    private boolean barsVisible;
    private DrawMode menuRoot;
    private Image topBarImage;
    private Image bottomBarImage;

    public LoadingBarScreen() {
        this.barsVisible = false;
    }

    @Override
    public final void start() {
        // Any exception while loading or scaling is swallowed, so the menu is still built. The bar
        // fields then keep whatever was last assigned to them before the failure.
        try {
            this.topBarImage = ImageLoader.load("/BurningTires/content/interface/balken_oben.png");
            this.bottomBarImage = ImageLoader.load("/BurningTires/content/interface/balken_unten.png");
            // Modes 1 and 2 draw the bars turned a quarter, so their long side is scaled to
            // screenHeight. Mode 0 draws them upright across screenWidth. Any other mode keeps the
            // loaded size, and update then draws no bars.
            switch (GameState.displayMode) {
                default: {
                    break;
                }
                case 1:
                case 2: {
                    this.topBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png", GameState.screenHeight, this.topBarImage.getHeight());
                    this.bottomBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png", GameState.screenHeight, this.bottomBarImage.getHeight());
                    break;
                }
                case 0: {
                    this.topBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png", GameState.screenWidth, this.topBarImage.getHeight());
                    this.bottomBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png", GameState.screenWidth, this.bottomBarImage.getHeight());
                }
            }
        } catch (Exception ex) {
        }
        this.menuRoot = new DrawMode();
        // Both panels are added to menuRoot below in this order, language page first.
        StateMachine startPanel = new StateMachine();
        StateMachine controlsPanel = new StateMachine();
        // The play soft key sits 15 px from the right edge and 19 px from the bottom. It passes 1
        // to SetValueCallback, the same value as the English button.
        startPanel.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_play.png", GameState.screenWidth - 15, GameState.screenHeight - 19, (short) 2, new SetValueCallback(this, 1)));
        UiTreeNode startMenu;
        (startMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).appendChild(new ButtonItem("Espa\u00f1ol", GameState.graphics, new SetValueCallback(this, 4)));
        startMenu.appendChild(new ButtonItem("Italiano", GameState.graphics, new SetValueCallback(this, 3)));
        startMenu.appendChild(new ButtonItem("Fran\u00e7ais", GameState.graphics, new SetValueCallback(this, 2)));
        startMenu.appendChild(new ButtonItem("Deutsch", GameState.graphics, new SetValueCallback(this, 0)));
        startMenu.appendChild(new ButtonItem("English", GameState.graphics, new SetValueCallback(this, 1)));
        startPanel.addChild(startMenu);
        // On controlsPanel the soft key applies true, as does the button built from strings entry
        // 6. That button is appended last and so ends up first in controlsMenu.
        controlsPanel.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_play.png", GameState.screenWidth - 15, GameState.screenHeight - 19, (short) 2, new SettingApplyAction(this, true)));
        UiTreeNode controlsMenu;
        (controlsMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).appendChild(new ButtonItem(GameState.strings, 7, GameState.graphics, new SettingApplyAction(this, false)));
        controlsMenu.appendChild(new ButtonItem(GameState.strings, 6, GameState.graphics, new SettingApplyAction(this, true)));
        controlsPanel.addChild(controlsMenu);
        this.menuRoot.addPage(startPanel);
        this.menuRoot.addPage(controlsPanel);
        this.menuRoot.init();
        // Zeroing the cooldown and setting both timestamps to now makes the first update measure
        // its delta from start. barsVisible keeps update idle until start has finished.
        this.frameDeltaMillis = (this.elapsedTime = 0);
        this.lastTimeMillis = (this.frameStartMillis = System.currentTimeMillis());
        this.barsVisible = true;
    }

    @Override
    public final void update(int direction) {
        if (this.barsVisible) {
            this.frameStartMillis = this.lastTimeMillis;
            this.lastTimeMillis = System.currentTimeMillis();
            this.frameDeltaMillis = this.lastTimeMillis - this.frameStartMillis;
            // elapsedTime is the cooldown left in ms and keeps falling while no key is held. The
            // three checks run in order, and whichever fires resets it to 200, so the later checks
            // fail for this frame: next wins over previous, which wins over activate. At 50 ms per
            // frame, a held key acts again five frames later, when the cooldown reaches -50, since
            // 0 does not pass.
            this.elapsedTime -= this.frameDeltaMillis;
            if (this.elapsedTime < 0) {
                if ((direction & (GameState.keyRight | GameState.keyDown)) != 0x0) {
                    this.elapsedTime = 200;
                    this.menuRoot.selectNext();
                }
            }
            if (this.elapsedTime < 0) {
                if ((direction & (GameState.keyLeft | GameState.keyUp)) != 0x0) {
                    this.elapsedTime = 200;
                    this.menuRoot.selectPrevious();
                }
            }
            if (this.elapsedTime < 0) {
                if ((direction & 0x2100) != 0x0) {
                    this.elapsedTime = 200;
                    this.menuRoot.activate();
                }
            }
            // Clears to black, then sets white as the current colour before the bars and menu are
            // drawn.
            GameState.graphics.setColor(0);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameState.graphics.setColor(16777215);
            switch (GameState.displayMode) {
                default: {
                    break;
                }
                case 1: {
                    // Transform 5 is the MIDP quarter-turn rotation. The top bar is drawn against
                    // the right edge, at screenWidth minus its height, and the bottom bar at x 0.
                    GameState.graphics.drawRegion(this.topBarImage, 0, 0, this.topBarImage.getWidth(), this.topBarImage.getHeight(), 5, GameState.screenWidth - this.topBarImage.getHeight(), 0, 0);
                    GameState.graphics.drawRegion(this.bottomBarImage, 0, 0, this.bottomBarImage.getWidth(), this.bottomBarImage.getHeight(), 5, 0, 0, 0);
                    break;
                }
                case 2: {
                    // Transform 6 rotates the other way and swaps the sides: the top bar goes to
                    // the left and the bottom bar against the right edge.
                    GameState.graphics.drawRegion(this.topBarImage, 0, 0, this.topBarImage.getWidth(), this.topBarImage.getHeight(), 6, 0, 0, 0);
                    GameState.graphics.drawRegion(this.bottomBarImage, 0, 0, this.bottomBarImage.getWidth(), this.bottomBarImage.getHeight(), 6, GameState.screenWidth - this.bottomBarImage.getHeight(), 0, 0);
                    break;
                }
                case 0: {
                    GameState.graphics.drawImage(this.topBarImage, 0, 0, 0);
                    // Mode 0 keeps the bars upright, the top one at y 0 and the bottom one flush
                    // with the lower edge.
                    GameState.graphics.drawImage(this.bottomBarImage, 0, GameState.screenHeight - this.bottomBarImage.getHeight(), 0);
                    break;
                }
            }
            this.menuRoot.draw();
        }
    }

    @Override
    public final void stop() {
        // Clearing barsVisible makes update do nothing until start runs again.
        this.menuRoot = null;
        GameState.setupDone = true;
        this.bottomBarImage = null;
        this.topBarImage = null;
        this.barsVisible = false;
    }

    /**
     * Static accessor for menuRoot, which is null before start and after stop.
     */
    static DrawMode getMenuRoot(LoadingBarScreen instance) {
        return instance.menuRoot;
    }

}
