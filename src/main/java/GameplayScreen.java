/*
 * Runs a track selection screen over a live 3D flyby. start() loads the level file, preview and
 * interface images for GameState.trackIndex and poses the player body from the level's camera
 * pose. Each update() call then moves the camera along the level's path, renders the 3D scene and
 * draws an upright or rotated overlay chosen by GameState.displayMode. A seven-state slide cycle
 * alternates the info text with the preview image, left/right keys step trackIndex by three and
 * reload everything, and confirm or back keys switch screens. The running flag is set at the end
 * of start() and cleared by stop(), and update() does nothing but timing while it is false,
 * because stop() nulls the images and camera objects that drawing uses.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

/**
 * Track selection screen: flies the camera along the selected track's path, draws the
 * track name, an animated info/preview panel and the soft-key prompts for the current
 * screen layout, and lets the player switch between tracks.
 */

public final class GameplayScreen extends Lifecycle {

    // -------------------------------------------------------------------------
    // Timer / frame timing
    // -------------------------------------------------------------------------
    private long lastTimeMillis;   // timestamp of the current frame
    private long prevTimeMillis;     // timestamp of the previous frame
    /**
     * Computed fresh at the top of every update() call; it also drives the hold timers, the input
     * cooldown and the banner countdown.
     */
    private long frameDeltaMillis;  // time elapsed since the previous frame

    // -------------------------------------------------------------------------
    // Game systems
    // -------------------------------------------------------------------------
    private long trackCountdownMillis;        // input cooldown; keys are ignored until it drops below zero

    /**
     * Camera used for all 3D drawing; start() makes a SpinCamera, but update() replaces it each
     * frame with the one LevelLoader.createSimulation builds for the current camera position.
     */
    private CameraBase simulation;
    private Image scrollHandleImage;              // "content/interface/soft_scroll_h.png"
    private Image backImage;            // "content/interface/soft_back.png" (Back prompt)
    private Image playImage;            // "content/interface/soft_play.png" (Start prompt)
    private Image trackImage;           // "content/interface/track_N.png" (track preview)
    private Image lockImage;      // "content/interface/schloss.png"
    private Image topBarImage;    // "content/interface/balken_oben.png" (title bar)
    private Image bottomBarImage; // "content/interface/balken_unten.png" (bottom bar)
    private boolean paused = false;

    // -------------------------------------------------------------------------
    // Camera
    // -------------------------------------------------------------------------
    private float cameraPhase;                // position along the camera path [0,1]
    /**
     * Passed back into cameraPath.sample each frame and replaced by its result, which is then
     * copied onto the player body.
     */
    private AffineTrans cameraTransform;
    /**
     * Player body position after this frame's pose; its x and z feed the side panel shift and the
     * simulation lookup.
     */
    private Vector3D cameraPosition;
    /**
     * x and z of cameraPosition from the previous frame, used to work out how far the side panels
     * must shift.
     */
    private int prevX;
    private int prevZ;

    // -------------------------------------------------------------------------
    // Info text / preview slide animation
    // -------------------------------------------------------------------------
    private short menuState;                 // animation state 0..6
    /**
     * Halved toward 0 while content slides in and doubled from 1 while it slides out; the text
     * rows multiply it by their row number.
     */
    private int scrollSpeed;                 // slide offset in pixels
    /**
     * Counts down by frameDeltaMillis in hold states 2, 5 and 6; the check comes before the
     * decrement, so a state ends on the first frame after the timer has gone negative.
     */
    private int stateTimerMillis;                // hold timer (ms)

    /**
     * Info texts come from string ids 28 to 35, uppercased once in start(); LevelLoader.mode 0, 1
     * or 2 picks which mode and action line is shown.
     */
    private String titleText;
    private String subtitleText;
    private String modeTextA;
    private String modeTextB;
    private String modeTextC;
    private String actionTextA;
    private String actionTextB;
    private String actionTextC;

    // -------------------------------------------------------------------------
    // Banner
    // -------------------------------------------------------------------------
    private long bannerTimeMillis;               // how long the locked-track notice stays visible

    /**
     * Set true only at the end of start() and false in stop(); while false, update() skips
     * everything except timing.
     */
    private boolean running;
    /**
     * Built from the first model of the loaded level and bound to the player body; rebuilt
     * whenever the track changes.
     */
    private TexturedQuad trackModel;

