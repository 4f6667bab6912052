/** Resume in the time trial's pause menu. */
final class TimerResetTask implements ActionHandler {
    private final RaceScreen5 owner;

    TimerResetTask(RaceScreen5 owner) {
        this.owner = owner;
    }

    /**
     * Calls the owner's resetOffset with 1, then advancePhase, then setStartTime with the current
     * time, in that order.
     */
    public final void onPress() {
        RaceScreen5.resetOffset(this.owner, 1);
        RaceScreen5.advancePhase(this.owner);
        RaceScreen5.setStartTime(this.owner, System.currentTimeMillis());
    }

    public final boolean isEnabled() {
        return true;
    }
}
