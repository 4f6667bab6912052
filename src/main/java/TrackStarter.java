/**
 * <p>
 * Task that resets the game state and shows the game screen.
 * </p>
 */
public final class TrackStarter implements Task {
    /**
     * Resets state first, then flags the start and adds screen 3. isReady only reports
     * GameState.ready, which this task does not set.
     */
    public final void execute() {
        GameState.reset();

        GameState.startRequested = 1;
        ((RaceStage)GameState.screens[5]).setMode(1);
        GameState.screenManager.setScreen(GameState.screens[3]);
    }

    public final boolean isEnabled() {
        return GameState.ready;
    }
}
