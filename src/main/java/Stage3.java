/*
 * Builds one playable stage and drives its per-frame drawing. The constructor picks scenery by
 * `mode`, builds the player `Vehicle` with its equipped weapons, and may fill `enemies` and
 * `bosses` through `setupArena` or `setupMission`. It then attaches shot emitters to those actors
 * and links each side's `GameObject` bodies as nearby targets. Each frame, `update` advances the
 * three projectile groups, while `render` updates and draws actors after the background and
 * scenery. Kill callbacks lower `enemyCount` and `bossCount`, and `pendingKills` builds up until
 * `commitKills`. `restart` rebuilds the player and links for another run, and `release` drops
 * everything and unloads `Catalog`.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class Stage3
{
    /**
     * Chooses scenery, actor setup and background drawing. Modes 3, 4, 9 and 10 get arena scenery
     * with an animated background, and modes 5 and 23 get no scenery or background. Every other
     * mode gets random scenery. Any mode other than 8 calls `setupArena`, but only modes 3 and 4
     * add an actor there.
     */
    private int                 mode;
    private Barrier           barrier;
    private TexturedSprite effects;
    /**
     * Listener given to tracer-style emitters: player type 0 weapons and the shared enemy and boss
     * shot emitters.
     */
    private ParticleListener     world;
    /**
     * Sprite-based listener used instead of `world` for player type 3 weapons and for the missile
     * emitters of kind-21 enemies.
     */
    private ParticleListener     overlay;
    /**
     * Group of player weapon renderables. `createPlayer` replaces it with a fresh group, and
     * `addWeapon` appends to it.
     */
    private RenderableBase               shots;
    /**
     * Renders the shots of emitters attached to `enemies`, plus kind-21 missile sprites. The name
     * does not describe who fires them.
     */
    private RenderableBase               playerBullets;
    /**
     * Renders the shot emitter shared by all `bosses`.
     */
    private RenderableBase               enemyBullets;
    private FigureNode2          background;
    /**
     * Combined scenery renderable. It is built by chaining `add`, and becomes
     * `RenderableBase.EMPTY` for modes 5 and 23 or when scenery loading fails before any layer
     * exists.
     */
    private RenderableBase               stage;
    public Vehicle             scene;
    public Actor[]  enemies;
    public Actor[]  bosses;
    public WaypointPath               resources;
    private WaypointPath               auxResources;
    private WaypointPath               extraResources;
    public StageItem[]            items;
    /**
     * Indexed by actor kind and set whenever `createActor` or `createDrone` builds that kind. It
     * is sized by `Catalog.modelIds.length`, so every kind used must be below that length.
     */
    public boolean[] enemyUsed;
    public boolean[] bossUsed;
    /**
     * Enemies still counted as alive, which is `enemies.length - enemyTotal`. `onEnemyKilled`
     * lowers it.
     */
    public int                enemyCount;
    public int                bossCount;
    /**
     * Number of entries in `enemies` left out of `enemyCount`. Mission 0 adds one for its
     * untargetable carrier, so 10 enemies give a count of 9.
     */
    private int                 enemyTotal;
    private int                 bossTotal;
    /**
     * Kills recorded since the last `commitKills`. It is reset to zero on construction and on
     * `restart`.
     */
    private int               pendingKills;    
    /**
     * Trigger queried through `checkHitZone`. In the shown code only mission 0 creates one.
     */
    public StageTrigger            hitZone;
    public StageTrigger            secondaryZone;
    public int                 spawnCounter;
    
    static {
        new Region(0, 0, 0, 0, 0, 0, 300000);
        int[][] spawn_offsets = { { -1000, 0, 2600 }, { -1000, 0, 0 }, { -1000, 0, -2600 }, { -1000, 0, -5200 } };
        spawn_offsets = new int[][] { { -1100, 200, 1100 }, { -951, 161, -1500 }, { -823, 115, -4100 } };
    }
    
    /**
     * Defaults to mode 8: random scenery, plus mission actors only when the campaign's `stageType`
     * is 12.
     */
    public Stage3() {
        this(8);
    }
    
    /**
     * If there is no player, only `mode` is set and every other field stays null, so the stage
     * cannot be rendered.
     */
    public Stage3(final int mode) {
        super();
        this.mode = mode;
        if (GameState2.getPlayer() == null) {
            System.out.println("No ship available");
        }
        else {
            this.world = new DefaultParticleListener();
            this.overlay = new SpriteParticleListener(Catalog.getTexture(0), 160, 224, 192, 255, 10, 30, 15, 500);
            // Both used-kind tables share one length, so drone types (3, 21) and actor kinds must
            // all fit inside it.
            this.enemyUsed = new boolean[Catalog.modelIds.length];
            this.bossUsed = new boolean[Catalog.modelIds.length];
            if (mode == 4 || mode == 3 || mode == 10 || mode == 9) {
                this.loadArenaScenery();
            }
            else if (mode == 23 || mode == 5) {
                // No background is loaded on this path, which is why `render` skips background
                // drawing for modes 5 and 23.
                this.stage = RenderableBase.EMPTY;
            }
            else {
                this.loadScenery();
            }
            this.createPlayer();
            // Net effect: any mode other than 8 calls `setupArena`, mode 8 calls `setupMission`
            // only for campaign `stageType` 12, and any other mode 8 stage has no actors.
            if (mode != 8 || GameState2.getCampaign().stageType == 12) {
                if (mode != 8) {
                    this.setupArena();
                }
                else if (GameState2.getCampaign().stageType == 12) {
                    this.setupMission();
                }
            }
            // Must follow actor creation because it attaches emitters to whatever `enemies` and
            // `bosses` now hold.
            this.createEnemyWeapons();
            this.linkTargets();
            // `resources` stays null unless a mission created it, so the player then has no path.
            this.scene.path = this.resources;
            // Worked example for mission 0: 1 boss minus a `bossTotal` of 0 gives 1, and 10
            // enemies minus an `enemyTotal` of 1 gives 9.
            this.bossCount = ((this.bosses != null) ? (this.bosses.length - this.bossTotal) : 0);
            this.enemyCount = ((this.enemies != null) ? (this.enemies.length - this.enemyTotal) : 0);
            this.pendingKills = 0;
        }
    }
    
    /**
     * `rnd` is drawn in 0..8. Modes 4 and 10 use it to index nine layouts, so `rnd` 5 selects
     * `layoutOmicron`. Modes 3 and 9 get `layoutIota` only when `rnd` is 0 (one draw in nine) and
     * `layoutKappa` otherwise.
     */
    public final void loadArenaScenery() {
        this.background = new FigureNode2(Catalog.getFigure(9991));
        // Runs before any `SceneryLayer` is constructed, in both scenery loaders.
        SceneryLayer.prepare();
        final int rnd = GameContext.random.nextInt(9);
        if (this.mode == 4 || this.mode == 10) {
            final int[][] bgpaths = { SceneryLayer.layoutAlpha, SceneryLayer.layoutBeta, SceneryLayer.layoutDelta, SceneryLayer.layoutEta, SceneryLayer.layoutNu, SceneryLayer.layoutOmicron, SceneryLayer.layoutPi, SceneryLayer.layoutPsi, SceneryLayer.layoutRho };
            this.stage = new SceneryLayer(bgpaths[rnd], 1, true);
        }
        else {
            final int[] rnd_bgpath;
            if (rnd == 0) {
                rnd_bgpath = SceneryLayer.layoutIota;
            }
            else {
                rnd_bgpath = SceneryLayer.layoutKappa;
            }
            this.stage = new SceneryLayer(rnd_bgpath, 1, true);
        }
    }
    
    /**
     * Builds the scenery as an optional mission layer, then the base layout, then 0 to 6 extra
     * layouts that are all different. On an exception it prints the trace and keeps whatever
     * layers were already chained. It falls back to `EMPTY` only if nothing was built.
     */
    public final void loadScenery() {
        try {
            this.background = new FigureNode2(Catalog.getFigure(9991));
            SceneryLayer.prepare();
            if (GameState2.getCampaign() != null && GameState2.getCampaign().stageType == 12) {
                // Only mission 0 has a mission-specific layer. Other missions start straight from
                // the base layout.
                switch (GameState2.getCampaign().missionId) {
                    case 0: {
                        this.stage = new SceneryLayer(SceneryLayer.layoutIota, 2, false);
                        break;
                    }
                }
            }
            if (this.stage == null) {
                this.stage = new SceneryLayer(SceneryLayer.baseLayout);
            }
            else {
                // `add` returns the combined renderable, so its result must be stored back into
                // `stage` or the new layer is lost.
                this.stage = this.stage.add(new SceneryLayer(SceneryLayer.baseLayout));
            }
            // The array length is 0 to 6, so a zero draw leaves only the base layout. The array
            // only records picks for the duplicate check.
            final int[][] paths = new int[GameContext.random.nextInt(7)][];
            for (int i = 0; i < paths.length; ++i) {
                boolean found = false;
                // pick a random layout that is not already in use
                while (!found) {
                    final int rand;
                    int[] path = null;
                    // Draws 0 to 11. Cases 0 to 10 map to eleven layouts, and 11 falls through to
                    // `default`, giving 12 distinct candidates. At most 6 are needed, so a free
                    // one always remains and the loop ends.
                    switch (rand = GameContext.random.nextInt(12)) {
                        case 0: {
                            path = SceneryLayer.layoutPhi;
                            break;
                        }
                        case 1: {
                            path = SceneryLayer.layoutEpsilon;
                            break;
                        }
                        case 2: {
                            path = SceneryLayer.layoutGamma;
                            break;
                        }
                        case 3: {
                            path = SceneryLayer.layoutAlpha;
                            break;
                        }
                        case 4: {
                            path = SceneryLayer.layoutBeta;
                            break;
                        }
                        case 5: {
                            path = SceneryLayer.layoutDelta;
                            break;
                        }
                        case 6: {
                            path = SceneryLayer.layoutNu;
                            break;
                        }
                        case 7: {
                            path = SceneryLayer.layoutOmicron;
                            break;
                        }
                        case 8: {
                            path = SceneryLayer.layoutPi;
                            break;
                        }
                        case 9: {
                            path = SceneryLayer.layoutPsi;
                            break;
                        }
                        case 10: {
                            path = SceneryLayer.layoutRho;
                            break;
                        }
                        default: {
                            path = SceneryLayer.layoutEta;
                            break;
                        }
                    }
                    // Duplicates are found by array reference identity against the slots already
                    // filled. A rejected draw simply repeats the loop.
                    boolean isDup = false;
                    for (int j = 0; j < i; ++j) {
                        if (paths[j] == path) {
                            isDup = true;
                            break;
                        }
                    }
                    if (!isDup) {
                        paths[i] = path;
                        found = true;
                        this.stage = this.stage.add(new SceneryLayer(paths[i]));
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (this.stage == null) {
                this.stage = RenderableBase.EMPTY;
            }
        }
    }
    
    /**
     * Replaces `scene` with a new `Vehicle` whose `GameObject` has a weapon capacity equal to the
     * number of equipped, active items. Each such item is then installed in consecutive slots from
     * 0. Any exception is printed and swallowed, which can leave `scene` partly built.
     */
    public final void createPlayer() {
        try {
            // The player's `shipId` selects the model id that is used for the figure, the action
            // table and the default action.
            final int a_player = Catalog.playerModelIds[GameState2.getPlayer().shipId];
            final Figure figure = Catalog.getFigure(a_player);
            final ActionTable at = Catalog.getActionTable(a_player);
            final AnimationBase animation = new PlayerAnimation(figure, at, 1000);
            animation.start();
            animation.setAction(Catalog.getDefaultAction(a_player));
            int items_count = 0;
            final Item[] items = GameState2.getPlayer().items;
            // This count needs equipped[i] as well, and the weapon loop below applies the same
            // checks, so GameObject's item count matches the number of weapons added.
            for (int i = 0; i < items.length; ++i) {
                if (GameState2.getPlayer().equipped[i] && items[i] != null && items[i].isActive()) {
                    ++items_count;
                }
            }
            // The third argument is the weapon count computed above. `addWeapon` later fills slot
            // indexes 0 to `items_count - 1`.
            final GameObject obj = new GameObject(800.0f, GameState2.getPlayer().health, items_count);
            obj.setBonus(GameState2.getPlayer().bonus);
            this.scene = new Vehicle(obj);
            this.scene.stage = this;
            this.scene.animation = animation;
            // Three ints divided by 3 gives a hit detector with a single point.
            final int[] indices = { 0, 0, 0 };
            final HitDetector cd = new HitDetector(indices.length / 3, Catalog.getFigure(100000), Catalog.getActionTable(100000));
            this.scene.hitDetector = cd;
            // Starting a fresh group discards the renderables of earlier weapons, so `restart`
            // does not stack trajectories on top of old ones.
            this.shots = new RenderGroup();
            // Counts only installed weapons, so the slot index skips unequipped or inactive items.
            // For example, with items 0 and 2 active, they go to slots 0 and 1.
            int item_index = 0;
            if (items != null) {
                for (int j = 0; j < items.length; ++j) {
                    if (GameState2.getPlayer().equipped[j] && items[j] != null && items[j].isActive()) {
                        this.addWeapon(item_index, items[j].type, items[j].projectiles, items[j].x, items[j].y, items[j].z);
                        ++item_index;
                    }
                }
            }
            final FigureAnimation anim1 = new FigureAnimation(Catalog.getFigure(7780), 30000);
            this.scene.firstEffect = anim1;
            final FigureAnimation anim2 = new FigureAnimation(Catalog.getFigure(7781), 30000);
            this.scene.secondEffect = anim2;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds the emitters and renderables for one weapon `type`, adds the renderables to `shots`,
     * and registers the emitters on the player at slot `index`. Only types 0, 3 and 12 do
     * anything. Any other type returns without touching `shots` or the player.
     */
    public final void addWeapon(final int index, final int type, final int projectiles, final int x, final int y, final int z) {
        ParticleEmitter2[] emitters = null;
        RenderableBase[] trajectories = null;
        RenderableBase[] sprites = null;
        ParticleListener listener = this.world;
        switch (type) {
            case 0: {
                emitters = new ParticleEmitter2[2];
                // Two emitters mirrored at ±200 on x. Each gets half the projectiles by integer
                // division, so 9 projectiles gives 4 per side.
                emitters[0] = new ParticleEmitter2(projectiles / 2, 10, -1, y, x, z, new Vector3f(200.0f, 0.0f, 0.0f), new Vector3f());
                emitters[1] = new ParticleEmitter2(projectiles / 2, 10, -1, y, x, z, new Vector3f(-200.0f, 0.0f, 0.0f), new Vector3f());
                trajectories = new RenderableBase[2];
                trajectories[0] = new TracerRenderer(emitters[0], -16711912);
                trajectories[1] = new TracerRenderer(emitters[1], -16711912);
                break;
            }
            case 3: {
                emitters = new ParticleEmitter2[1];
                emitters[0] = new ParticleEmitter2(projectiles, 1, -1, y, x, z, new Vector3f(), new Vector3f());
                sprites = new RenderableBase[1];
                sprites[0] = new ImageSprite(Catalog.getTexture(0), 225, 193, 254, 222, 220, 220, 0, 0, 0, 64);
                trajectories = new RenderableBase[1];
                trajectories[0] = new TrackingCamera(emitters[0], sprites[0], 7, true);
                // Type 3 renders through sprites, so its emitter uses the sprite-based `overlay`
                // listener.
                listener = this.overlay;
                break;
            }
            // Eight emitters with fixed parameters that ignore `projectiles`, `x`, `y` and `z`.
            // Each gets its own sprite and a `TrackingCamera` whose `cameraRig.interval` is set to
            // 20.
            case 12: {
                emitters = new ParticleEmitter2[8];
                emitters[0] = new ParticleEmitter2(1, 1, -1, 1000, 100, 16.0f, new Vector3f(300.0f, 30.0f, 200.0f), new Vector3f());
                emitters[1] = new ParticleEmitter2(1, 1, -1, 1200, 200, 15.0f, new Vector3f(-300.0f, 10.0f, 300.0f), new Vector3f());
                emitters[2] = new ParticleEmitter2(1, 1, -1, 1400, 300, 14.0f, new Vector3f(260.0f, 50.0f, 250.0f), new Vector3f());
                emitters[3] = new ParticleEmitter2(1, 1, -1, 1600, 400, 13.0f, new Vector3f(-260.0f, -40.0f, 200.0f), new Vector3f());
                emitters[4] = new ParticleEmitter2(1, 1, -1, 1800, 500, 12.0f, new Vector3f(-320.0f, -50.0f, 300.0f), new Vector3f());
                emitters[5] = new ParticleEmitter2(1, 1, -1, 2000, 600, 13.0f, new Vector3f(320.0f, -20.0f, 280.0f), new Vector3f());
                emitters[6] = new ParticleEmitter2(1, 1, -1, 2200, 700, 14.0f, new Vector3f(-280.0f, -80.0f, 260.0f), new Vector3f());
                emitters[7] = new ParticleEmitter2(1, 1, -1, 2400, 800, 15.0f, new Vector3f(280.0f, 70.0f, 280.0f), new Vector3f());
                sprites = new RenderableBase[emitters.length];
                trajectories = new RenderableBase[emitters.length];
                for (int i = 0; i < sprites.length; ++i) {
                    sprites[i] = new ImageSprite(Catalog.getTexture(0), 225, 193, 254, 222, 300, 300, 0, 0, 0, 64);
                    trajectories[i] = new TrackingCamera(emitters[i], sprites[i], 1, false);
                    ((TrackingCamera)trajectories[i]).cameraRig.interval = 20;
                }
                break;
            }
            default: {
                return;
            }
        }
        // Only types 0, 3 and 12 fill emitters and trajectories; any other type returns above.
        for (int i = 0; i < emitters.length; ++i) {
            // Each emitter gets this stage as its `terrain`, the same as the enemy emitters built
            // in `createEnemyWeapons`.
            emitters[i].terrain = this;
            emitters[i].setListener(listener);
        }
        for (int i = 0; i < trajectories.length; ++i) {
            this.shots = this.shots.add(trajectories[i]);
        }
        this.scene.setEmitters(emitters, index);
    }
    
    /**
     * Only mission 0 builds actors: three type-1 enemies and a carrier, both around path point 2.
     * The carrier gets six drones, and one boss is placed relative to the player. Other mission
     * ids leave `resources`, `enemies` and `bosses` null, and `createItems` then returns null.
     */
    public final void setupMission() {
        final int level = GameState2.getCampaign().missionId;
        switch (level) {
            case 0: {
                this.resources = new WaypointPath(new int[] { 1000, 1000, 90000, 10000, 80000, 80000, 30000, 70000, 340000 });
                // The barrier anchor is read back by `restart` to rebuild the barrier at the same
                // place.
                this.barrier = new Barrier(0, this.resources.getPoint(1));
                this.enemies = new Actor[10];
                for (int i = 0; i < 3; ++i) {
                    this.enemies[i] = this.createActor(0, 0, 1, true, this.resources.getPoint(2));
                    this.enemies[i].prepare();
                }
                // The carrier is kind 20 with behavior 1, so `createActor` builds a `Carrier` and
                // `createDrone` then makes type-21 drones for it.
                this.enemies[3] = this.createActor(0, 1, 20, true, this.resources.getPoint(2));
                ((Carrier)this.enemies[3]).setAnchor(20000, 60000, 350000);
                // Not targetable, so it is left out of `enemyCount` through `enemyTotal`.
                this.enemies[3].setTargetable(false);
                ++this.enemyTotal;
                for (int i = 4; i < 10; ++i) {
                    // Slots 0 to 5 index the `Carrier` offset and direction tables. Max health is
                    // then fixed at 60, whatever health `createDrone` chose.
                    this.enemies[i] = this.createDrone(this.enemies[3], true, i - 4);
                    this.enemies[i].prepare();
                    this.enemies[i].body.setMaxHealth(60);
                }
                this.bosses = new Actor[1];
                for (int i = 0; i < this.bosses.length; ++i) {
                    // A boss is built with `isEnemy` false. It is placed at the player's position
                    // plus (1000, -1000, 3000), so `createPlayer` must already have run.
                    this.bosses[i] = this.createActor(0, 0, 0, false, null);
                    ((EnemyAi)this.bosses[i]).setPosition(this.scene.animation.getX() + 1000, this.scene.animation.getY() - 1000, this.scene.animation.getZ() + 3000);
                    // Each boss gets its own `copy` of the mission path instead of sharing
                    // `resources` with the player.
                    this.bosses[i].setPath(this.resources.copy());
                }
                this.hitZone = new StageTrigger(0, 0, this);
                break;
            }
        }
        this.items = this.createItems(level);
    }
    
    /**
     * Only modes 3 and 4, and only with a campaign, create an actor: one kind-12 boss at a fixed
     * position on a fixed path, with its steerer cleared. Every other case leaves `enemies` and
     * `bosses` null.
     */
    public final void setupArena() {
        switch (this.mode) {
            case 3:
            case 4: {
                if (GameState2.getCampaign() != null) {
                    final WaypointPath path = new WaypointPath(new int[] { 0, 0, 120000, 0, 0, 220000 });
                    this.bosses = new Actor[1];
                    this.bosses[0] = this.createActor(0, 0, 12, false, null);
                    ((EnemyAi)this.bosses[this.bosses.length - 1]).setPosition(300, -500, 7000);
                    ((EnemyAi)this.bosses[this.bosses.length - 1]).setPath(path);
                    ((EnemyAi)this.bosses[this.bosses.length - 1]).clearSteerer();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Replaces both shot groups with fresh ones, then wires emitters. One shot emitter is shared
     * by every enemy except kind 8, each kind-21 enemy gets its own missile emitter, and one shot
     * emitter is shared by all bosses. The first emitter argument grows with `easy_level_factor`.
     */
    public final void createEnemyWeapons() {
        this.playerBullets = new RenderGroup();
        this.enemyBullets = new RenderGroup();
        // Worked example: level 9 gives 9/4 = 2. When not running this becomes 3, so the shot
        // emitters get 2 + 3 = 5 and missile emitters get 15 + 3 = 18.
        int easy_level_factor = GameState2.getLevel() / 4;
        if (!GameState2.isRunning()) {
            ++easy_level_factor;
        }
        if (this.enemies != null) {
            final ParticleEmitter2 playerShotEmitter = new ParticleEmitter2(2 + easy_level_factor, 20, -1, 3000, 500, 16.0f, null, null);
            playerShotEmitter.terrain = this;
            playerShotEmitter.setListener(this.world);
            final TracerRenderer playerShotRendering = new TracerRenderer(playerShotEmitter, -65536);
            this.playerBullets = this.playerBullets.add(playerShotRendering);
            for (int i = 0; i < this.enemies.length; ++i) {
                // Enemies of kind 8 get no regular shots. A kind-21 enemy gets both the shared
                // shot emitter and its own missile emitter.
                if (this.enemies[i].kind != 8) {
                    this.enemies[i].addEmitter(playerShotEmitter, 0);
                }
                if (this.enemies[i].kind == 21) {
                    final ParticleEmitter2 missileEmitter = new ParticleEmitter2(15 + easy_level_factor, 1, -1, 4000, 2000, 10.0f, null, new Vector3f());
                    missileEmitter.terrain = this;
                    missileEmitter.setListener(this.overlay);
                    final SpriteModel missileRendering = new SpriteModel(missileEmitter, Catalog.getTexture(0), SpriteModel.presetTable);
                    this.playerBullets = this.playerBullets.add(missileRendering);
                    this.enemies[i].addEmitter(missileEmitter, 0);
                }
            }
        }
        if (this.bosses != null) {
            final ParticleEmitter2 enemyShotEmitter = new ParticleEmitter2(2 + easy_level_factor, 30, -1, 3000, 500, 16.0f, null, null);
            enemyShotEmitter.terrain = this;
            enemyShotEmitter.setListener(this.world);
            final TracerRenderer enemyShotRendering = new TracerRenderer(enemyShotEmitter, -16711912);
            this.enemyBullets = this.enemyBullets.add(enemyShotRendering);
            for (int i = 0; i < this.bosses.length; ++i) {
                this.bosses[i].addEmitter(enemyShotEmitter, 0);
            }
        }
    }
    
    /**
     * Sets up who sees whom. The player's nearby list is the enemies and its `opponents` are the
     * bosses. Each enemy gets the player as its single nearby body, and also the list of the
     * player and all bosses when bosses exist. Each boss sees the enemies. The method must run
     * after any change to `scene`, because the lists hold `scene.body` directly.
     */
    public final void linkTargets() {
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].body.setNearbyOne(this.scene.body);
            }
        }
        if (this.enemies != null) {
            final GameObject[] proximity = new GameObject[this.enemies.length];
            for (int i = 0; i < proximity.length; ++i) {
                proximity[i] = this.enemies[i].body;
            }
            this.scene.body.setNearby(proximity);
        }
        if (this.bosses != null) {
            final GameObject[] proximity = new GameObject[this.bosses.length];
            for (int i = 0; i < proximity.length; ++i) {
                proximity[i] = this.bosses[i].body;
            }
            this.scene.body.opponents = proximity;
        }
        if (this.enemies != null && this.bosses != null) {
            // Index 0 holds the player, so boss `i` is stored at `i + 1`.
            final GameObject[] proximity = new GameObject[this.bosses.length + 1];
            proximity[0] = this.scene.body;
            for (int i = 1; i < proximity.length; ++i) {
                proximity[i] = this.bosses[i - 1].body;
            }
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].body.setNearby(proximity);
            }
        }
        if (this.enemies != null && this.bosses != null) {
            final GameObject[] proximity = new GameObject[this.enemies.length];
            for (int i = 0; i < proximity.length; ++i) {
                proximity[i] = this.enemies[i].body;
            }
            for (int i = 0; i < this.bosses.length; ++i) {
                this.bosses[i].body.setNearby(proximity);
            }
        }
    }
    
    /**
     * Builds a child actor of `master` in slot `assignedSlot`. The type is 21 when the master is
     * kind 20 and 3 otherwise. The drone spawns at the master's transformed origin plus that
     * slot's offset and faces that slot's direction from the matching `Carrier` table.
     */
    public final Actor createDrone(final Actor master, final boolean isEnemy, final int assignedSlot) {
        final int type = (master.kind == 20) ? 21 : 3;
        if (isEnemy) {
            this.enemyUsed[type] = true;
        }
        else {
            this.bossUsed[type] = true;
        }
        final FigureAnimation animation = new FigureAnimation(Catalog.getFigure(type), 2000);
        final int missile_health = (type == 21) ? 60 : 60;
        int health = missile_health;
        // When not running, health becomes 60 + 60 + level*5, so level 4 gives 140.
        if (!GameState2.isRunning()) {
            health += health + GameState2.getLevel() * 5;
        }
        final GameObject element_object = new GameObject(isEnemy ? 1500.0f : 1500.0f, health, 1);
        // Transforming a zero vector gives the master body's world position. That vector is then
        // shifted in place by the slot offset.
        final Vector3f parent_position = master.body.transform(new Vector3f());
        if (type == 21) {
            final Vector3f vector3f = parent_position;
            vector3f.x += Carrier.missileOffsets[assignedSlot][0];
            final Vector3f vector3f2 = parent_position;
            vector3f2.y += Carrier.missileOffsets[assignedSlot][1];
            final Vector3f vector3f3 = parent_position;
            vector3f3.z += Carrier.missileOffsets[assignedSlot][2];
        }
        else {
            final Vector3f vector3f4 = parent_position;
            vector3f4.x += Carrier.turretOffsets[assignedSlot][0];
            final Vector3f vector3f5 = parent_position;
            vector3f5.y += Carrier.turretOffsets[assignedSlot][1];
            final Vector3f vector3f6 = parent_position;
            vector3f6.z += Carrier.turretOffsets[assignedSlot][2];
        }
        final Vector3f profiler = (type == 21) ? Carrier.missileDirections[assignedSlot] : Carrier.turretDirections[assignedSlot];
        Actor result = new Drone(type, isEnemy, element_object, animation, (int)parent_position.x, (int)parent_position.y, (int)parent_position.z, profiler);
        final HitDetector detect = new HitDetector(1, Catalog.getFigure(100000), Catalog.getActionTable(100000));
        result.hitDetector = detect;
        result.stage = this;
        return result;
    }
    
    /**
     * Places the actor at `root` (or the origin when null) plus a random offset, scales health by
     * campaign rating and level, and builds the actor class chosen by `behavior`. Only behaviors
     * 0, 1 and 6 construct an actor.
     */
    public final Actor createActor(final int slot, final int behavior, final int kind, final boolean isEnemy, final Waypoint root) {
        if (isEnemy) {
            this.enemyUsed[kind] = true;
        }
        else {
            this.bossUsed[kind] = true;
        }
        int a_x = (root != null) ? root.x : 0;
        int a_y = (root != null) ? root.y : 0;
        int a_z = (root != null) ? root.z : 0;
        // Each offset lies in -32000..31999.
        int offset_x = GameContext.random.nextInt(64000) - 32000;
        int offset_y = GameContext.random.nextInt(64000) - 32000;
        int offset_z = GameContext.random.nextInt(64000) - 32000;
        // Narrow spread applies when not running with campaign `stageType` 3 or 0. Otherwise it
        // applies when running with distance 5, or in mode 3 or 4. That covers not running without
        // a campaign, where only modes 3 and 4 narrow.
        boolean narrowSpread = false;
        if (!GameState2.isRunning() && GameState2.getCampaign() != null) {
            if (GameState2.getCampaign().stageType == 3 || GameState2.getCampaign().stageType == 0) {
                narrowSpread = true;
            }
        }
        else if ((GameState2.isRunning() && GameState2.getDistance() == 5) || this.mode == 4 || this.mode == 3) {
            narrowSpread = true;
        }
        if (narrowSpread) {
            // Integer division shrinks the range to -3200..3199.
            offset_x /= 10;
            offset_y /= 10;
            offset_z /= 10;
        }
        a_x += offset_x;
        a_y += offset_y;
        a_z += offset_z;
        Actor result = null;
        HitDetector detect = null;
        int diff_multiplier = 1;
        final AnimationBase at = new AnimationBase(Catalog.getFigure(kind), Catalog.getActionTable(kind), Catalog.animationSpeeds[kind]);
        at.start();
        at.setAction(Catalog.getDefaultAction(kind));
        if (GameState2.getCampaign() != null) {
            // Worked example: a rating of 0.6 × `maxRating` divided by a quarter of `maxRating`
            // gives 2.4, which truncates to 2. Any value below 1 is clamped to 1.
            diff_multiplier = Math.max(1, (int)(GameState2.getCampaign().rating / (Balance.maxRating / 4.0f)));
        }
        // For example, base health 100 at level 3 with multiplier 2 gives 100*2 + 60 = 260.
        final int health = Catalog.baseHealth[kind] * diff_multiplier + GameState2.getLevel() * 20;
        final GameObject obj = new GameObject(Catalog.sizes[kind], health, 1);
        switch (behavior) {
            case 0: {
                result = new EnemyAi(kind, isEnemy, obj, at, a_x, a_y, a_z);
                detect = new HitDetector(1, Catalog.getFigure(100000), Catalog.getActionTable(100000));
                break;
            }
            case 1: {
                result = new Carrier(kind, isEnemy, obj, at, a_x, a_y, a_z);
                MotionPath[] enemy_paths;
                if (isEnemy) {
                    // The carrier's three arc paths start at its spawn point, and a different
                    // fixed set is used for enemy and non-enemy carriers.
                    enemy_paths = new MotionPath[] { new ArcPath(a_x, a_y, a_z, 0, -101, 968, 2665, 1387, 6908), new ArcPath(a_x, a_y, a_z, 0, 821, -602, 7191, 960, 7379), new ArcPath(a_x, a_y, a_z, 0, -953, -63, 5440, 606, 6222) };
                }
                else {
                    enemy_paths = new MotionPath[] { new ArcPath(a_x, a_y, a_z, 0, 1803, -3935, 4672, 3030, 4840), new ArcPath(a_x, a_y, a_z, 0, 1189, 2261, 1871, 3030, 7734), new ArcPath(a_x, a_y, a_z, 0, -1477, -3249, 656, 3793, 2397) };
                }
                ((Carrier)result).paths = enemy_paths;
                // Three hit points, whose coordinates are given as nine ints, with a separate
                // collision model.
                detect = new HitDetector(3, Catalog.getFigure(100000), Catalog.getActionTable(100000));
                detect.setPoints(new int[] { 0, 0, 8700, 2112, 862, 317, -2112, 862, 317 });
                detect.setModel(Catalog.getFigure(100002), Catalog.getActionTable(100002));
                break;
            }
            case 6: {
                // Behavior 6 divides the x and z position by three and gets no hit detector.
                result = new EnemyAi(kind, isEnemy, obj, at, a_x / 3, a_y, a_z / 3);
                break;
            }
        }
        result.stage = this;
        result.hitDetector = detect;
        return result;
    }
    
    /**
     * Also sets `items`. Level 0 yields 16 fixed items, and any other level clears `items` and
     * returns null.
     */
    public final StageItem[] createItems(final int level) {
        this.items = null;
        switch (level) {
            case 0: {
                (this.items = new StageItem[16])[0] = new StageItem(199, 0, 5, 2000);
                this.items[1] = new StageItem(200, 1, 6, 0);
                this.items[2] = new StageItem(201, 1, 6, 1);
                this.items[3] = new StageItem(202, 1, 5, 25000);
                this.items[4] = new StageItem(203, 1, 0, 0);
                this.items[5] = new StageItem(204, 1, 0, 1);
                this.items[6] = new StageItem(205, 1, 6, 5);
                this.items[7] = new StageItem(206, 1, 6, 11);
                this.items[8] = new StageItem(207, 1, 6, 7);
                this.items[9] = new StageItem(208, 1, 6, 8);
                this.items[10] = new StageItem(211, 1, 6, 4);
                this.items[11] = new StageItem(212, 1, 6, 6);
                this.items[12] = new StageItem(213, 1, 6, 9);
                this.items[13] = new StageItem(214, 1, 6, 12);
                this.items[14] = new StageItem(209, 0, 7, 0);
                this.items[15] = new StageItem(210, 1, 6, 14);
                break;
            }
        }
        return this.items;
    }
    
    /**
     * Every kill is also queued in `pendingKills` until `commitKills` runs.
     */
    public final void onEnemyKilled() {
        --this.enemyCount;
        ++this.pendingKills;
    }
    
    /**
     * Without a campaign nothing is committed and `pendingKills` keeps growing until `restart`
     * clears it. With a campaign the queued kills are added as charge and the counter resets.
     */
    public final void commitKills() {
        if (GameState2.getCampaign() != null) {
            GameState2.addCharge(this.pendingKills);
            this.pendingKills = 0;
        }
    }
    
    public final void onBossKilled() {
        --this.bossCount;
    }
    
    /**
     * Returns false on stages without a barrier, which is every stage except mission 0.
     */
    public final boolean checkBarrier(final Vector3f origin, final boolean success) {
        if (this.barrier != null) {
            return this.barrier.collides(origin, success);
        }
        return false;
    }
    
    /**
     * Draws in a fixed order: background, scenery, barrier, effects, the three projectile groups,
     * enemies, then bosses. Actors are updated here just before they are drawn, while projectile
     * groups advance only in `update`. Background and scenery use the passed `g3d` and `effect`,
     * and later draws use the `GameContext` globals.
     */
    public final void render(final Camera2 camera, final Graphics3D g3d, final Effect3D effect, final long time) {
        // Arena modes spin the background about axis (0, 0, 1) using `time`. Modes 5 and 23 have
        // no background, so drawing is skipped for them.
        if (this.mode == 4 || this.mode == 3 || this.mode == 10 || this.mode == 9) {
            this.background.setAxis(0, 0, 1);
            this.background.update(time);
            this.background.renderAnimated(camera, g3d, effect);
        }
        else if (this.mode != 23 && this.mode != 5) {
            this.background.render(camera, g3d, effect);
        }
        // Flushes before and after the scenery so it is submitted as its own batch before
        // projectiles and actors are drawn.
        GameContext.graphics3D.flush();
        this.stage.render(camera, g3d, effect);
        GameContext.graphics3D.flush();
        if (this.barrier != null) {
            this.barrier.render(camera, g3d, effect, time);
        }
        if (this.effects != null) {
            this.effects.render(camera, g3d, effect);
        }
        this.shots.render(camera, GameContext.graphics3D, GameContext.effect3D);
        this.playerBullets.render(camera, GameContext.graphics3D, GameContext.effect3D);
        this.enemyBullets.render(camera, GameContext.graphics3D, GameContext.effect3D);
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].update(time);
                this.enemies[i].render(camera, GameContext.graphics3D, GameContext.effect3D);
            }
        }
        // Only mode 23 flushes between enemies and bosses.
        if (this.mode == 23) {
            GameContext.graphics3D.flush();
        }
        if (this.bosses != null) {
            for (int i = 0; i < this.bosses.length; ++i) {
                this.bosses[i].update(time);
                this.bosses[i].render(camera, GameContext.graphics3D, GameContext.effect3D);
            }
        }
    }
    
    /**
     * Draws the same layers in the same order as `render` but advances no state: actors are not
     * updated, the background is not animated, and the barrier is drawn at time 0.
     */
    public final void renderStatic(final Camera2 camera, final Graphics3D g3d, final Effect3D effect, final long time) {
        if (this.background != null) {
            this.background.render(camera, g3d, effect);
        }
        GameContext.graphics3D.flush();
        this.stage.render(camera, g3d, effect);
        GameContext.graphics3D.flush();
        if (this.barrier != null) {
            this.barrier.render(camera, g3d, effect, 0L);
        }
        if (this.effects != null) {
            this.effects.render(camera, g3d, effect);
        }
        this.shots.render(camera, GameContext.graphics3D, GameContext.effect3D);
        this.playerBullets.render(camera, GameContext.graphics3D, GameContext.effect3D);
        this.enemyBullets.render(camera, GameContext.graphics3D, GameContext.effect3D);
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].render(camera, GameContext.graphics3D, GameContext.effect3D);
            }
        }
        if (this.bosses != null) {
            for (int i = 0; i < this.bosses.length; ++i) {
                this.bosses[i].render(camera, GameContext.graphics3D, GameContext.effect3D);
            }
        }
    }
    
    /**
     * Advances only the projectile groups. Enemies and bosses are advanced inside `render`.
     */
    public final void update(final long time) {
        this.shots.update(time);
        this.playerBullets.update(time);
        this.enemyBullets.update(time);
    }
    
    public final boolean checkHitZone(final int mode) {
        if (this.hitZone != null) {
            return this.hitZone.isTriggered(mode);
        }
        return false;
    }
    
    /**
     * `secondaryZone` is public and is not assigned in this class. The check returns false while
     * it is null.
     */
    public final boolean checkSecondaryZone(final int mode) {
        if (this.secondaryZone != null) {
            return this.secondaryZone.isTriggered(mode);
        }
        return false;
    }
    
    /**
     * Resets paths, actors and items in place, but builds a new player. Because of that,
     * `createEnemyWeapons` and `linkTargets` must run again so emitters and nearby lists point at
     * the new `scene`. Counters are then recomputed as in the constructor.
     */
    public final void restart() {
        if (this.resources != null) {
            this.resources.reset();
        }
        if (this.extraResources != null) {
            this.extraResources.reset();
        }
        if (this.auxResources != null) {
            this.auxResources.reset();
        }
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].reset();
            }
        }
        if (this.bosses != null) {
            for (int i = 0; i < this.bosses.length; ++i) {
                this.bosses[i].reset();
            }
        }
        // Replaces `scene` and its `shots` group, and drops the previous player's references.
        this.createPlayer();
        this.createEnemyWeapons();
        this.linkTargets();
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].reset();
            }
        }
        this.scene.path = this.resources;
        if (this.barrier != null) {
            // Builds a new barrier at the old anchor instead of reusing the existing one.
            this.barrier = new Barrier(0, this.barrier.anchor);
        }
        this.bossCount = ((this.bosses != null) ? (this.bosses.length - this.bossTotal) : 0);
        this.enemyCount = ((this.enemies != null) ? (this.enemies.length - this.enemyTotal) : 0);
        this.pendingKills = 0;
    }
    
    /**
     * Releases each owned renderable, actor and path, then nulls the fields, so the stage cannot
     * be rendered or restarted afterwards. `Catalog.unloadAll` also drops shared figures and
     * textures, and `System.gc` only requests a collection.
     */
    public final void release() {
        if (this.barrier != null) {
            this.barrier.release();
        }
        if (this.effects != null) {
            this.effects.clearBuffers();
        }
        this.barrier = null;
        this.effects = null;
        this.world = null;
        this.overlay = null;
        if (this.shots != null) {
            this.shots.release();
        }
        this.shots = null;
        if (this.playerBullets != null) {
            this.playerBullets.release();
        }
        this.playerBullets = null;
        if (this.enemyBullets != null) {
            this.enemyBullets.release();
        }
        this.enemyBullets = null;
        if (this.background != null) {
            this.background.release();
        }
        this.background = null;
        if (this.stage != null) {
            this.stage.release();
        }
        this.stage = null;
        this.scene = null;
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].release();
            }
        }
        this.enemies = null;
        if (this.bosses != null) {
            for (int i = 0; i < this.bosses.length; ++i) {
                this.bosses[i].release();
            }
        }
        this.bosses = null;
        if (this.resources != null) {
            this.resources.clear();
        }
        this.resources = null;
        if (this.auxResources != null) {
            this.auxResources.clear();
        }
        this.auxResources = null;
        if (this.extraResources != null) {
            this.extraResources.clear();
        }
        this.extraResources = null;
        this.items = null;
        this.enemyUsed = null;
        this.bossUsed = null;
        this.hitZone = null;
        this.secondaryZone = null;
        Catalog.unloadAll();
        System.gc();
    }
}
