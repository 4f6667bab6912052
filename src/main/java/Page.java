/**
 * A focusable menu entry. A focused page is not focusable, so a focus walk started at the focused
 * page unfocuses it and moves on to the next one.
 */
public abstract class Page extends ActionItem {
    protected boolean selectable;
    protected boolean focused;
    protected int posX;
    protected int posY;

    public Page(Task task, short id, boolean selectable) {
        super(task, id);
        this.selectable = selectable;
    }

    public boolean isDisabled() {
        return !selectable;
    }

    public boolean isFocusable() {
        return !focused;
    }

    public void focus() {
        focused = true;
    }

    public void unfocus() {
        focused = false;
    }

    /** Runs after the task when the entry is fired. */
    public void onFire() {
    }

    public int getNodeId() { return 0; }
    public int getNodeState() { return 0; }
    public final int getNodeWidth() { return posX; }
    public final int getNodeHeight() { return posY; }
    public final boolean isEnabledNode() { return true; }
    public final void setNodeX(int x) { posX = x; }
    public final void setNodeY(int y) { posY = y; }
}
