/** Restart in the time trial's menus: closes the screen and restarts the trial. */
final class RaceMenuTask implements ActionHandler {
    private final RaceScreen5 owner;

    RaceMenuTask(RaceScreen5 owner) {
        this.owner = owner;
    }

    public final void onPress() {
        RaceScreen5.getTrackRenderer(this.owner).startClosing();
        RaceScreen5.setStage(this.owner, 7);
        RaceScreen5.setPhase(this.owner, (byte) 5);
    }

    public final boolean isEnabled() {
        return true;
    }
}
