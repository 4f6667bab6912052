/**
 * Routes step, removal and activation requests through a chain of entities rooted at head. A
 * countdown timer ignores requests until it goes negative. Requests that detach the head set a
 * pending flag, paused or locked. tick completes that request once depth is back at zero, and
 * otherwise dispatches to the head. add must supply a head before reset or tick are used.
 */
public final class Scheduler {

    private Entity2 head = null;
    private Renderable2 current = null;
    private int depth = 0;
    private boolean paused = false;
    private boolean locked = false;
    /**
     * Slot chosen by activate and fired by tick when the locked request completes.
     */
    private short pendingIndex = 0;
    public boolean busy = false;
    /**
     * Cooldown: reset and every accepted request set it to 5 and tick decrements it, so the sixth
     * tick reaches -1 and only then is the next request accepted.
     */
    private int timer = 5;
    /**
     * Indexed by TimedEvent.getId(), so ids outside 0 to 2 make add throw
     * ArrayIndexOutOfBoundsException.
     */
    private TimedEvent[] slots = new TimedEvent[3];
    public Renderable2 listener;

    public Scheduler() {
        this.listener = null;
        this.slots[2] = this.slots[1] = this.slots[0] = null;
    }

    /**
     * Only the first entity becomes head; later ones are handed to head.link.
     */
    public final void add(Entity2 event) {
        if(this.head == null) {
            this.head = event;
        } else {
            this.head.link(event);
        }

        if(event instanceof TimedEvent) {
            this.slots[((TimedEvent)event).getId()] = (TimedEvent)event;
        }

    }

    /**
     * Nesting counter; a pending pause or lock waits in tick until lock and unlock calls balance
     * back to zero.
     */
    public final void lock() {
        ++this.depth;
    }

    public final void unlock() {
        --this.depth;
    }

    public final void reset() {
        this.depth = 0;
        this.paused = false;
        this.locked = false;
        this.busy = false;
        this.timer = 5;
        if(this.head != null) {
            this.head.attach(this);
            // current starts at the head's menu, and the step methods leave current unchanged
            // while it is null.
            this.current = this.head.getMenu();
        }

    }

    public final void stepBack() {
        if(this.timer < 0) {
            if(this.head != null && this.current != null) {
                Renderable2 previous;
                if((previous = this.current.getPrevious()) != null) {
                    this.current = previous;
                } else {
                    this.current.suspend();
                }
            }

            if(this.listener != null) {
                this.listener.updateFigure();
            }

            this.timer = 5;
        }
    }

    public final void stepForward() {
        if(this.timer < 0) {
            if(this.head != null && this.current != null) {
                Renderable2 next;
                if((next = this.current.getNext()) != null) {
                    this.current = next;
                } else {
                    this.current.suspend();
                }
            }

            if(this.listener != null) {
                this.listener.suspend();
            }

            this.timer = 5;
        }
    }

    public final void deferRemoval() {
        if(this.timer < 0) {
            // Refused while a pause or lock is already pending, so at most one detach is
            // outstanding.
            if(this.head != null && this.current != null && !this.paused && !this.locked) {
                this.head.detach(this);
                this.paused = true;
                this.timer = 5;
            }

        }
    }

    public final void activate(short index) {
        if(this.timer < 0) {
            if(this.head != null && this.slots[index] != null && !this.paused && !this.locked) {
                this.head.detach(this);
                this.locked = true;
                this.pendingIndex = index;
                this.timer = 5;
            }

        }
    }

    public final void tick() {
        --this.timer;
        // A pending pause wins over a pending lock; both flags clear and busy is set as the action
        // completes.
        if(this.paused && this.depth == 0) {
            this.paused = false;
            this.locked = false;
            this.busy = true;
            this.current.updateFigure();
        } else if(this.locked && this.depth == 0) {
            this.paused = false;
            this.locked = false;
            this.busy = true;
            this.slots[this.pendingIndex].fire();
        } else {
            // Normal path dereferences head unguarded, so it needs a head added.
            this.head.dispatch();
        }
    }

}
