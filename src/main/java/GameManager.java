/*
 * Keeps the whole level as static state around a rolling window of four lanes drawn from one
 * seeded Random. init creates the shared lists and must run first; startLevel then needs player to
 * be set, because it chains each lane to its predecessor, rebases the world on the first lane and
 * primes it with a 2048 budget. Each update call moves the player's steering cursor and spends
 * budget on the first lane. Once that lane reports a non-positive remainder, it is disposed, the
 * others shift down and a new lane is appended and rebuilt. update also runs pickup tests, while
 * render draws player, lanes, overlay, sprite textures and decorations; clearLevel tears the
 * window down again.
 */
import java.util.Random;

/**
 * <p>
 * Manages the lanes of the current level as well as the player and the
 * sprites around it. When the first lane has been passed it is dropped and a
 * new lane is appended to the end.
 * </p>
 */
public final class GameManager {
    /**
     * The level seed; startLevel reseeds random with it and update posts it to EventBusManager
     * after each lane swap.
     */
    private static int seed;
    /**
     * Number of lanes dropped since startLevel; a new lane gets index generation + 4, so indices
     * keep rising across swaps.
     */
    private static long generation;
    /**
     * One generator shared by every lane, reseeded per level, so the same seed yields the same
     * sequence of lanes as long as lanes are created in the same order.
     */
    private static Random random;
    public static Lane[] lanes;

    public static Actor player;
    private static Node2 scene;
    private static CollisionGrid collisionBuffer;
    /**
     * Remaining advance budget for the first lane; a negative remainder from a finished lane is
     * carried over as a positive start for the next one.
     */
    private static int budget;
    /**
     * Steering cursor: index 0 is the horizontal value, index 1 is clamped to 700..768 on every
     * update; both are passed to Lane.advance, which may change them.
     */
    private static int cursor[] = new int[2];
    private static ParticleEmitter overlay;
    private static ParticleEmitter secondEmitter;
    private static ParticleEmitter thirdEmitter;
    private static ChildList activeSprites;
    private static ChildList decorations;
    /**
     * Set once when lives run out, so the explosion state is sent to the player body only once per
     * level.
     */
    private static boolean exploded;

    private static Loadable level;
    /**
     * Index of the next level item whose audio loadProgress will preload.
     */
    private static int loadedIndex;
    /**
     * Negated offsets of the current first lane; subtracting them from the player position gives
     * coordinates in the lanes' frame for bounds tests.
     */
    public static long offsetX;
    public static long offsetZ;
    private static ChildList idleSprites;
    /**
     * Created in init as a Threat and also kept in idleSprites; its lives decide the explosion and
     * pickups set its level.
     */
    private static Stage trackEvents;
    private static int eventValue;
    /**
     * 0 when the cursor kept its value this tick, 1 when it ended above and was pulled down by 10,
     * 2 when below and pushed up by 10.
     */
    private static short lastSteer;

    /**
     * Must run before setOverlay, startLevel or update, which all use the lists created here.
     */
    public static void init() {
        cursor[1] = cursor[0] = 0;
        budget = 0;
        collisionBuffer = new CollisionGrid();
        activeSprites = new ChildList();
        trackEvents = new Threat();
        idleSprites = new ChildList();
        idleSprites.add(trackEvents);
        decorations = new ChildList();

        exploded = false;

        eventValue = 0;
        lastSteer = 0;
    }

    public static void setOverlay(ParticleEmitter overlay) {
        GameManager.overlay = overlay;

        // The overlay emits into activeSprites, so its particles update and render with the lane
        // sprites.
        if (GameManager.overlay != null)
            GameManager.overlay.setScene(activeSprites);
    }

    public static ParticleEmitter getOverlay() {
        return overlay;
    }

