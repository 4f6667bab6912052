/*
 * Builds the full-screen canvas, fills Display2's shared graphics, font, 3D, sound and screen
 * table, and then drives ScreenManager2 from the MIDlet's loop, starting on screen 7. Key events
 * from the event thread become HS bits and are queued under the object's lock. update drains that
 * queue at most once every 40 ms, hands presses and releases to the screen manager in arrival
 * order, and then ticks it. release tears everything down once and nulls the shared references,
 * after which update stops before reaching the screen manager.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * HS's canvas (jukebox screen 5). It fills Display2, registers the screens and runs them through
 * ScreenManager2 from the MIDlet's loop. Keys are queued on the event thread and handed to the
 * screens inside update, so that no screen code runs on the event thread.
 */
public final class MenuHost2 extends GameCanvas {
    /**
     * Minimum gap between frames; update returns at once when it is called sooner.
     */
    private static final int FRAME_MS = 40;
    /**
     * Key events waiting for the next frame, positive for a press and negative for a release;
     * events beyond 32 are dropped until the queue is drained.
     */
    private final int[] queue = new int[32];
    private int queued;
    private long lastFrame;
    private boolean released;

    public MenuHost2(MIDlet midlet, Display display) {
        super(false);
        setFullScreenMode(true);
        Display2.graphics = getGraphics();
        Display2.width = Display2.screenWidth = getWidth();
        Display2.height = Display2.screenHeight = getHeight();
        Display2.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Display2.graphics.setFont(Display2.font);
        Display2.midlet = midlet;
        Display2.display = display;
        Display2.graphics3D = new Graphics3D();
        Display2.world = new DrawContext();
        Display2.music = new SoundManager();
        Display2.load();
        LanguageLoader.loadLanguage(1);
        Display2.screenManager = new ScreenManager2(this, new LoadingScreen2());
        Display2.screens = new MenuHost[8];
        Display2.screens[0] = new SplashScreen2();
        Display2.screens[1] = new GameScreen2();
        Display2.screens[2] = new LevelScreen();
        Display2.screens[3] = new HighScoreScreen();
        Display2.screens[4] = new MissionSelectScreen();
        Display2.screens[5] = new MedalScreen();
        Display2.screens[6] = new StageMenu();
        Display2.screens[7] = new TitleScene();
        Display2.screenManager.setScreen(Display2.screens[7]);
    }

    /** Maps a raw key code to the HS key bit; 0 for keys the game does not use. */
    public final int toBit(int keyCode) {
        // Digits map to bits 0 to 9; for example, '7' gives 1 << 7 = 128.
        if (keyCode >= '0' && keyCode <= '9') {
            return 1 << (keyCode - '0');
        }
        switch (keyCode) {
            case '*':
                return 1 << 10;
            case '#':
                return 1 << 11;
            // These fixed negative codes map to bits 12, 18 and 22.
            case -6:
                return 4096;
            case -7:
                return 262144;
            case -8:
                return 4194304;
        }
        // Other keys fall back to the canvas's game actions, which map to bits 13 to 17.
        switch (getGameAction(keyCode)) {
            case UP:
                return 8192;
            case DOWN:
                return 16384;
            case LEFT:
                return 32768;
            case RIGHT:
                return 65536;
            case FIRE:
                return 131072;
        }
        return 0;
    }

    protected final void keyPressed(int keyCode) {
        enqueue(toBit(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        // A release is queued as the negated bit; every bit is positive, so the sign alone tells a
        // press from a release.
        enqueue(-toBit(keyCode));
    }

    private synchronized void enqueue(int bit) {
        // Unmapped keys (bit 0) are never queued.
        if (bit != 0 && queued < queue.length) {
            queue[queued++] = bit;
        }
    }

    private synchronized int takeKeys(int[] out) {
        int count = queued;
        // The copy and the reset happen under the same lock as enqueue, so no event is lost or
        // handed over twice.
        System.arraycopy(queue, 0, out, 0, count);
        queued = 0;
        return count;
    }

    /** One pass of the MIDlet loop: at most one frame every 40 ms. */
    public final void update() {
        long now = System.currentTimeMillis();
        if (now - lastFrame < FRAME_MS) {
            return;
        }
        lastFrame = now;
        int[] keys = new int[queue.length];
        int count = takeKeys(keys);
        // Handling a key may release the canvas; the remaining keys and the tick are then skipped,
        // because release nulls the screen manager.
        for (int i = 0; i < count && !released; i++) {
            if (keys[i] > 0) {
                Display2.screenManager.keyPressed(keys[i]);
            } else {
                Display2.screenManager.keyReleased(-keys[i]);
            }
        }
        if (released) {
            return;
        }
        Display2.screenManager.tick();
    }

    public final void release() {
        if (released) {
            return;
        }
        // Set first, so a second call does nothing and update stops early.
        released = true;
        // The screen is unloaded and the settings are saved before the shared references below are
        // cleared.
        Display2.screenManager.unloadScreen();
        Display2.music.stopMusic();
        Display2.save();
        MenuGraphics.releaseImages();
        AudioManager.release();
        SceneRenderer.release();
        Display2.screens = null;
        Display2.screenManager = null;
        Display2.world = null;
        Display2.graphics3D = null;
        Display2.graphics = null;
    }
}
