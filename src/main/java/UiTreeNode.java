/**
 * Base of a menu tree whose children form a doubly linked sibling list. activateChildren,
 * deactivateChildren and refreshChildren recurse into enabled children only. focusNext and
 * focusPrevious walk the whole tree depth-first from this node, wrapping around at the root. They
 * return the first enabled, focusable Page they meet and call unfocus on each other Page passed on
 * the way. The walk keeps its direction and start node in static fields, so all trees share them
 * and only one search can run at a time.
 */
public abstract class UiTreeNode {

    private UiTreeNode parentNode = null;
    protected UiTreeNode nextSibling = null;
    protected UiTreeNode prevSibling = null;
    protected UiTreeNode firstChild = null;
    protected UiTreeNode lastChild = null;
    /**
     * True while the walk moves down or across, false while it climbs back to a parent. A search
     * only returns while this is true, so each new search starts moving forward.
     */
    private static boolean forwardDirection = true;
    /**
     * The node a search started from. Reaching it again while moving forward ends the search with
     * null.
     */
    private static UiTreeNode focusedNode = null;

    public abstract void setNodeX(int x);

    public abstract void setNodeY(int y);

    public abstract int getNodeWidth();

    public abstract int getNodeHeight();

    public abstract int getNodeState();

    public abstract int getNodeId();

    public abstract boolean isEnabledNode();

    /**
     * pause runs once for this node and again for each enabled descendant reached, because the
     * same machine is passed down. A node with two enabled leaf children pauses it three times.
     * The whole subtree of a disabled child is skipped.
     */
    public void activateChildren(StateMachine stateMachine) {
        UiTreeNode.forwardDirection = true;
        if (stateMachine != null) {
            stateMachine.pause();
        }
        for (UiTreeNode child = this.firstChild; child != null; child = child.nextSibling) {
            if (child.isEnabledNode()) {
                child.activateChildren(stateMachine);
            }
        }
    }

    /**
     * Mirrors activateChildren with resume but leaves forwardDirection as it is.
     */
    public void deactivateChildren(StateMachine stateMachine) {
        if (stateMachine != null) {
            stateMachine.resume();
        }
        for (UiTreeNode child = this.firstChild; child != null; child = child.nextSibling) {
            if (child.isEnabledNode()) {
                child.deactivateChildren(stateMachine);
            }
        }
    }

    public void refreshChildren() {
        for (UiTreeNode child = this.firstChild; child != null; child = child.nextSibling) {
            if (child.isEnabledNode()) {
                child.refreshChildren();
            }
        }
    }

    /**
     * Despite the name, a new child goes to the front: appending A, B and C gives C, B, A, with
     * firstChild C and lastChild A. The child is not unlinked from any earlier parent or list
     * first.
     */
    public final void appendChild(UiTreeNode child) {
        if (this.firstChild == null) {

            child.parentNode = this;
            child.prevSibling = (child.nextSibling = null);
            this.firstChild = (this.lastChild = child);
        } else {

            child.parentNode = this;
            child.prevSibling = null;
            child.nextSibling = this.firstChild;
            this.firstChild.prevSibling = child;
            this.firstChild = child;
        }
    }

    public final Page focusNext() {
        focusedNode = this;
        // searching is true only on this first call, so the start node itself is returned when it
        // is an enabled, focusable Page.
        return this.findNextFocus(true);
    }

    // Depth-first walk of the tree that wraps around at the root; it stops with null
    // once it comes back to the node the search started from.
    private Page findNextFocus(boolean searching) {

        // Example: root R has children A then B, and the search starts at a non-focusable leaf A.
        // It moves to B; if B cannot take focus, it climbs backward to R. R has no parent, so the
        // walk turns forward and revisits R, then reaches A, the start node, and returns null.
        if (focusedNode == this && !searching && UiTreeNode.forwardDirection) {

            return null;
        }

        if (UiTreeNode.forwardDirection) {

            if (this instanceof Page) {

                if (!((Page) this).isDisabled() && ((Page) this).isFocusable()) {

                    ((Page) this).focus();
                    return (Page) this;
                }
                ((Page) this).unfocus();
            }

            // Preference goes to the first child, then the next sibling; otherwise the walk climbs
            // in backward mode, so the parent is not checked as a candidate again. Each step is a
            // recursive call, so stack depth grows with the number of nodes one search visits.
            if (this.firstChild != null) {

                return this.firstChild.findNextFocus(false);
            } else if (this.nextSibling != null) {

                return this.nextSibling.findNextFocus(false);
            } else if (this.parentNode != null) {

                UiTreeNode.forwardDirection = false;
                return this.parentNode.findNextFocus(false);
            }

            return null;
        } else {

            // Moving backward, the root turns around and is scanned forward again. A node without
            // a next sibling keeps climbing; otherwise the walk resumes forward at that sibling.
            if (this.parentNode == null) {

                UiTreeNode.forwardDirection = true;
                return this.findNextFocus(false);
            } else if (this.nextSibling == null) {

                return this.parentNode.findNextFocus(false);
            }

            UiTreeNode.forwardDirection = true;
            return this.nextSibling.findNextFocus(false);
        }
    }

    /**
     * Runs the same walk in reverse, from lastChild through prevSibling. Because appendChild
     * prepends, this visits children in the order they were appended.
     */
    public final Page focusPrevious() {
        focusedNode = this;
        return this.findPrevFocus(true);
    }

    private Page findPrevFocus(boolean searching) {

        if (focusedNode == this && !searching && UiTreeNode.forwardDirection) {

            return null;
        }

        if (UiTreeNode.forwardDirection) {

            if (this instanceof Page) {

                if (!((Page) this).isDisabled() && ((Page) this).isFocusable()) {

                    ((Page) this).focus();
                    return (Page) this;
                }
                ((Page) this).unfocus();
            }

            if (this.lastChild != null) {

                return this.lastChild.findPrevFocus(false);
            } else if (this.prevSibling != null) {

                return this.prevSibling.findPrevFocus(false);
            } else if (this.parentNode != null) {

                UiTreeNode.forwardDirection = false;
                return this.parentNode.findPrevFocus(false);
            }

            return null;
        } else {

            if (this.parentNode == null) {

                UiTreeNode.forwardDirection = true;
                return this.findPrevFocus(false);
            } else if (this.prevSibling == null) {

                return this.parentNode.findPrevFocus(false);
            }

            UiTreeNode.forwardDirection = true;
            return this.prevSibling.findPrevFocus(false);
        }
    }

    /**
     * Only forgets the two list ends; the former children keep their parentNode and sibling links.
     */
    public final void clearChildren() {
        this.lastChild = null;
        this.firstChild = null;
    }
}
