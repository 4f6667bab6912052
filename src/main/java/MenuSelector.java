import java.util.Vector;

/**
 * The pages of the planet menu, by index of add. Keys go to the shown page; when an action of
 * the page has run, the page named by the last setMode is shown.
 */
public final class MenuSelector {
    private Vector pages = new Vector();
    private Scheduler page;
    private int selected = -1;
    private int pending = -1;

    public final void add(Scheduler page) {
        pages.addElement(page);
    }

    public final void start() {
        setSelected(0);
    }

    /** Shows page index now, from its first line. */
    public final void setSelected(int index) {
        selected = index;
        pending = -1;
        page = (Scheduler) pages.elementAt(index);
        page.reset();
    }

    public final int getSelected() {
        return selected;
    }

    /** The page to show once the running action is done. */
    public final void setMode(int index) {
        pending = index;
    }

    /** Chooses the focused line. */
    public final void moveUp() {
        page.deferRemoval();
    }

    public final void moveLeft() {
        page.stepBack();
    }

    public final void moveRight() {
        page.stepForward();
    }

    public final void activate(short slot) {
        page.activate(slot);
    }

    public final void update() {
        page.tick();
        if (page.busy) {
            page.busy = false;
            if (pending >= 0) {
                setSelected(pending);
            }
        }
    }

    public final void dispose() {
        pages.removeAllElements();
        page = null;
    }
}
