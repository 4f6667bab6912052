/**
 * Always-enabled handler. It resets the owning RaceScreen2's panel offset, calls
 * postIncrementFinishSubstate on it and records the current time as its fade start.
 */
final class ResumeGameAction implements ActionHandler {

    private final RaceScreen2 owner;

    ResumeGameAction(RaceScreen2 owner) {
        this.owner = owner;
    }

    public final void onPress() {
        RaceScreen2.resetPanelOffset(owner, 1);
        RaceScreen2.postIncrementFinishSubstate(owner);
        RaceScreen2.setFadeStartTime(owner, System.currentTimeMillis());
    }

    public final boolean isEnabled() {
        return true;
    }
}
