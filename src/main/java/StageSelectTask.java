/**
 * Starts a single race of a track type (0-2) or a cup (3-6): its first track, then track select.
 */
final class StageSelectTask implements Task {
    private final short mode;

    StageSelectTask(RaceScreen3 owner, short mode) {
        this.mode = mode;
    }

    public final void execute() {
        GameState.trackGroup = mode;
        GameState.startRequested = 0;
        GameState.trackIndex = mode < 3 ? mode : (mode - 3) * 3;
        GameState.tutorialDone = false;
        GameState.screenManager.setScreen(GameState.screens[4]);
    }

    public final boolean isEnabled() {
        return true;
    }
}