    public static void startLevel(int levelSeed, Loadable loadable) {
        loadedIndex = 0;

        generation = 0;
        level = loadable;

        seed = levelSeed;

        // Reusing the Random and only reseeding it keeps lane generation deterministic per seed.
        if (random == null)
            random = new Random(seed);
        else
            random.setSeed(seed);

        lanes = new Lane[4];
        lanes[0] = new Lane(random, loadable, 0L);

        // Each lane continues from the previous one; only the sprites of lanes 1 to 3 are added
        // here, the first lane's sprite is not.
        for (int lane = 1; lane < lanes.length; lane++) {
            lanes[lane] = new Lane(random, loadable, lanes[lane - 1], lane);
            activeSprites.add(lanes[lane].getSprite());
        }

        // Shifts the world so the first lane sits at the origin.
        offsetX = -lanes[0].getOffsetX();
        offsetZ = -lanes[0].getOffsetZ();

        for (int lane = 0; lane < lanes.length; lane++)
            lanes[lane].build();

        exploded = false;
        scene = null;
        lastSteer = 0;

        ((Threat) trackEvents).setInvulnerable(false);

        budget = 2048;
        // The value returned by advance is the budget left over, and it is stored for the next
        // update.
        budget = lanes[0].advance(collisionBuffer, cursor, budget, false);

        player.getMainNode().setScale(32767, 32767, 32767);
        player.getMainNode().setEnabled(false);

        System.gc();
    }

    /**
     * Each call preloads the audio of one level item and returns percent done, e.g. with 4 items
     * the calls return 25, 50, 75, 100. After that, or with no level or items, it returns 0.
     */
    public static int loadProgress() {
        if (level != null && level.getItems() != null
                && loadedIndex != level.getItems().length) {
            int[] data = level.getItems()[loadedIndex].getIndices();

            for (int i = 0; data != null && i < data.length; i++)
                AudioManager.preload(level.getItems()[loadedIndex].getIndices()[i]);

            return 100 * ++loadedIndex / level.getItems().length;
        }

        return 0;
    }

    public static void setEventValue(int value) {
        eventValue = value;
    }

    public static void update(int tickDelta) {
        cursor[0] += player.getLayer();
        // Example: 800 becomes 768, 650 becomes 700.
        cursor[1] = cursor[1] > 768 ? 768 : cursor[1] < 700 ? 700 : cursor[1];

        int predictX = lastSteer = 0;
        // Remembers the cursor after the layer step, so the value advance leaves can be compared
        // against it afterwards.
        predictX = cursor[0];

        int remaining = 0;

        // A non-positive result means the first lane is used up; e.g. -30 leaves a budget of 30
        // for the next lane.
        if ((remaining = lanes[0].advance(collisionBuffer, cursor, budget, false)) <= 0) {
            budget = -remaining;

            activeSprites.remove(lanes[0].getSprite());

            lanes[0].dispose();
            lanes[0] = null;

            // Shifts the window down by one; slot 3 is refilled just below.
            for (int i = 1; i < lanes.length; i++)
                lanes[i - 1] = lanes[i];

            // The new last lane continues from the previous last lane, with index generation + 4.
            lanes[lanes.length - 1] = new Lane(random, level,
                    lanes[lanes.length - 2], generation + lanes.length);
            activeSprites.add(lanes[lanes.length - 1].getSprite());

            // Rebases the world on the new first lane, the same way startLevel does.
            offsetX = -lanes[0].getOffsetX();
            offsetZ = -lanes[0].getOffsetZ();

            for (int i = 0; i < lanes.length; i++)
                lanes[i].build();

            // Spends the carried budget on the new first lane; its return value is not stored.
            lanes[0].advance(collisionBuffer, cursor, budget, false);

            generation++;

            EventBusManager.post(seed);
        }

        // Pulls the cursor back by 10 toward the value it had before advance changed it.
        if (predictX > cursor[0]) {
            lastSteer = 1;
            cursor[0] += 10;
        } else if (predictX < cursor[0]) {
            lastSteer = 2;
            cursor[0] -= 10;
        }

        budget += player.getTag();
        player.getMainNode().attachCollision(collisionBuffer);
        player.getMainNode().setEnabled(false);
        // Explosion needs zero or fewer lives, a visible player and no earlier explosion this
        // level.
        if (trackEvents.getLives() <= 0 && !exploded && player.isVisible()) {
            exploded = true;

            System.out.println("exploding: " + player.getAltNode());
            player.getAltNode().setState((byte) 1);
        }
        if (overlay != null)
            overlay.update(tickDelta);

        if (!activeSprites.isEmpty()) {
            activeSprites.updateAll(tickDelta);

            Stage items[] = activeSprites.getItems();

            for (int i = 0; items != null && i < items.length; i++) {
                // Types 3 and 9 are pickups that also pass eventValue to trackEvents, while type
                // 10 is only removed; in both cases a level of -1000000 marks the item as used.
                switch (items[i].getMaxLevel()) {
                case 3:
                case 9:
                    // Player X and Z are moved into lane space by subtracting the offsets; Y needs
                    // no shift.
                    if (items[i].isWithinBounds(getPlayerX() - offsetX,
                            getPlayerY(), getPlayerZ() - offsetZ)) {
                        items[i].setLevel(-1000000);

                        trackEvents.setLevel(eventValue);
                    }
                    break;

                case 10:
                    if (items[i].isWithinBounds(getPlayerX() - offsetX,
                            getPlayerY(), getPlayerZ() - offsetZ)) {
                        items[i].setLevel(-1000000);
                    }
                    break;
                }
            }
        }
        // Runs every tick whether or not the player exploded.
        player.onDestroy(tickDelta);
    }

