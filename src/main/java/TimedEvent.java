/**
 * An entity carrying a short id and an optional handler; fire activates the handler if one was
 * given and does nothing otherwise.
 */
public abstract class TimedEvent
        extends Entity2 {
    private short id;
    private MenuAction handler;

    public TimedEvent(MenuAction handler, short id) {
        this.handler = handler;
        this.id = id;
    }

    public final void fire() {
        if (handler != null) {
            handler.activate();
        }
    }

    public final short getId() {
        return id;
    }
}
