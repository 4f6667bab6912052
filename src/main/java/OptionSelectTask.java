/**
 * Sets the detail level (0 low, 1 medium, 2 high) and goes back to the options page.
 */
final class OptionSelectTask implements Task {
    private final RaceScreen3 owner;
    private final short level;

    OptionSelectTask(RaceScreen3 owner, short level) {
        this.owner = owner;
        this.level = level;
    }

    public final void execute() {
        GameState.difficulty = level;
        RaceScreen3.getMenu(owner).setPage(1);
    }

    public final boolean isEnabled() {
        return true;
    }
}
