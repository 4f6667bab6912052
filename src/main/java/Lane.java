import java.util.Random;

/**
 * One strip of terrain ahead of the helicopter, LENGTH units long. Its view is the terrain model of
 * the mission; advance moves it towards the player by the budget and reports how much of the
 * strip is left (0 or less once it is passed; the overshoot carries over to the next strip).
 */
public final class Lane {
    public static final int LENGTH = 2048;
    public Node2 view;
    private final long index;
    private final int offsetX;
    private final int offsetZ;
    private Stage sprite;
    private Node2 terrain;
    private Node2 body;
    private Node2 wreck;
    private int targetX;

    public Lane(Random random, Loadable level, long index) {
        this(random, level, null, index);
    }

    public Lane(Random random, Loadable level, Lane previous, long index) {
        this.index = index;
        // The strip bends a little left or right of the previous one.
        this.offsetX = previous == null ? 0 : previous.offsetX + random.nextInt(257) - 128;
        this.offsetZ = previous == null ? 0 : previous.offsetZ - LENGTH;
        NodeGroup group = new NodeGroup();
        // The group stays at the origin and its children are placed in world space, because the
        // gun and the ground target compare world positions (Node2.getX of the target's body).
        terrain = AudioManager.loadNode(7000 + (Display2.currentStage < 0 ? 0 : Display2.currentStage % 9));
        group.addChild(terrain);
        this.view = group;
        // Past the first strip, a ground target stands on the strip; the mission's density
        // (levelParams[m][7], 20..60) raises the chance from one half.
        int stage = Display2.currentStage < 0 ? 0 : Display2.currentStage % 9;
        if (index > 0 && random.nextInt(100) < 50 + Display2.levelParams[stage][7]) {
            body = AudioManager.loadNode(100 + 10 * (1 + (int) (index % 3)));
            wreck = AudioManager.loadNode(101 + 10 * (1 + (int) (index % 3)));
            // The wreck joins the group when the target dies (GameObject2.setSpeed).
            group.addChild(body);
            int kind = (int) (index % 8);
            targetX = random.nextInt(1025) - 512;
            sprite = new GameObject2(body, wreck, targetX, 0, -(LENGTH >> 1), 0, random.nextInt(4096), 0, 100, 200, new Entity((Model) AudioManager.loadNode(105)), Display2.counts, kind, index);
        }
    }

    /** The strip's ground target for the active list, or null (ChildList.add ignores null). */
    public final Stage getSprite() {
        return sprite;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetZ() {
        return offsetZ;
    }

    /** Places the strip relative to the first one. */
    public final void build() {
        place((int) (offsetX + GameManager.offsetX), 0, (int) (offsetZ + GameManager.offsetZ));
    }

    private void place(int x, int y, int z) {
        terrain.setPosition(x, y, z);
        if (body != null) {
            body.setPosition(x + targetX, y, z - (LENGTH >> 1));
            wreck.setPosition(x + targetX, y, z - (LENGTH >> 1));
        }
    }

    /** Moves the strip by the budget; returns what is left of it. */
    public final int advance(CollisionGrid grid, int[] cursor, int budget, boolean unused) {
        place((int) (offsetX + GameManager.offsetX), -cursor[1], (int) (offsetZ + GameManager.offsetZ) + budget);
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
