/**
 * A selectable menu row. The scene-tree calls map onto the row's position and size; the
 * scheduler moves the focus with getNext/getPrevious and runs the handler with activate.
 */
public abstract class Widget extends SceneNode3 {
    protected ActionHandler handler;
    public boolean highlighted;

    public Widget(ActionHandler handler) {
        this.handler = handler;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getY();

    public abstract void setX(int x);

    public abstract void setY(int y);

    public abstract boolean isSelectable();

    public void draw() {
        super.updateAll();
    }

    public void setLayout(SlotScheduler layout) {
        // Entering a page starts without focus; the scheduler then focuses its first row.
        highlighted = false;
        super.enterAll(layout);
    }

    public void toggle() {
    }

    public final int getPriority() {
        return getWidth();
    }

    public final int getDepth() {
        return getHeight();
    }

    public final int getIndex() {
        return getY();
    }

    public final void setPriority(int p) {
        setX(p);
    }

    public final void setLayer(int l) {
        setY(l);
    }

    public final void updateAll() {
        draw();
    }

    public final void enterAll(SlotScheduler scheduler) {
        setLayout(scheduler);
    }

    public boolean isActive() {
        return true;
    }

    public final boolean hasFocus() {
        return highlighted;
    }

    public final void focus() {
        highlighted = true;
    }

    public final void clearFocus() {
        highlighted = false;
    }

    public final boolean isFocusable() {
        return isSelectable() && handler != null && handler.isEnabled();
    }

    public final Widget getNext() {
        return findNextFocusable();
    }

    public final Widget getPrevious() {
        return findPrevFocusable();
    }

    public final void signalEdge() {
        focus();
    }

    public final void activate() {
        toggle();
        if (handler != null) {
            handler.onPress();
        }
    }
}
