/**
 * A task that, when executed, clears the race screen's paused flag and then closes its menu; it
 * always reports itself enabled.
 */
final class StateResetTask
        implements Task {
    private final RaceScreen screen;

    StateResetTask(RaceScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        RaceScreen.clearPaused(this.screen, false);
        RaceScreen.closeMenu(this.screen, false);
    }

    public final boolean isEnabled() {
        return true;
    }
}