    /**
     * Starts the slide cycle in state 0 with the offset at the full screen width, so the text
     * begins off-screen, then loads the level and images. Files are numbered trackIndex + 1, so
     * index 4 loads 5.wb1 and track_5.png.
     */
    @Override
    public final void start() {
        frameDeltaMillis = 0L;
        cameraPhase = 0.0F;
        this.cameraTransform = new AffineTrans();
        this.cameraTransform.setIdentity();
        this.cameraPosition = new Vector3D();
        menuState = 0;
        scrollSpeed = GameState.screenWidth;
        stateTimerMillis = 3000;
        this.titleText = GameState.strings.getString(28).toUpperCase();
        this.subtitleText = GameState.strings.getString(29).toUpperCase();
        this.modeTextA = GameState.strings.getString(30).toUpperCase();
        this.modeTextB = GameState.strings.getString(31).toUpperCase();
        this.modeTextC = GameState.strings.getString(32).toUpperCase();
        this.actionTextA = GameState.strings.getString(33).toUpperCase();
        this.actionTextB = GameState.strings.getString(34).toUpperCase();
        this.actionTextC = GameState.strings.getString(35).toUpperCase();
        // Both timestamps start equal, so the first update() gets the time since start() as its
        // delta.
        this.lastTimeMillis = this.prevTimeMillis = System.currentTimeMillis();
        try {
            this.simulation = new SpinCamera(GameState.screenWidth, GameState.screenHeight);
            this.simulation.setPerspective(10, 8192, 576);
            // Race is cleared and re-initialised and the previous level unloaded before loading,
            // so the new level replaces any earlier one.
            Race.clear();
            Race.init(false);
            LevelLoader.unload();
            LevelLoader.load((new StringBuffer()).append("/BurningTires/content/level/").append(GameState.trackIndex + 1).append(".wb1").toString(), false);
            GameState.setMode(LevelLoader.mode);
            new Quad(8947848, 0, 0, GameState.screenWidth, GameState.screenHeight, GameState.screenWidth, GameState.screenHeight);
            this.scrollHandleImage = ImageLoader.load("/BurningTires/content/interface/soft_scroll_h.png");
            this.backImage = ImageLoader.load("/BurningTires/content/interface/soft_back.png");
            this.playImage = ImageLoader.load("/BurningTires/content/interface/soft_play.png");
            this.trackImage = ImageLoader.load(new StringBuffer().append("/BurningTires/content/interface/track_").append(GameState.trackIndex + 1).append(".png").toString());
            this.lockImage = ImageLoader.load("/BurningTires/content/interface/schloss.png");
            // Loaded unscaled first so their heights are known for the scaled reloads below; for a
            // displayMode outside 0..2 these unscaled images are kept.
            topBarImage = ImageLoader.load("/BurningTires/content/interface/balken_oben.png");
            bottomBarImage = ImageLoader.load("/BurningTires/content/interface/balken_unten.png");
            // Mode 0 draws the bars upright across the screen width; modes 1 and 2 draw them
            // rotated, so their length must match the screen height instead.
            switch (GameState.displayMode) {
                case 0:
                    this.topBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png", GameState.screenWidth, this.topBarImage.getHeight());
                    this.bottomBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png", GameState.screenWidth, this.bottomBarImage.getHeight());
                    break;
                case 1:
                case 2:
                    this.topBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png", GameState.screenHeight, this.topBarImage.getHeight());
                    this.bottomBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png", GameState.screenHeight, this.bottomBarImage.getHeight());
                    break;
                default:
                    break;
            }
            // Places the player body at the level's camera pose x and z; the heading in degrees is
            // scaled to 4096 units per turn and negated, so 90 degrees becomes -1024.
            Race.playerBody.applyPose((int) LevelLoader.cameraPose[0], 0, (int) LevelLoader.cameraPose[2], 0, -((int) (LevelLoader.cameraPose[3] / 360.0F * 4096.0F)), 0);
            Race.player.updateWheels(0L, 0);
            Race.player.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keys stay ignored for the first second after the screen opens.
        this.trackCountdownMillis = 1000L;
        // Created after the level load because it uses the level's first model and effect.
        this.trackModel = new TexturedQuad(LevelLoader.getModels()[0], Race.playerBody, LevelLoader.effect);
        LevelLoader.setup(Race.playerBody, Race.player);
        LevelLoader.reset();
        this.bannerTimeMillis = 0L;
        this.running = true;
    }

    /**
     * Drops the camera, images and transforms, resets the session and race, unloads the level and
     * requests garbage collection; clearing running stops update() from reading the nulled fields.
     */
    @Override
    public final void stop() {
        this.simulation = null;
        GameState.resetSession();
        Race.clear();
        LevelLoader.unload();
        this.lockImage = null;
        playImage = null;
        backImage = null;
        this.scrollHandleImage = null;
        this.trackImage = null;
        this.cameraTransform = null;
        this.cameraPosition = null;
        bottomBarImage = null;
        topBarImage = null;
        System.gc();
        this.running = false;
    }

    /**
     * One frame: advance the timers and the flyby, render the 3D scene, step the slide cycle, draw
     * the overlay for the display mode, then handle track switching and screen changes. Input
     * comes after drawing, so a switch shows from the next frame on.
     */
    @Override
    public final void update(int keyState) {
        this.prevTimeMillis = this.lastTimeMillis;
        this.lastTimeMillis = System.currentTimeMillis();
        // Computed before the running check, so the timestamps stay current even when nothing else
        // happens.
        this.frameDeltaMillis = this.lastTimeMillis - this.prevTimeMillis;
        if (this.running) {
            // Drops below zero about 1000 ms after the last reset; every key handler requires it
            // to be negative, except the back key.
            this.trackCountdownMillis -= this.frameDeltaMillis;
            this.simulation.updateCamera(this.frameDeltaMillis);
            GameplayScreen screen = this;
            int deltaMillis = 0;
            // One full loop of the path takes 120000 ms of frame time: a 40 ms frame adds 40 /
            // 120000, about 0.00033, and the phase wraps to 0 once it passes 1.
            screen.cameraPhase += (float) screen.frameDeltaMillis / 120000.0F;
            if (screen.cameraPhase > 1.0F) {
                screen.cameraPhase = 0.0F;
            }

            screen.cameraTransform = LevelLoader.cameraPath.sample(screen.cameraPhase, screen.cameraTransform);
            Race.playerBody.setTransform(screen.cameraTransform);
            // The old position is saved before the new one is read; these fields are written again
            // after the shift so they match cameraPosition at the end of the frame.
            screen.prevX = screen.cameraPosition.x;
            screen.prevZ = screen.cameraPosition.z;
            screen.cameraPosition = Race.playerBody.getPosition(screen.cameraPosition);
            // Panels are reset, the level is updated and a simulation is made for the new
            // position, then both panels shift by this frame's x/z movement: moving from x 100 to
            // 130 shifts them by dx 30.
            GameState.leftPanel.reset();
            GameState.rightPanel.reset();
            LevelLoader.update(screen.frameDeltaMillis);
            screen.simulation = LevelLoader.createSimulation(screen.cameraPosition.x, screen.cameraPosition.z);
            Race.player.updateWheels(50L, 0);
            // Wheel speed is the path's duration divided by the 120000 ms loop period.
            Race.player.setWheelSpeeds(LevelLoader.cameraPath.getDuration() / 120000.0F);
            int dx = screen.cameraPosition.x - screen.prevX;
            int dz = screen.cameraPosition.z - screen.prevZ;
            GameState.leftPanel.shift(dx, dz);
            GameState.rightPanel.shift(dx, dz);
            screen.prevX = screen.cameraPosition.x;
            screen.prevZ = screen.cameraPosition.z;
            // deltaMillis is still 0 here, so the newly created simulation gets a zero time step.
            screen.simulation.updateCamera((long) deltaMillis);
            GameState.graphics.setColor(GameState.backgroundColor);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

            try {
                // Render order is level, flush, player, optional side panels, track model, flush.
                // The renderer is released on both the normal and the exception path so graphics
                // is free again for the 2D overlay.
                GameState.renderer3d.bind(GameState.graphics);
                LevelLoader.render(screen.simulation, GameState.renderer3d, GameState.effect);
                GameState.renderer3d.flush();
                Race.player.render(screen.simulation, GameState.renderer3d, GameState.effect);
                // Side panels are drawn only when the level's mode is not 1 and the difficulty is
                // 2.
                if (LevelLoader.mode != 1 && GameState.difficulty == 2) {
                    GameState.leftPanel.render(screen.simulation, GameState.renderer3d, GameState.effect);
                    GameState.rightPanel.render(screen.simulation, GameState.renderer3d, GameState.effect);
                }

                screen.trackModel.render(screen.simulation, GameState.renderer3d, GameState.effect);
                GameState.renderer3d.flush();
                GameState.renderer3d.release(GameState.graphics);
            } catch (Exception e) {
                GameState.renderer3d.release(GameState.graphics);
            }

            screen = this;
            // Slide cycle: state 0 slides the text in, 2 holds it for 3000 ms and 1 slides it out.
            // State 3 slides the preview in, 5 holds it and 4 slides it out. State 6 waits 3000 ms
            // with neither shown, then the cycle restarts at 0.
            switch (menuState) {
                case 0:
                    // Halving from the screen width soon reaches 0. A width of 176 gives 88, 44,
                    // 22, 11, 5, 2, 1, 0, and the frame that sees 0 starts the hold.
                    if (scrollSpeed == 0) {
                        screen.menuState = 2;
                        stateTimerMillis = 3000;
                    } else {
                        scrollSpeed >>= 1;
                    }
                    break;
                case 1:
                    // Doubles from 1 until it exceeds the width, and the doubling also runs on the
                    // switching frame. With width 176 the value goes 128, 256, then state 3 starts
                    // from 512 and halves that down.
                    if (scrollSpeed > GameState.screenWidth) {
                        screen.menuState = 3;
                    }
                    scrollSpeed <<= 1;
                    break;
                case 2:
                    // Setting the offset to 1 makes the slide out start from the resting position.
                    if (stateTimerMillis < 0) {
                        screen.menuState = 1;
                        scrollSpeed = 1;
                    }
                    stateTimerMillis -=(int) frameDeltaMillis;
                    break;
                case 3:
                    if (scrollSpeed == 0) {
                        screen.menuState = 5;
                        stateTimerMillis = 3000;
                    } else {
                        scrollSpeed >>= 1;
                    }
                    break;
                case 4:
                    // Unlike state 1, the offset is not doubled on the switching frame, and the
                    // 3000 ms timer is armed for state 6.
                    if (scrollSpeed > GameState.screenWidth) {
                        screen.menuState = 6;
                        stateTimerMillis = 3000;
                    } else {
                        scrollSpeed <<= 1;
                    }
                    break;
                case 5:
                    if (stateTimerMillis < 0) {
                        screen.menuState = 4;
                        scrollSpeed = 1;
                    }
                    stateTimerMillis -=(int) frameDeltaMillis;
                    break;
                case 6:
                    // Restores the full-width offset so the text slides in again from off-screen.
                    if (stateTimerMillis < 0) {
                        screen.menuState = 0;
                        scrollSpeed = GameState.screenWidth;
                    }
                    stateTimerMillis -=(int) frameDeltaMillis;
            }

            // Font 2 is selected before measuring so that titleWidth matches the font the track
            // name is drawn in.
            Console.selectIndex(2);
            int titleWidth = Console.getTextWidth(LevelLoader.trackName.toUpperCase());
            // 0xFFFFFF is white for the track name; the colour changes to 0x888888 gray only for
            // the frame drawn around it.
            GameState.graphics.setColor(16777215);
            // Mode 0 draws upright. Modes 1 and 2 draw the same elements through drawRegion with
            // Sprite transform 5 (TRANS_ROT90) or 6 (TRANS_ROT270), which swaps the roles of x and
            // y.
            switch (GameState.displayMode) {
                case 0:
                    GameState.graphics.drawImage(screen.topBarImage, 0, 0, 0);
                    GameState.graphics.drawImage(screen.bottomBarImage, 0, GameState.screenHeight - screen.bottomBarImage.getHeight(), 0);
                    // Centres the name horizontally, with its vertical centre at half of
                    // GameState.panelSize plus 5 pixels.
                    Console.drawText(LevelLoader.trackName.toUpperCase(), (GameState.screenWidth >> 1) - (titleWidth >> 1), (GameState.panelSize >> 1) + 5 - (Console.getCurrentHeight() >> 1));
                    GameState.graphics.setColor(8947848);
                    GameState.graphics.drawRoundRect((GameState.screenWidth >> 1) - (titleWidth >> 1) - 3, (GameState.panelSize >> 1) + 7 - (Console.getCurrentHeight() >> 1), titleWidth + 4, Console.getCurrentHeight(), 2, 2);
                    if (!GameState.tutorialDone) {
                        // Anchor 36 is BOTTOM|LEFT, 33 below is BOTTOM|HCENTER and 40 is
                        // BOTTOM|RIGHT, each placed 5 pixels from the screen edges.
                        GameState.graphics.drawImage(screen.backImage, 5, GameState.screenHeight - 5, 36);
                    }

                    // The scroll hint appears only when left/right switching is possible, the same
                    // trackGroup < 3 test the key handlers use.
                    if (GameState.trackGroup < 3) {
                        GameState.graphics.drawImage(screen.scrollHandleImage, GameState.screenWidth >> 1, GameState.screenHeight - 5, 33);
                    }

                    // A locked track shows the lock image in the centre instead of the play
                    // prompt; groups above 2 are never shown as locked.
                    if (GameState.trackIndex > GameState.unlockedTrack && GameState.trackGroup <= 2) {
                        GameState.graphics.drawImage(screen.lockImage, (GameState.screenWidth >> 1) - (screen.lockImage.getWidth() >> 1), (GameState.screenHeight >> 1) - (screen.lockImage.getHeight() >> 1), 0);
                    } else {
                        GameState.graphics.drawImage(screen.playImage, GameState.screenWidth - 5, GameState.screenHeight - 5, 40);
                    }

                    // The preview is visible only in states 3 to 5, pushed right by scrollSpeed.
                    if (screen.menuState > 2 && screen.menuState < 6) {
                        GameState.graphics.drawImage(screen.trackImage, 10 + screen.scrollSpeed, GameState.screenHeight - 24 - screen.trackImage.getHeight(), 0);
                    }

                    // index multiplies the offset per row, so the rows trail each other. With
                    // scrollSpeed 8 the rows start at x 18, 26, 34 and 42, and all line up at x 10
                    // once the offset reaches 0.
                    if (screen.menuState < 3) {
                        int index = 1;
                        Console.selectIndex(1);
                        Console.drawText(screen.titleText, 10 + screen.scrollSpeed * index++, GameState.screenHeight - 24 - 40);
                        Console.drawText(screen.subtitleText, 10 + screen.scrollSpeed * index++, GameState.screenHeight - 24 - 24);
                        Console.selectIndex(0);
                        // Only one mode line and one action line are drawn, picked by
                        // LevelLoader.mode; any other mode draws neither.
                        switch (LevelLoader.mode) {
                            case 0:
                                Console.drawText(screen.modeTextA, 10 + screen.scrollSpeed * index++, GameState.screenHeight - 24 - 32);
                                break;
                            case 1:
                                Console.drawText(screen.modeTextB, 10 + screen.scrollSpeed * index++, GameState.screenHeight - 24 - 32);
                                break;
                            case 2:
                                Console.drawText(screen.modeTextC, 10 + screen.scrollSpeed * index++, GameState.screenHeight - 24 - 32);
                        }

                        switch (LevelLoader.mode) {
                            case 0:
                                Console.drawText(screen.actionTextA, 10 + screen.scrollSpeed * index++, GameState.screenHeight - 24 - 16);
                                break;
                            case 1:
                                Console.drawText(screen.actionTextB, 10 + screen.scrollSpeed * index++, GameState.screenHeight - 24 - 16);
                                break;
                            case 2:
                                Console.drawText(screen.actionTextC, 10 + screen.scrollSpeed * index++, GameState.screenHeight - 24 - 16);
                        }
                    }
                    break;
                case 1:
                    // Bars turned by 90 degrees: the top bar sits against the right edge and the
                    // bottom bar against the left, both from y 0.
                    GameState.graphics.drawRegion(screen.topBarImage, 0, 0, screen.topBarImage.getWidth(), screen.topBarImage.getHeight(), 5, GameState.screenWidth - screen.topBarImage.getHeight(), 0, 0);
                    GameState.graphics.drawRegion(screen.bottomBarImage, 0, 0, screen.bottomBarImage.getWidth(), screen.bottomBarImage.getHeight(), 5, 0, 0, 0);
                    Console.drawTextCentered(LevelLoader.trackName.toUpperCase(), GameState.screenWidth - (GameState.panelSize >> 1) - 5 + Console.getCurrentHeight(), (GameState.screenHeight >> 1) - (titleWidth >> 1));
                    GameState.graphics.setColor(8947848);
                    GameState.graphics.drawRoundRect(GameState.screenWidth - (GameState.panelSize >> 1) - 8 - (Console.getCurrentHeight() >> 1), (GameState.screenHeight >> 1) - (titleWidth >> 1) - 3, Console.getCurrentHeight(), titleWidth + 4, 2, 2);
                    if (!GameState.tutorialDone) {
                        GameState.graphics.drawRegion(screen.backImage, 0, 0, screen.backImage.getWidth(), screen.backImage.getHeight(), 5, 5, GameState.screenHeight - 5, 36);
                    }

                    if (GameState.trackGroup < 3) {
                        GameState.graphics.drawRegion(screen.scrollHandleImage, 0, 0, screen.scrollHandleImage.getWidth(), screen.scrollHandleImage.getHeight(), 5, GameState.screenWidth >> 1, GameState.screenHeight - 5, 33);
                    }

                    if (GameState.trackIndex > GameState.unlockedTrack && GameState.trackGroup <= 2) {
                        GameState.graphics.drawRegion(screen.lockImage, 0, 0, screen.lockImage.getWidth(), screen.lockImage.getHeight(), 5, (GameState.screenWidth >> 1) - (screen.lockImage.getWidth() >> 1), (GameState.screenHeight >> 1) - (screen.lockImage.getHeight() >> 1), 0);
                    } else {
                        GameState.graphics.drawRegion(screen.playImage, 0, 0, screen.playImage.getWidth(), screen.playImage.getHeight(), 5, GameState.screenWidth - 5, GameState.screenHeight - 5, 40);
                    }

                    if (screen.menuState > 2 && screen.menuState < 6) {
                        // Rotated preview with its left side at x 24, sliding along y by
                        // scrollSpeed.
                        GameState.graphics.drawRegion(screen.trackImage, 0, 0, screen.trackImage.getWidth(), screen.trackImage.getHeight(), 5, 24, 10 + screen.scrollSpeed, 0);
                    }

                    if (screen.menuState < 3) {
                        int index = 1;
                        Console.selectIndex(1);
                        // Rows are staggered along y by multiples of scrollSpeed in the same way
                        // as the upright layout.
                        Console.drawTextCentered(screen.titleText, 64 + Console.getCurrentHeight(), 10 + screen.scrollSpeed * index++);
                        Console.drawTextCentered(screen.subtitleText, 48 + Console.getCurrentHeight(), 10 + screen.scrollSpeed * index++);
                        Console.selectIndex(0);
                        switch (LevelLoader.mode) {
                            case 0:
                                Console.drawTextCentered(screen.modeTextA, 56 + Console.getCurrentHeight(), 10 + screen.scrollSpeed * index++);
                                break;
                            case 1:
                                Console.drawTextCentered(screen.modeTextB, 56 + Console.getCurrentHeight(), 10 + screen.scrollSpeed * index++);
                                break;
                            case 2:
                                Console.drawTextCentered(screen.modeTextC, 56 + Console.getCurrentHeight(), 10 + screen.scrollSpeed * index++);
                        }

                        switch (LevelLoader.mode) {
                            case 0:
                                Console.drawTextCentered(screen.actionTextA, 40 + Console.getCurrentHeight(), 10 + screen.scrollSpeed * index++);
                                break;
                            case 1:
                                Console.drawTextCentered(screen.actionTextB, 40 + Console.getCurrentHeight(), 10 + screen.scrollSpeed * index++);
                                break;
                            case 2:
                                Console.drawTextCentered(screen.actionTextC, 40 + Console.getCurrentHeight(), 10 + screen.scrollSpeed * index++);
                        }
                    }
                    break;
                case 2:
                    // Mirrors mode 1 with a 270 degree turn: the top bar is on the left edge and
                    // the bottom bar on the right.
                    GameState.graphics.drawRegion(screen.topBarImage, 0, 0, screen.topBarImage.getWidth(), screen.topBarImage.getHeight(), 6, 0, 0, 0);
                    GameState.graphics.drawRegion(screen.bottomBarImage, 0, 0, screen.bottomBarImage.getWidth(), screen.bottomBarImage.getHeight(), 6, GameState.screenWidth - screen.bottomBarImage.getHeight(), 0, 0);
                    Console.drawTextRight(LevelLoader.trackName.toUpperCase(), (GameState.panelSize >> 1) + 5 - (Console.getCurrentHeight() >> 1), (GameState.screenHeight >> 1) + (titleWidth >> 1));
                    GameState.graphics.setColor(8947848);
                    GameState.graphics.drawRoundRect((GameState.panelSize >> 1) + 7 - (Console.getCurrentHeight() >> 1), (GameState.screenHeight >> 1) + (titleWidth >> 1) - titleWidth - 3, Console.getCurrentHeight(), titleWidth + 4, 2, 2);
                    if (!GameState.tutorialDone) {
                        GameState.graphics.drawRegion(screen.backImage, 0, 0, screen.backImage.getWidth(), screen.backImage.getHeight(), 6, 5, GameState.screenHeight - 5, 36);
                    }

                    if (GameState.trackGroup < 3) {
                        GameState.graphics.drawRegion(screen.scrollHandleImage, 0, 0, screen.scrollHandleImage.getWidth(), screen.scrollHandleImage.getHeight(), 6, GameState.screenWidth >> 1, GameState.screenHeight - 5, 33);
                    }

                    if (GameState.trackIndex > GameState.unlockedTrack && GameState.trackGroup <= 2) {
                        GameState.graphics.drawRegion(screen.lockImage, 0, 0, screen.lockImage.getWidth(), screen.lockImage.getHeight(), 6, (GameState.screenWidth >> 1) - (screen.lockImage.getWidth() >> 1), (GameState.screenHeight >> 1) - (screen.lockImage.getHeight() >> 1), 0);
                    } else {
                        GameState.graphics.drawRegion(screen.playImage, 0, 0, screen.playImage.getWidth(), screen.playImage.getHeight(), 6, GameState.screenWidth - 5, GameState.screenHeight - 5, 40);
                    }

                    if (screen.menuState > 2 && screen.menuState < 6) {
                        // y is screenHeight - 28 - scrollSpeed - image width, so as scrollSpeed
                        // falls to 0 the image moves down until it ends 28 pixels above the bottom
                        // edge.
                        GameState.graphics.drawRegion(screen.trackImage, 0, 0, screen.trackImage.getWidth(), screen.trackImage.getHeight(), 6, GameState.screenWidth - 24 - screen.trackImage.getHeight(), GameState.screenHeight - 28 - screen.scrollSpeed - screen.trackImage.getWidth(), 0);
                    }

                    if (screen.menuState < 3) {
                        int index = 1;
                        Console.selectIndex(1);
                        // Rows are offset upward by multiples of scrollSpeed from 28 pixels above
                        // the bottom edge.
                        Console.drawTextRight(screen.titleText, GameState.screenWidth - 24 - 40, GameState.screenHeight - 28 - screen.scrollSpeed * index++);
                        Console.drawTextRight(screen.subtitleText, GameState.screenWidth - 24 - 24, GameState.screenHeight - 28 - screen.scrollSpeed * index++);
                        Console.selectIndex(0);
                        switch (LevelLoader.mode) {
                            case 0:
                                Console.drawTextRight(screen.modeTextA, GameState.screenWidth - 24 - 32, GameState.screenHeight - 28 - screen.scrollSpeed * index++);
                                break;
                            case 1:
                                Console.drawTextRight(screen.modeTextB, GameState.screenWidth - 24 - 32, GameState.screenHeight - 28 - screen.scrollSpeed * index++);
                                break;
                            case 2:
                                Console.drawTextRight(screen.modeTextC, GameState.screenWidth - 24 - 32, GameState.screenHeight - 28 - screen.scrollSpeed * index++);
                        }

                        switch (LevelLoader.mode) {
                            case 0:
                                Console.drawTextRight(screen.actionTextA, GameState.screenWidth - 24 - 16, GameState.screenHeight - 28 - screen.scrollSpeed * index++);
                                break;
                            case 1:
                                Console.drawTextRight(screen.actionTextB, GameState.screenWidth - 24 - 16, GameState.screenHeight - 28 - screen.scrollSpeed * index++);
                                break;
                            case 2:
                                Console.drawTextRight(screen.actionTextC, GameState.screenWidth - 24 - 16, GameState.screenHeight - 28 - screen.scrollSpeed * index++);
                        }
                    }
            }

            // Shown while the timer is positive; it is set to 2000 when switching to a locked
            // track and counted down by frame time, so the notice lasts about two seconds.
            if (screen.bannerTimeMillis > 0L) {
                Console.selectIndex(1);
                AnchoredPainter.drawAnchoredString(GameState.strings.getString(37), 0, -Console.getCurrentHeight(), 16773120);
                AnchoredPainter.drawAnchoredString(GameState.strings.getString(38), 0, 0, 16773120);
                screen.bannerTimeMillis -= screen.frameDeltaMillis;
            }

            // Left steps back three indices; from 0, 1 or 2 it wraps to 9 + trackGroup, so index 1
            // in group 1 goes to 10.
            if ((keyState & GameState.keyLeft) != 0 && screen.trackCountdownMillis < 0L && GameState.trackGroup < 3) {
                if (GameState.trackIndex > 2) {
                    GameState.trackIndex -= 3;
                } else {
                    GameState.trackIndex = 9 + GameState.trackGroup;
                }

                // Progress is saved and the old level unloaded before the new one loads, with the
                // session reset in between.
                GameState.saveProgress();
                LevelLoader.unload();
                GameState.resetSession();
                LevelLoader.load((new StringBuffer()).append("/BurningTires/content/level/").append(GameState.trackIndex + 1).append(".wb1").toString(), false);
                GameState.setMode(LevelLoader.mode);
                // Moving onto a locked track is allowed; it only starts the banner.
                if (GameState.trackIndex > GameState.unlockedTrack) {
                    screen.bannerTimeMillis = 2000L;
                }

                // Everything start() derived from the level is rebuilt: the track model, the
                // player pose, the level setup, the camera phase reset to 0, and the preview
                // image.
                screen.trackModel = new TexturedQuad(LevelLoader.getModels()[0], Race.playerBody, LevelLoader.effect);
                Race.playerBody.applyPose((int) LevelLoader.cameraPose[0], 0, (int) LevelLoader.cameraPose[2], 0, -((int) (LevelLoader.cameraPose[3] / 360.0F * 4096.0F)), 0);
                Race.player.updateWheels(0L, 0);
                LevelLoader.setup(Race.playerBody, Race.player);
                screen.cameraPhase = 0.0F;
                LevelLoader.reset();

                try {
                    screen.trackImage = ImageLoader.load((new StringBuffer()).append("/BurningTires/content/interface/track_").append(GameState.trackIndex + 1).append(".png").toString());
                } catch (Exception e) {
                }

                System.gc();
                // Restarting the cooldown stops a held key from switching again within one second.
                screen.trackCountdownMillis = 1000L;
            }

            // Right steps forward three; from 9 or more it wraps to trackGroup, so index 10 in
            // group 1 goes to 1.
            if ((keyState & GameState.keyRight) != 0 && screen.trackCountdownMillis < 0L && GameState.trackGroup < 3) {
                if (GameState.trackIndex < 9) {
                    GameState.trackIndex += 3;
                } else {
                    GameState.trackIndex = GameState.trackGroup;
                }

                GameState.saveProgress();
                LevelLoader.unload();
                GameState.resetSession();
                LevelLoader.load((new StringBuffer()).append("/BurningTires/content/level/").append(GameState.trackIndex + 1).append(".wb1").toString(), false);
                GameState.setMode(LevelLoader.mode);
                if (GameState.trackIndex > GameState.unlockedTrack) {
                    screen.bannerTimeMillis = 2000L;
                }

                screen.trackModel = new TexturedQuad(LevelLoader.getModels()[0], Race.playerBody, LevelLoader.effect);
                Race.playerBody.applyPose((int) LevelLoader.cameraPose[0], 0, (int) LevelLoader.cameraPose[2], 0, -((int) (LevelLoader.cameraPose[3] / 360.0F * 4096.0F)), 0);
                Race.player.updateWheels(0L, 0);
                LevelLoader.setup(Race.playerBody, Race.player);
                screen.cameraPhase = 0.0F;
                LevelLoader.reset();

                try {
                    screen.trackImage = ImageLoader.load((new StringBuffer()).append("/BurningTires/content/interface/track_").append(GameState.trackIndex + 1).append(".png").toString());
                } catch (Exception e) {
                }

                System.gc();
                screen.trackCountdownMillis = 1000L;
            }

            // Either of the two confirm bits counts, once the cooldown has run out. The cooldown
            // is reset first, so a refused press on a locked track must also wait a second before
            // the next try.
            if (((keyState & 256) != 0 || (keyState & 8192) != 0) && screen.trackCountdownMillis < 0L) {
                screen.trackCountdownMillis = 1000L;
                if (GameState.trackGroup < 3) {
                    // A locked track in groups 0..2 falls through to the return below without
                    // changing screen.
                    if (GameState.trackIndex <= GameState.unlockedTrack) {
                        GameState.saveProgress();
                        GameState.screenManager.setScreen(GameState.screens[3]);
                        return;
                    }
                } else {
                    GameState.saveProgress();
                    // For groups 3 and up, indices 0, 3, 6 and 9 go to screen 3, the same target
                    // as unlocked tracks in groups 0..2; any other index goes to screen 0.
                    if (GameState.trackIndex == 0 || GameState.trackIndex == 3 || GameState.trackIndex == 6 || GameState.trackIndex == 9) {
                        GameState.screenManager.setScreen(GameState.screens[3]);
                        return;
                    }

                    GameState.screenManager.setScreen(GameState.screens[0]);
                }
                // Returning here skips the back key check for this frame.
                return;
            }

            // The back key works only while GameState.tutorialDone is false, the same condition
            // that draws the back prompt, and it does not wait for the cooldown.
            if ((keyState & 16384) != 0 && !GameState.tutorialDone) {
                GameState.saveProgress();
                GameState.screenManager.setScreen(GameState.screens[1]);
                return;
            }
        }
    }
}
