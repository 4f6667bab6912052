/**
 * Opens the credits page (4) of the main menu.
 */
final class ActionCommand implements Task {
    private final RaceScreen3 owner;

    ActionCommand(RaceScreen3 owner) {
        this.owner = owner;
    }

    public final void execute() {
        RaceScreen3.getMenu(owner).setPage(4);
    }

    public final boolean isEnabled() {
        return true;
    }
}
