/**
 * Button handler that, when pressed, stores its action id as pending on the target screen manager.
 * It is always enabled and does nothing when the target is null.
 */
public final class ActionTask
implements ActionHandler {
    private int actionId;
    private ScreenManager3 target;

    public ActionTask(ScreenManager3 target, int actionId) {
        this.target = target;
        this.actionId = actionId;
    }

    public final boolean isEnabled() {
        return true;
    }

    public final void onPress() {
        if (this.target != null) {
            this.target.setPending(this.actionId);
        }
    }
}
