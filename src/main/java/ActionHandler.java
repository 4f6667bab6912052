/**
 * An action run by a menu widget.
 */
public interface ActionHandler
{

    /**
     * Run when the widget is pressed. isEnabled reports whether the action may run.
     */
    void onPress();

    boolean isEnabled();
}
