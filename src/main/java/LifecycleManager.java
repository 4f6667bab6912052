import javax.microedition.midlet.MIDlet;

/**
 * Runs one screen at a time. setScreen only marks the next screen; the next setKeys stops the old
 * one and starts the new one, so a screen is never stopped in the middle of its own update.
 */
public final class LifecycleManager {
    private MIDlet midlet;
    private Lifecycle current;
    private Lifecycle pending;

    public LifecycleManager(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void setScreen(Lifecycle screen) {
        pending = screen;
    }

    public final void setKeys(int keys) {
        if (pending != null) {
            if (current != null) {
                current.stop();
            }
            current = pending;
            pending = null;
            current.start();
        } else if (current != null) {
            current.update(keys);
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
