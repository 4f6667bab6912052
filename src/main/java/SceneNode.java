/*
 * A game node with two gauges, a pose, a position, and per-slot emitter tracks driven by timers.
 * subtract drains the value gauge first and spills any excess into the current gauge; isEmpty
 * reports when current runs out. advance adds elapsed time to every slot timer, and tick fires a
 * slot's emitters once its timer passes the first emitter's interval. Each gauge change is
 * followed by updatePercents so the cached percentages stay in step.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class SceneNode {
    /**
     * One emitter array per slot. It is null when slotCount is 0 or less, and then setTrack,
     * setTracks and tick do nothing.
     */
    private Emitter[][] tracks;
    private SceneNode[] children;
    private SceneNode[] parents;
    float scale;
    private int current;
    private int slotCount;
    /**
     * maxValue caps the current gauge and max caps the value gauge; the cached percents are
     * computed against these.
     */
    private int maxValue;
    private int currentPercent;
    private int value;
    private int max;
    private int valuePercent;
    /**
     * Elapsed time per slot, with at least six entries even when there are fewer slots.
     */
    private int[] timers;
    private int timeAccum;
    private boolean active;
    private boolean enabled;
    public Pose state;
    private Vector3D position = new Vector3D();
    /**
     * The current gauge starts full at current. max is still 0 when updatePercents first runs, so
     * value/max is 0/0 in float, which is NaN, and the int cast turns that into 0.
     */
    public SceneNode(float scale, int current, int slotCount) {
        this.scale = scale;
        this.current = current;
        maxValue = current;
        updatePercents();
        this.slotCount = slotCount;
        if (slotCount > 0) {
            tracks = new Emitter[slotCount][];
        }
        state = new Pose();
        active = true;
        enabled = true;
        timers = new int[Math.max(6, slotCount)];
        // Starting this timer very high lets slot 0 fire on its first tick whenever its interval
        // is below this value.
        timers[0] = 1000000;
    }

    /**
     * Refills both gauges to their caps and restores the enabled and active flags.
     */
    public final void reset() {
        current = maxValue;
        value = max;
        updatePercents();
        active = true;
        enabled = true;
        state.reset();
    }

    /**
     * Hands the new children to each emitter already set; emitters added later are not updated by
     * this call.
     */
    public final void setChildren(SceneNode[] children) {
        this.children = children;
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i] != null) {
                    for (int j = 0; j < tracks[i].length; j++) {
                        if (tracks[i][j] != null) {
                            tracks[i][j].setNodes(this.children);
                        }
                    }
                }
            }
        }
    }

    public final SceneNode[] getChildren() {
        return children;
    }

    public final SceneNode getChild(int index) {
        return children[index];
    }

    public final void setParents(SceneNode[] parents) {
        this.parents = parents;
    }

    public final SceneNode[] getParents() {
        return parents;
    }

    public final void fillGauge(int amount) {
        maxValue = 60;
        current = 60;
        updatePercents();
    }

    public final void setMax(int max) {
        this.max = max;
        value = max;
        updatePercents();
    }

    public final int getValue() {
        return value;
    }

    public final int getTotal() {
        return value + current;
    }

    /**
     * Raises value by one, capped at max; with max 5, value 3 becomes 4, and value 4 becomes 5 and
     * stays there.
     */
    public final void increment() {
        if (value + 1 < max) {
            value++;
        } else {
            value = max;
        }
        updatePercents();
    }

    public final int getCurrent() {
        return current;
    }

    public final int getMax() {
        return maxValue;
    }

    private void updatePercents() {
        // Truncates to whole percents, e.g. 2 of 3 gives 66.
        currentPercent = (int) ((float) current / maxValue * 100.0F);
        valuePercent = (int) ((float) value / max * 100.0F);
    }

    public final int getCurrentPercent() {
        return currentPercent;
    }

    public final int getValuePercent() {
        return valuePercent;
    }

    public final void disable(boolean flag) {
        enabled = false;
    }

    public final void setPosition(int x, int y, int z) {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public final Vector3D getPosition() {
        return position;
    }

    /**
     * Ignored unless the node is both enabled and active. The value gauge absorbs damage first and
     * any excess comes off current: value 10 and amount 25 leave value 0 and lower current by 15.
     */
    public final void subtract(int amount) {
        if (enabled && active) {
            if (value - amount < 0) {
                current += value - amount;
                value = 0;
            } else {
                value -= amount;
            }
            updatePercents();
            return;
        }
    }

    /**
     * Copies the pose coordinates into out and returns out so calls can be chained.
     */
    public final Vector3f fillTransform(Vector3f out) {
        out.x = this.state.x;
        out.y = this.state.y;
        out.z = this.state.z;
        return out;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isEmpty() {
        if (current <= 0) {
            return true;
        }
        return false;
    }

    /**
     * An out-of-range index is ignored; otherwise the slot gets a one-element array holding track.
     */
    public final void setTrack(Emitter track, int index) {
        if (tracks == null) {
            return;
        }
        if (index < slotCount && index >= 0) {
            tracks[index] = new Emitter[1];
            tracks[index][0] = track;
        }
    }

    public final void setTracks(Emitter[] newTracks, int index) {
        if (tracks == null) {
            return;
        }
        if (index < slotCount && index >= 0) {
            tracks[index] = new Emitter[newTracks.length];
            tracks[index] = newTracks;
        }
    }

    public final int getSlotCount2() {
        return slotCount;
    }

    /**
     * Only the interval of the slot's first emitter is compared with the slot's timer. Once it is
     * exceeded, the timer restarts at 0 and every emitter in the slot emits from the current pose.
     */
    public final void tick(int index, long elapsed, boolean flag) {
        if (tracks != null && index < tracks.length && index >= 0 && tracks[index] != null && timers[index] > tracks[index][0].interval) {
            timers[index] = 0;
            for (int j = 0; j < tracks[index].length; j++) {
                tracks[index][j].emit(state, elapsed, false);
            }
        }
    }

    /**
     * elapsed is added to each int timer through a cast; timeAccum wraps back to 0 once it exceeds
     * 3000.
     */
    public final void advance(long elapsed) {
        for (int i = 0; i < this.timers.length; i++) {
            int[] timers = this.timers;
            timers[i] = (int) (timers[i] + elapsed);
        }
        timeAccum = (int) (timeAccum + elapsed);
        if (timeAccum > 3000) {
            timeAccum = 0;
        }
    }
}
