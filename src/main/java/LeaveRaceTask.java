/**
 * Restarts the race from the pause menu.
 */
final class LeaveRaceTask implements Task {
    LeaveRaceTask(RaceScreen screen) {
    }

    public final void execute() {
        GameState.screenManager.setScreen(GameState.screens[0]);
    }

    public final boolean isEnabled() {
        return true;
    }
}
