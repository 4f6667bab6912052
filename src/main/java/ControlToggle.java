/**
 * Switches between the two control schemes (0 and 2).
 */
final class ControlToggle implements Task {
    ControlToggle(RaceScreen3 owner) {
    }

    public final void execute() {
        GameState.controlMode = GameState.controlMode == 2 ? 0 : 2;
    }

    public final boolean isEnabled() {
        return true;
    }
}
