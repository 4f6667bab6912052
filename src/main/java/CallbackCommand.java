/**
 * Passes a fixed argument to the navigator when triggered, and does nothing if the navigator is
 * null.
 */
public final class CallbackCommand extends ButtonAction {
    private int argument;
    private Navigator target;

    public CallbackCommand(Navigator navigator, int arg) {
        super();
        this.target = navigator;
        this.argument = arg;
    }

    public final boolean isReady() { return true; }
    public final void trigger() {
        if (this.target != null)
            this.target.navigate(this.argument);
    }
}
