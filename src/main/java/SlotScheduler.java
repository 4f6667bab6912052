/**
 * Moves the focus along a chain of nodes and activates the focused one or a slot.
 */
public final class SlotScheduler {
    private SceneNode3 head = null;
    private Widget current = null;
    /**
     * Nesting count from lock and unlock; pending activations wait in tick until it returns to
     * zero.
     */
    private int lockDepth = 0;
    private boolean queued = false;
    private boolean slotRequested = false;
    private short slotIndex = 0;
    private boolean done = false;
    /**
     * Input cooldown in ticks: input methods act only once it is below zero and then set it to 5,
     * so six ticks must pass between accepted inputs.
     */
    private int delay = 5;
    private Indicator listener = null;

    /**
     * Indexed by each trigger's type id, so ids must be 0 to 2; a later trigger with the same id
     * replaces the earlier one.
     */
    private ActionTrigger[] slots;

    /**
     * Creates a new slot scheduler.
     */
    public SlotScheduler() {
        slots = new ActionTrigger[3];
        slots[0] = slots[1] = slots[2] = null;
    }

    /**
     * Adds an update node to the chain.
     * @param node the node to add
     */
    public final void add(SceneNode3 node) {
        // The first node becomes the head and each later node is added as the head's child.
        if (head == null) {
            head = node;
        } else {
            head.addChild(node);
        }

        if (node instanceof ActionTrigger) {
            ActionTrigger k = (ActionTrigger) node;
            slots[k.getTypeId()] = k;
        }
    }

    /**
     * Sets the listener.
     * @param listener the listener
     */
    public final void setListener(Indicator listener) {
        this.listener = listener;
    }

    public final void lock() {
        lockDepth++;
    }

    public final void unlock() {
        lockDepth--;
    }

    /**
     * Resets the scheduler.
     */
    public final void reset() {
        lockDepth = 0;
        queued = false;
        slotRequested = false;
        done = false;
        delay = 5;

        if (head != null) {
            // Every node is entered again and focus returns to the head's first focusable widget.
            head.enterAll(this);
            current = head.findNextFocusable();
        }
    }

    public final void back() {
        if (delay < 0) {
            Widget k = null;

            if (head != null && current != null) {
                if ((k = current.getPrevious()) != null) {
                    current = k;
                } else {
                    // At the edge of the chain focus stays put and the widget is told it hit the
                    // edge; the listener is still notified.
                    current.signalEdge();
                }
            }

            if (listener != null) {
                listener.onBack();
            }

            delay = 5;
        }
    }

    public final void forward() {
        if (delay < 0) {
            Widget k = null;

            if (head != null && current != null) {
                if ((k = current.getNext()) != null) {
                    current = k;
                } else {
                    current.signalEdge();
                }
            }

            if (listener != null) {
                listener.onForward();
            }

            delay = 5;
        }
    }

    public final void queue() {
        if (delay < 0) {
            if (head != null && current != null) {
                // Only one activation may be pending: once queue or queueSlot is accepted, both
                // are ignored until tick carries it out.
                if (!queued && !slotRequested) {
                    head.exitAll(this);
                    queued = true;
                    delay = 5;
                }
            }
        }
    }

    public final void queueSlot(short typeId) {
        if (delay < 0) {
            if (head != null && slots[typeId] != null) {
                if (!queued && !slotRequested) {
                    head.exitAll(this);
                    slotRequested = true;
                    slotIndex = typeId;
                    delay = 5;
                }
            }
        }
    }

    public final void tick() {
        delay--;

        // While a lock is held, pending requests wait and the chain keeps updating each tick.
        if (queued && lockDepth == 0) {
            queued = false;
            slotRequested = false;
            // done stays true until reset clears it.
            done = true;
            current.activate();
        } else if (slotRequested && lockDepth == 0) {
            queued = false;
            slotRequested = false;
            done = true;
            slots[slotIndex].fireListener();
        } else {
            head.updateAll();
        }
    }

    public final boolean isDone() {
        return done;
    }
}
