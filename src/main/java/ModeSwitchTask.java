/**
 * Button handler that sets the race screen menu's pending page to 2 when RaceScreen5's previous
 * state was 4, and to 0 otherwise; always enabled.
 */
final class ModeSwitchTask
implements ActionHandler {
    private final RaceScreen5 screen;

    ModeSwitchTask(RaceScreen5 raceScreen5) {
        this.screen = raceScreen5;
    }

    public final void onPress() {
        if (RaceScreen5.getPreviousState() == 4) {
            RaceScreen5.getMenu(this.screen).setPending(2);
            return;
        }
        RaceScreen5.getMenu(this.screen).setPending(0);
    }

    public final boolean isEnabled() {
        return true;
    }
}
