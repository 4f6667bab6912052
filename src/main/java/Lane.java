import java.util.Random;

/**
 * One strip of terrain ahead of the helicopter, LENGTH units long. Its view is the terrain model of
 * the mission; advance moves it towards the player by the budget and reports how much of the
 * strip is left (0 or less once it is passed; the overshoot carries over to the next strip).
 */
public final class Lane {
    public static final int LENGTH = 4096;
    public Node2 view;
    private final long index;
    private final int offsetX;
    private final int offsetZ;

    public Lane(Random random, Loadable level, long index) {
        this(random, level, null, index);
    }

    public Lane(Random random, Loadable level, Lane previous, long index) {
        this.index = index;
        // The strip bends a little left or right of the previous one.
        this.offsetX = previous == null ? 0 : previous.offsetX + random.nextInt(257) - 128;
        this.offsetZ = previous == null ? 0 : previous.offsetZ - LENGTH;
        NodeGroup group = new NodeGroup();
        group.addChild(AudioManager.loadNode(7000 + (Display2.currentStage < 0 ? 0 : Display2.currentStage % 9)));
        this.view = group;
    }

    /** The strip's object for the active list; none in this build (ChildList.add ignores null). */
    public final Stage getSprite() {
        return null;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetZ() {
        return offsetZ;
    }

    /** Places the strip relative to the first one. */
    public final void build() {
        view.setPosition((int) (offsetX + GameManager.offsetX), 0, (int) (offsetZ + GameManager.offsetZ));
    }

    /** Moves the strip by the budget; returns what is left of it. */
    public final int advance(CollisionGrid grid, int[] cursor, int budget, boolean unused) {
        view.setPosition((int) (offsetX + GameManager.offsetX), -cursor[1], (int) (offsetZ + GameManager.offsetZ) + budget);
        view.attachCollision(grid);
        return LENGTH - budget;
    }

    public final long getIndex() {
        return index;
    }

    public final void dispose() {
        if (view != null) {
            view.clear();
        }
    }
}
