/** Restart in the race pause menu: closes the screen and restarts the race. */
final class ResetOptionsTask implements ActionHandler {
    private final RaceScreen2 owner;

    ResetOptionsTask(RaceScreen2 owner) {
        this.owner = owner;
    }

    public final void onPress() {
        RaceScreen2.getTransition(this.owner).startClosing();
        RaceScreen2.setTransitionIndex(this.owner, 0);
        RaceScreen2.forceFinishSubstate(this.owner, (byte) 5);
    }

    public final boolean isEnabled() {
        return true;
    }
}
