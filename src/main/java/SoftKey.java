/**
 * A soft-key slot of a menu page: its label text id, an optional action, and whether the key
 * also chooses the current entry.
 */
public final class SoftKey {
    final Overlay2 action;
    final boolean selectsItem;
    final int label;

    public SoftKey(Overlay2 action, boolean selectsItem, int label) {
        this.action = action;
        this.selectsItem = selectsItem;
        this.label = label;
    }

    public final void press() {
        if (action != null && action.isEnabled()) {
            action.execute();
        }
    }
}
