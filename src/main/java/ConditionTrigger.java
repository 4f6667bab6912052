/**
 * One-shot condition: each evaluate call checks one of thirteen kinds of game state against a
 * threshold. Once it fires, it stays active, returns false on later calls and has told its
 * listener, until reset clears it. The listener also looks up other triggers by number for kind 6.
 * It must therefore be set before a kind 6 trigger is evaluated, or before any trigger can come
 * out true.
 */
public final class ConditionTrigger {
    private int slot;
    private int group;
    private int kind;
    private int threshold;
    private int[] targets;
    private boolean active;
    private int lastValue;
    private TriggerListener listener;

    public ConditionTrigger(int slot, int group, int kind, int threshold) {
        this.slot = slot;
        this.group = group;
        this.kind = kind;
        this.threshold = threshold;
        // targets holds only the threshold, so the node-based kinds test the single child or
        // parent at that index.
        this.targets = (new int[]{threshold});
        this.active = false;
    }

    public final void reset() {
        this.active = false;
        // lastValue goes back to 0 so kind 0 waits for the index to pass the threshold again.
        this.lastValue = 0;
    }

    public final int getSlot() {
        return this.slot;
    }

    public final int getGroup() {
        return this.group;
    }

    public final void setListener(TriggerListener listener) {
        this.listener = listener;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean evaluate(long time, PlayerShip ship, boolean forced) {
        // An active trigger reports false, so notifyTriggered runs once per activation.
        if (this.active) {
            return false;
        }
        boolean result = false;
        switch (this.kind) {
            case 0:
                if (ship.getListener() != null) {
                    // Fires when the index moves past the threshold. With threshold 3, a previous
                    // value of 3 and a current index of 4 gives true. lastValue is 0 after
                    // construction or reset.
                    result = ship.getListener().currentIndex > this.lastValue && this.lastValue == this.threshold;
                    this.lastValue = ship.getListener().currentIndex;
                }
                break;
            case 1:
                {
                    SceneNode[] children = ship.world.getChildren();
                    int i = 0;
                    while (true) {
                        if (i >= this.targets.length) {
                            break;
                        }
                        if (children[this.targets[i]].isEmpty()) {
                            result = true;
                            break;
                        }
                        i++;
                    }
                    break;
                }
            case 2:
                {
                    SceneNode[] parents = ship.world.getParents();
                    int i = 0;
                    while (true) {
                        if (i >= this.targets.length) {
                            break;
                        }
                        if (parents[this.targets[i]].isEmpty()) {
                            result = true;
                            break;
                        }
                        i++;
                    }
                    break;
                }
            case 3:
                result = ship.level.getRemainingEnemies() <= 0;
                break;
            case 4:
                result = ship.level.getRemainingTurrets() <= 0;
                break;
            case 5:
                // The threshold is compared as a time in the same units as the time argument.
                result = time >= ((long) this.threshold);
                break;
            case 6:
                {
                    ConditionTrigger dep;
                    // The threshold names another trigger; this one fires once that one is active.
                    dep = this.listener.getTrigger(this.threshold);
                    result = dep.active;
                    break;
                }
            case 7:
                result = forced;
                break;
            case 8:
                {
                    SceneNode[] children = ship.world.getChildren();
                    int i = 0;
                    while (true) {
                        if (i >= this.targets.length) {
                            break;
                        }
                        if (children[this.targets[i]].isActive()) {
                            result = true;
                            break;
                        }
                        i++;
                    }
                    break;
                }
            case 9:
                // Kind 9 starts true and fails on the first targeted child that is not empty, so
                // it needs every target empty.
                result = true;
                {
                    SceneNode[] children = ship.world.getChildren();
                    int i = 0;
                    while (true) {
                        if (i >= this.targets.length) {
                            break;
                        }
                        if (!children[this.targets[i]].isEmpty()) {
                            result = false;
                            break;
                        }
                        i++;
                    }
                    break;
                }
                
            case 10:
                {
                    SceneNode[] parents = ship.world.getParents();
                    int i = 0;
                    while (true) {
                        if (i >= this.targets.length) {
                            break;
                        }
                        if (parents[this.targets[i]].isActive()) {
                            result = true;
                            break;
                        }
                        i++;
                    }
                    break;
                }

            case 11:
                result = ((InputHandler) null).isKeyHeld((int) time);
                break;
            case 12:
                {
                    SceneNode[] children = ship.world.getChildren();
                    int i = 0;
                    while (true) {
                        if (i >= this.targets.length) {
                            break;
                        }
                        // Integer halving: with max 7 the limit is 3, so a current value of 2
                        // fires and 3 does not.
                        if (children[this.targets[i]].getCurrent() < children[this.targets[i]].getMax() / 2) {
                            result = true;
                            break;
                        }
                        i++;
                    }
                    break;
                }
        }
        // A false result leaves the trigger inactive, so it is checked again on the next call.
        this.active = result;
        if (this.active) {
            this.listener.notifyTriggered(this);
        }
        return result;
    }
}
