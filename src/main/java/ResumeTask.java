/**
 * Confirmed exit from the pause menu: saves and goes back to the jukebox.
 */
final class ResumeTask implements Task {
    ResumeTask(RaceScreen screen) {
    }

    public final void execute() {
        GameState.saveProgress();
        GameState.screenManager.quitApp();
    }

    public final boolean isEnabled() {
        return true;
    }
}
