/**
 * Menu action that is always enabled and, when selected, passes its stored integer to the target's
 * setMode, doing nothing if there is no target.
 */
public final class CallbackCommand extends MenuAction {
    private int argument;
    private MenuSelector target;

    public CallbackCommand(MenuSelector navigator, int arg) {
        super();
        this.target = navigator;
        this.argument = arg;
    }

    public final boolean isEnabled() { return true; }
    public final void onSelect() {
        if (this.target != null)
            this.target.setMode(this.argument);
    }
}
