/*
 * Hosts one of six canvas types, chosen by screenIndex, and drives it from a single thread that
 * renders a frame, sleeps 2 ms and then polls keys until destroyed is set. startGame and quit
 * first release the current canvas with the cleanup call that fits its index, then build the next
 * one. quit goes back to the jukebox canvas from any other screen and ends the app when it is
 * already there. Every cast in the switches depends on canvas and screenIndex staying paired.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class O2JukeBoxMIDlet extends MIDlet implements Runnable {
    private Display display;

    private GameCanvas canvas;

    /**
     * 0 JukeBoxCanvas, 1 GameScreen, 2 MainCanvas, 3 GameCanvasScreen, 4 MainCanvas2, 5 MenuHost2;
     * it must always match the actual type of canvas.
     */
    private int screenIndex = 0;
    
    /**
     * startApp runs again after every pause, but a Thread can be started only once, so this flag
     * guards the start.
     */
    private boolean started = false;

    /**
     * While set, the loop skips rendering but keeps polling keys.
     */
    public static boolean paused = false;
    private static boolean destroyed = false;
    public boolean goToPauseFlag = false;
    public boolean goToResumeFlag = false;

    private Thread thread;

    public O2JukeBoxMIDlet() {
	    Vector list = new Vector();
        try {
            display = Display.getDisplay(this);
            canvas = new JukeBoxCanvas(this);
            VehicleController.display = Display.getDisplay(this);

            // Created here but started only by the first startApp.
            thread = new Thread(this);
        } catch (Exception e) {
            System.out.println("Exception im MIDlet= ");
            e.printStackTrace();
        }
    }

    public void startApp() {
        paused = false;
        display.setCurrent(canvas);
        if (!started) {
            thread.start();
            started = true;
        }
    }

    public void pauseApp() {
        paused = true;
    }

    public void destroyApp(boolean unconditional) {

        // Uses the same cleanup calls per index as startGame and quit.
        if (canvas != null)
            switch (screenIndex) {
            case 0:
                ((JukeBoxCanvas) canvas).releaseResources();
                break;
            case 1:
                ((GameScreen) canvas).tick();
                break;
            case 2:
                ((MainCanvas) canvas).cleanup();
                break;
            case 3:
                ((GameCanvasScreen) canvas).tick();
                break;
            case 4:
                ((MainCanvas2) canvas).tick();
                break;
            case 5:
                ((MenuHost2) canvas).release();
                break;
            }
        paused = true;
        // The loop checks this flag at the top of each pass and then ends the thread.
        destroyed = true;
        System.gc();
        notifyDestroyed();
    }

    public void run() {
        try {
            // Any exception thrown while rendering or polling leaves this loop and ends the
            // thread.
            while (true) {
                if (destroyed)
                    break;

                if (!paused) {

                    switch (screenIndex) {
                    case 0:
                        ((JukeBoxCanvas) canvas).renderFrame();
                        break;
                    case 1:
                        ((GameScreen) canvas).flushFrame();
                        break;
                    case 2:
                        ((MainCanvas) canvas).renderFrame();
                        break;
                    case 3:
                        ((GameCanvasScreen) canvas).flushFrame();
                        break;
                    case 4:
                        ((MainCanvas2) canvas).renderFrame();
                        break;
                    case 5:
                        ((MenuHost2) canvas).update();
                        break;
                    }

                }

                try {
                    // The short sleep gives other threads, such as the event thread that delivers
                    // key events, time to run between frames.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                }

                // Index 5 has no poll call, so MenuHost2 is only updated.
                switch (screenIndex) {
                case 0:
                    ((JukeBoxCanvas) canvas).pollKeys();
                    
                    break;
                case 1:
                    ((GameScreen) canvas).pollKeys();
                    break;
                case 2:
                    ((MainCanvas) canvas).pollKeys();
                    break;
                case 3:
                    ((GameCanvasScreen) canvas).pollKeys();
                    break;
                case 4:
                    ((MainCanvas2) canvas).pollKeys();
                    break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the current canvas before building the next, with a collection in between; for a
     * target outside 0..5, canvas and screenIndex stay as they were.
     */
    public void startGame(int targetScreen) {
        if (canvas != null)
            switch (screenIndex) {
            case 0:
                ((JukeBoxCanvas) canvas).releaseResources();
                break;
            case 1:
                ((GameScreen) canvas).tick();
                break;
            case 2:
                ((MainCanvas) canvas).cleanup();
                break;
            case 3:
                ((GameCanvasScreen) canvas).tick();
                break;
            case 4:
                ((MainCanvas2) canvas).tick();
                break;
            case 5:
                ((MenuHost2) canvas).release();
                break;
            }

        // Asks for collection of the released canvas before the next one allocates.
        System.gc();

        switch (targetScreen) {
        case 0:
            canvas = new JukeBoxCanvas(this);
            screenIndex = 0;
            break;
        case 1:
            canvas = new GameScreen(this, Display.getDisplay(this));
            screenIndex = 1;
            break;
        case 2:
            canvas = new MainCanvas(this, Display.getDisplay(this));
            screenIndex = 2;
            break;
        case 3:
            canvas = new GameCanvasScreen(this, Display.getDisplay(this));
            screenIndex = 3;
            break;
        case 4:
            canvas = new MainCanvas2(this);
            screenIndex = 4;
            break;
        case 5:
            canvas = new MenuHost2(this, Display.getDisplay(this));
            screenIndex = 5;
            break;
        }
        if (canvas != null) {
            display.setCurrent(canvas);
        } else
            destroyApp(false);
    }

    public void quit() {
        if (canvas != null)
            switch (screenIndex) {
            case 0:
                ((JukeBoxCanvas) canvas).releaseResources();
                break;
            case 1:
                ((GameScreen) canvas).tick();
                break;
            case 2:
                ((MainCanvas) canvas).cleanup();
                break;
            case 3:
                ((GameCanvasScreen) canvas).tick();
                break;
            case 4:
                ((MainCanvas2) canvas).tick();
                break;
            case 5:
                ((MenuHost2) canvas).release();
                break;
            }
        if (screenIndex != 0) {
            canvas = new JukeBoxCanvas(this);
            ((JukeBoxCanvas) canvas).showGame(screenIndex, 0);
            screenIndex = 0;
            display.setCurrent(canvas);
        } else {
            destroyApp(false);
        }
        System.gc();
    }

}
