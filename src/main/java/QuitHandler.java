final class QuitHandler implements Overlay2 {
    public QuitHandler(MenuHost MenuHost) {
    }

    /**
     * Quits through the MIDlet that JukeBox holds.
     */
    public final void quitGame() {
        ((O2JukeBoxMIDlet)JukeBox.midlet).quit();
    }

    public final boolean isEnabled() {
        return true;
    }
}
