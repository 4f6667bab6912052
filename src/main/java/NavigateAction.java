/**
 * Always-enabled action that switches the shared screen manager to screen index 2.
 */
final class NavigateAction implements Overlay2 {
    public NavigateAction(MenuHost root) {
    }

    public final void execute() {
        Display2.screenManager.setScreen(Display2.screens[2]);
    }

    public final boolean isEnabled() {
        return true;
    }
}
