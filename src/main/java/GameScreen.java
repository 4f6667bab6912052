/*
 * Builds the game canvas and the shared global state behind it, then routes key input to the
 * active screen. The constructor sets up fonts, 2D and 3D graphics, lighting effects, music, image
 * and text resources. It then creates the nine screens, loads saved settings and progress, and
 * shows screens[5]. Each frame, pollKeys merges the canvas key states with the extra bits kept by
 * keyPressed and keyReleased. flushFrame hands that mask to the screen manager before flushing the
 * back buffer. tick saves progress and stops the current screen and the music.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen
        extends GameCanvas {
    /**
     * Key mask captured by pollKeys and read by flushFrame.
     */
    private int keyStates;
    /**
     * Bits for keys that getKeyStates does not report: keyPressed sets them, keyReleased clears
     * them, and they stay set while the key is held.
     */
    private int heldKeys;

    public GameScreen(MIDlet midlet, Display display) {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which heldKeys
        // depends on.
        super(false);
        SaveGame.mode = 0;
        SaveGame.strings = new StringTable();
        SaveGame.languageId = 0;
        SaveGame.strings.setLanguage(SaveGame.languageId);
        // Monospace, bold, small, by the MIDP Font constants.
        SaveGame.font = Font.getFont(32, 1, 8);
        this.setFullScreenMode(true);
        SaveGame.graphics = this.getGraphics();
        SaveGame.graphics3D = new Graphics3D();
        // The screen width is also copied into GlobalState.currentStage, and the height into
        // frameCount and lineHeight.
        GlobalState.currentStage = SaveGame.screenWidth = this.getWidth();
        SaveGame.lineHeight = SaveGame.screenHeight = this.getHeight();
        // lineHeight ends as a quarter of the screen height, for example 80 on a 320-pixel screen.
        SaveGame.lineHeight = SaveGame.lineHeight >> 2;
        GlobalState.frameCount = SaveGame.screenHeight;
        SaveGame.effect3D = new Effect3D(null, 0, true, null);
        Light light = new Light(new Vector3D(0, 0x1000, 0), 0x1000, 1024);
        Texture texture = new Texture(ImageLoader2.loadScrambledBytes("/Planet_Riders_3D/content/textures/spec.bmp"), false);
        // secondaryEffect combines a light from +Y with a texture; sharedEffect below uses a
        // diagonal light and no texture.
        SaveGame.secondaryEffect = new Effect3D(light, 0, true, texture);
        Light light2 = new Light(new Vector3D(4096, 4096, 4096), 4096, 2048);
        GlobalState.sharedEffect = new Effect3D(light2, 0, true, null);
        SaveGame.musicPlayer = new MusicPlayer();
        SaveGame.canvas = this;
        SaveGame.midlet = midlet;
        GlobalState.display = display;
        ImageLoader2.setScreenSize(this.getWidth(), this.getHeight());
        AnchorGraphics.init(SaveGame.graphics, SaveGame.screenWidth, SaveGame.screenHeight);
        AnchorGraphics.setAnchor(61455);
        SaveGame.graphics.setFont(SaveGame.font);
        SaveGame.isBluetoothAvailable();
        SaveGame.screenManager = new ScreenManager(midlet, this, new LoadingBarPainter(this));
        // Indexes into this array are the screen numbers; the constructor ends by showing index 5.
        SaveGame.screens = new Behavior[9];
        SaveGame.screens[0] = new RaceScreen2();
        SaveGame.screens[1] = new SplashScreen4();
        SaveGame.screens[2] = new TitleScreen();
        SaveGame.screens[3] = new PlanetSelectScreen();
        SaveGame.screens[4] = new RiderSelectScreen();
        SaveGame.screens[5] = new MenuScreen();
        SaveGame.screens[6] = new RaceScene();
        SaveGame.screens[7] = new RaceScreen5();
        SaveGame.screens[8] = new RaceScreen8();
        Indicator.softScrollImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_scroll.png");
        MenuList.sliderImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/menu_deckel.png");
        // Each menu image is first loaded only to learn its size, then loaded again resized to the
        // scaled width and the original height; the second result replaces the first.
        MenuList.sliderImage = ImageLoader2.loadImageResized("/Planet_Riders_3D/content/interface/menu/menu_deckel.png", ImageLoader2.scaleWidth(MenuList.sliderImage.getWidth()), MenuList.sliderImage.getHeight());
        MenuList.popupImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/button_1.png");
        MenuList.frameImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/button_2.png");
        MenuList.popupImage = ImageLoader2.loadImageResized("/Planet_Riders_3D/content/interface/menu/button_1.png", ImageLoader2.scaleWidth(MenuList.popupImage.getWidth()), MenuList.popupImage.getHeight());
        MenuList.frameImage = ImageLoader2.loadImageResized("/Planet_Riders_3D/content/interface/menu/button_2.png", ImageLoader2.scaleWidth(MenuList.frameImage.getWidth()), MenuList.frameImage.getHeight());
        MenuList.highlightImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/select_highlight.png");
        MenuList.highlightImage = ImageLoader2.loadImageResized("/Planet_Riders_3D/content/interface/menu/select_highlight.png", ImageLoader2.scaleWidth(MenuList.highlightImage.getWidth()), MenuList.highlightImage.getHeight());
        MenuList.overlayImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/balken_unten.png");
        MenuList.overlayImage = ImageLoader2.loadImageResized("/Planet_Riders_3D/content/interface/menu/balken_unten.png", ImageLoader2.scaleWidth(MenuList.overlayImage.getWidth()), MenuList.overlayImage.getHeight());
        // The eight arrow frames are kept at their loaded size.
        MenuList.arrowImages = new Image[8];
        MenuList.arrowImages[0] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/klammer_pfeil_0.png");
        MenuList.arrowImages[1] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/klammer_pfeil_1.png");
        MenuList.arrowImages[2] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/klammer_pfeil_2.png");
        MenuList.arrowImages[3] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/klammer_pfeil_3.png");
        MenuList.arrowImages[4] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/klammer_pfeil_4.png");
        MenuList.arrowImages[5] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/klammer_pfeil_5.png");
        MenuList.arrowImages[6] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/klammer_pfeil_6.png");
        MenuList.arrowImages[7] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/klammer_pfeil_7.png");
        TextManager.setGraphics(SaveGame.graphics);
        TextManager.release();
        TextManager.addItem("/Planet_Riders_3D/content/interface/font700_2.png");
        TextManager.addItem("/Planet_Riders_3D/content/interface/font700.png");
        TextManager.addItem("/Planet_Riders_3D/content/interface/font700_3.png");
        TextManager.scrollItem(10, 0);
        TextManager.scrollItem(10, 1);
        TextManager.scrollItem(10, 2);
        TextManager.resetItem(0, 0);
        TextManager.resetItem(0, 1);
        TextManager.resetItem(0, 2);
        // Settings and progress are loaded before the level check below reads completedLevels.
        SaveGame.loadSettings();
        SaveGame.loadProgress();
        // Ends true only if all of the first six levels are completed; any incomplete one clears it.
        SaveGame.paused = true;
        for (int i = 0; i < 6; ++i) {
            if (SaveGame.completedLevels[i]) continue;
            SaveGame.paused = false;
        }
        SaveGame.screenManager.setScreen(SaveGame.screens[5]);
    }

    /**
     * Synchronized with pollKeys on this canvas, so the key mask cannot be replaced while a frame
     * is being handled.
     */
    public final synchronized void flushFrame() {
        SaveGame.screenManager.handleKey(this.keyStates);
        this.flushGraphics();
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {
    }

    public final void tick() {
        // Progress is saved before the current screen is stopped.
        SaveGame.saveProgress();
        SaveGame.screenManager.getScreen().stop();
        // Music is stopped only while musicOn is set.
        if (SaveGame.musicOn) {
            SaveGame.musicPlayer.stopAll();
        }
    }

    @Override
    public final void keyRepeated(int keyCode) {
        // A repeat is handled as a fresh press; setting an already-set bit changes nothing.
        this.keyPressed(keyCode);
    }

    public final synchronized void pollKeys() {
        // The GameCanvas key bits end at GAME_D (0x1000), and heldKeys starts at 0x2000, so OR-ing
        // the two keeps both.
        this.keyStates = this.getKeyStates() | this.heldKeys;
    }

    // Soft keys and some number keys set extra bits above the GameCanvas key states
    @Override
    public final void keyPressed(int keyCode) {
        if (keyCode == -7) {
            this.heldKeys |= 0x2000;
        }
        if (keyCode == -6) {
            this.heldKeys |= 0x4000;
        }
        if (keyCode == GameCanvas.KEY_NUM1) {
            this.heldKeys |= 0x8000;
        }
        if (keyCode == GameCanvas.KEY_NUM3) {
            this.heldKeys |= 0x10000;
        }
        if (keyCode == GameCanvas.KEY_NUM0) {
            this.heldKeys |= 0x20000;
        }
        if (keyCode == -11) {
            this.heldKeys |= 0x40000;
        }
        if (keyCode == -8) {
            this.heldKeys |= 0x80000;
        }
        if (keyCode == -13) {
            this.heldKeys |= 0x100000;
        }
        if (keyCode == -14) {
            this.heldKeys |= 0x200000;
        }
        if (keyCode == GameCanvas.KEY_NUM7) {
            this.heldKeys |= 0x400000;
        }
        if (keyCode == GameCanvas.KEY_NUM9) {
            this.heldKeys |= 0x800000;
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        if (keyCode == -7) {
            // Each mask is the complement of the bit set in keyPressed, for example 0xFFFFDFFF
            // clears only 0x2000.
            this.heldKeys &= 0xFFFFDFFF;
        }
        if (keyCode == -6) {
            this.heldKeys &= 0xFFFFBFFF;
        }
        if (keyCode == GameCanvas.KEY_NUM1) {
            this.heldKeys &= 0xFFFF7FFF;
        }
        if (keyCode == GameCanvas.KEY_NUM3) {
            this.heldKeys &= 0xFFFEFFFF;
        }
        if (keyCode == GameCanvas.KEY_NUM0) {
            this.heldKeys &= 0xFFFDFFFF;
        }
        if (keyCode == -11) {
            this.heldKeys &= 0xFFFBFFFF;
        }
        if (keyCode == -8) {
            this.heldKeys &= 0xFFF7FFFF;
        }
        if (keyCode == -13) {
            this.heldKeys &= 0xFFEFFFFF;
        }
        if (keyCode == -14) {
            this.heldKeys &= 0xFFDFFFFF;
        }
        if (keyCode == GameCanvas.KEY_NUM7) {
            this.heldKeys &= 0xFFBFFFFF;
        }
        if (keyCode == GameCanvas.KEY_NUM9) {
            this.heldKeys &= 0xFF7FFFFF;
        }
    }
}
