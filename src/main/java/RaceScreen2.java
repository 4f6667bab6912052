/*
 * Runs one race from setup to results. start() loads the stage, six riders (index 0 the player, 1
 * to 5 AI), cameras, images and three menu screens, and stop() releases them. setValue(keys) is
 * the per-frame entry: it moves a static state through 1 fly-in, 2 countdown images, 3 racing, 6
 * finish orbit and 4 results, with 5 as a pause overlay that keeps the previous state in
 * savedState. Each frame it updates the model, eases the field of view and catch-up speeds, draws
 * the 3D scene, then draws the 2D overlay for the current state. updateRanking() turns track
 * positions into gridSlot values, which feed points, the HUD and catch-up, and package-level
 * static accessors at the end read or set several private fields.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

/**
 * Extends Behavior, which supplies the level and weight fields written in start() and setValue(),
 * since neither is declared in this class.
 */
public final class RaceScreen2 extends Behavior {
    /**
     * Race points indexed by finishing slot minus one. With six riders only the first six entries
     * are ever read, so first earns 10, second 6, third 4 and sixth 1; the results table reads
     * POINTS[rank] for rank 0 to 5.
     */
    private static final int[] POINTS = new int[]{10, 6, 4, 3, 2, 1, 0, 0, 0, 0, 0};

    /**
     * Passed to StageLoader.render every frame. start() sets it to 2, 5 or 1000 for difficulty 1,
     * 2 or 3, and any other difficulty keeps this default of 5.
     */
    private int tickLimit = 5;

    // Timer used by the menu/input system to suppress repeated button events.
    private long stateTimer = 200L;

    /**
     * Holds six riders after start(): index 0 is the same object as player, and indexes 1 to 5 are
     * AiRider instances, which setValue casts without checking.
     */
    private Hovercraft[] racers;
    private PlayerRider player;
    private MineManager effects;
    private ChaseCamera4 camera;
    private OrbitCamera2 effect;
    private ChaseCamera orbitCamera;

    /**
     * Finish camera step in state 6: 0 builds the chase camera, 1 runs the four-second glide, 2
     * hands over to the orbit effect and lets the last exhaust part be drawn.
     */
    private int finishPhase;

    /**
     * A track fraction (units divided by total track length) where the frozen player is placed
     * during the finish glide; it rises from 0 to 1600 units' worth.
     */
    private float orbitRadius;

    /**
     * Reused buffer for the track transform during the finish glide; it is passed back into
     * getTransform and its result stored again each frame.
     */
    private AffineTrans cameraTransform;
    private Vector3D cameraPosition;
    /**
     * Milliseconds spent in the finish glide, clamped at 4000 so the glide formula stops at its
     * end point.
     */
    private long orbitElapsed;

    /**
     * Last AI index (1 to 5) that updateRanking saw in slot 1; it keeps its previous value on
     * calls where no AI holds that slot.
     */
    private byte leaderIndex;
    /**
     * Last AI index that updateRanking saw in slot racers.length - 1, the fifth of six; read by
     * catch-up when the player is in the last slot.
     */
    private byte lastIndex;

    /**
     * Multiplier applied to a rider's bias by the catch-up rule: 1.05 on planets below 6 and 1.09
     * from planet 6 on.
     */
    private float catchUpFactor;

    /**
     * Static, so it outlives one instance; start() resets it to 1. Values are 1 fly-in, 2
     * countdown, 3 racing, 4 results, 5 pause and 6 finish orbit.
     */
    private static short state;
    // Saved state used when pausing
    private static short savedState;

    /**
     * Frame clock: setValue moves now into lastFrameTime, reads the system time, and stores the
     * difference in frameDelta, which drives every timer in the state machine.
     */
    private long now;
    /**
     * Set at the end of start() and cleared in stop(); setValue returns at once while it is false,
     * so frames before start() or after stop() do nothing.
     */
    private boolean active2;
    private long lastFrameTime;
    private long frameDelta;

    /**
     * Scene passed to StageLoader.render and updated every frame; it starts as the chase camera
     * and switches to orbitCamera and then effect during the finish.
     */
    private Scene currentScene;
    /**
     * Index 0 is the go image and 1 to 3 the numbered images, so state 2 can pick an image
     * straight from the whole seconds left.
     */
    private Image[] countdownImages;
    /**
     * Full-screen renderer drawn behind the results screen and behind the pause overlay.
     */
    private ModelRenderer fade;
    private PlanetLabels rankingPanel;
    private ScrollStripes transition;
    private Indicator resultDialog;

    private Image buttonImage;
    /**
     * Angle for the winner-image bob in result phase 3; it grows by 180 per frame and is wrapped
     * to stay at most 4096.
     */
    private int spinAngle;

    // Set when the input mask changed since the last frame
    private boolean keyChanged;
    // Index set and read by the menu listeners
    private int tempIndex;

    /**
     * Four-second timer for state 2; each full second left selects one countdown image, and going
     * below zero starts racing.
     */
    private long goTimer;

    // Result screen and placement data
    private int[] placements;
    /**
     * Step of the results screen in state 4: 0 race points, 1 championship table, 2 end-of-set
     * dialog, 3 win images, 5 final dialog, while 4 and 6 wait for the closing stripes before
     * switching screens.
     */
    private int resultPhase;

    private TextLabel backButton;
    private AffineTrans[] riderTransforms;
    private ScreenManager3 menu;

    // Soft key and win images
    private Image softPlayImage;
    private Image winImage1;
    private Image winImage2;
    /**
     * Key mask from the previous frame, compared at the top of setValue to set keyChanged.
     */
    private int lastKeys;

    /**
     * Counts down the 3000 ms fly-in in state 1 and the finish bar in state 6. During pause it is
     * reused as the fade level from 0 to 3000, with the race value held in savedCountdownMs.
     */
    private long countdownMs;
    private long savedCountdownMs;
    /**
     * Set once the AI riders have been given their targets, either by the skip key or by the
     * fly-in offset turning negative, so the targeting loop runs only once per fly-in.
     */
    private boolean startSignaled;
    /**
     * Cleared when the player finishes, which stops the AI riders being drawn from then on.
     */
    private boolean racersVisible;

    // Pause menu animation substate
    private byte finishSubstate;
    /**
     * Start time of the current pause slide; both slides scale their progress over 500 ms from
     * this value.
     */
    private long fadeStartTime;
    /**
     * Vertical offset of the pause header images: the overlay image height means hidden above the
     * screen, and 0 means fully slid in.
     */
    private int panelOffset;
    /**
     * Index into SaveGame.screens that updateTransition switches to once the stripes have closed.
     */
    private int transitionIndex;


