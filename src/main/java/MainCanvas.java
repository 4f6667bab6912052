import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Sets up the shared GameGlobals state at construction and forwards each frame to the Storage
 * screen manager.
 */
public final class MainCanvas extends GameCanvas {
    private int keyStates, heldKeys;

	private Storage screen = null;


    public MainCanvas(MIDlet midlet, Display d) {                                                     

        // false keeps key events flowing to keyPressed and keyReleased, which heldKeys depends on.
        super(false);

		// fullscreen mode 
		setFullScreenMode(true);

        // store default values
        GameGlobals.display = d;
        GameGlobals.random = new Random();

        try {
            // getAppProperty returns null for a missing attribute, which gives "v null" rather
            // than an exception.
            GameGlobals.playerName = "v " + midlet.getAppProperty("MIDlet-Version");
        } catch (Exception e) {
            e.printStackTrace();
        }

		// set up localized text support
        GameGlobals.profile = new LocalizedText();
        GameGlobals.profile.load(0);

        // get the default font
        GameGlobals.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// fullscreen mode                
		setFullScreenMode(true);

		// construct and store various global references
        Light light = new Light(new Vector3D(0, 4096, 0), 4096, 1024);
        GameGlobals.effect3D = new Effect3D(light, 0, true, Catalog.getTexture(3));
        
		GameGlobals.graphics3D = new Graphics3D();
        GameGlobals.graphics = getGraphics();
        GameGlobals.graphics.setFont(GameGlobals.font);

		GameGlobals.screenWidth = getWidth();
        GameGlobals.screenHeight = getHeight();

		GameGlobals.soundPlayer = new FontRenderer();
        FontRenderer.setClipSize(GameGlobals.screenWidth, GameGlobals.screenHeight);
        
        GameGlobals.gameCanvas = new MusicPlayer2();

        SoundSetup.init();
        Catalog.loadCatalogs();

        // Order matters: levels must be loaded before getLevels()[1] is read, and at least two
        // levels must exist.
        GameState2.addScore(5000);
        Catalog.loadObjects();
        GameState2.setPlayer(Catalog.getObjects()[1].copy());
        GameState2.setCurrentStage(0);
        GameState2.setStage(Presets.defaultCharacter);

	    // create the screen manager and store it globally
	    screen = new Storage(midlet);
        GameGlobals.storage = screen;		

		// create array for game sprite storage and assign objects to array
		GameGlobals.sprites = new GameState3[7];
		GameGlobals.sprites[5] = new SplashScreen3();
		GameGlobals.sprites[0] = new GameLoop();
		GameGlobals.sprites[4] = new GameStage();

		// show the first screen
        screen.setScreen(GameGlobals.sprites[5]);
    }

    /**
     * Synchronized with pollKeys so keyStates cannot change partway through a frame.
     */
    public final synchronized void renderFrame() {
		// call screen manager update method
        screen.update(keyStates);

		// opening a player can stall this frame: a key released meanwhile is not read again
		GameGlobals.gameCanvas.update();
		getKeyStates();

		// flush graphics to display
        flushGraphics();
    }

    /**
     * The current screen is released before the assets, fonts and audio it may still use.
     */
    public final void cleanup() {
		// release the current screen
        screen.getCurrent().release();

		// clean up assets
		Catalog.disposeTextures();

		// clean up font renderers instance
        FontRenderer.release();

		// close audio object
        GameGlobals.gameCanvas.close();

		// close localized text profile
		GameGlobals.profile.clear();
    }

    public final synchronized void pollKeys() {
        // query the state of all keys simultaneously
		keyStates = getKeyStates() | heldKeys;
    }

    /**
     * Each code gets its own bit from 0x2000 up, above the highest getKeyStates bit
     * (GAME_D_PRESSED, 0x1000), so the two never collide.
     */
    public final void keyPressed(int keyCode) {
		if (keyCode == -7) {
			heldKeys |= 0x2000;
		} 
		if (keyCode == -6) {
			heldKeys |= 0x4000;
		} 
		if (keyCode == Canvas.KEY_NUM1) {
			heldKeys |= 0x8000;
		} 
		if (keyCode == Canvas.KEY_NUM3) {
			heldKeys |= 0x10000;
		} 
		if (keyCode == Canvas.KEY_NUM0) {
			heldKeys |= 0x20000;
		} 


		if (keyCode == -11) {
			heldKeys |= 0x40000;
		} 

		if (keyCode == -8) {
			heldKeys |= 0x80000;
		} 
    }

  
    /**
     * Setting an already-set bit again changes nothing.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public final void hideNotify()  {
		// if current screen is the main menu screen, notify it
        if (screen.getCurrent() == GameGlobals.sprites[4]) {
            ((GameStage)GameGlobals.sprites[4]).pause();
        }
    }

    /**
     * Clears exactly the bit that keyPressed set for the same code.
     */
    public final void keyReleased(int keyCode) {
		if (keyCode == -7) {
			heldKeys &= ~0x2000;
		}
		if (keyCode == -6) {
			heldKeys &= ~0x4000;
		}
		if (keyCode == Canvas.KEY_NUM1) {
			heldKeys &= ~0x8000;
		}
		if (keyCode == Canvas.KEY_NUM3) {
			heldKeys &= ~0x10000;
		}
		if (keyCode == Canvas.KEY_NUM0) {
			heldKeys &= ~0x20000;
		}

		if (keyCode == -11) {
			heldKeys &= ~0x40000;
		}    

		if (keyCode == -8) {
			heldKeys &= ~0x80000;
		}
  
    }
}
