/**
 * Navigation point of a WaypointPath.
 */
public final class Waypoint {
    /**
     * Public and mutable; reset leaves them as they are.
     */
    public int x, y, z;
    private boolean active;
    private boolean reached;

    public Waypoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Clears both flags; they are set independently, so markReached leaves active unchanged.
     */
    public final void reset() {
        active = false;
        reached = false;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * Only reset clears it again.
     */
    public final void markReached() {
        reached = true;
    }

    public final boolean isReached() {
        return reached;
    }
}
