/**
 * Base for a tree of nodes, with each parent's children kept in a doubly linked sibling list.
 * enterAll, exitAll and updateAll recurse only into active children, and enterAll and exitAll lock
 * or unlock the scheduler once at each node they reach. findNextFocusable and findPrevFocusable
 * walk the whole tree depth-first from the calling node, wrapping at the root. They focus the
 * first eligible Widget and clear focus on the widgets they pass. The walk's direction and start
 * node live in static fields shared by every node, so only one search can run at a time.
 */
public abstract class SceneNode3 {

    private SceneNode3 parent = null;
    protected SceneNode3 nextSibling = null;
    private SceneNode3 prevSibling = null;
    protected SceneNode3 firstChild = null;
    private SceneNode3 lastChild = null;

    /**
     * True while the walk goes down and across; false while it climbs back toward a parent.
     */
    private static boolean traversingForward = true;
    /**
     * Start node of the current search; reaching it again on the way down ends the search with
     * null.
     */
    private static SceneNode3 lastFocused = null;

    public abstract int getPriority();

    public abstract int getIndex();

    public abstract int getDepth();

    public abstract void setPriority(int p);

    public abstract void setLayer(int l);

    public abstract boolean isActive();

    /**
     * Each active node reached calls lock once, so exitAll over the same active nodes gives
     * matching unlocks.
     */
    public void enterAll(SlotScheduler scheduler) {
        traversingForward = true;

        if (scheduler != null) {
            scheduler.lock();
        }

        for (SceneNode3 child = firstChild; child != null;
                child = child.nextSibling) {
            if (child.isActive()) {
                child.enterAll(scheduler);
            }
        }
    }

    public void exitAll(SlotScheduler scheduler) {
        if (scheduler != null) {
            scheduler.unlock();
        }

        for (SceneNode3 child = firstChild; child != null;
                child = child.nextSibling) {
            if (child.isActive()) {
                child.exitAll(scheduler);
            }
        }
    }

    /**
     * The base version only recurses into active children.
     */
    public void updateAll() {
        for (SceneNode3 child = firstChild; child != null;
                child = child.nextSibling) {
            if (child.isActive()) {
                child.updateAll();
            }
        }
    }

    /**
     * Prepends, so children are visited newest first and lastChild stays the first one added:
     * adding A then B gives the order B, A.
     */
    public final void addChild(SceneNode3 child) {
        if (firstChild == null) {
            child.parent = this;
            child.prevSibling = null;
            child.nextSibling = null;
            firstChild = child;
            lastChild = child;
        } else {
            child.parent = this;
            child.prevSibling = null;
            child.nextSibling = firstChild;
            firstChild.prevSibling = child;
            firstChild = child;
        }
    }

    public final Widget findNextFocusable() {
        lastFocused = this;
        return searchNext(true);
    }

    // Depth-first walk of the tree; stops when it comes back to the starting node
    private Widget searchNext(boolean startNode) {
        // Gives null after a full lap with no eligible widget; startNode lets the first call pass
        // this check.
        if (lastFocused == this && !startNode && traversingForward) {
            return null;
        }

        if (traversingForward) {
            if (this instanceof Widget) {
                // A widget that already has focus is skipped and cleared, so a focused start node
                // loses focus and the search moves on.
                if (!((Widget) this).hasFocus() &&
                	((Widget) this).isFocusable() &&
                    ((Widget) this).isActive()) {
                    ((Widget) this).focus();
                    return (Widget) this;
                }
                ((Widget) this).clearFocus();
            }

            // Children are entered even under an inactive node; isActive only decides whether the
            // widget itself can take focus.
            if (firstChild != null) {
                return firstChild.searchNext(false);
            }
            if (nextSibling != null) {
                return nextSibling.searchNext(false);
            }
            if (parent != null) {
                traversingForward = false;
                return parent.searchNext(false);
            }
            return null;
        }

        // Climbing reached the root, so the walk turns back down and starts over from the root,
        // which wraps the search around.
        if (parent == null) {
            traversingForward = true;
            return searchNext(false);
        }

        // A node with a later sibling ends the climb there; otherwise the climb continues to the
        // parent.
        if (nextSibling == null) {
            return parent.searchNext(false);
        }
        traversingForward = true;
        return nextSibling.searchNext(false);
    }

    public final Widget findPrevFocusable() {
        lastFocused = this;
        return searchPrev(true);
    }

    /**
     * Mirrors searchNext, taking children from lastChild and siblings backward through
     * prevSibling, while still testing each node before its children.
     */
    private Widget searchPrev(boolean startNode) {
        if (lastFocused == this && !startNode && traversingForward) {
            return null;
        }

        if (traversingForward) {
            if (this instanceof Widget) {
                if (!((Widget) this).hasFocus() &&
                	((Widget) this).isFocusable() &&
                    ((Widget) this).isActive()) {
                    ((Widget) this).focus();
                    return (Widget) this;
                }
                ((Widget) this).clearFocus();
            }

            if (lastChild != null) {
                return lastChild.searchPrev(false);
            }
            if (prevSibling != null) {
                return prevSibling.searchPrev(false);
            }
            if (parent != null) {
                traversingForward = false;
                return parent.searchPrev(false);
            }
            return null;
        }

        if (parent == null) {
            traversingForward = true;
            return searchPrev(false);
        }

        if (prevSibling == null) {
            return parent.searchPrev(false);
        }
        traversingForward = true;
        return prevSibling.searchPrev(false);
    }
}