    /**
     * Must run before setValue: it builds everything setValue reads, resets the static state to 1,
     * and ends by arming active2 and the frame clock, so the first frame's delta is measured from
     * the end of loading.
     */
    public final void start() {
        // Build the race state, assets, cameras, and UI.
        this.racersVisible = true;
        this.finishPhase = 0;
        this.cameraTransform = new AffineTrans();
        this.cameraPosition = new Vector3D();
        SaveGame.finishRequested = false;
        this.resultPhase = 0;
        // The difficulty value is copied into GlobalState.lives and then selects tickLimit.
        GlobalState.lives = SaveGame.difficulty;
        switch (GlobalState.lives) {
            case 1:
                this.tickLimit = 2;
                break;
            case 2:
                this.tickLimit = 5;
                break;
            case 3:
                this.tickLimit = 1000;
        }

        TextureLoader.load();
        Hud.init();
        // One slot per rider, filled by the championship sort in result phase 0.
        this.placements = new int[6];
        state = 1;
        // The fly-in lasts 3000 ms, the same divisor used by its camera path and its progress bar.
        this.countdownMs = 3000L;
        this.goTimer = 0L;
        this.startSignaled = false;
        this.countdownImages = new Image[4];

        // A failed load is swallowed, so every image assigned after the failing one stays null.
        try {
            this.countdownImages[0] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown_go.png");
            this.countdownImages[1] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown1.png");
            this.countdownImages[2] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown2.png");
            this.countdownImages[3] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown3.png");
            this.softPlayImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
            // buttonImage is the soft-play image turned 180 degrees, since transform 3 is
            // Sprite.TRANS_ROT180 in MIDP.
            this.buttonImage = Image.createImage(this.softPlayImage, 0, 0, this.softPlayImage.getWidth(), this.softPlayImage.getHeight(), 3);
            this.winImage1 = null;
            this.winImage2 = null;
            // Win images are loaded only for planets 5 and 10; every other planet leaves both
            // null, and phase 3 drawing checks for that.
            if (SaveGame.planetIndex == 5) {
                this.winImage1 = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/win1.png", true);
            } else if (SaveGame.planetIndex == 10) {
                this.winImage1 = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/win2a.png", true);
                this.winImage2 = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/win2b.png", true);
            }
        } catch (Exception ignored) {
        }

        StageLoader.release();
        // Stage file name: planet 0 loads 01.prt, planet 10 loads 10.prt, and the rest are padded
        // to two digits, so planet 3 loads 03.prt.
        if (SaveGame.planetIndex == 0) {
            StageLoader.load(SaveGame.levelPath + "01.prt", false);
        } else if (SaveGame.planetIndex == 10) {
            StageLoader.load(SaveGame.levelPath + "10.prt", false);
        } else {
            StageLoader.load(SaveGame.levelPath + "0" + SaveGame.planetIndex + ".prt", false);
        }

        this.racers = new Hovercraft[6];
        this.racers[0] = new PlayerRider();
        this.player = (PlayerRider) this.racers[0];
        this.player.load("rider_" + SaveGame.pilotIndex + "_setup", false, 0, 0, 190, 302, SaveGame.pilotIndex, true, false);
        this.player.setGrid(1);
        // AI rider ids start at 0 on planets 0 to 5 and at 6 from planet 6. Later planets also
        // scale the AI by 1 + (planet - 6) / 30, so planet 9 gives 1.1.
        int riderId = SaveGame.planetIndex < 6 ? 0 : 6;
        float scale = 1.0F;
        if (SaveGame.planetIndex > 5) {
            scale = 1.0F + (float) (SaveGame.planetIndex - 6) / 30.0F;
        }

        for (int t = 0; t < 5; ++t) {
            // Skips the id equal to the player's pilot index (minus 6 when it is 6 or more), so
            // the five AI riders are the others. Example: pilot 2 gives AI ids 0, 1, 3, 4, 5.
            if (t == (SaveGame.pilotIndex < 6 ? SaveGame.pilotIndex : SaveGame.pilotIndex - 6)) {
                ++riderId;
            }

            // AI riders are placed at 6800, 5400, 4000, 2600 and 1200 on alternating lanes +200
            // and -200, and the id argument is folded back into 0 to 5.
            this.racers[t + 1] = new AiRider();
            ((AiRider) this.racers[t + 1]).loadAi("rider_" + riderId + "_setup", true, 6800 - t * 1400, t % 2 == 0 ? 200 : -200, 190, 302, riderId < 6 ? riderId : riderId - 6, false, true, scale);
            ++riderId;
        }

        Hovercraft[] rivals;
        // Each rider receives the whole array plus its own index, then update(0) settles it before
        // the camera reads the player's position.
        for (int i = 0; i < (rivals = this.racers).length; ++i) {
            rivals[i].antigrav.setVehicles(this.racers, i);
            rivals[i].highlight.setVehicles(this.racers, i);
            rivals[i].update(0L);
        }

        // The chase camera follows the player body with view height -413 and the saved camera
        // height; level stores its field of view and starts at 500 to match.
        this.camera = new ChaseCamera4(SaveGame.screenWidth, SaveGame.screenHeight, StageLoader.profile, -413, SaveGame.cameraHeight, this.player.body);
        this.camera.setClipping(10, 20000, 500);
        this.level = 500;
        this.camera.updateCamera(this.player.position, this.player.lane, this.player.speed, 0, 0.0F, 0.0F, false);
        this.camera.update(0L);
        // The static view distance is set to the player's top speed.
        ChaseCamera4.viewDistance = this.player.maxSpeed;

        this.currentScene = this.camera;
        this.riderTransforms = new AffineTrans[5];

        for (int i = 0; i < this.riderTransforms.length; ++i) {
            this.riderTransforms[i] = new AffineTrans(this.player.body.getTransform());
        }

        // Mine ranges and spacing are set against the total track length, and all six riders are
        // registered with the manager.
        this.effects = new MineManager();
        this.effects.setNearRange(1000, (int) StageLoader.profile.getTotalLength());
        this.effects.setFarRange(2000, (int) StageLoader.profile.getTotalLength());
        this.effects.setSpacing(400, (int) StageLoader.profile.getTotalLength());

        for (int i = 0; i < this.racers.length; ++i) {
            this.effects.addVehicle(this.racers[i]);
        }

        if (SaveGame.musicOn) {
            SaveGame.musicPlayer.stopAll();
            // Odd planet indexes play ingame.mid and even ones ingame2.mid.
            if (SaveGame.planetIndex % 2 == 1) {
                SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame.mid";
            } else {
                SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame2.mid";
            }

            SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
        }

        this.fade = new ModelRenderer(0, 0, 0, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.screenWidth, SaveGame.screenHeight, 50);
        this.transition = new ScrollStripes(SaveGame.screenWidth, SaveGame.screenHeight);
        this.transition.restart();
        this.finishSubstate = 0;
        // The pause header starts off screen at the overlay image height, or at 0 when that image
        // is absent.
        this.panelOffset = MenuList.overlayImage != null ? MenuList.overlayImage.getHeight() : 0;
        this.catchUpFactor = SaveGame.planetIndex < 6 ? 1.05F : 1.09F;
        // bias keeps each rider's base top speed so catch-up can scale maxSpeed and later put it
        // back; the loop below sets the player's again as index 0.
        this.player.bias = this.player.maxSpeed;

        for (int i = 0; i < this.racers.length; ++i) {
            this.racers[i].bias = this.racers[i].maxSpeed;
        }

        this.rankingPanel = new PlanetLabels();
        // Kept in a field so getBackButton can return it; the same label is added to the result
        // list below.
        this.backButton = new TextLabel(SaveGame.strings, 0, SaveGame.graphics, new StartListener(this));
        // Three screens are added in the order pause, result, options, and enterFirst is then
        // called; every listener is built with this screen instance.
        this.menu = new ScreenManager3();
        SlotScheduler pauseScreen = new SlotScheduler();
        SlotScheduler optionsScreen = new SlotScheduler();
        SlotScheduler resultScreen = new SlotScheduler();
        MenuList pauseList;
        (pauseList = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new TextLabel(SaveGame.strings, 0, SaveGame.graphics, new NavListener(this, 1)));
        // The two string ids on the sound toggle are swapped to match the current setting, and the
        // music toggle below does the same with 85 and 86.
        if (SaveGame.sfxOn) {
            pauseList.addChild(new TextToggleButton(SaveGame.strings, 12, 13, SaveGame.graphics, new FlagToggler(this)));
        } else {
            pauseList.addChild(new TextToggleButton(SaveGame.strings, 13, 12, SaveGame.graphics, new FlagToggler(this)));
        }

        if (SaveGame.musicOn) {
            pauseList.addChild(new TextToggleButton(SaveGame.strings, 85, 86, SaveGame.graphics, new MusicToggleListener(this)));
        } else {
            pauseList.addChild(new TextToggleButton(SaveGame.strings, 86, 85, SaveGame.graphics, new MusicToggleListener(this)));
        }

        pauseList.addChild(new TextLabel(SaveGame.strings, 46, SaveGame.graphics, new NavListener(this, 0)));
        pauseList.addChild(new TextLabel(SaveGame.strings, 44, SaveGame.graphics, new ResetOptionsTask(this)));
        pauseList.addChild(new TextLabel(SaveGame.strings, 45, SaveGame.graphics, new ResumeGameAction(this)));
        // The rotated soft-key button is both the last entry of the list and a separate item on
        // the screen, and each resumes the game.
        pauseList.addChild(new ImageMenuItem(this.buttonImage, ImageLoader2.scaleWidth(5), 5, 10063872, (short) 0, new ResumeGameAction(this)));
        pauseScreen.add(new ImageMenuItem(this.buttonImage, ImageLoader2.scaleWidth(5), 5, 10063872, (short) 0, new ResumeGameAction(this)));
        pauseScreen.add(pauseList);
        MenuList resultList;
        (resultList = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new TextLabel(SaveGame.strings, 32, SaveGame.graphics, new ConfirmListener(this)));
        resultList.addChild(new TextLabel(SaveGame.strings, 33, SaveGame.graphics, new ModeSwitchAction(this)));
        resultList.addChild(this.backButton);
        resultList.addChild(new ImageMenuItem(this.buttonImage, ImageLoader2.scaleWidth(5), 5, 10063872, (short) 0, new ModeSwitchAction(this)));
        resultScreen.add(new ImageMenuItem(this.buttonImage, ImageLoader2.scaleWidth(5), 5, 10063872, (short) 0, new ModeSwitchAction(this)));
        resultScreen.add(resultList);
        MenuList optionsList;
        (optionsList = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new TextLabel(SaveGame.strings, 0, SaveGame.graphics, new NavListener(this, 1)));
        optionsList.addChild(new TextLabel(SaveGame.strings, 46, SaveGame.graphics, new ReturnListener(this)));
        optionsList.addChild(new TextLabel(SaveGame.strings, 44, SaveGame.graphics, new ResetOptionsTask(this)));
        optionsScreen.add(optionsList);
        this.menu.addScreen(pauseScreen);
        this.menu.addScreen(resultScreen);
        this.menu.addScreen(optionsScreen);
        this.menu.enterFirst();

        // The clock starts here so the first frame's delta does not include loading time.
        this.frameDelta = 0L;
        this.lastFrameTime = System.currentTimeMillis();
        this.now = this.lastFrameTime;
        this.active2 = true;
    }

