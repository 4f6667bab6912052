/** The header row of the race's yes/no page; it cannot be chosen. */
final class StartListener implements ActionHandler {
    StartListener(RaceScreen2 owner) {
    }

    public final void onPress() {
    }

    public final boolean isEnabled() {
        return false;
    }
}
