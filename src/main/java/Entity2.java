/**
 * A node of a menu page: children in a list (firstChild, then next), pages chain their top
 * entities through next as well. Focus moves over the visible Renderable2 lines in depth-first
 * order; the focused line is the suspended one.
 */
public abstract class Entity2 {
    public Entity2 firstChild;
    public Entity2 next;
    private Entity2 parent;
    private Entity2 head;

    public void add(Entity2 child) {
        child.parent = this;
        if (firstChild == null) {
            firstChild = child;
        } else {
            firstChild.link(child);
        }
    }

    /** Appends e at the end of this entity's chain. */
    public final void link(Entity2 e) {
        Entity2 last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = e;
    }

    public void paint() {
    }

    public void layout(Scheduler page) {
    }

    public void onShown(Scheduler page) {
    }

    public void onAttach(Scheduler page) {
        for (Entity2 child = firstChild; child != null; child = child.next) {
            child.onAttach(page);
        }
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isSelectable() {
        return false;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public void setX(int x) {
    }

    public void setY(int y) {
    }

    /** Called on the first entity of a page: attaches, lays out and shows the whole chain. */
    public final void attach(Scheduler page) {
        for (Entity2 e = this; e != null; e = e.next) {
            e.onAttach(page);
            e.layout(page);
            e.onShown(page);
        }
        for (Entity2 e = this; e != null; e = e.following()) {
            e.head = this;
        }
    }

    /** Called on the first entity of a page when an action is about to run; nothing animates out. */
    public final void detach(Scheduler page) {
    }

    /** Paints the chain that starts here. */
    public final void dispatch() {
        for (Entity2 e = this; e != null; e = e.next) {
            if (e.isVisible()) {
                e.paint();
            }
        }
    }

    /** Focuses and returns the first line of the chain that starts here, or null. */
    public final Renderable2 getMenu() {
        for (Entity2 e = this; e != null; e = e.following()) {
            if (isLine(e)) {
                ((Renderable2) e).suspend();
                return (Renderable2) e;
            }
        }
        return null;
    }

    /** Moves the focus to the next line and returns it, or returns null at the last line. */
    public final Renderable2 getNext() {
        for (Entity2 e = following(); e != null; e = e.following()) {
            if (isLine(e)) {
                return focus(e);
            }
        }
        return null;
    }

    /** Moves the focus to the previous line and returns it, or returns null at the first line. */
    public final Renderable2 getPrevious() {
        Entity2 found = null;
        for (Entity2 e = head; e != null && e != this; e = e.following()) {
            if (isLine(e)) {
                found = e;
            }
        }
        return found == null ? null : focus(found);
    }

    private Renderable2 focus(Entity2 e) {
        if (this instanceof Renderable2) {
            ((Renderable2) this).resume();
        }
        ((Renderable2) e).suspend();
        return (Renderable2) e;
    }

    private static boolean isLine(Entity2 e) {
        return e instanceof Renderable2 && e.isVisible();
    }

    /** The entity after this one in depth-first order. */
    private Entity2 following() {
        if (firstChild != null) {
            return firstChild;
        }
        Entity2 e = this;
        while (e != null && e.next == null) {
            e = e.parent;
        }
        return e == null ? null : e.next;
    }
}