    /**
     * Releases what start() created, puts the music back to the menu track when music is on, and
     * clears active2 last, so setValue does nothing until start() runs again.
     */
    public final void stop() {
        this.backButton = null;
        this.buttonImage = null;
        this.softPlayImage = null;
        this.resultDialog = null;
        // effects is reset before it is dropped, and each rider is released one by one before the
        // array is cleared.
        this.effects.reset();
        this.effects = null;
        TextureLoader.unload();
        this.effect = null;
        this.orbitCamera = null;
        this.cameraTransform = null;
        this.cameraPosition = null;
        Hud.release();

        for (int t = 0; t < this.racers.length; ++t) {
            this.racers[t].release();
            this.racers[t] = null;
        }

        this.racers = null;
        this.countdownImages = null;
        this.fade = null;
        this.placements = null;
        this.transition = null;
        this.menu = null;
        StageLoader.release();

        if (SaveGame.musicOn) {
            SaveGame.musicPlayer.stopAll();
            SaveGame.musicPath = "/Planet_Riders_3D/content/sound/menu.mid";
            SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
        }

        // The ranking panel is disposed only when present, then cleared.
        if (this.rankingPanel != null) {
            this.rankingPanel.dispose();
            this.rankingPanel = null;
        }

        System.gc();
        this.active2 = false;
    }

    /**
     * Recomputes gridSlot (1 is first) for every rider still on track; a rider whose position is
     * above 1.0 counts as finished and keeps the slot it already had.
     */
    private void updateRanking() {
        short rank = 1;

        // Count riders that have already passed the finish line.
        int t;
        for (t = 0; t < this.racers.length; ++t) {
            if (this.racers[t].position > 1.0F) {
                ++rank;
            }
        }

        // Riders still on track start ranked behind all finished ones.
        for (t = 0; t < this.racers.length; ++t) {
            if (this.racers[t].position < 1.0F) {
                this.racers[t].gridSlot = rank;
            }
        }

        // Resolve ranks for riders still on track.
        for (t = 0; t < this.racers.length; ++t) {
            // Each pair of on-track riders is compared once and the one behind gets +1. Example:
            // positions 0.2, 0.5 and 0.8 with none finished all start at 1 and end as 3, 2 and 1.
            // Equal positions give the worse slot to the later index, and a position of exactly
            // 1.0 matches neither test and keeps its slot.
            if (this.racers[t].position < 1.0F) {
                for (int other = t + 1; other < this.racers.length; ++other) {
                    if (this.racers[other].position < 1.0F) {
                        // Higher position is ahead, so it takes the better rank.
                        if (this.racers[t].position < this.racers[other].position) {
                            ++this.racers[t].gridSlot;
                        } else {
                            ++this.racers[other].gridSlot;
                        }
                    }
                }
            }
        }

        // Starts at 1, so only AI indexes are recorded; the player's own slot is read directly by
        // the catch-up code.
        for (t = 1; t < this.racers.length; ++t) {
            if (this.racers[t].gridSlot == 1) {
                this.leaderIndex = (byte) t;
            } else if (this.racers[t].gridSlot == this.racers.length - 1) {
                this.lastIndex = (byte) t;
            }
        }
    }