    /**
     * Draw order is player, lane views, overlay, sprite textures, then decorations with their
     * optional cameras.
     */
    public static void render() {
        Display2.world.render(player.getMainNode());

        for (int lane = 0; lane < lanes.length; lane++) {
            Display2.world.render(lanes[lane].view);
        }
        if (overlay != null)
            overlay.render();

        if (!activeSprites.isEmpty()) {
            Stage items[] = activeSprites.getItems();

            for (int i = 0; i < items.length; i++) {
                if (items[i].getTexture() != null) {
                    items[i].getTexture().render();
                }
            }
        }
        if (!decorations.isEmpty()) {
            Stage items[] = decorations.getItems();

            for (int i = 0; i < items.length; i++) {
                Display2.world.render(items[i].getRenderer());

                if (items[i].getCamera() != null)
                    Display2.world.render(items[i].getCamera());
            }
        }
    }

    public static void updateOverlay() {
        if (overlay != null)
            overlay.emitShaped(player.getNodeAt(0));
    }

    /**
     * Skips null lanes and a null array, so it can run before any level has started; generation is
     * reset by startLevel instead.
     */
    public static void clearLevel() {
        if (lanes != null) {
            for (int i = 0; i < lanes.length; i++) {
                if (lanes[i] != null) {
                    Lane lane = lanes[i];
                    lane.dispose();

                    if (lane.view != null)
                        lane.view.release();

                    lanes[i].view = null;
                    lanes[i] = null;
                }
            }
        }
        lanes = null;
        cursor[1] = cursor[0] = 0;
        budget = 0;

        overlay = null;
        secondEmitter = null;
        thirdEmitter = null;

        activeSprites.clear();
        decorations.clear();

        offsetX = 0;
        offsetZ = 0;

        if (level != null) {
            // The level gets its update call before its reference is dropped.
            level.update();
        }
        level = null;
    }

    public static ChildList getActiveSprites() {
        return activeSprites;
    }

    public static long getGeneration() {
        return generation;
    }

    public static void setLevel(Loadable loadable) {
        level = loadable;
    }

    public static int getPlayerX() {
        return player.getAltNode().getX();
    }

    public static int getPlayerY() {
        return player.getAltNode().getY();
    }

    public static int getPlayerZ() {
        return player.getAltNode().getZ();
    }

    public static boolean isExploded() {
        return exploded;
    }

    public static Stage getTrackEvents() {
        return trackEvents;
    }

    public static ChildList getIdleSprites() {
        return idleSprites;
    }

    public static ChildList getDecorations() {
        return decorations;
    }

    public static Node2 getPlayerBody() {
        return player.getAltNode();
    }

    public static int getSteerX() {
        return cursor[0];
    }

    public static int getSteerY() {
        return cursor[1];
    }

    public static short getLastSteer() {
        return lastSteer;
    }

    /**
     * Needs an overlay to be set; clearLevel sets it to null.
     */
    public static byte getOverlayState() {
        return overlay.getShape();
    }
}
