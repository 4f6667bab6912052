/**
 * Confirmed return to the main menu from the pause menu: the race is given up.
 */
final class ContinueTask implements Task {
    ContinueTask(RaceScreen screen) {
    }

    public final void execute() {
        GameState.screenManager.setScreen(GameState.screens[1]);
    }

    public final boolean isEnabled() {
        return true;
    }
}
