/**
 * Group node that can carry JointSolver constraints during refresh. With solvers, the world
 * transform and bounds are updated once so the solvers see current transforms, the enabled solvers
 * run, and the usual update runs again to take in their changes. Without solvers, refresh is a
 * plain update of world transform, children and bounds.
 */
public final class SceneGroupNode extends NodeGroup {

    /**
     * Null until the first addChild. It grows by exactly one slot per call and keeps insertion
     * order.
     */
    private JointSolver[] solvers = null;

    /**
     * Each call copies the whole array into a new one, so adding n solvers costs O(n²) copies in
     * total. Duplicates are stored as given.
     */
    public final void addChild(JointSolver constraint) {

        if (this.solvers == null) {

            this.solvers = new JointSolver[1];
            solvers[0] = constraint;
        } else {

            JointSolver[] localConstraints = new JointSolver[this.solvers.length + 1];
            System.arraycopy(this.solvers, 0, localConstraints, 0, this.solvers.length);
            localConstraints[this.solvers.length] = constraint;
            this.solvers = localConstraints;
        }
    }

    @Override
    public final void refresh(boolean dirty) {

        // With solvers attached, bring the node up to date first so they see the current transforms,
        // then refresh again below to pick up whatever the solvers changed.
        if (this.solvers != null) {

            // This pass clears changed and transformChanged at its end. The second pass below
            // therefore runs only if a solver marks the node changed again or dirty is true, and
            // in that case the whole update is repeated.
            if (super.changed || dirty) {
                if (super.transformChanged || dirty) {

                    if (super.parent != null) {
                        super.worldTransform = super.parent.worldTransform.mul(localTransform, worldTransform);
                    } else {
                        super.worldTransform.set(localTransform);
                    }
                }

                // Children are told to refresh when this node's transform changed or dirty is set,
                // so a moved group makes every descendant recompute even when their own flags are
                // clear.
                for (Node2 child = super.children; child != null; child = child.next) {
                    child.refresh(super.transformChanged || dirty);
                }
                // Bounds restart as a zero-radius sphere at the world position and then grow to
                // enclose each child's bounds. This is why children are refreshed first.
                super.bounds.set(super.worldTransform.getX(), super.worldTransform.getY(), super.worldTransform.getZ(), 0);

                for (Node2 child = super.children; child != null; child = child.next) {
                    super.bounds.include(child.bounds);
                }
                super.changed = false;
                super.transformChanged = false;
            }

            // Solvers run from the last one added back to the first, and disabled ones are
            // skipped.
            for (int i = this.solvers.length - 1; i >= 0; i--) {
                if (this.solvers[i].isEnabled()) {
                    this.solvers[i].solve();
                }
            }
        }

        if (super.changed || dirty) {

            if (super.transformChanged || dirty) {
                if (super.parent != null) {
                    super.worldTransform = super.parent.worldTransform.mul(localTransform, worldTransform);
                } else {
                    super.worldTransform.set(localTransform);
                }
            }

            for (Node2 child = super.children; child != null; child = child.next) {
                child.refresh(super.transformChanged || dirty);
            }

            super.bounds.set(super.worldTransform.getX(), super.worldTransform.getY(), super.worldTransform.getZ(), 0);

            for (Node2 child = super.children; child != null; child = child.next) {
                super.bounds.include(child.bounds);
            }

            super.changed = false;
            super.transformChanged = false;
        }
    }

    @Override
    public final void clear() {
        // The base state is cleared first, then each solver slot is nulled and the array dropped.
        // A later addChild starts again from one slot.
        super.clear();

        if (this.solvers != null) {
            for (int i = 0; i < this.solvers.length; i++) {
                this.solvers[i] = null;
            }
        }
        this.solvers = null;
    }
}
