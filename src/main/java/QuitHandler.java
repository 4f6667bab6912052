/**
 * Always-enabled menu action that quits by calling quit on the MIDlet held in Display2.midlet.
 */
final class QuitHandler implements Overlay2 {
    public QuitHandler(MenuHost MenuHost) {
    }

    public final void execute() {
        ((O2JukeBoxMIDlet)Display2.midlet).quit();
    }

    public final boolean isEnabled() {
        return true;
    }
}
