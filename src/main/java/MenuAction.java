/**
 * What a menu line or soft-key item does when chosen. The widget is the line that shows it.
 */
public abstract class MenuAction {
    public Renderable2 widget;

    public final void attach(Renderable2 widget) {
        this.widget = widget;
    }

    /**
     * Runs the action, unless it is disabled.
     */
    public final void activate() {
        if (isEnabled()) {
            onSelect();
        }
    }

    public abstract void onSelect();

    public boolean isEnabled() {
        return true;
    }
}
