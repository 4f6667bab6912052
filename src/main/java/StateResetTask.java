final class StateResetTask
        implements Task {
    private final RaceScreen screen;

    StateResetTask(RaceScreen screen) {
        this.screen = screen;
    }

    /**
     * Clears both the paused and the menu-open flags on the race screen.
     */
    public final void run() {
        RaceScreen.clearPaused(this.screen, false);
        RaceScreen.clearMenuOpen(this.screen, false);
    }

    public final boolean isSkipable() {
        return true;
    }
}
