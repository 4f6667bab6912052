final class PlaybackTask
        implements Overlay2 {
    public PlaybackTask(TitleScene scene) {
    }

    /**
     * Switches to screens[0] (the splash) on every run.
     */
    public final void execute() {
        Display2.screenManager.setScreen(Display2.screens[0]);
    }

    public final boolean isEnabled() {
        return true;
    }
}
