/*
 * Runs a scripted 3D walkthrough screen in two phases. start loads the stage, rider, textures, HUD
 * and two cameras, and must run before setValue, the per-frame step. setValue measures elapsed
 * time, advances the rider, the stage and the active camera, handles keys for the current phase,
 * then clears the screen and draws the 3D scene and the 2D overlays. Phase 1 orbits the camera
 * around each checkpoint row in turn, alternating a banner and a prompt overlay; after the last
 * row, phase 2 switches to the chase camera and steps the overlay through a fixed list of texts
 * until the screen exits. phase, overlayShown, cachedValue and messageTimer are static, and start
 * resets all of them except messageTimer.
 */
import javax.microedition.lcdui.Image;

public final class RaceScreen8
extends Behavior {
    /**
     * Detail value handed to StageLoader.render each frame; start overwrites it only for
     * difficulty 1 to 3, so any other difficulty keeps this 5.
     */
    private int       detailLevel       = 5;
    /**
     * Milliseconds left before another key action is accepted; start does not reset it, so frame
     * deltas must first run this initial 200 below zero.
     */
    private long      cooldown          = 200;
    private Rider2 riderSetup;
    private ModelRenderer              hud;
    /**
     * Gate for setValue: true only between start and stop.
     */
    private boolean   isRunning;

    public final void start() {
        // The difficulty is also stored in GlobalState.lives; difficulty 1 gives detail 2, 2 gives
        // 5 and 3 gives 1000.
        switch (GlobalState.lives = SaveGame.difficulty) {
            case 1: {
                this.detailLevel = 2;
                break;
            }
            case 2: {
                this.detailLevel = 5;
                break;
            }
            case 3: {
                this.detailLevel = 1000;
                break;
            }
            default: break;
        }
        TextureLoader.load();
        Hud.init();
        // Set here because the field is static and a previous run may have left it at 2.
        RaceScreen8.phase = 1;

        // Any load failure is swallowed and leaves the images null; the drawing code checks both
        // backdrops for null before use.
        try {
            this.backdropImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
            this.flippedBackdrop = Image.createImage(this.backdropImage, 0, 0, this.backdropImage.getWidth(), this.backdropImage.getHeight(), 3);
            this.pilotImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/menu/pilots/pilot_terence.png");
        } catch (Exception exception) {
        }
        // Releasing first clears any stage still loaded before this level's stage file is read.
        StageLoader.release();
        StageLoader.load(new StringBuffer().append(SaveGame.levelPath).append("02.prt").toString(), false);
        this.riderSetup = new Rider2();
        this.riderSetup.loadRider("rider_0_setup");
        this.riderSetup.update(0.0f);
        this.orbitCamera = new OrbitCamera2(SaveGame.screenWidth, SaveGame.screenHeight, StageLoader.profile, 400.0f, SaveGame.cameraHeight);
        this.orbitCamera.setClipping(10, 20000, 619);
        // The camera is centred from checkpoint row 0; setValue repeats the same setCenter and
        // setAmplitude calls for each later row.
        this.orbitCamera.setCenter(RaceScreen8.checkpoints[0][0], (int)RaceScreen8.checkpoints[0][1], (int)RaceScreen8.checkpoints[0][3], (int)RaceScreen8.checkpoints[0][4]);
        this.orbitCamera.setAmplitude(RaceScreen8.checkpoints[0][2]);
        this.orbitCamera.setPeriod(20000L);
        // A zero-time update places the camera before the first frame.
        this.orbitCamera.update(0L);
        // cachedValue is the segment value given to StageLoader.render: in phase 1 it is read from
        // the stage profile when a row is entered, in phase 2 from the chase camera every frame.
        RaceScreen8.cachedValue = StageLoader.profile.currentSegment;
        this.lapIndex = 0;
        this.checkpointIndex = 0;
        // Built now, but it becomes the active view only in phase 2.
        this.endScene = new ChaseCamera2(10, 20000, 619, SaveGame.screenWidth, SaveGame.screenHeight, StageLoader.profile);
        this.endScene.update(0L);
        RaceScreen8.overlayShown = false;
        this.activeView = this.orbitCamera;
        if (SaveGame.musicOn) {
            SaveGame.musicPlayer.stopAll();
            // Odd planet indices play one in-game track, even ones the other.
            if (SaveGame.planetIndex % 2 == 1) {
                SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame.mid";
            } else {
                SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame2.mid";
            }
            SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
        }
        this.hud = new ModelRenderer(0, 0, 0, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.screenWidth, SaveGame.screenHeight, 50);
        this.frameDelta = 0L;
        // Both stamps start at the current time, so the first frameDelta is the time elapsed since
        // start.
        this.lastTime = this.prevTime = System.currentTimeMillis();
        // The banner starts on stageIds[0], centred horizontally and 20 pixels above the bottom
        // edge.
        this.stageBanner = new TextBanner(SaveGame.graphics, SaveGame.strings, stageIds[0], SaveGame.screenWidth >> 1, SaveGame.screenHeight - 20);
        this.stageBanner.schedule((SlotScheduler)null);
        this.isRunning = true;
    }

    /**
     * Drops images, overlays, rider and stage so they can be collected, then restores menu music;
     * isRunning is cleared last so later setValue calls return at once.
     */
    public final void stop() {
        this.backdropImage = null;
        this.flippedBackdrop = null;
        this.pilotImage = null;
        this.promptOverlay = null;
        this.stageBanner = null;
        TextureLoader.unload();
        Hud.release();
        if (this.riderSetup != null) {
            this.riderSetup.dispose3();
            this.riderSetup = null;
        }
        this.hud = null;
        StageLoader.release();
        if (SaveGame.musicOn) {
            SaveGame.musicPlayer.stopAll();
            SaveGame.musicPath = "/Planet_Riders_3D/content/sound/menu.mid";
            SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
        }
        System.gc();
        this.isRunning = false;
    }

    /**
     * keys is an input bitmask. The call does nothing until start has run and after stop.
     */
    public final void setValue(int keys) {
        if (!this.isRunning) {
            return;
        }
        // frameDelta is the wall-clock time since the previous call, and the cooldown shrinks by
        // it even when the update block below is skipped.
        this.prevTime = this.lastTime;
        this.lastTime = System.currentTimeMillis();
        this.frameDelta = this.lastTime - this.prevTime;
        this.cooldown -= this.frameDelta;
        // When GlobalState.musicEnabled is false, no animation or key input is processed, but the
        // frame is still drawn.
        if (GlobalState.musicEnabled) {
            this.riderSetup.update(this.frameDelta);
            StageLoader.update(this.frameDelta);
            this.activeView.update(this.frameDelta);
            switch (RaceScreen8.phase) {
                case 1: {
                    // Each accepted action sets the cooldown back to 200, so at most one key
                    // action is taken per call; bits 0x40 and 2 reach the overlay only while it is
                    // shown.
                    if ((keys & 0x40) != 0 && this.cooldown < 0L && RaceScreen8.overlayShown && this.promptOverlay != null) {
                        this.cooldown = 200L;
                        this.promptOverlay.onForward();
                    }
                    if ((keys & 2) != 0 && this.cooldown < 0L && RaceScreen8.overlayShown && this.promptOverlay != null) {
                        this.cooldown = 200L;
                        this.promptOverlay.onBack();
                    }
                    // Bit 16384 clears the screen to black, sets screens[2] and returns before
                    // anything else is drawn.
                    if ((keys & 16384) != 0 && this.cooldown < 0L) {
                        this.cooldown = 200L;
                        SaveGame.graphics.setColor(0);
                        SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
                        SaveGame.screenManager.setScreen(SaveGame.screens[2]);
                        return;
                    }
                    // Advance keys take two presses per row: the first shows the overlay with that
                    // row's pilot icon, and the next hides it and moves to the next row. With four
                    // rows the sequence is overlay 65, row 1 with banner 78, overlay 66, row 2,
                    // overlay 67, row 3, overlay 68, then phase 2 with banner 80.
                    if (((keys & 256) != 0 || (keys & 8192) != 0) && this.cooldown < 0L) {
                        this.cooldown = 200L;
                        if (!RaceScreen8.overlayShown) {
                            // The overlay is created on first use and reused with select
                            // afterwards, so it is never null once phase 2 is reached.
                            if (this.promptOverlay == null) {
                                this.promptOverlay = new Indicator(SaveGame.graphics, SaveGame.strings, pilotIcons[this.checkpointIndex], ImageLoader2.scaleWidth(20), 45, 30, SaveGame.screenWidth, SaveGame.screenHeight);
                                this.promptOverlay.setImage(this.pilotImage);
                            } else {
                                this.promptOverlay.select(pilotIcons[this.checkpointIndex]);
                            }
                            this.promptOverlay.setListener((SlotScheduler)null);
                            RaceScreen8.overlayShown = true;
                            break;
                        }
                        if (this.checkpointIndex < checkpoints.length - 1) {
                            ++this.checkpointIndex;
                            this.orbitCamera.setCenter(checkpoints[this.checkpointIndex][0], (int)checkpoints[this.checkpointIndex][1], (int)checkpoints[this.checkpointIndex][3], (int)checkpoints[this.checkpointIndex][4]);
                            this.orbitCamera.setAmplitude(checkpoints[this.checkpointIndex][2]);
                            RaceScreen8.cachedValue = StageLoader.profile.currentSegment;
                            this.stageBanner.setTextId(stageIds[this.checkpointIndex]);
                            this.stageBanner.schedule((SlotScheduler)null);
                            RaceScreen8.overlayShown = false;
                            break;
                        }
                        // After the last row the chase camera takes over; lapIndex -1 marks that
                        // no entry of lapIds is selected yet.
                        RaceScreen8.phase = 2;
                        this.activeView = this.endScene;
                        this.lapIndex = -1;
                        RaceScreen8.overlayShown = false;
                        this.stageBanner.setTextId(stageIds[stageIds.length - 1]);
                        this.stageBanner.schedule((SlotScheduler)null);
                        break;
                    }
                    break;
                }
                case 2: {
                    RaceScreen8.cachedValue = this.endScene.segment;
                    if ((keys & 0x40) != 0 && this.cooldown < 0L && RaceScreen8.overlayShown && this.promptOverlay != null) {
                        this.cooldown = 200L;
                        this.promptOverlay.onForward();
                    }
                    if ((keys & 2) != 0 && this.cooldown < 0L && RaceScreen8.overlayShown && this.promptOverlay != null) {
                        this.cooldown = 200L;
                        this.promptOverlay.onBack();
                    }
                    if ((keys & 16384) != 0 && this.cooldown < 0L) {
                        this.cooldown = 200L;
                        SaveGame.graphics.setColor(0);
                        SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
                        SaveGame.screenManager.setScreen(SaveGame.screens[2]);
                        return;
                    }
                    if (((keys & 256) != 0 || (keys & 8192) != 0) && this.cooldown < 0L) {
                        this.cooldown = 200L;
                        // promptOverlay is non-null here because phase 2 is entered only by a
                        // press while it was shown. The first press shows text 69, and the overlay
                        // then stays shown for the rest of phase 2.
                        if (!RaceScreen8.overlayShown) {
                            this.promptOverlay.select(69);
                            this.promptOverlay.setListener((SlotScheduler)null);
                            RaceScreen8.overlayShown = true;
                            break;
                        }
                        // lapIndex runs from -1 to 6: each press selects the next lapIds entry, 70
                        // through 76, and the press after 76 sets tutorialDone and exits to
                        // screens[2].
                        if (this.lapIndex >= RaceScreen8.lapIds.length - 1) {
                            SaveGame.tutorialDone = true;
                            SaveGame.graphics.setColor(0);
                            SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
                            SaveGame.screenManager.setScreen(SaveGame.screens[2]);
                            return;
                        }
                        ++this.lapIndex;
                        this.promptOverlay.select(lapIds[this.lapIndex]);
                        this.promptOverlay.setListener((SlotScheduler)null);
                        break;
                    }
                    break;
                }
            }
            // Updated again after input, so a camera switched in or recentred above is current
            // before rendering. This pass uses no time step, so a view advances once per frame.
            this.activeView.update(0L);
        }
        // Drawing runs on every call: clear to black, then the 3D pass through the active view.
        SaveGame.graphics.setColor(0);
        SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
        try {
            SaveGame.graphics3D.bind(SaveGame.graphics);
            StageLoader.render(this.activeView, SaveGame.graphics3D, SaveGame.effect3D, this.detailLevel, RaceScreen8.cachedValue);
            // The rider uses secondaryEffect while GlobalState.running is true and effect3D
            // otherwise.
            if (GlobalState.running) {
                this.riderSetup.render(this.activeView, SaveGame.graphics3D, SaveGame.secondaryEffect);
            } else {
                this.riderSetup.render(this.activeView, SaveGame.graphics3D, SaveGame.effect3D);
            }
            SaveGame.graphics3D.flush();
            SaveGame.graphics3D.release(SaveGame.graphics);
        } catch (Exception exception) {
        exception.printStackTrace();
        // Flush and release still run after a failure, so bind and release stay paired for the
        // next frame.
        SaveGame.graphics3D.flush();
        SaveGame.graphics3D.release(SaveGame.graphics);
        }
        // Phase 1 draws either the overlay or the banner, never both.
        if (RaceScreen8.phase == 1) {
            if (RaceScreen8.overlayShown) {
                this.promptOverlay.draw();
            } else {
                this.stageBanner.draw();
            }
        }
        SaveGame.graphics.setColor(16711680);
        if (RaceScreen8.phase == 2) {
            // Once an entry of lapIds is selected, the HUD model and the status line are drawn;
            // drawRacers gets true only at lapIndex 5, the second-to-last entry.
            if (this.lapIndex >= 0) {
                try {
                    SaveGame.graphics3D.bind(SaveGame.graphics);
                    this.hud.render(SaveGame.graphics3D, SaveGame.effect3D);
                    SaveGame.graphics3D.flush();
                    SaveGame.graphics3D.release(SaveGame.graphics);
                } catch (Exception exception) {
                }
                Hud.drawStatus(2.5f, 5.0f, 5, 5, 1, 1, 1, 1, null, this.frameDelta, this.lapIndex);
                if (this.lapIndex == lapIds.length - 2) {
                    Hud.drawRacers(null, false, true, this.frameDelta);
                } else {
                    Hud.drawRacers(null, false, false, this.frameDelta);
                }
                if (RaceScreen8.overlayShown) {
                    this.promptOverlay.draw();
                }
            } else if (!RaceScreen8.overlayShown) {
                if ((RaceScreen8.messageTimer -= this.frameDelta) > 200L) {
                    SaveGame.graphics.drawImage(Hud.hudImage, (SaveGame.screenWidth >> 1) - (Hud.hudImage.getWidth() >> 1), SaveGame.screenHeight >> 2, 0);
                }
                if (RaceScreen8.messageTimer < 0L) {
                    RaceScreen8.messageTimer = 400L;
                }
                this.stageBanner.draw();
            } else {
                this.promptOverlay.draw();
            }
        }
        if (this.backdropImage != null) {
            AnchorGraphics.drawAnchoredImage(this.backdropImage, ImageLoader2.scaleWidth(5), 5, 11182080);
        }
        if (this.flippedBackdrop != null) {
            AnchorGraphics.drawAnchoredImage(this.flippedBackdrop, ImageLoader2.scaleWidth(5), 5, 10063872);
        }
    }

    /**
     * Each row is one orbit stop: column 0 and the int casts of columns 1, 3 and 4 feed setCenter,
     * and column 2 is the amplitude.
     */
    private static final float[][] checkpoints = new float[][]{{0.0f, 0.0f, 400.0f, 188.0f, 75.0f}, {0.0409998f, 0.0f, 1500.0f, 500.0f, 250.0f}, {0.389756f, 0.0f, 1500.0f, 500.0f, 250.0f}, {0.964582f, 0.0f, 1500.0f, 500.0f, 250.0f}};
    /**
     * One icon per checkpoint row, indexed by checkpointIndex, so its length must match that of
     * checkpoints.
     */
    private static final int[] pilotIcons = new int[]{65, 66, 67, 68};
    /**
     * One banner per checkpoint row, plus a last entry shown when phase 2 begins.
     */
    private static final int[] stageIds = new int[]{77, 78, 81, 79, 80};
    /**
     * Overlay texts stepped through in phase 2; the length sets how many presses lead to the exit.
     */
    private static final int[] lapIds = new int[]{70, 71, 72, 73, 74, 75, 76};
    private static long messageTimer = 200L;
    private static boolean overlayShown = false;
    private int checkpointIndex;
    private int lapIndex;
    private static int cachedValue = 0;
    private OrbitCamera2 orbitCamera;
    /**
     * 1 during the checkpoint tour and 2 after it; the switch in setValue handles no other value,
     * so any other value takes no keys.
     */
    private static short phase = 0;
    /**
     * View passed to every update and render call: orbitCamera in phase 1, endScene in phase 2.
     */
    private Scene activeView;
    private TextBanner stageBanner;
    private Indicator promptOverlay;
    private ChaseCamera2 endScene;
    private long prevTime;
    private long frameDelta;
    private long lastTime;
    private Image backdropImage;
    private Image flippedBackdrop;
    private Image pilotImage;
}
