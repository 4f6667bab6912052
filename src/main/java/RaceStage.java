/*
 * Runs one two-player race screen. start() resets timers and opens a link to the other side,
 * update(keys) runs once per frame, and stop() frees the race and closes the link. Mode 0 builds a
 * LocalLink holding the track index and loads at once. Other modes wait on a RemoteLink until byte
 * 0 of receiveLevel() names the track. After loading, the screen waits for link.isStarted() and
 * runs a four-second countdown. It then steps the car in fixed 50 ms slices and, every frame,
 * sends the local transform and lap state while applying received opponent state.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

public final class RaceStage extends Lifecycle
{
    /**
     * Only the two text panels are cleared here. Everything else is set by start() and
     * loadLevel(), so start() must run before the first update() or link is still null.
     */
    public RaceStage()
    {
        hostPanel = null;
        clientPanel = null;
    }

    /**
     * Call this before every start(). start() chooses the link by mode, and waitingForLink is set
     * true only here. If start() runs again without it, waitingForLink stays false,
     * waitingForStart is never cleared and the countdown never begins. Mode 0 uses a LocalLink
     * that carries the level; any other value uses a RemoteLink on GameState.connection.
     */
    public final void setMode(int newMode)
    {
        mode = newMode;
        waitingForLink = true;
    }

    /**
     * Loads the track file for GameState.trackIndex and rebuilds the session, camera,
     * ParticleSystem, scenery and HUD. It sets loaded last, which moves update() from its waiting
     * branch to its race branch.
     */
    private void loadLevel()
    {
        // The file number is one above the index: trackIndex 0 loads level/1.wb1 and trackIndex 2
        // loads level/3.wb1.
        LevelLoader.load(new StringBuffer().append("/BurningTires/content/level/").append(GameState.trackIndex + 1).append(".wb1").toString(), false);
        GameState.resetSession();
        Race.init(true);
        GameState.setMode(LevelLoader.mode);
        laps = new LapTracker(LevelLoader.checkpoints, 3);
        trackName = LevelLoader.trackName;
        trackName = trackName.toUpperCase();
        GameState.font.stringWidth(trackName);
        position = new Vector3D();
        camera = chaseCamera = new TrackView(GameState.screenWidth, GameState.screenHeight);
        chaseCamera.setPerspective(100, 8192, 768);
        TrackView chase = (TrackView)chaseCamera;
        chase.setTarget(Race.playerBody);
        Vector3D vector3d = Race.player.getPosition();
        // vector3d2 refers to the same object as vector3d, so the doubled z is what
        // setTargetOffset receives.
        Vector3D vector3d2 = vector3d;
        vector3d.z <<= 1;
        chase.setTargetOffset(vector3d2);
        // Both additions hit one object: the camera offset is the player position moved 200 down
        // on z and 150 up on y.
        vector3d = Race.player.getPosition();
        vector3d2 = vector3d;
        vector3d.z -= 200;
        vector3d2.y += 150;
        chase.setCameraOffset(vector3d2);
        // With a level pose, the chase camera starts 1000 units above the pose point on each of x,
        // y and z.
        if(LevelLoader.cameraPose != null)
            chase.setPosition((int)LevelLoader.cameraPose[0] + 1000, (int)LevelLoader.cameraPose[1] + 1000, (int)LevelLoader.cameraPose[2] + 1000);
        vector3d = Race.player.getPosition();
        vector3d2 = vector3d;
        vector3d.z += 100;
        vector3d2.y += 100;
        collider = new ParticleSystem();
        collider.setGrid(LevelLoader.effect);
        Race.player.applyInput(collider);
        collider.resetAll();
        // The pose angle is in degrees and becomes a negated 4096-per-turn value: 90 gives -1024
        // and 180 gives -2048. The car is placed 50 units above the pose point.
        if(LevelLoader.cameraPose != null)
            Race.player.placeRotatedY((int)LevelLoader.cameraPose[0], (int)LevelLoader.cameraPose[1] + 50, (int)LevelLoader.cameraPose[2], -(int)((LevelLoader.cameraPose[3] / 360F) * 4096F));
        else
            Race.player.placeRotatedY(7572, 400, 8358, 1024);
        Race.player.reset();
        LevelLoader.setup(Race.playerBody, Race.player);
        scenery = new TexturedQuad(LevelLoader.getModels()[0], Race.playerBody, LevelLoader.effect);
        moving = false;
        HudOverlay.computeLapTime();
        dashboard = new HudOverlay2(GameState.screenWidth, GameState.screenHeight, false);
        // Music is stopped for the race; stop() starts the menu track again.
        if(GameState.musicPlayer.isPlaying())
            GameState.musicPlayer.stopAll();
        opponentTransform = new AffineTrans();
        vector3d = new Vector3D();
        // Both timestamps are set to now, so the first race frame gets a delta near zero rather
        // than the time spent loading.
        frameTime = previousFrameTime = System.currentTimeMillis();
        loaded = true;
    }

    /**
     * Resets per-race state, loads the HUD images and opens the link. The track itself is loaded
     * later by update(). waitingForLink is not touched here, which is why setMode() must come
     * first.
     */
    public final void start()
    {
        link = null;
        opponentFinished = false;
        opponentProgress = 0;
        outcome = -1;
        // Once outcome is fixed, the race keeps simulating for these 3000 ms before switching to
        // phase 1.
        finishDelay = 3000L;
        countdownImages = new Image[4];
        try
        {
            countdownImages[0] = ImageLoader.load("/BurningTires/content/interface/countdown_go.png");
            countdownImages[1] = ImageLoader.load("/BurningTires/content/interface/countdown1.png");
            countdownImages[2] = ImageLoader.load("/BurningTires/content/interface/countdown2.png");
            countdownImages[3] = ImageLoader.load("/BurningTires/content/interface/countdown3.png");
            softBackImage = ImageLoader.load("/BurningTires/content/interface/soft_back.png");
            wrongWayImage = ImageLoader.load("/BurningTires/content/interface/wrongway.png");
        }
        catch(Exception exception) { }
        // While the level is pending and while waitingForLink is set, hostPanel is drawn in mode 0
        // and clientPanel in every other mode.
        hostPanel = new TextPanel(GameState.graphics, GameState.strings, 54, 10, 10, GameState.screenWidth / 2, GameState.screenWidth, GameState.screenHeight);
        clientPanel = new TextPanel(GameState.graphics, GameState.strings, 53, 0, 0, 0, GameState.screenWidth, GameState.screenHeight);
        hostPanel.setContainer((StateMachine)null);
        clientPanel.setContainer((StateMachine)null);
        // One TransformState serves both directions. link.receive() loads into it, and later in
        // the same frame it is refilled with local values and saved for link.send().
        opponentState = new TransformState();
        if(mode == 0)
        {
            byte levelData[];
            (levelData = new byte[1])[0] = (byte)GameState.trackIndex;
            link = new LocalLink(levelData);
        } else
        {
            link = new RemoteLink(GameState.connection);
        }
        // Phase 0 simulates and sends. Phase 1, reached after finishDelay, stops both while
        // drawing continues.
        phase = 0;
        waitingForStart = true;
        stepRemainder = 0L;
        raceTime = 0L;
        delta = 0L;
        lastZ = 0;
        lastX = 0;
        sampleTime = 0;
        // With the counter at 0, the first race frame takes a speed sample at once.
        sampleCounter = 0;
        speed = 0.0F;
        smoothedSpeed = 0.0F;
        blinkTimer = 0L;
        // Four 1000 ms bands show 3, 2, 1 and go. Simulation starts only after this drops below
        // zero.
        countdown = 4000L;
        shiftCooldown = 0;
        // Fresh flags let each countdown sound play at most once per race.
        countdownPlayed = new boolean[4];
    }

    /**
     * Releases the race, restarts menu music if none is playing and music is on, and closes the
     * link. It clears loaded so the next update() after start() loads the level again.
     */
    public final void stop()
    {
        Race.clear();
        LevelLoader.unload();
        hostPanel = null;
        clientPanel = null;
        chaseCamera = null;
        collider = null;
        laps = null;
        position = null;
        countdownImages = null;
        GameState.resetSession();
        moving = false;
        dashboard = null;
        countdownPlayed = null;
        wrongWayImage = null;
        if(!GameState.musicPlayer.isPlaying() && GameState.musicOn)
            GameState.musicPlayer.playMusic("/BurningTires/content/sound/speed_spirit.mid");
        dashboard = null;
        // link is null if stop() runs before any start().
        if(link != null)
            link.close();
        opponentState = null;
        opponentTransform = null;
        System.gc();
        loaded = false;
    }

    /**
     * Called once per frame with the pressed-key bits. Before loaded, it loads or waits for the
     * track index. After loaded, it advances the race, exchanges state and draws. Later draws
     * cover earlier ones, so the countdown and wrong-way images sit above the scene and HUD.
     */
    public final void update(int keys)
    {
        previousFrameTime = frameTime;
        frameTime = System.currentTimeMillis();
        // delta is wall-clock milliseconds since the previous call; all timers below are decreased
        // by it.
        delta = frameTime - previousFrameTime;
        if(!loaded)
        {
            // Mode 0 loads on its first frame; the race branch then holds at the start until the
            // link reports started.
            if(mode == 0)
            {
                loadLevel();
                return;
            }
            // receiveLevel() stays null until the other side provides the track, and until then
            // this branch only draws the waiting screen.
            if(link.receiveLevel() != null)
            {
                GameState.trackIndex = link.receiveLevel()[0];
                loadLevel();
                return;
            }
            clientPanel.draw();
            // The soft-key image is placed per display mode. Anchor 20 is TOP|LEFT and 36 is
            // BOTTOM|LEFT. Transforms 5 and 6 are Sprite.TRANS_ROT90 and TRANS_ROT270, used for
            // the two rotated layouts.
            switch(GameState.displayMode)
            {
            default:
                break;

            case 0:
                GameState.graphics.drawImage(softBackImage, 0, GameState.screenHeight - softBackImage.getHeight(), 20);
                break;

            case 1:
                GameState.graphics.drawRegion(softBackImage, 0, 0, softBackImage.getWidth(), softBackImage.getHeight(), 5, 17, GameState.screenHeight + 2, 36);
                break;

            case 2:
                GameState.graphics.drawRegion(softBackImage, 0, 0, softBackImage.getWidth(), softBackImage.getHeight(), 6, 5, GameState.screenHeight - 5, 36);
                break;
            }
            // Key bit 0x4000 leaves to the menu only when keyDelay is below zero. Setting it to
            // 1000 blocks a repeat for one second.
            if((keys & 0x4000) != 0 && keyDelay < 0L)
            {
                keyDelay = 1000L;
                GameState.returnToMenu();
                GameState.screenManager.setScreen(GameState.screens[1]);
                return;
            }
            keyDelay -= delta;
        }
        if(loaded)
        {
            // Once the race has been released, a link that no longer reports started ends the race
            // and returns to the menu.
            if(!waitingForStart && !link.isStarted())
            {
                GameState.returnToMenu();
                GameState.screenManager.setScreen(GameState.screens[1]);
                return;
            }
            // Both flags clear together. The countdown runs only when waitingForStart is false, so
            // nothing moves before the link starts.
            if(link.isStarted() && waitingForLink)
                waitingForLink = waitingForStart = false;
            // outcome is -1 while open. It becomes 1 when laps.isStateB() comes up here first and
            // 0 when opponentFinished comes first. If both are up in the same frame, this block
            // picks 0.
            if(laps.isStateB() && outcome == -1)
                if(opponentFinished)
                    outcome = 0;
                else
                    outcome = 1;
            // This covers the case where only the opponent's flag is up, giving 0.
            if(opponentFinished && outcome == -1)
                if(laps.isStateB())
                    outcome = 1;
                else
                    outcome = 0;
            // This reads the countdown before this frame's decrement further down, so simulation
            // begins the frame after the value goes negative.
            if(countdown < 0L)
            {
                // raceTime stops growing once laps.isStateB() is true, and laps.tick() receives
                // that frozen value.
                if(!laps.isStateB())
                    raceTime += delta;
                if(phase == 0)
                {
                    // Simulate in fixed 50 ms steps, at most 7 per frame
                    int steps = Math.min(Math.max((int)(delta + stepRemainder) / 50, 0), 7);
                    // Leftover milliseconds carry to later frames. Delta 130 with remainder 20
                    // gives 3 steps and remainder 0. Delta 500 with remainder 0 hits the cap of 7
                    // and leaves 150 for later frames.
                    stepRemainder += delta - (steps * 50);
                    // The cooldown drops once per frame by the full delta, not once per step.
                    shiftCooldown = (int)(shiftCooldown - delta);
                    for(int step = 0; step < steps; step++)
                    {
                        // Input is ignored after laps.isStateB(), but the physics, camera and link
                        // exchange below keep running.
                        if(!laps.isStateB())
                        {
                            if((keys & GameState.keyUp) != 0)
                                Race.player.updateThrottle(50L);
                            if((keys & GameState.keyDown) != 0)
                                Race.player.brake(50L);
                            // While reversing, left and right shift gears up and down instead of
                            // steering. Each shift starts a 100 ms cooldown.
                            if(VehicleController.reversing)
                            {
                                if(((keys & GameState.keyLeft) != 0 || (keys & GameState.keyDiagLeft) != 0 || (keys & GameState.keyNumLeft) != 0) && shiftCooldown < 0)
                                {
                                    Race.player.shiftUp();
                                    shiftCooldown = 100;
                                }
                                if(((keys & GameState.keyRight) != 0 || (keys & GameState.keyDiagRight) != 0 || (keys & GameState.keyNumRight) != 0) && shiftCooldown < 0)
                                {
                                    Race.player.shiftDown();
                                    shiftCooldown = 100;
                                }
                            } else
                            if((keys & GameState.keyLeft) != 0 || (keys & GameState.keyDiagLeft) != 0 || (keys & GameState.keyNumLeft) != 0)
                            {
                                // Steering also waits for the cooldown, so a gear shift blocks
                                // steering for about 100 ms. Left is checked first and wins when
                                // both are held.
                                if(shiftCooldown < 0)
                                    Race.player.steerLeft(50L);
                            } else
                            if(((keys & GameState.keyRight) != 0 || (keys & GameState.keyDiagRight) != 0 || (keys & GameState.keyNumRight) != 0) && shiftCooldown < 0)
                                Race.player.steerRight(50L);
                        }
                        dashboard.update(Race.player.getGearProgress());
                        Race.player.update(50L);
                        collider.update(50L);
                        chaseCamera.updateCamera(0L);
                        // On difficulty 2, the side panels move by the offset between the current
                        // position and the last speed sample, but only while moving is set.
                        if(GameState.difficulty == 2)
                        {
                            if(moving)
                            {
                                int dx = position.x - lastX;
                                int dz = position.z - lastZ;
                                GameState.leftPanel.shift(dx, dz);
                                GameState.rightPanel.shift(dx, dz);
                            }
                            GameState.leftPanel.update();
                            GameState.rightPanel.update();
                        }
                        // Received state is applied once per step. If nothing loaded, the opponent
                        // keeps its last transform.
                        opponentState.load(link.receive());
                        if(opponentState.loaded)
                        {
                            // AffineTrans uses 4096 as 1.0. matrix[0..8] fill the rotation one
                            // column at a time, so 0.5 becomes 2048. matrix[9..11] are the
                            // translation, copied unscaled.
                            opponentTransform.m00 = (int)(opponentState.matrix[0] * 4096F);
                            opponentTransform.m10 = (int)(opponentState.matrix[1] * 4096F);
                            opponentTransform.m20 = (int)(opponentState.matrix[2] * 4096F);
                            opponentTransform.m01 = (int)(opponentState.matrix[3] * 4096F);
                            opponentTransform.m11 = (int)(opponentState.matrix[4] * 4096F);
                            opponentTransform.m21 = (int)(opponentState.matrix[5] * 4096F);
                            opponentTransform.m02 = (int)(opponentState.matrix[6] * 4096F);
                            opponentTransform.m12 = (int)(opponentState.matrix[7] * 4096F);
                            opponentTransform.m22 = (int)(opponentState.matrix[8] * 4096F);
                            opponentTransform.m03 = (int)opponentState.matrix[9];
                            opponentTransform.m13 = (int)opponentState.matrix[10];
                            opponentTransform.m23 = (int)opponentState.matrix[11];
                            Race.opponent.setTransform(opponentTransform);
                            // opponentProgress is the other side's slot value, drawn as a pixel
                            // offset on the lap bar below.
                            opponentFinished = opponentState.enabled;
                            opponentProgress = opponentState.slot;
                        }
                    }

                    // The level and lap tracker advance once per frame by the full delta, not per
                    // step.
                    LevelLoader.update(delta);
                    laps.tick(raceTime);
                    // After outcome is fixed, finishDelay counts 3000 ms down before the race
                    // freezes.
                    if(outcome != -1)
                    {
                        finishDelay -= delta;
                        if(finishDelay < 0L)
                        {
                            // Phase 1 stops stepping and sending; the scene and HUD keep drawing.
                            phase = 1;
                            camera = chaseCamera;
                        }
                    }
                }
            } else
            {
                // During the countdown only the camera updates, so the car holds its start pose.
                chaseCamera.updateCamera(0L);
            }
            // The same back-key rule as the waiting branch applies during the race.
            keyDelay -= delta;
            if((keys & 0x4000) != 0 && keyDelay < 0L)
            {
                keyDelay = 1000L;
                GameState.returnToMenu();
                GameState.screenManager.setScreen(GameState.screens[1]);
                return;
            }
            GameState.graphics.setColor(GameState.backgroundColor);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            if(phase != 1)
            {
                // The local state is packed into the same object that held received data. The
                // received matrix was already copied to the opponent, and the next receive loads
                // fresh values.
                opponentState.matrix = Race.player.transformVector(opponentState.matrix);
                opponentState.enabled = laps.isStateB();
                // Progress scales to 60 pixels per race. With lapsTotal 3, each lap is 20. With
                // lapsDone 2 and getSpeed() 30, the slot is 20 + 10 = 30. It is the same
                // expression the local marker uses, so both sides draw progress on one scale.
                opponentState.slot = ((laps.lapsDone - 1) * (60 / laps.lapsTotal)) + (laps.getSpeed() / laps.lapsTotal);
                link.send(opponentState.save());
            }
            position = Race.playerBody.getPosition(position);
            if(phase == 0)
            {
                // Estimate speed from the distance covered over the last few frames
                sampleTime = (int)(sampleTime + delta);
                // Sampling runs every five frames: the counter is reset to 4 and fires again when
                // it passes below zero.
                sampleCounter--;
                if(sampleCounter < 0)
                {
                    sampleCounter = 4;
                    // lastX and lastZ first become the offset since the last sample. Moving 300 on
                    // x and 400 on z over 100 ms gives 500 / 100 = 5.0 units per ms.
                    lastX -= position.x;
                    lastZ -= position.z;
                    speed = (float)Math.sqrt((float)(lastX * lastX + lastZ * lastZ)) / sampleTime;
                    lastX = position.x;
                    lastZ = position.z;
                    sampleTime = 0;
                }
                // The 0.1 threshold gates the side-panel shift in the step loop.
                if(speed > 0.1F)
                    moving = true;
                else
                    moving = false;
            }
            try
            {
                // The level is drawn and flushed first. The opponent is drawn only after some
                // state has arrived, then the player, the panels and the scenery.
                GameState.renderer3d.bind(GameState.graphics);
                LevelLoader.render(camera, GameState.renderer3d, GameState.effect);
                GameState.renderer3d.flush();
                if(opponentState.loaded)
                    Race.opponent.render(camera, GameState.renderer3d, GameState.effect);
                Race.player.render(camera, GameState.renderer3d, GameState.effect);
                if(LevelLoader.mode != 0 && GameState.difficulty == 2)
                {
                    GameState.leftPanel.render(camera, GameState.renderer3d, GameState.effect);
                    GameState.rightPanel.render(camera, GameState.renderer3d, GameState.effect);
                }
                scenery.render(camera, GameState.renderer3d, GameState.effect);
                GameState.renderer3d.flush();
                GameState.renderer3d.release(GameState.graphics);
            }
            catch(Exception exception) { }
            // The waiting panel is drawn over the scene here and drawn again at the end, above the
            // HUD.
            if(waitingForLink)
                if(mode == 0)
                    hostPanel.draw();
                else
                    clientPanel.draw();
            // The text blinks: blinkTimer falls from 500 to 0 hidden, then from 0 to -500 shown.
            // String 19 shows for outcome 1 and string 20 for outcome 0. The wrong-way blink
            // decreases the same timer.
            if(outcome != -1)
            {
                blinkTimer -= delta;
                if(blinkTimer < 0L)
                {
                    String s = GameState.strings.getString(19);
                    if(outcome == 0)
                        s = GameState.strings.getString(20);
                    Console.selectIndex(1);
                    AnchoredPainter.drawAnchoredString(s, 0, 0, 16773120);
                }
                if(blinkTimer < -500L)
                    blinkTimer = 500L;
            }
            // Smoothing keeps a quarter of the new value and three quarters of the old. Speed 2
            // from 0 gives 0.5, then 0.875. The HUD shows it times 60.
            smoothedSpeed = speed + ((smoothedSpeed - speed) * 0.75F);
            HudOverlay.drawSpeed((int)(smoothedSpeed * 60F), Race.player.getGearIndex());
            HudOverlay.drawLap(laps.lapsDone, laps.lapsTotal);
            dashboard.draw(GameState.graphics);
            // Each lap gets a segment 64 / lapsTotal pixels long. With 3 laps that is 21 pixels,
            // starting 70 from the right edge in mode 0. Mode 1 runs down from 70 above the
            // bottom, and mode 2 runs up from y 70.
            for(int lap = 0; lap < laps.lapsTotal; lap++)
            {
                GameState.graphics.setColor(0x888888);
                switch(GameState.displayMode)
                {
                case 0:
                    GameState.graphics.fillRect((GameState.screenWidth - 70) + (lap * (64 / laps.lapsTotal)), 25, 64 / laps.lapsTotal, 4);
                    GameState.graphics.setColor(0);
                    GameState.graphics.drawRect((GameState.screenWidth - 70) + (lap * (64 / laps.lapsTotal)), 25, 64 / laps.lapsTotal, 4);
                    break;

                case 1:
                    GameState.graphics.fillRect(GameState.screenWidth - 29, (GameState.screenHeight - 70) + (lap * (64 / laps.lapsTotal)), 4, 64 / laps.lapsTotal);
                    GameState.graphics.setColor(0);
                    GameState.graphics.drawRect(GameState.screenWidth - 29, (GameState.screenHeight - 70) + (lap * (64 / laps.lapsTotal)), 4, 64 / laps.lapsTotal);
                    GameState.graphics.setColor(0xff0000);
                    break;

                case 2:
                    GameState.graphics.fillRect(25, 70 - ((lap + 1) * (64 / laps.lapsTotal)), 4, 64 / laps.lapsTotal);
                    GameState.graphics.setColor(0);
                    GameState.graphics.drawRect(25, 70 - ((lap + 1) * (64 / laps.lapsTotal)), 4, 64 / laps.lapsTotal);
                    GameState.graphics.setColor(0xff0000);
                    break;
                }
            }

            // The local marker is red and the opponent marker, in colour 255, is blue. Both are
            // placed on the 60-pixel scale.
            GameState.graphics.setColor(0xff0000);
            switch(GameState.displayMode)
            {
            case 0:
                GameState.graphics.fillRect((GameState.screenWidth - 70) + ((laps.lapsDone - 1) * (60 / laps.lapsTotal)) + (laps.getSpeed() / laps.lapsTotal), 25, 4, 4);
                GameState.graphics.setColor(255);
                GameState.graphics.fillRect((GameState.screenWidth - 70) + opponentProgress, 25, 4, 4);
                break;

            case 1:
                GameState.graphics.fillRect(GameState.screenWidth - 29, (GameState.screenHeight - 70) + ((laps.lapsDone - 1) * (60 / laps.lapsTotal)) + (laps.getSpeed() / laps.lapsTotal), 4, 4);
                GameState.graphics.setColor(255);
                GameState.graphics.fillRect(GameState.screenWidth - 29, (GameState.screenHeight - 70) + opponentProgress, 4, 4);
                break;

            case 2:
                GameState.graphics.fillRect(25, 70 - (((laps.lapsDone - 1) * (60 / laps.lapsTotal)) + (laps.getSpeed() / laps.lapsTotal)), 4, 4);
                GameState.graphics.setColor(255);
                GameState.graphics.fillRect(25, 70 - opponentProgress, 4, 4);
                break;
            }
            // countdown advances only once the link has started. Each band draws one image and
            // plays its cue.
            if(!waitingForStart)
            {
                countdown -= delta;
                if(countdown > 3000L)
                {
                    // The flag is set only when music is on, so a cue skipped with music off is
                    // not marked as played.
                    if(!countdownPlayed[0] && GameState.musicOn)
                    {
                        countdownPlayed[0] = true;
                        GameState.musicPlayer.playSound("/BurningTires/content/sound/3.amr");
                    }
                    switch(GameState.displayMode)
                    {
                    case 0:
                        // Mode 0 centres the image. The rotated modes swap width and height when
                        // centring because the drawn image is turned a quarter turn.
                        GameState.graphics.drawImage(countdownImages[3], (GameState.screenWidth >> 1) - (countdownImages[3].getWidth() >> 1), (GameState.screenHeight >> 1) - (countdownImages[3].getHeight() >> 1), 0);
                        break;

                    case 1:
                        GameState.graphics.drawRegion(countdownImages[3], 0, 0, countdownImages[3].getWidth(), countdownImages[3].getHeight(), 5, (GameState.screenWidth >> 1) - (countdownImages[3].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[3].getWidth() >> 1), 0);
                        break;

                    case 2:
                        GameState.graphics.drawRegion(countdownImages[3], 0, 0, countdownImages[3].getWidth(), countdownImages[3].getHeight(), 6, (GameState.screenWidth >> 1) - (countdownImages[3].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[3].getWidth() >> 1), 0);
                        break;
                    }
                } else
                if(countdown > 2000L)
                {
                    if(!countdownPlayed[1] && GameState.musicOn)
                    {
                        countdownPlayed[1] = true;
                        GameState.musicPlayer.playSound("/BurningTires/content/sound/2.amr");
                    }
                    switch(GameState.displayMode)
                    {
                    case 0:
                        GameState.graphics.drawImage(countdownImages[2], (GameState.screenWidth >> 1) - (countdownImages[2].getWidth() >> 1), (GameState.screenHeight >> 1) - (countdownImages[2].getHeight() >> 1), 0);
                        break;

                    case 1:
                        GameState.graphics.drawRegion(countdownImages[2], 0, 0, countdownImages[2].getWidth(), countdownImages[2].getHeight(), 5, (GameState.screenWidth >> 1) - (countdownImages[2].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[2].getWidth() >> 1), 0);
                        break;

                    case 2:
                        GameState.graphics.drawRegion(countdownImages[2], 0, 0, countdownImages[2].getWidth(), countdownImages[2].getHeight(), 6, (GameState.screenWidth >> 1) - (countdownImages[2].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[2].getWidth() >> 1), 0);
                        break;
                    }
                } else
                if(countdown > 1000L)
                {
                    if(!countdownPlayed[2] && GameState.musicOn)
                    {
                        countdownPlayed[2] = true;
                        GameState.musicPlayer.playSound("/BurningTires/content/sound/1.amr");
                    }
                    switch(GameState.displayMode)
                    {
                    case 0:
                        GameState.graphics.drawImage(countdownImages[1], (GameState.screenWidth >> 1) - (countdownImages[1].getWidth() >> 1), (GameState.screenHeight >> 1) - (countdownImages[1].getHeight() >> 1), 0);
                        break;

                    case 1:
                        GameState.graphics.drawRegion(countdownImages[1], 0, 0, countdownImages[1].getWidth(), countdownImages[1].getHeight(), 5, (GameState.screenWidth >> 1) - (countdownImages[1].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[1].getWidth() >> 1), 0);
                        break;

                    case 2:
                        GameState.graphics.drawRegion(countdownImages[1], 0, 0, countdownImages[1].getWidth(), countdownImages[1].getHeight(), 6, (GameState.screenWidth >> 1) - (countdownImages[1].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[1].getWidth() >> 1), 0);
                        break;
                    }
                } else
                if(countdown > 0L)
                {
                    // Index 0 holds the go image shown in the last second before the race starts.
                    if(!countdownPlayed[3] && GameState.musicOn)
                    {
                        countdownPlayed[3] = true;
                        GameState.musicPlayer.playSound("/BurningTires/content/sound/los.amr");
                    }
                    switch(GameState.displayMode)
                    {
                    case 0:
                        GameState.graphics.drawImage(countdownImages[0], (GameState.screenWidth >> 1) - (countdownImages[0].getWidth() >> 1), (GameState.screenHeight >> 1) - (countdownImages[0].getHeight() >> 1), 0);
                        break;

                    case 1:
                        GameState.graphics.drawRegion(countdownImages[0], 0, 0, countdownImages[0].getWidth(), countdownImages[0].getHeight(), 5, (GameState.screenWidth >> 1) - (countdownImages[0].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[0].getWidth() >> 1), 0);
                        break;

                    case 2:
                        GameState.graphics.drawRegion(countdownImages[0], 0, 0, countdownImages[0].getWidth(), countdownImages[0].getHeight(), 6, (GameState.screenWidth >> 1) - (countdownImages[0].getHeight() >> 1), (GameState.screenHeight >> 1) - (countdownImages[0].getWidth() >> 1), 0);
                        break;
                    }
                }
            }
            // The wrong-way image blinks on a 400 ms cycle while the car is off course and
            // laps.isStateB() is still false.
            if(!Race.player.isOnCourse() && !laps.isStateB())
            {
                blinkTimer -= delta;
                if(blinkTimer < 0L)
                    switch(GameState.displayMode)
                    {
                    case 0:
                        GameState.graphics.drawImage(wrongWayImage, (GameState.screenWidth >> 1) - (wrongWayImage.getWidth() >> 1), 0, 0);
                        break;

                    case 1:
                        GameState.graphics.drawRegion(wrongWayImage, 0, 0, wrongWayImage.getWidth(), wrongWayImage.getHeight(), 5, GameState.screenWidth - wrongWayImage.getHeight(), (GameState.screenHeight >> 1) - (wrongWayImage.getWidth() >> 1), 0);
                        break;

                    case 2:
                        GameState.graphics.drawRegion(wrongWayImage, 0, 0, wrongWayImage.getWidth(), wrongWayImage.getHeight(), 6, 0, (GameState.screenHeight >> 1) - (wrongWayImage.getWidth() >> 1), 0);
                        break;
                    }
                if(blinkTimer < -400L)
                    blinkTimer = 400L;
            }
            // The soft-key image uses the same placement as in the waiting branch.
            switch(GameState.displayMode)
            {
            case 0:
                GameState.graphics.drawImage(softBackImage, 0, GameState.screenHeight - softBackImage.getHeight(), 20);
                break;

            case 1:
                GameState.graphics.drawRegion(softBackImage, 0, 0, softBackImage.getWidth(), softBackImage.getHeight(), 5, 17, GameState.screenHeight + 2, 36);
                break;

            case 2:
                GameState.graphics.drawRegion(softBackImage, 0, 0, softBackImage.getWidth(), softBackImage.getHeight(), 6, 5, GameState.screenHeight - 5, 36);
                break;
            }
            // After laps.isStateB(), drive() is called every frame. Input is no longer applied at
            // that point.
            if(laps.isStateB())
                Race.player.drive();
            // Drawing the panel last keeps it above the HUD while waiting for the link.
            if(waitingForLink)
                if(mode == 0)
                    hostPanel.draw();
                else
                    clientPanel.draw();
        }
    }

    /**
     * False until loadLevel() finishes; it selects which branch of update() runs.
     */
    private boolean loaded;
    /**
     * True from start() until the link starts. While true, the countdown is held and a stopped
     * link is not treated as dropped.
     */
    private boolean waitingForStart;
    /**
     * The view used for rendering; phase 1 sets it to the chase camera.
     */
    private CameraBase camera;
    private CameraBase chaseCamera;
    private ParticleSystem collider;
    private long frameTime;
    private long previousFrameTime;
    private long delta;
    private long raceTime;
    /**
     * Milliseconds not yet consumed by 50 ms steps, carried across frames.
     */
    private long stepRemainder;
    private long finishDelay;
    private LapTracker laps;
    private Vector3D position;
    private Image countdownImages[];
    /**
     * Milliseconds left before the race starts. It begins at 4000 and is checked against 3000,
     * 2000, 1000 and 0.
     */
    private long countdown;
    /**
     * Shared by the result blink and the wrong-way blink, with cycles of 500 and 400 ms.
     */
    private long blinkTimer;
    private Image softBackImage;
    private Image wrongWayImage;
    /**
     * Blocks the back key until it drops below zero; it is set to 1000 after each use.
     */
    private long keyDelay;
    /**
     * Distance per millisecond over the last sample window.
     */
    private float speed;
    private float smoothedSpeed;
    /**
     * Frames left until the next speed sample.
     */
    private int sampleCounter;
    private int sampleTime;
    /**
     * lastX and lastZ hold the last sampled position and briefly the offset during sampling.
     */
    private int lastX;
    private int lastZ;
    private String trackName;
    private boolean moving;
    private TexturedQuad scenery;
    private HudOverlay2 dashboard;
    /**
     * Milliseconds during which gear shifts and steering are ignored after a shift.
     */
    private int shiftCooldown;
    private AffineTrans opponentTransform = null;
    /**
     * 0 while simulating and sending, 1 after the finish delay.
     */
    private int phase;
    /**
     * 0 selects the LocalLink path; any other value selects RemoteLink. It is set by setMode().
     */
    int mode;
    private Link link;
    /**
     * Set only by setMode() and cleared when the link starts; it controls the waiting panels.
     */
    private boolean waitingForLink;
    private TransformState opponentState;
    private boolean opponentFinished;
    /**
     * -1 while open, 1 or 0 once decided; fixed for the rest of the race.
     */
    private int outcome;
    /**
     * Opponent lap-bar offset in pixels, from the last received slot.
     */
    private int opponentProgress;
    /**
     * One flag per countdown cue, so each sound plays at most once.
     */
    private boolean countdownPlayed[];
    private TextPanel hostPanel;
    private TextPanel clientPanel;
    private boolean spare = false;
}
