/**
 * Container node holding a linked list of child nodes.
 */
public class NodeGroup extends Node2 {
    /**
     * Head of a singly linked list threaded through each child's next field; addChild prepends, so
     * iteration visits the newest child first.
     */
    protected Node2 children = null;

    public final void addChild(Node2 child) {
        // A null child is ignored; the new child is pushed in front, and both flags are set so the
        // next refresh recomputes this group's world transform and bounds.
        if (child != null) {
            child.parent = this;
            child.next = this.children;
            this.children = child;
            this.transformChanged = true;
            this.markChanged();
        }
    }

    public final void removeChild(Node2 child) {
        if (child != null && this.children != null) {
            // The head case just advances the head; otherwise the loop looks for the node whose
            // next is child, and if none is found the list is left unchanged.
            if (child == this.children) {
                this.children = this.children.next;
                child.parent = null;
                child.next = null;
            } else {
                Node2 iter = this.children;
                while (iter != null) {
                    if (iter.next == child) {
                        iter.next = iter.next.next;
                        child.parent = null;
                        child.next = null;
                        return;
                    }
                    iter = iter.next;
                }
            }
        }
    }

    public final void renderChildren(RenderCamera cam, DrawContext ctx) {
        if (this.visible) {
            // A group outside the camera's view skips its whole subtree, because its bounds
            // enclose every child's bounds after refresh.
            if (cam.isVisible(this.bounds)) {
                Node2 child = this.children;
                while (child != null) {
                    child.renderChildren(cam, ctx);
                    child = child.next;
                }
            }
        }
    }

    /**
     * dirty is true when an ancestor's transform changed; world = parent world times local, or
     * just local at the root.
     */
    public void refresh(boolean dirty) {
        if (this.changed || dirty) {
            if (this.transformChanged || dirty) {
                if (super.parent != null) {
                    this.worldTransform = super.parent.worldTransform.mul(this.localTransform, this.worldTransform);
                } else {
                    this.worldTransform.set(this.localTransform);
                }
            }

            Node2 child = this.children;
            while (child != null) {
                // A child is forced to recompute whenever this group's transform changed, so it
                // picks up the new parent world transform.
                child.refresh(this.transformChanged || dirty);
                child = child.next;
            }

            // Bounds restart at this group's own world position and then grow to include each
            // child; children are refreshed before this point so their bounds are current.
            this.bounds.set(this.worldTransform.getX(), this.worldTransform.getY(), this.worldTransform.getZ(), 0);

            child = this.children;
            while (child != null) {
                this.bounds.include(child.bounds);
                child = child.next;
            }

            this.changed = false;
            this.transformChanged = false;
        }
    }

    protected final String dump(String prefix, int depth) {
        for (int i = 0; i < depth; i++) {
            prefix = new StringBuffer().append(prefix).append("  ").toString();
        }
        // The text built so far is passed to each child as its prefix and replaced by what the
        // child returns, so the whole tree's text accumulates in out; indentation grows by two
        // spaces per depth level.
        String out = new StringBuffer().append(prefix).append("group\n").toString();
        Node2 child = this.children;
        for (depth++; child != null; child = child.next) {
            out = child.dump(out, depth);
        }
        return out;
    }

    /**
     * This method and the two below forward the same argument to every direct child and do nothing
     * for an empty group.
     */
    public final void setChildParams(int key, int value) {
        Node2 child = this.children;
        while (child != null) {
            child.setChildParams(key, value);
            child = child.next;
        }
    }

    public final void setChildFlag(byte flag) {
        Node2 child = this.children;
        while (child != null) {
            child.setChildFlag(flag);
            child = child.next;
        }
    }

    public final void setChildMode(int mode) {
        Node2 child = this.children;
        while (child != null) {
            child.setChildMode(mode);
            child = child.next;
        }
    }

    public final boolean hasPending() {
        boolean result = false;
        Node2 child = this.children;
        while (child != null) {
            // Uses non-short-circuit OR, so hasPending() is called on every child even after one
            // returns true.
            result |= child.hasPending();
            child = child.next;
        }
        return result;
    }

    public void clear() {
        super.clear();
        // Only the first child's clear() is called here; the list is then dropped.
        if (this.children != null) {
            this.children.clear();
        }
        this.children = null;
    }
}
