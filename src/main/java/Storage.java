import javax.microedition.midlet.MIDlet;

/**
 * Screen manager: shows one GameState3 at a time and returns to the jukebox on exit, after the
 * current frame has ended.
 */
public final class Storage {
    private MIDlet midlet;
    private GameState3 current;
    private boolean exitRequested;

    public Storage(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void setScreen(GameState3 screen) {
        current = screen;
        current.initialize();
    }

    public final void show(GameState3 screen) {
        if (current != null) {
            current.release();
        }
        setScreen(screen);
    }

    public final GameState3 getCurrent() {
        return current;
    }

    public final void update(int keys) {
        current.processKeys(keys);
        if (exitRequested) {
            exitRequested = false;
            ((O2JukeBoxMIDlet) midlet).quit();
        }
    }

    /** Back to the title screen at the end of a mission. */
    public final void endStage() {
        show(GameGlobals.sprites[0]);
    }

    /** Quits to the jukebox once the current frame is over. */
    public final void exit() {
        exitRequested = true;
    }
}
