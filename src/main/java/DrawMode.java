import java.util.Vector;

/**
 * The page set of a menu. Firing is deferred to the next draw, because a task may switch pages or
 * screens while the caller still uses the menu.
 */
public final class DrawMode {
    private Vector pages = new Vector();
    private int current;
    private ActionItem pendingFire;

    public final void addPage(StateMachine page) {
        pages.addElement(page);
    }

    public final void init() {
        setPage(0);
    }

    public final void setPage(int index) {
        if (index >= 0 && index < pages.size()) {
            current = index;
            page().resume();
            page().reset();
        }
    }

    public final int getCurrentPage() {
        return current;
    }

    private StateMachine page() {
        return (StateMachine) pages.elementAt(current);
    }

    public final void selectNext() {
        page().next();
    }

    public final void selectPrevious() {
        page().previous();
    }

    public final void activate() {
        pendingFire = page().getFocus();
    }

    public final void selectDirection(short id) {
        ActionItem item = page().find(page(), id);
        if (item != null) {
            pendingFire = item;
        }
    }

    public final void draw() {
        if (pendingFire != null) {
            ActionItem item = pendingFire;
            pendingFire = null;
            item.fire();
            if (item instanceof Page) {
                ((Page) item).onFire();
            }
        }
        page().draw();
    }
}
