/**
 * Opens page n of a page list.
 */
public final class SelectAction implements Overlay2 {
    private final SceneList list;
    private final int page;

    public SelectAction(SceneList list, int page) {
        this.list = list;
        this.page = page;
    }

    /**
     * Switches the list to the stored page and opens it; an index outside the list throws from
     * Vector.elementAt.
     */
    public final void execute() {
        list.switchTo(page);
    }

    public final boolean isEnabled() {
        return true;
    }
}
