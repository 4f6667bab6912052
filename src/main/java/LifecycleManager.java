import javax.microedition.midlet.MIDlet;

/**
 * Runs one screen at a time. setScreen only marks the next screen; the next setKeys stops the old
 * one and starts the new one, so a screen is never stopped in the middle of its own update.
 */
public final class LifecycleManager {
    private MIDlet midlet;
    private Lifecycle current;
    private Lifecycle pending;
    private int held;
    private int stale;

    public LifecycleManager(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void setScreen(Lifecycle screen) {
        pending = screen;
    }

    public final void setKeys(int keys) {
        // A key let go on another displayable (the name prompt) stays down for the canvas. Keys
        // down while the canvas is hidden are held back until seen up; that frame passes them on
        // once, for the press the canvas could not see. Keys down when the screen changes count
        // for the new screen only once let go, and are not passed on (the old screen used them).
        if (!GameState.mainCanvas.isShown()) {
            held = keys;
        }
        int up = held & ~keys;
        held &= keys;
        stale &= keys;
        int fresh = keys & ~held & ~stale | up;
        if (pending != null) {
            stale = keys;
            if (current != null) {
                current.stop();
            }
            current = pending;
            pending = null;
            current.start();
        } else if (current != null) {
            current.update(fresh);
        }
    }

    public final Lifecycle getCurrentScreen() {
        return current;
    }

    /** Back to the jukebox. */
    public final void quitApp() {
        ((O2JukeBoxMIDlet) midlet).quit();
    }
}