    /**
     * Called once per frame with the current key mask. It updates the state, eases FOV and
     * catch-up speeds, renders the 3D pass and then the 2D overlay, and checks the pause key only
     * after drawing, so pause begins on the next frame. States 4 and 5 can return early once a
     * screen switch starts, which skips the rest of that frame.
     */
    public final void setValue(int keys) {
        // Per-frame update, input handling and rendering.
        if (!this.active2) {
            return;
        }

        // Track whether the input mask changed since the last frame.
        this.keyChanged = false;
        if (this.lastKeys != keys) {
            this.keyChanged = true;
        }

        // wasHit is cleared before any update, so the vibrate check at the end reflects hits from
        // this frame only.
        this.player.wasHit = false;
        GlobalState.paused = false;

        this.lastFrameTime = this.now;
        this.now = System.currentTimeMillis();
        this.frameDelta = this.now - this.lastFrameTime;
        // stateTimer counts down by frame time; every key action below needs it negative and then
        // resets it to 200 ms, so at most one action fires per 200 ms.
        this.stateTimer -= this.frameDelta;

        // State changes, FOV and catch-up run only while GlobalState.musicEnabled is set, whereas
        // the drawing below runs either way.
        if (GlobalState.musicEnabled) {
            // Player and stage are not updated while the pause menu is open.
            if (state != 5) {
                this.player.update(this.frameDelta);
                StageLoader.update(this.frameDelta);
            }
            switch (state) {
                case 1: {
                    int input = keys;
                    RaceScreen2 screen = this;
                    // A 0x100 press during the fly-in skips it: countdownMs becomes -1, the check
                    // just below moves to state 2 in this same frame, and the AI targets are set.
                    if (screen.stateTimer < 0L && (input & 0x100) != 0) {
                        screen.stateTimer = 200L;
                        screen.countdownMs = -1L;
                        screen.startSignaled = true;

                        for (int racer = 1; racer < screen.racers.length; ++racer) {
                            ((AiRider) screen.racers[racer]).updateTarget(screen.player.position, racer);
                        }
                    }

                    // Leaving the fly-in puts the chase camera back to its normal view and starts
                    // the 4000 ms countdown.
                    if (screen.countdownMs < 0L) {
                        state = 2;
                        screen.camera.setViewHeight(-413);
                        screen.camera.setCameraHeight(SaveGame.cameraHeight);
                        screen.goTimer = 4000L;
                        screen.camera.updateCamera(screen.player.position, screen.player.lane, screen.player.speed, 0, 0.0F, 0.0F, true);
                    } else {
                        int cameraOffset;
                        // The offset falls in a straight line from -413 + 9000 = 8587 at 3000 ms
                        // to -413 at 0. It turns negative when about 138 ms remain, which is when
                        // AI targets are set if the fly-in was not skipped.
                        if ((cameraOffset = (int) (-413.0F + (float) screen.countdownMs / 3000.0F * 9000.0F)) < 0 && !screen.startSignaled) {
                            screen.startSignaled = true;

                            for (int racer = 1; racer < screen.racers.length; ++racer) {
                                ((AiRider) screen.racers[racer]).updateTarget(screen.player.position, racer);
                            }
                        }

                        float trackPos = (float) cameraOffset / StageLoader.profile.getTotalLength();
                        int height = 0;
                        // A negative offset keeps the camera at track start and lowers its height
                        // by the offset; with offset -200 the height is -413 - (-200) = -213.
                        if (trackPos < 0.0F) {
                            int drop = (int) ((float) cameraOffset / -413.0F * -413.0F);
                            screen.camera.setViewHeight(-413);
                            screen.camera.updateCamera(0.0F, -413 - drop, screen.player.speed, 0, 0.0F, 0.0F, true);
                        } else {
                            // Within the first 2000 units the height eases along a quarter cosine,
                            // -413 at offset 0, about -292 at 1000 and 0 at 2000; past that it
                            // stays 0.
                            if (trackPos < 2000.0F / StageLoader.profile.getTotalLength()) {
                                height = (int) ((double) -413.0F * Math.cos(1.5707963267948966D * (double) ((float) cameraOffset / 2000.0F)));
                            }

                            screen.camera.updateCamera(trackPos, height, screen.player.speed, 0, 0.0F, 0.0F, true);
                        }

                        screen.countdownMs -= screen.frameDelta;
                    }
                    break;
                }
                case 2: {
                    // Ranking is computed once before racing so the slots are valid on the first
                    // racing frame.
                    this.goTimer -= this.frameDelta;
                    if (this.goTimer < 0L) {
                        this.updateRanking();
                        state = 3;
                    }
                    break;
                }
                case 3: {
                    int input = keys;
                    RaceScreen2 screen = this;
                    // Any of the three action bits fires at most one item use per 200 ms, and the
                    // first flag set among retired, ready, finishedLap and crashed picks which
                    // effects call is made.
                    if (((input & 0x100) != 0 || (input & 0x400000) != 0 || (input & 0x800000) != 0) && screen.stateTimer < 0L) {
                        screen.stateTimer = 200L;
                        if (screen.player.retired) {
                            screen.effects.fireWeapon(screen.player, 0);
                        } else if (screen.player.ready) {
                            screen.effects.dropMine(screen.player, 0);
                        } else if (screen.player.finishedLap) {
                            screen.effects.fireSecondaryWeapon(screen.player, 0);
                        } else if (screen.player.crashed) {
                            screen.effects.applyItem(screen.player, true);
                        }
                    }

                    // With no brake bit held the craft accelerates on its own each frame.
                    if ((input & 4096) != 0 || (input & 2048) != 0 || (input & 64) != 0) {
                        screen.player.brake(screen.frameDelta);
                    } else {
                        screen.player.accelerate(screen.frameDelta);
                    }

                    // Both steer bits may be held together, and keyChanged tells the steer calls
                    // whether the mask changed this frame.
                    if ((input & 32) != 0) {
                        screen.player.steerRight(screen.frameDelta, screen.keyChanged);
                    }

                    if ((input & 4) != 0) {
                        screen.player.steerLeft(screen.frameDelta, screen.keyChanged);
                    }

                    // AI riders update and retarget on the player's position every racing frame,
                    // before the mines are updated.
                    if (state != 1) {
                        for (int racer = 1; racer < screen.racers.length; ++racer) {
                            screen.racers[racer].update(screen.frameDelta);
                            ((AiRider) screen.racers[racer]).updateTarget(screen.player.position, racer);
                        }
                    }

                    screen.effects.update(screen.frameDelta);

                    // steerLocked is cleared for every AI rider after the mine update, on every
                    // frame.
                    for (int racerId = 1; racerId < screen.racers.length; ++racerId) {
                        screen.racers[racerId].steerLocked = false;
                    }

                    screen.camera.updateCamera(screen.player.position, screen.player.lane, screen.player.speed, 0, 0.0F, 0.0F, false);
                    // Ranking runs after all movement, so the slots used for points are those of
                    // this frame.
                    screen.updateRanking();
                    // Once the player's position reaches 1 or more, each rider's score gains
                    // POINTS for its slot (slot 2 adds 6 to scores[riderId]), and the 3000 ms
                    // finish bar runs in state 6.
                    if ((int) screen.racers[0].position >= 1.0F) {
                        for (int t = 0; t < screen.racers.length; ++t) {
                            SaveGame.scores[screen.racers[t].riderId] += POINTS[screen.racers[t].gridSlot - 1];
                        }

                        screen.countdownMs = 3000L;
                        state = 6;
                        screen.racersVisible = false;
                    }
                    break;
                }
                case 4: {
                    int input = keys;
                    RaceScreen2 screen = this;
                    // Only in phase 2 do bits 0x40 and 2 move the dialog forward and back.
                    if ((input & 0x40) != 0 && screen.resultPhase == 2 && screen.stateTimer < 0L) {
                        screen.stateTimer = 200L;
                        screen.resultDialog.onForward();
                    }

                    if ((input & 2) != 0 && screen.resultPhase == 2 && screen.stateTimer < 0L) {
                        screen.stateTimer = 200L;
                        screen.resultDialog.onBack();
                    }

                    boolean leave;
                    handled: {
                        // Confirm keys advance resultPhase; each branch ends the press with break
                        // handled, and leave set to true makes setValue return at once.
                        if (((input & 0x2000) != 0 || (input & 0x100) != 0) && screen.stateTimer < 0L) {
                            screen.stateTimer = 200L;
                            // Championship order: placements are zeroed, then every pair first <=
                            // second, a rider with itself included, gives +1 to the lower score,
                            // or to the second on ties. The self pair gives each a base of 1, so
                            // scores 20, 15, 15 give placements 1, 2, 3.
                            if (screen.resultPhase == 0 && SaveGame.careerMode) {
                                for (int first = 0; first < screen.racers.length; ++first) {
                                    screen.placements[first] = 0;
                                }

                                for (int first = 0; first < screen.racers.length; ++first) {
                                    for (int second = first; second < screen.racers.length; ++second) {
                                        if (SaveGame.scores[screen.racers[first].riderId] < SaveGame.scores[screen.racers[second].riderId]) {
                                            ++screen.placements[first];
                                        } else {
                                            ++screen.placements[second];
                                        }
                                    }
                                }

                                screen.resultPhase = 1;
                            } else {
                                // Outside career mode the first confirm quits through the MIDlet
                                // and the frame ends.
                                if (screen.resultPhase == 0 && !SaveGame.careerMode) {
                                    ((O2JukeBoxMIDlet) SaveGame.midlet).quit();
                                    leave = true;
                                    break handled;
                                }

                                // Planet indexes divisible by 5 end a set and show a dialog:
                                // string 52 when the player did not top the table, 53 or 50 for a
                                // win on planet 5, and 51 for a win on planet 10.
                                if (screen.resultPhase == 1 && SaveGame.planetIndex % 5 == 0) {
                                    screen.resultPhase = 2;
                                    if (screen.placements[0] != 1) {
                                        screen.resultDialog = new Indicator(SaveGame.graphics, SaveGame.strings, 52, 20, 20, 20, SaveGame.screenWidth, SaveGame.screenHeight);
                                    } else {
                                        if (SaveGame.planetIndex == 5) {
                                            // Pilot 12 unlocks entry 6 and any other pilot unlocks
                                            // its own index; string 53 is used only when that
                                            // entry was still locked.
                                            if (SaveGame.pilotIndex != 12 && !SaveGame.unlockedLevels[SaveGame.pilotIndex]) {
                                                screen.resultDialog = new Indicator(SaveGame.graphics, SaveGame.strings, 53, 20, 20, 20, SaveGame.screenWidth, SaveGame.screenHeight);
                                            } else {
                                                screen.resultDialog = new Indicator(SaveGame.graphics, SaveGame.strings, 50, 20, 20, 20, SaveGame.screenWidth, SaveGame.screenHeight);
                                            }

                                            if (SaveGame.pilotIndex == 12) {
                                                SaveGame.unlockedLevels[6] = true;
                                            } else {
                                                SaveGame.unlockedLevels[SaveGame.pilotIndex] = true;
                                            }
                                        }

                                        if (SaveGame.planetIndex == 10) {
                                            screen.resultDialog = new Indicator(SaveGame.graphics, SaveGame.strings, 51, 20, 20, 20, SaveGame.screenWidth, SaveGame.screenHeight);
                                            // Pilots 6 and above map onto completed entries 0 to 5
                                            // by subtracting 6.
                                            if (SaveGame.pilotIndex > 5) {
                                                SaveGame.completedLevels[SaveGame.pilotIndex - 6] = true;
                                            } else {
                                                SaveGame.completedLevels[SaveGame.pilotIndex] = true;
                                            }
                                        }
                                    }

                                    screen.resultDialog.setListener((SlotScheduler) null);
                                    leave = false;
                                    break handled;
                                }

                                // Otherwise the career goes on: the next planet index is saved,
                                // finishRequested is raised and the stripes close toward
                                // screens[3].
                                if (screen.resultPhase == 1 && SaveGame.careerMode) {
                                    ++SaveGame.planetIndex;
                                    SaveGame.saveSettings();
                                    screen.transitionIndex = 3;
                                    SaveGame.finishRequested = true;
                                    screen.transition.startClosing();
                                    screen.resultPhase = 4;
                                    leave = false;
                                    break handled;
                                }

                                // Phase 2 ends the set by saving planet and pilot as -1. A winner
                                // stays in phase 3 to see the win images; otherwise the press
                                // falls through to the phase 3 check below in the same frame.
                                if (screen.resultPhase == 2) {
                                    SaveGame.planetIndex = -1;
                                    SaveGame.pilotIndex = -1;
                                    SaveGame.saveSettings();
                                    screen.resultPhase = 3;
                                    screen.spinAngle = 0;
                                    if (screen.placements[0] == 1) {
                                        leave = false;
                                        break handled;
                                    }
                                }

                                // If all six completed flags are set and SaveGame.paused is still
                                // false, the final dialog (string 83) is shown and the flag is
                                // raised, so later runs skip it; otherwise the stripes close
                                // toward screens[2].
                                if (screen.resultPhase == 3) {
                                    int allUnlocked = 1;

                                    for (int team = 0; team < 6; ++team) {
                                        if (!SaveGame.completedLevels[team]) {
                                            allUnlocked = 0;
                                        }
                                    }

                                    if (allUnlocked != 0 && !SaveGame.paused) {
                                        screen.resultDialog.select(83);
                                        screen.resultDialog.setListener((SlotScheduler) null);
                                        SaveGame.paused = true;
                                        screen.resultPhase = 5;
                                    } else {
                                        screen.transitionIndex = 2;
                                        screen.transition.startClosing();
                                        screen.resultPhase = 4;
                                    }

                                    leave = false;
                                    break handled;
                                }

                                if (screen.resultPhase == 5) {
                                    screen.transitionIndex = 2;
                                    screen.transition.startClosing();
                                    screen.resultPhase = 6;
                                    leave = false;
                                    break handled;
                                }
                            }
                        }

                        // The bob angle advances 180 per frame and wraps, so 4000 + 180 = 4180
                        // becomes 84.
                        if (screen.resultPhase == 3) {
                            screen.spinAngle += 180;

                            while (screen.spinAngle > 4096) {
                                screen.spinAngle -= 4096;
                            }
                        }

                        // Phases 4 and 6 poll the closing stripes each frame, and updateTransition
                        // returns true after it has switched screens.
                        if (screen.resultPhase != 4 && screen.resultPhase != 6) {
                            leave = false;
                        } else {
                            leave = screen.updateTransition();
                        }
                    }

                    if (leave) {
                        return;
                    }
                    break;
                }
                case 5: {
                    int input = keys;
                    RaceScreen2 screen = this;
                    boolean leave = false;
                    // Pause substates: 0 fade in, 1 slide the header in, 2 menu input, 3 slide it
                    // away, 4 fade out, 5 wait for the stripes. Within this class only
                    // postIncrementFinishSubstate and forceFinishSubstate move on from substate 2.
                    switch (screen.finishSubstate) {
                        case 0:
                            // The fade level rises at eight times frame time, so a 30 ms frame
                            // adds 240, and it is clamped to 3000 on the frame that moves on.
                            if (screen.countdownMs < 3000L) {
                                screen.countdownMs += screen.frameDelta << 3;
                            } else {
                                ++screen.finishSubstate;
                                screen.countdownMs = 3000L;
                                if (MenuList.overlayImage != null) {
                                    screen.panelOffset = MenuList.overlayImage.getHeight();
                                } else {
                                    screen.panelOffset = 0;
                                }

                                screen.fadeStartTime = System.currentTimeMillis();
                            }
                            break;
                        case 1:
                            float progress;
                            // progress is elapsed time over 500 ms, capped at 1. The offset is
                            // scaled by 1 - progress from its current value each frame, so 60 at
                            // progress 0.1 becomes 54, and progress 1 gives 0 and moves on.
                            if ((progress = (float) (screen.now - screen.fadeStartTime) / 500.0F) > 1.0F) {
                                progress = 1.0F;
                            }

                            screen.panelOffset = (int) ((1.0F - progress) * (float) screen.panelOffset);
                            if (screen.panelOffset == 0) {
                                ++screen.finishSubstate;
                            }
                            break;
                        case 2:
                            int menuKeys = input;
                            RaceScreen2 owner = screen;
                            // Bit 2 calls pauseCurrent, 64 activateCurrent, 8192 and 256
                            // resumeCurrent, and 16384 sends key 0. Each resets the 200 ms timer,
                            // so later checks in the same frame are skipped.
                            if (screen.stateTimer < 0L && (menuKeys & 2) != 0) {
                                owner.stateTimer = 200L;
                                owner.menu.pauseCurrent();
                            }

                            if (owner.stateTimer < 0L && (menuKeys & 64) != 0) {
                                owner.stateTimer = 200L;
                                owner.menu.activateCurrent();
                            }

                            if (owner.stateTimer < 0L && (menuKeys & 8192) != 0) {
                                owner.stateTimer = 200L;
                                owner.menu.resumeCurrent();
                            }

                            if (owner.stateTimer < 0L && (menuKeys & 16384) != 0) {
                                owner.stateTimer = 200L;
                                owner.menu.dispatchKey((short) 0);
                            }

                            if (owner.stateTimer < 0L && (menuKeys & 256) != 0) {
                                owner.stateTimer = 200L;
                                owner.menu.resumeCurrent();
                            }
                            break;
                        case 3:
                            float closing;
                            // Expects fadeStartTime to be reset and panelOffset set to 1 through
                            // the static accessors. With closing at 0 the offset stays at 1. It
                            // then grows by up to five times per frame plus 1 until it passes the
                            // background image height. MenuList.overlayImage must be non-null
                            // here.
                            if ((closing = (float) (screen.now - screen.fadeStartTime) / 500.0F) > 1.0F) {
                                closing = 1.0F;
                            }

                            screen.panelOffset = (int) (5.0F * closing * (float) screen.panelOffset) + 1;
                            if (screen.panelOffset > MenuList.overlayImage.getHeight()) {
                                ++screen.finishSubstate;
                            }
                            break;
                        case 4:
                            // The fade out mirrors substate 0, then the saved state and countdown
                            // return, so a paused fly-in resumes where it stopped.
                            if (screen.countdownMs > 0L) {
                                screen.countdownMs -= screen.frameDelta << 3;
                            } else {
                                screen.finishSubstate = 0;
                                state = savedState;
                                screen.countdownMs = screen.savedCountdownMs;
                            }
                            break;
                        case 5:
                            leave = screen.updateTransition();
                    }

                    if (leave) {
                        return;
                    }
                    break;
                }
                case 6: {
                    int input = keys;
                    RaceScreen2 screen = this;
                    // The finish bar only feeds the HUD; the keys below lead to the results
                    // whatever it shows.
                    if (screen.countdownMs > 0L) {
                        screen.countdownMs -= screen.frameDelta;
                    }

                    if (screen.finishPhase == 0) {
                        screen.finishPhase = 1;
                        screen.orbitCamera = new ChaseCamera(SaveGame.screenWidth, SaveGame.screenHeight);
                        screen.orbitCamera.setTarget(screen.player.body);
                        // The eye is placed 600 track units in and raised by 200, and the returned
                        // vector replaces cameraPosition.
                        screen.cameraPosition = StageLoader.profile.getElevatedPosition(600.0F / StageLoader.profile.getTotalLength(), 200, screen.cameraPosition, 200);
                        screen.orbitCamera.setEyePosition(screen.cameraPosition.x, screen.cameraPosition.y, screen.cameraPosition.z);
                        screen.orbitRadius = 0.0F;
                        screen.orbitElapsed = 0L;
                        // The player is frozen and from now on posed directly by the glide below.
                        screen.player.setFrozen(true);
                        screen.currentScene = screen.orbitCamera;
                    }

                    if (screen.finishPhase == 1) {
                        if (screen.orbitElapsed < 4000L) {
                            screen.orbitElapsed += screen.frameDelta;
                            if (screen.orbitElapsed > 4000L) {
                                screen.orbitElapsed = 4000L;
                            }

                            // Ease-out glide: units = 1600 - (40 - t/100)^2, so t = 0 gives 0,
                            // 2000 gives 1200 and 4000 gives 1600, with the speed falling to zero
                            // at the end; dividing by total length makes it a track fraction.
                            screen.orbitRadius = (1600.0F - (40.0F - 0.01F * (float) screen.orbitElapsed) * (40.0F - 0.01F * (float) screen.orbitElapsed)) / StageLoader.profile.getTotalLength();
                            screen.cameraTransform = StageLoader.profile.getTransform(screen.orbitRadius, screen.cameraTransform);
                            screen.player.head.setMatrix(screen.cameraTransform);
                            screen.player.head.update(0L);
                            // Lifts the body 100 units along the track's up vector; the shift by
                            // 12 divides by 4096, so the up components are fixed point with 4096
                            // as one.
                            screen.cameraTransform.m03 += 100 * StageLoader.profile.up[0] >> 12;
                            screen.cameraTransform.m13 += 100 * StageLoader.profile.up[1] >> 12;
                            screen.cameraTransform.m23 += 100 * StageLoader.profile.up[2] >> 12;
                            screen.player.body.setMatrix(screen.cameraTransform);
                            screen.player.body.update(0L);
                            screen.player.update(0L);
                            // The eye stays at its 600-unit spot until the player passes it, then
                            // keeps level with the player.
                            if (screen.orbitRadius > 600.0F / StageLoader.profile.getTotalLength()) {
                                screen.cameraPosition = StageLoader.profile.getElevatedPosition(screen.orbitRadius, 200, screen.cameraPosition, 200);
                                screen.orbitCamera.setEyePosition(screen.cameraPosition.x, screen.cameraPosition.y, screen.cameraPosition.z);
                            }
                        } else {
                            // When the glide ends the pose is set once more and the orbit effect
                            // takes over centred on the final spot; setting finishPhase to 2 makes
                            // this branch run only once.
                            screen.cameraTransform = StageLoader.profile.getTransform(screen.orbitRadius, screen.cameraTransform);
                            screen.player.head.setMatrix(screen.cameraTransform);
                            screen.player.head.update(0L);
                            screen.cameraTransform.m03 += 100 * StageLoader.profile.up[0] >> 12;
                            screen.cameraTransform.m13 += 100 * StageLoader.profile.up[1] >> 12;
                            screen.cameraTransform.m23 += 100 * StageLoader.profile.up[2] >> 12;
                            screen.player.body.setMatrix(screen.cameraTransform);
                            screen.player.body.update(0L);
                            screen.player.update(0L);
                            screen.effect = new OrbitCamera2(SaveGame.screenWidth, SaveGame.screenHeight, StageLoader.profile, 200.0F, SaveGame.cameraHeight);
                            screen.effect.setCenter(screen.orbitRadius, 0, 200, 100);
                            screen.effect.setAmplitude(200.0F);
                            screen.effect.update(0L);
                            screen.currentScene = screen.effect;
                            screen.finishPhase = 2;
                            screen.player.exhaustParts[screen.player.exhaustParts.length - 1].setMatrix(screen.player.body.getTransform());
                        }
                    }

                    if (screen.player != null) {
                        screen.player.segment = StageLoader.profile.currentSegment;
                    }

                    // Confirm keys move to the results once the 200 ms timer is clear.
                    if ((input & 0x2000) != 0 || (input & 0x100) != 0) {
                        if (screen.stateTimer < 0L) {
                            state = 4;
                            screen.stateTimer = 200L;
                        }
                    }
                }
            }

            // FOV target is 500 normally, 768 while boosting and 1200 with super boost, which wins
            // when both are set.
            int targetFov = 500;
            if (this.player.boosting) {
                targetFov = 768;
            }

            if (this.player.superBoost) {
                targetFov = 1200;
            }

            // level moves toward the target at 0.3 per ms and is clamped there, so a 30 ms frame
            // moves 9 and 500 to 768 takes about 30 such frames; setFov is called only while it
            // changes.
            if (this.level < targetFov) {
                this.level += (int) (0.3F * (float) this.frameDelta);
                if (this.level > targetFov) {
                    this.level = targetFov;
                }

                this.camera.setFov(this.level);
            }

            if (this.level > targetFov) {
                this.level -= (int) (0.3F * (float) this.frameDelta);
                if (this.level < targetFov) {
                    this.level = targetFov;
                }

                this.camera.setFov(this.level);
            }

            // Catch-up: when the player leads racers[leaderIndex] by more than 0.01 of position,
            // every AI top speed becomes bias times catchUpFactor, so bias 100 at 1.05 gives 105
            // and accel 5.25; otherwise all six return to bias.
            if (this.racers[0].gridSlot == 1) {
                if ((double) (this.racers[0].position - this.racers[this.leaderIndex].position) > 0.01D) {
                    for (int i = 1; i < this.racers.length; ++i) {
                        this.racers[i].maxSpeed = this.racers[i].bias * this.catchUpFactor;
                        this.racers[i].accel = this.racers[i].maxSpeed / 20.0F;
                    }
                } else {
                    for (int i = 0; i < this.racers.length; ++i) {
                        this.racers[i].maxSpeed = this.racers[i].bias;
                        this.racers[i].accel = this.racers[i].maxSpeed / 20.0F;
                    }
                }
            } else if (this.racers[0].gridSlot == this.racers.length) {
                if ((double) (this.racers[this.lastIndex].position - this.racers[0].position) > 0.01D) {
                    this.racers[0].maxSpeed = this.racers[0].bias * this.catchUpFactor;
                } else {
                    this.racers[0].maxSpeed = this.racers[0].bias;
                }

                this.racers[0].accel = this.racers[0].maxSpeed / 20.0F;
            }

            this.weight = this.player.speed;
            this.currentScene.update(this.frameDelta);
        }

        // Drawing runs every frame: the screen is cleared to black, then the 3D pass renders the
        // stage with tickLimit and the player's segment.
        SaveGame.graphics.setColor(0);
        SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
        RaceScreen2 world = this;

        try {
            SaveGame.graphics3D.bind(SaveGame.graphics);
            StageLoader.render(world.currentScene, SaveGame.graphics3D, SaveGame.effect3D, world.tickLimit, world.player.segment);
            SaveGame.graphics3D.flush();
            // Mines and riders are drawn only when GlobalState.difficulty is above 3, and
            // GlobalState.running picks secondaryEffect over effect3D.
            if (GlobalState.difficulty > 3) {
                if (world.effects.mines != null) {
                    for (int i = 0; i < world.effects.mines.length; ++i) {
                        if (world.effects.mines[i] != null && world.effects.mines[i].isActive()) {
                            world.effects.mines[i].render(world.currentScene, SaveGame.graphics3D, SaveGame.effect3D);
                        }
                    }
                }

                if (GlobalState.running) {
                    world.player.render(world.currentScene, SaveGame.graphics3D, SaveGame.secondaryEffect);
                } else {
                    world.player.render(world.currentScene, SaveGame.graphics3D, SaveGame.effect3D);
                }

                if (world.racersVisible) {
                    for (int i = 1; i < world.racers.length; ++i) {
                        if (GlobalState.running) {
                            ((AiRider) world.racers[i]).render(world.currentScene, SaveGame.graphics3D, SaveGame.secondaryEffect);
                        } else {
                            ((AiRider) world.racers[i]).render(world.currentScene, SaveGame.graphics3D, SaveGame.effect3D);
                        }
                    }
                }
            }

            SaveGame.graphics3D.flush();
            // The last exhaust part is updated and drawn only after the orbit starts, and only
            // when the player finished first.
            if (world.finishPhase == 2 && world.player.gridSlot == 1) {
                world.player.exhaustParts[world.player.exhaustParts.length - 1].update(world.frameDelta);
                world.player.exhaustParts[world.player.exhaustParts.length - 1].render(world.currentScene, SaveGame.graphics3D, SaveGame.effect3D);
            }

            SaveGame.graphics3D.flush();
            // Stripes are drawn over the scene in pause substate 5 and result phases 4 and 6, the
            // same places where updateTransition is polled.
            if (world.finishSubstate == 5 || state == 4 && (world.resultPhase == 4 || world.resultPhase == 6)) {
                world.transition.drawStripes(SaveGame.graphics);
                SaveGame.graphics3D.flush();
            }

            SaveGame.graphics3D.release(SaveGame.graphics);
        } catch (Exception e) {
            e.printStackTrace();
            SaveGame.graphics3D.flush();
            SaveGame.graphics3D.release(SaveGame.graphics);
        }

        RaceScreen2 overlay = this;
        if (state == 1) {
            // The fly-in bar fills from 0 to 1 as countdownMs falls from 3000 to 0.
            Hud.setProgress(1.0F - (float) overlay.countdownMs / 3000.0F);
        }

        // One image per second left: above 3000 shows index 3, above 2000 index 2, above 1000
        // index 1, and above 0 the go image, so 3500 shows index 3.
        if (state == 2) {
            if (overlay.goTimer > 3000L) {
                SaveGame.graphics.drawImage(overlay.countdownImages[3], (SaveGame.screenWidth >> 1) - (overlay.countdownImages[3].getWidth() >> 1), (SaveGame.screenHeight >> 1) - (overlay.countdownImages[3].getHeight() >> 1), 0);
            } else if (overlay.goTimer > 2000L) {
                SaveGame.graphics.drawImage(overlay.countdownImages[2], (SaveGame.screenWidth >> 1) - (overlay.countdownImages[2].getWidth() >> 1), (SaveGame.screenHeight >> 1) - (overlay.countdownImages[2].getHeight() >> 1), 0);
            } else if (overlay.goTimer > 1000L) {
                SaveGame.graphics.drawImage(overlay.countdownImages[1], (SaveGame.screenWidth >> 1) - (overlay.countdownImages[1].getWidth() >> 1), (SaveGame.screenHeight >> 1) - (overlay.countdownImages[1].getHeight() >> 1), 0);
            } else if (overlay.goTimer > 0L) {
                SaveGame.graphics.drawImage(overlay.countdownImages[0], (SaveGame.screenWidth >> 1) - (overlay.countdownImages[0].getWidth() >> 1), (SaveGame.screenHeight >> 1) - (overlay.countdownImages[0].getHeight() >> 1), 0);
            }

            Hud.setProgress(1.0F);
        }

        if (state == 3) {
            // The lap shown is the integer part of the player's position plus 1, never below 1.
            Hud.drawStatus(overlay.player.speed, overlay.player.maxSpeed, ((Hovercraft) overlay.player).health, overlay.player.maxHealth, overlay.racers[0].gridSlot, overlay.racers.length, Math.max((int) overlay.racers[0].position, 0) + 1, 1, overlay.player, overlay.frameDelta, -1);
            Hud.drawRacers(overlay.racers, false, false, overlay.frameDelta);
            overlay.rankingPanel.drawAll(overlay.racers, overlay.currentScene);
        }

        if (state == 6) {
            // The finish bar empties from 1 to 0 over the 3000 ms.
            Hud.setProgress((float) overlay.countdownMs / 3000.0F);
            AnchorGraphics.drawAnchoredImage(overlay.softPlayImage, ImageLoader2.scaleWidth(5), 5, 11182080);
        }

        SaveGame.graphics.setColor(16711680);
        if (state == 4) {
            try {
                SaveGame.graphics3D.bind(SaveGame.graphics);
                overlay.fade.render(SaveGame.graphics3D, SaveGame.effect3D);
                SaveGame.graphics3D.flush();
                SaveGame.graphics3D.release(SaveGame.graphics);
            } catch (Exception ignored) {
            }

            TextManager.selectItem(1);
            String title;
            // Phase 0 panel height is riders × (item height × 1.3, truncated) plus two header
            // rows, so item height 12 gives 6 × 15 + 24 = 114.
            if (overlay.resultPhase == 0) {
                int panelHeight = overlay.racers.length * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F) + 2 * TextManager.getCurrentItemHeight();
                SaveGame.graphics.setColor(2193556);
                SaveGame.graphics.fillRect(5, ImageLoader2.scaleHeight(30), SaveGame.screenWidth - 10, panelHeight);
                SaveGame.graphics.setColor(1528421);
                SaveGame.graphics.drawRect(5, ImageLoader2.scaleHeight(30), SaveGame.screenWidth - 5, panelHeight);
                SaveGame.graphics.fillRect(5, ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight(), SaveGame.screenWidth - 10, 2);
                title = null;
                // Planets 1 to 10 map to title strings 22 to 31.
                switch (SaveGame.planetIndex) {
                    case 1:
                        title = SaveGame.strings.getString(22);
                        break;
                    case 2:
                        title = SaveGame.strings.getString(23);
                        break;
                    case 3:
                        title = SaveGame.strings.getString(24);
                        break;
                    case 4:
                        title = SaveGame.strings.getString(25);
                        break;
                    case 5:
                        title = SaveGame.strings.getString(26);
                        break;
                    case 6:
                        title = SaveGame.strings.getString(27);
                        break;
                    case 7:
                        title = SaveGame.strings.getString(28);
                        break;
                    case 8:
                        title = SaveGame.strings.getString(29);
                        break;
                    case 9:
                        title = SaveGame.strings.getString(30);
                        break;
                    case 10:
                        title = SaveGame.strings.getString(31);
                }

                TextManager.drawText(title, SaveGame.screenWidth / 2 - TextManager.getTextWidth(title) / 2, ImageLoader2.scaleHeight(30));
                TextManager.drawText(title = SaveGame.strings.getString(47), SaveGame.screenWidth / 2 - TextManager.getTextWidth(title) / 2, ImageLoader2.scaleHeight(30) + TextManager.getCurrentItemHeight());

                // Rows are printed in slot order by searching every rider for each slot; the
                // player's row uses text style 2, and points below 10 are padded to two digits,
                // such as 06.
                for (int rank = 0; rank < overlay.racers.length; ++rank) {
                    for (int rider = 0; rider < overlay.racers.length; ++rider) {
                        if (overlay.racers[rider].gridSlot == rank + 1) {
                            if (rider == 0) {
                                TextManager.selectItem(2);
                            } else {
                                TextManager.selectItem(1);
                            }

                            TextManager.drawText("" + overlay.racers[rider].gridSlot + ".", 10, ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight() + rank * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F));
                            TextManager.drawText(overlay.racers[rider].displayName, 10 + TextManager.getTextWidth("1.1"), ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight() + rank * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F));
                            if (POINTS[rank] < 10) {
                                TextManager.drawText("0" + POINTS[rank], SaveGame.screenWidth - 5 - TextManager.getTextWidth("100"), ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight() + rank * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F));
                            } else {
                                TextManager.drawText("" + POINTS[rank], SaveGame.screenWidth - 5 - TextManager.getTextWidth("100"), ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight() + rank * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F));
                            }
                        }
                    }
                }
            } else if (overlay.resultPhase == 1) {
                int panelHeight = overlay.racers.length * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F) + 2 * TextManager.getCurrentItemHeight();
                SaveGame.graphics.setColor(2193556);
                SaveGame.graphics.fillRect(5, ImageLoader2.scaleHeight(30), SaveGame.screenWidth - 10, panelHeight);
                SaveGame.graphics.setColor(1528421);
                SaveGame.graphics.drawRect(5, ImageLoader2.scaleHeight(30), SaveGame.screenWidth - 5, panelHeight);
                SaveGame.graphics.fillRect(5, ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight(), SaveGame.screenWidth - 10, 2);
                // The table title is string 20 for planets up to 5 and string 21 after that.
                title = SaveGame.strings.getString(20);
                if (SaveGame.planetIndex > 5) {
                    title = SaveGame.strings.getString(21);
                }

                TextManager.drawText(title, SaveGame.screenWidth / 2 - TextManager.getTextWidth(title) / 2, ImageLoader2.scaleHeight(30));
                TextManager.drawText(title = SaveGame.strings.getString(48), SaveGame.screenWidth / 2 - TextManager.getTextWidth(title) / 2, ImageLoader2.scaleHeight(30) + TextManager.getCurrentItemHeight());

                // Same layout as phase 0, but ordered by placements and showing total scores.
                for (int rank = 0; rank < overlay.racers.length; ++rank) {
                    for (int rider = 0; rider < overlay.placements.length; ++rider) {
                        if (overlay.placements[rider] == rank + 1) {
                            if (rider == 0) {
                                TextManager.selectItem(2);
                            } else {
                                TextManager.selectItem(1);
                            }

                            TextManager.drawText("" + (rank + 1) + ".", 10, ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight() + rank * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F));
                            TextManager.drawText(overlay.racers[rider].displayName, 10 + TextManager.getTextWidth("1.1"), ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight() + rank * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F));
                            if (SaveGame.scores[overlay.racers[rider].riderId] < 10) {
                                TextManager.drawText("0" + SaveGame.scores[overlay.racers[rider].riderId], SaveGame.screenWidth - 5 - TextManager.getTextWidth("100"), ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight() + rank * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F));
                            } else {
                                TextManager.drawText("" + SaveGame.scores[overlay.racers[rider].riderId], SaveGame.screenWidth - 5 - TextManager.getTextWidth("100"), ImageLoader2.scaleHeight(30) + 2 * TextManager.getCurrentItemHeight() + rank * (int) ((float) TextManager.getCurrentItemHeight() * 1.3F));
                            }
                        }
                    }
                }
            } else {
                if (overlay.resultPhase == 2) {
                    overlay.resultDialog.draw();
                }

                if (overlay.resultPhase == 3) {
                    if (overlay.winImage2 == null) {
                        if (overlay.winImage1 != null) {
                            // Since minus binds tighter than the shift, (screen - image) >> 1
                            // centres the image.
                            SaveGame.graphics.drawImage(overlay.winImage1, SaveGame.screenWidth - overlay.winImage1.getWidth() >> 1, SaveGame.screenHeight - overlay.winImage1.getHeight() >> 1, 0);
                        }
                    } else if (overlay.winImage1 != null && overlay.winImage2 != null) {
                        // With both images, winImage2 is centred lower and winImage1 sits above
                        // it, moved left 2 and up 10 scaled pixels and bobbing with spinAngle.
                        SaveGame.graphics.drawImage(overlay.winImage2, SaveGame.screenWidth - overlay.winImage2.getWidth() >> 1, SaveGame.screenHeight - (overlay.winImage1.getHeight() - overlay.winImage2.getHeight()) >> 1, 0);
                        // The bob follows MathUtil.sin(spinAngle) * 5 / 4096, scaled to the
                        // screen height.
                        int bobOffset = ImageLoader2.scaleHeight(MathUtil.sin(overlay.spinAngle) * 5 / 4096);
                        SaveGame.graphics.drawImage(overlay.winImage1, (SaveGame.screenWidth - overlay.winImage1.getWidth() >> 1) - ImageLoader2.scaleWidth(2), (SaveGame.screenHeight - (overlay.winImage1.getHeight() + overlay.winImage2.getHeight()) >> 1) - bobOffset - ImageLoader2.scaleHeight(10), 0);
                    }
                }

                if (overlay.resultPhase == 5) {
                    overlay.resultDialog.draw();
                }
            }

            // The soft-key image is hidden only while the stripes close.
            if (overlay.resultPhase != 4 && overlay.resultPhase != 6) {
                AnchorGraphics.drawAnchoredImage(overlay.softPlayImage, ImageLoader2.scaleWidth(5), 5, 11182080);
            }
        }

        if (state == 5) {
            try {
                SaveGame.graphics3D.bind(SaveGame.graphics);
                overlay.fade.render(SaveGame.graphics3D, SaveGame.effect3D);
                SaveGame.graphics3D.flush();
                SaveGame.graphics3D.release(SaveGame.graphics);
            } catch (Exception ignored) {
            }

            // The bar is drawn during the fades, the sliding header images during both slides and
            // the stripe wait, and the live menu in substate 2.
            switch (overlay.finishSubstate) {
                case 0:
                case 4:
                    Hud.setProgress(1.0F - (float) overlay.countdownMs / 3000.0F);
                    break;
                case 1:
                case 3:
                case 5:
                    if (MenuList.sliderImage != null) {
                        AnchorGraphics.drawAnchoredImage(MenuList.sliderImage, 0, -overlay.panelOffset + (13 - MenuList.sliderImage.getHeight() + 9 + 2), 12300288);
                        AnchorGraphics.drawAnchoredImage(MenuList.arrowImages[0], -ImageLoader2.scaleWidth(46), -overlay.panelOffset + 13 + 6 + 1 - 4 - (MenuList.arrowImages[0].getHeight() >> 1), 12300288);
                        AnchorGraphics.drawAnchoredImage(MenuList.arrowImages[4], ImageLoader2.scaleWidth(46), -overlay.panelOffset + 13 + 6 + 1 - 4 - (MenuList.arrowImages[4].getHeight() >> 1), 12300288);
                    }

                    if (MenuList.frameImage != null) {
                        AnchorGraphics.drawAnchoredImage(MenuList.frameImage, 0, -overlay.panelOffset + (13 - (MenuList.frameImage.getHeight() >> 1) - 2), 12300288);
                    }

                    if (MenuList.overlayImage != null) {
                        AnchorGraphics.drawAnchoredImage(MenuList.overlayImage, 0, -overlay.panelOffset, 12300288);
                    }
                    break;
                case 2:
                    overlay.menu.update();
                    if (overlay.softPlayImage != null) {
                        AnchorGraphics.drawAnchoredImage(overlay.softPlayImage, ImageLoader2.scaleWidth(5), 5, 11182080);
                    }
            }
        }

        // Pause is checked after drawing, and never in results, pause or finish. It stores state
        // and countdownMs so substate 4 can restore them, and starts the fade timer.
        if ((keys & 16384) != 0 && stateTimer < 0L && state != 5 && state != 6 && state != 4) {
            savedState = state;
            savedCountdownMs = countdownMs;
            stateTimer = 200L;
            state = 5;
            fadeStartTime = System.currentTimeMillis();
        }

        // Vibrates for 100 ms when this frame's updates marked the player as hit and sound effects
        // are on.
        if (this.player.wasHit && SaveGame.sfxOn) {
            GlobalState.display.vibrate(100);
        }

        // Kept for the next frame's keyChanged test.
        this.lastKeys = keys;
    }

    /**
     * Once the stripes have fully closed, switches to SaveGame.screens[transitionIndex], drawing
     * the level name first for index 0. Returns true so the caller stops this frame.
     */
    private boolean updateTransition() {
        if (this.transition.isClosed()) {
            if (this.transitionIndex == 0) {
                SaveGame.drawLevelName();
            }

            SaveGame.screenManager.setScreen(SaveGame.screens[this.transitionIndex]);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Package-level static accessors that let another class holding this screen read or set
     * private fields; each setter returns the value stored.
     */
    static int setTempIndex(RaceScreen2 screen, int value) {
        return screen.tempIndex = value;
    }

    static int getTempIndex(RaceScreen2 screen) {
        return screen.tempIndex;
    }

    static TextLabel getBackButton(RaceScreen2 screen) {
        return screen.backButton;
    }

    static ScreenManager3 getMenu(RaceScreen2 screen) {
        return screen.menu;
    }

    static ScrollStripes getTransition(RaceScreen2 screen) {
        return screen.transition;
    }

    static int setTransitionIndex(RaceScreen2 screen, int value) {
        return screen.transitionIndex = value;
    }

    /**
     * Sets finishSubstate to 5, the stripe-wait step, and returns 5; the value argument is not
     * read.
     */
    static byte forceFinishSubstate(RaceScreen2 screen, byte value) {
        return screen.finishSubstate = 5;
    }

    /**
     * Sets panelOffset to 1, the start value the substate 3 slide grows from, and returns 1; the
     * value argument is not read.
     */
    static int resetPanelOffset(RaceScreen2 screen, int value) {
        return screen.panelOffset = 1;
    }

    /**
     * Advances finishSubstate by one and returns the old value, as a post-increment would; from
     * substate 2 this starts the slide away.
     */
    static byte postIncrementFinishSubstate(RaceScreen2 screen) {
        byte previous = screen.finishSubstate;
        screen.finishSubstate = (byte) (previous + 1);
        return previous;
    }

    static long setFadeStartTime(RaceScreen2 screen, long value) {
        return screen.fadeStartTime = value;
    }

    /**
     * Returns the state saved when pause began, which substate 4 restores.
     */
    static short getSavedState() {
        return savedState;
    }
}
