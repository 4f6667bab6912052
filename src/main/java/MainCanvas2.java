/*
 * Sets up the shared GameState at construction: strings, font, 2D and 3D graphics, audio, images,
 * console font lines and seven screens, then opens the loading screen. Key input runs in two
 * steps: keyPressed and keyReleased set and clear bits in pendingKeys, and pollKeys merges them
 * with getKeyStates into keyState. renderFrame then hands keyState to the screen manager and
 * flushes the off-screen buffer.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas2 extends GameCanvas {

	/**
	 * Combined key mask that pollKeys rebuilds and renderFrame passes on.
	 */
	private int keyState;

	/**
	 * Bits for held keys, from 0x2000 up, which lies above the GameCanvas game-action bits, so the
	 * two sets never overlap when merged.
	 */
	private int pendingKeys;


	public MainCanvas2(MIDlet midlet) {
		// Passing false keeps key events enabled, so keyPressed and keyReleased are called.
		super(false);

		GameState.strings = new StringTable2();
		GameState.language = 0;
		GameState.strings.setLanguage(GameState.language);
		GameState.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// Full-screen mode is set before the size is read, so the stored width and height cover
		// the full-screen area.
		this.setFullScreenMode(true);
		GameState.graphics = this.getGraphics();
		
		GameState.renderer3d = new Graphics3D();
		GameState.screenWidth = this.getWidth();
		GameState.screenHeight = this.getHeight();
		GameState.effect = new Effect3D(null, 0, true, null);
		GameState.musicPlayer = new MusicPlayer();
		GameState.loadingBar = ImageLoader.load("/BurningTires/content/interface/loading_bar.png");
		GameState.mainCanvas = this;
		GameState.midlet = midlet;
		VehicleController.vibrateEnabled = GameState.vibrationOn;
		ImageLoader.setScreenSize(this.getWidth(), this.getHeight());
		AnchoredPainter.setup(GameState.graphics, GameState.screenWidth, GameState.screenHeight);
		GameState.setMode(GameState.initialState);
		HudOverlay.loadImages();
		GameState.graphics.setFont(GameState.font);
		GameState.setup();
		GameState.screenManager = new LifecycleManager(midlet);
		// Index 6 holds the loading screen, which is shown first when the constructor ends.
		GameState.screens = new Lifecycle[7];
		GameState.screens[0] = new RaceScreen();
		GameState.screens[1] = new RaceScreen3();
		GameState.screens[2] = new SplashScreen5();
		GameState.screens[3] = new MenuScene2();
		GameState.screens[4] = new GameplayScreen();
		GameState.screens[5] = new RaceStage();
		GameState.screens[6] = new LoadingBarScreen();
		TextPanel.softScrollImage = ImageLoader.load("/BurningTires/content/interface/soft_scroll.png");
		ButtonItem.icon = IconItem.icon = ImageLoader.load("/BurningTires/content/interface/mini_schloss.png");
		Console.setGraphics(GameState.graphics);
		Console.addLine("/BurningTires/content/interface/font700_2.png");
		Console.addLine("/BurningTires/content/interface/font700.png");
		Console.addLine("/BurningTires/content/interface/font700_3.png");
		Console.advanceLine(10, 0);
		Console.advanceLine(10, 1);
		Console.advanceLine(10, 2);
		Console.resetLine(0, 0);
		Console.resetLine(0, 1);
		Console.resetLine(0, 2);
		VehicleController.finished = false;

		// Only a value of 0 is promoted to 1; any other value is kept.
		if (GameState.platformMode == 0) {
			GameState.platformMode = 1;
		}

		// The platform property is lower-cased and searched for a fixed list of model codes. Any
		// single match sets platformFlag to 1; a null property or no match leaves the flag
		// unchanged.
		if (!GameState.skipPlatformCheck) {
			String platform = System.getProperty("microedition.platform");

			if (platform != null) {
				if (platform.toLowerCase().indexOf("k700") > -1 || platform.toLowerCase().indexOf("k300") > -1
						|| platform.toLowerCase().indexOf("j300") > -1 || platform.toLowerCase().indexOf("k500") > -1
						|| platform.toLowerCase().indexOf("k506") > -1 || platform.toLowerCase().indexOf("k508") > -1
						|| platform.toLowerCase().indexOf("f500") > -1 || platform.toLowerCase().indexOf("z500") > -1
						|| platform.toLowerCase().indexOf("s700") > -1 || platform.toLowerCase().indexOf("s710") > -1
						|| platform.toLowerCase().indexOf("v800") > -1 || platform.toLowerCase().indexOf("z800") > -1) {

					GameState.platformFlag = 1;
				}
			}
		}

		GameState.screenManager.setScreen(GameState.screens[6]);
	}

	/**
	 * Synchronized with pollKeys, so keyState cannot be rebuilt while it is being handed to the
	 * screen manager.
	 */
	public synchronized void renderFrame() {
		GameState.screenManager.setKeys(this.keyState);
		this.flushGraphics();
	}

	/**
	 * Shuts GameState down, then stops the current screen. Music is stopped only when
	 * stopMusicOnExit is set.
	 */
	public void tick() {

		GameState.shutdown();
		GameState.screenManager.getCurrentScreen().stop();

		if (GameState.stopMusicOnExit) {
			GameState.musicPlayer.stopAll();
		}
	}

	/**
	 * A repeat sets the same bit again, so the mask does not change while the key is held.
	 */
	public void keyRepeated(int keyCode) {
		this.keyPressed(keyCode);
	}

	/**
	 * ORing pendingKeys in adds the keys tracked by events to the polled game-action bits. The
	 * result is one mask per frame.
	 */
	public synchronized void pollKeys() {
		this.keyState = this.getKeyStates();
		this.keyState |= this.pendingKeys;
	}

	protected void hideNotify() {
	}

	protected void showNotify() {
	}

	/**
	 * Codes 48, 49, 51, 55 and 57 are the standard digit keys 0, 1, 3, 7 and 9. Each code sets one
	 * bit; e.g. pressing 49 adds 0x8000.
	 */
	public void keyPressed(int keyCode) {

		if (keyCode == -7) { 
			this.pendingKeys |= 0x2000;
		}

		if (keyCode == -6) { 
			this.pendingKeys |= 0x4000;
		}

		if (keyCode == 49)
			this.pendingKeys |= 0x8000; 
		if (keyCode == 51) 
			this.pendingKeys |= 0x10000;
		if (keyCode == 48)
			this.pendingKeys |= 0x20000; 
		if (keyCode == -11)
			this.pendingKeys |= 0x40000; 
		if (keyCode == -8)
			this.pendingKeys |= 0x80000; 
		if (keyCode == -13)
			this.pendingKeys |= 0x100000; 
		if (keyCode == -14)
			this.pendingKeys |= 0x200000; 
		if (keyCode == 55)
			this.pendingKeys |= 0x400000; 
		if (keyCode == 57) {
			this.pendingKeys |= 0x800000;
		}
	}

	/**
	 * A release clears only its own bit, so other keys still held stay set.
	 */
	public void keyReleased(int keyCode) {
		if (keyCode == -7) {
			this.pendingKeys &= ~0x2000;
		}

		if (keyCode == -6) {
			this.pendingKeys &= ~0x4000;
		}

		if (keyCode == 49)
			this.pendingKeys &= ~0x8000;
		if (keyCode == 51)
			this.pendingKeys &= ~0x10000;
		if (keyCode == 48)
			this.pendingKeys &= ~0x20000;
		if (keyCode == -11)
			this.pendingKeys &= ~0x40000;
		if (keyCode == -8)
			this.pendingKeys &= ~0x80000;
		if (keyCode == -13)
			this.pendingKeys &= ~0x100000;
		if (keyCode == -14)
			this.pendingKeys &= ~0x200000;
		if (keyCode == 55)
			this.pendingKeys &= ~0x400000;
		if (keyCode == 57) {
			this.pendingKeys &= ~0x800000;
		}
	}

	/**
	 * Only pendingKeys is reset. keyState keeps its old value until the next pollKeys.
	 */
	public void clearKeys() {
		this.pendingKeys = 0;
	}
}
