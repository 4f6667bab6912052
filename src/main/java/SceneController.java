/**
 * Drives menu navigation over a chain of ItemList objects. next() and previous() move the current
 * MenuEntry. select() and gotoPage() start an exit on the list, and update(), called each frame,
 * completes it once the pending counter kept by addPending/removePending is back to zero.
 * Completion activates the entry or opens the page, and sets finished. reset() must run before
 * navigation, because only it sets the current entry. update() also needs at least one list, since
 * its idle branch calls list.update().
 */
public final class SceneController {
    private ItemList list;
    private MenuEntry current;
    private int pendingCount;
    /**
     * selecting and jumping are never both started, because select and gotoPage each refuse while
     * either is set.
     */
    private boolean selecting;
    private boolean jumping;
    private short targetPage;
    /**
     * Set when a transition completes; only reset() clears it.
     */
    public boolean finished;
    // input is accepted only once this counter, decremented in update(), drops below zero
    private int inputDelay;
    /**
     * Indexed by PageList.index, so that index must be 0, 1 or 2.
     */
    private PageList[] pages;
    public MenuListener listener;
    
    public SceneController() {
        super();
        this.list = null;
        this.current = null;
        this.pendingCount = 0;
        this.selecting = false;
        this.jumping = false;
        this.targetPage = 0;
        this.finished = false;
        // With 1, input is refused until two update() calls have run (1 → 0 → −1).
        this.inputDelay = 1;
        this.pages = new PageList[3];
        this.pages[0] = this.pages[1] = this.pages[2] = null;
    }
    
    public final void add(final ItemList other) {
        // The first list added becomes the head, and later ones are appended to it.
        if (this.list == null) {
            this.list = other;
        }
        else {
            this.list.append(other);
        }
        if (other instanceof PageList) {
            // A later PageList with the same index replaces the earlier one.
            this.pages[((PageList)other).index] = (PageList)other;
        }
    }
    
    public final void addPending() {
        ++this.pendingCount;
    }
    
    public final void removePending() {
        --this.pendingCount;
    }
    
    public final void reset() {
        this.pendingCount = 0;
        this.selecting = false;
        this.jumping = false;
        this.finished = false;
        this.inputDelay = 1;
        if (this.list != null) {
            this.list.attach(this);
            // attach runs before firstEntry so the list is bound to this controller when the first
            // entry is read.
            this.current = this.list.firstEntry();
        }
    }
    
    public final void next() {
        if (this.inputDelay < 0) {
            MenuEntry entry;
            if (this.list != null && this.current != null) {
                // At the end of the chain, the entry gets onBoundary and current stays unchanged.
                if ((entry = this.current.next()) != null) {
                    this.current = entry;
                }
                else {
                    this.current.onBoundary();
                }
            }
            // The listener is told even when there is no list or entry.
            if (this.listener != null) {
                this.listener.onNext();
            }
            // Each accepted input blocks further input for two more updates.
            this.inputDelay = 1;
        }
    }
    
    public final void previous() {
        if (this.inputDelay < 0) {
            MenuEntry entry;
            if (this.list != null && this.current != null) {
                if ((entry = this.current.previous()) != null) {
                    this.current = entry;
                }
                else {
                    this.current.onBoundary();
                }
            }
            if (this.listener != null) {
                this.listener.onPrevious();
            }
            this.inputDelay = 1;
        }
    }
    
    public final void select() {
        // Needs a current entry and no transition already running.
        if (this.inputDelay < 0 && this.list != null && this.current != null && !this.selecting && !this.jumping) {
            this.list.beginExit(this);
            this.selecting = true;
            this.inputDelay = 1;
        }
    }
    
    public final void gotoPage(final short page) {
        // A page index outside 0–2 throws; a slot never filled is ignored.
        if (this.inputDelay < 0 && this.list != null && this.pages[page] != null && !this.selecting && !this.jumping) {
            this.list.beginExit(this);
            this.jumping = true;
            this.targetPage = page;
            this.inputDelay = 1;
        }
    }
    
    public final void update() {
        --this.inputDelay;
        // A finished select takes priority over a page jump; both flags are cleared, so only one
        // completion happens.
        if (this.selecting && this.pendingCount == 0) {
            this.selecting = false;
            this.jumping = false;
            this.finished = true;
            this.current.activate();
        }
        else if (this.jumping && this.pendingCount == 0) {
            this.selecting = false;
            this.jumping = false;
            this.finished = true;
            this.pages[this.targetPage].open();
        }
        else {
            // Runs every frame except the one that completes a transition, including while it
            // waits for pending items.
            this.list.update();
        }
    }
}
