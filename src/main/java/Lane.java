import java.util.Random;

/**
 * One strip of terrain ahead of the helicopter, LENGTH units long, with the enemy that comes with
 * it. Its view is the terrain model of the mission and the enemy's nodes; advance moves it towards
 * the player by the budget and reports how much of the strip is left (0 or less once it is
 * passed; the overshoot carries over to the next strip).
 */
public final class Lane {
    public static final int LENGTH = 2048;
    private static final int DAMAGE = 10;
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
        SceneGroupNode group = new SceneGroupNode();
        // The group stays at the origin and its children are placed in world space, because the
        // gun and the ground units compare world positions (Node2.getX of a target's body).
        terrain = AudioManager.loadNode(7000 + (Display2.currentStage < 0 ? 0 : Display2.currentStage % 9));
        group.addChild(terrain);
        this.view = group;
        // Past the first strip, an enemy comes with the strip; the mission's density
        // (levelParams[m][7], 20..60) raises the chance from one half. The enemies' guns fire at
        // the player's helicopter (the Threat in GameManager's idle list, see gun()).
        int stage = Display2.currentStage < 0 ? 0 : Display2.currentStage % 9;
        if (index > 0 && random.nextInt(100) < 50 + Display2.levelParams[stage][7]) {
            int model = 100 + 10 * (1 + (int) (index % 3));
            int kind = (int) (index % 8);
            targetX = random.nextInt(1025) - 512;
            switch (random.nextInt(4)) {
            case 0:
                // A ground target; its wreck joins the group when it dies (GameObject2.setSpeed).
                body = AudioManager.loadNode(model);
                wreck = AudioManager.loadNode(model + 1);
                sprite = new GameObject2(body, wreck, targetX, 0, -(LENGTH >> 1), 0, random.nextInt(4096), 0, 100, 200, new Entity((Model) AudioManager.loadNode(105)), Display2.counts, kind, index);
                break;
            case 1:
                // A gun turret: turret and barrel turn to the player (the joints run in the group);
                // the wreck takes its place when it dies.
                wreck = AudioManager.loadNode(141);
                sprite = new Bullet(AudioManager.loadNode(140), AudioManager.loadNode(142), AudioManager.loadNode(143), wreck, group, targetX, 0, -(LENGTH >> 1), 0, 0, 1, 100, 200, new Entity((Model) AudioManager.loadNode(105)), gun(), Display2.counts, kind, index);
                body = sprite.getRenderer();
                break;
            case 2:
                // An enemy helicopter: it flies in from above the strip and then roams around the
                // player (its group stays at the origin, so its gun fires from where it flies).
                // Every constructor switches the helicopters' guns off; a first step with them off
                // puts this one's gun where it flies, then they are switched on.
                Node2 heli = AudioManager.loadNode(150);
                heli.setPosition(targetX, 0, (int) (offsetZ + GameManager.offsetZ) - (LENGTH >> 1));
                sprite = new MovingObject(heli, AudioManager.loadNode(151), group, 0, 0, 0, 0, 0, 0, 400, 2000, new Entity((Model) AudioManager.loadNode(105)), gun(), Display2.counts, 8, index);
                sprite.setLevel(0);
                MovingObject.particlesActive = true;
                break;
            default:
                // A transport helicopter, flying like the enemy helicopter; shot down, its hulk
                // takes its place. Its guns are switched on in the same way.
                Node2 transport = AudioManager.loadNode(160);
                transport.setPosition(targetX, 0, (int) (offsetZ + GameManager.offsetZ) - (LENGTH >> 1));
                sprite = new GameObject3(null, null, transport, AudioManager.loadNode(162), AudioManager.loadNode(163), AudioManager.loadNode(161), group, 0, 0, 0, 0, 0, 0, 0, 0, new Entity((Model) AudioManager.loadNode(105)), gun(), Display2.counts, 8, index);
                sprite.setLevel(0);
                GameObject3.effectsEnabled = true;
                break;
            }
            group.addChild(sprite.getRenderer());
            group.addChild(sprite.getCamera());
        }
    }

    /**
     * An enemy gun: one shot a second in the last missions, slower in the first ones (getTier);
     * a shot that reaches the player's helicopter takes DAMAGE from its health (Threat.setSpeed).
     */
    private static ParticleEmitter gun() {
        Model shot = Model.create(0, 0, 47, 47, 64, 4, 1, (byte) 1);
        shot.setTexture(AudioManager.getImage(2));
        ParticleEmitter gun = new ParticleEmitter(4, 0, 1000, DAMAGE, 1000 + 500 * Display2.getTier(), shot, Display2.world, null);
        gun.setScene(GameManager.getIdleSprites());
        return gun;
    }

    /** The strip's enemy for the active list, or null (ChildList.add ignores null). */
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
