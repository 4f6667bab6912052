/**
 * Handler that is always disabled and does nothing when pressed.
 */
final class NoOpTask implements ActionHandler {
    NoOpTask(RaceScreen5 screen) {
    }

    public final void onPress() {
    }

    public final boolean isEnabled() {
        return false;
    }
}
