/**
 * One menu page. It keeps its focused entry; pause and resume lock and unlock it.
 */
public class StateMachine extends UiTreeNode {
    private Page focus;
    private boolean locked;

    public final void addChild(UiTreeNode child) {
        appendChild(child);
    }

    /** Focuses the first focusable entry. */
    public final void reset() {
        // The walk direction is shared by all trees; a walk over a page without entries leaves it
        // turned, so it is set forward again first.
        activateChildren(null);
        if (focus != null) {
            focus.unfocus();
        }
        focus = focusNext();
    }

    public final void next() {
        if (locked) return;
        if (focus == null) {
            reset();
        } else {
            activateChildren(null);
            Page p = focus.focusNext();
            focus = p != null ? p : focus;
            focus.focus();
        }
    }

    public final void previous() {
        if (locked) return;
        if (focus == null) {
            reset();
        } else {
            activateChildren(null);
            Page p = focus.focusPrevious();
            focus = p != null ? p : focus;
            focus.focus();
        }
    }

    public final Page getFocus() {
        return locked ? null : focus;
    }

    /** The entry (an ActionItem that is not a Page, such as a soft key image) with that id. */
    public final ActionItem find(UiTreeNode node, short id) {
        for (UiTreeNode child = node.firstChild; child != null; child = child.nextSibling) {
            if (child instanceof ActionItem && !(child instanceof Page) && ((ActionItem) child).getId() == id) {
                return (ActionItem) child;
            }
            if (child != this && !(child instanceof StateMachine)) {
                ActionItem found = find(child, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    public final void pause() {
        locked = true;
    }

    public final void resume() {
        locked = false;
    }

    public final void draw() {
        refreshChildren();
    }

    public void setNodeX(int n) { }
    public void setNodeY(int n) { }
    public int getNodeWidth() { return 0; }
    public int getNodeHeight() { return 0; }
    public int getNodeState() { return 0; }
    public int getNodeId() { return 0; }
    public boolean isEnabledNode() { return true; }
}
