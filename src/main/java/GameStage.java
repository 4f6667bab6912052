/*
 * Runs one stage of a 3D ship race. initialize builds the stage, ship, chase camera, HUD, race
 * meter, pause menu and icons, and sets running. processKeys is then called once per frame with a
 * key bitmask: it advances the timers from wall-clock time and either draws the frozen scene under
 * the pause menu, or lights, updates, draws and steers the ship. The flags paused, goalReached,
 * gameOver and raceOver decide which branches run, and stateTime paces both the end checks and the
 * goal countdown. When the goal phase finishes, quitStage releases everything and ends the stage.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class GameStage extends GameState3 {
    /**
     * Active view: 0 is the chase setup, 1 front, 2 right, 3 left; each view key toggles between
     * its own view and 0.
     */
    private int mode;
    private long currentTime, previousTime, frameDelta;
    /**
     * keyCooldown counts milliseconds since the last accepted key and is reset on each one, which
     * debounces keys (250 ms, or 500 ms for view keys). elapsedTime is race time; stateTime is
     * reset whenever a phase or check restarts.
     */
    private long keyCooldown, elapsedTime, stateTime;
    private boolean running;
    private PlayerShip vehicle;
    private Camera2 camera;
    private Vector3D lightDirection = new Vector3D();
    private boolean boosting, paused, raceOver, goalReached, gameOver, useDrift, showBonus;
    /**
     * Copied from stage.spawnCounter; a value of 0 or less turns off the time-limit check in
     * checkEnd.
     */
    private int timeLimit;
    private String message = "";
    /**
     * Holds the value passed to setFov while nitro is active.
     */
    private int cameraDistance;
    private ShipStage stage;
    private CameraSetup rival;
    private FlightHud hud;
    private RaceMeter meter;
    private EquipmentPanel effects;
    private PauseMenu input;

    /**
     * Each dispose is guarded by a null check, so parts that were never built are skipped.
     * Clearing running makes processKeys return at once.
     */
    public final void release() {
        vehicle = null;
        camera = null;

        if (stage != null) {
            stage.dispose();
        }
        stage = null;

        if (hud != null) {
            hud.dispose();
        }
        hud = null;

        if (meter != null) {
            meter.dispose();
        }
        meter = null;

        HudIcons.unloadImages();

        if (effects != null) {
            effects.release();
        }
        effects = null;

        if (input != null) {
            input.dispose();
        }
        input = null;

        rival = null;
        running = false;

        System.gc();
    }

    public final void initialize() {
        try {
            stage = new ShipStage();
            setupStage();

            effects = new EquipmentPanel();
            input = new PauseMenu();
            HudIcons.loadImages();

            // Read only after the stage exists, because it comes from the stage.
            timeLimit = stage.spawnCounter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
        // Both timestamps are taken here so the first frameDelta covers only the time until the
        // first frame.
        currentTime = System.currentTimeMillis();
        previousTime = System.currentTimeMillis();
        elapsedTime = 0L;
        stateTime = 0L;
        running = true;
    }

    /**
     * Used at startup and again on retry after stage.reset(). It disposes the previous meter and
     * HUD before making new ones and clears every phase flag and timer.
     */
    private void setupStage() {
        vehicle = stage.getScene();

        if (meter != null) meter.dispose();
        meter = new RaceMeter();
        meter.setItems(stage.getPickups());
        camera = new ChaseCamera3(GameGlobals.screenWidth, GameGlobals.screenHeight);
        camera.setFrustum(100, 31767, 500);
        ((ChaseCamera3) camera).setTarget(this.vehicle.figure);
        ((ChaseCamera3) camera).setLookOffset(new Vector3D(0, 650, 0));
        ((ChaseCamera3) camera).setFollowOffset(new Vector3D(0, 850, -1500));

        if (hud != null) hud.dispose();
        hud = new FlightHud(stage);

        // The rival and its raceOver result are used only in area 12.
        useDrift = GameState2.getStage().getArea() == 12;
        if (this.useDrift) {
            rival = new CameraSetup(stage);
        }

        boosting = false;
        goalReached = false;
        gameOver = false;

        mode = 0;
        showBonus = false;
        paused = false;
        raceOver = false;

        elapsedTime = 0L;
        stateTime = 0L;
    }

    public final void processKeys(int keys) {
        if (!running) return;

        currentTime = System.currentTimeMillis();
        frameDelta = currentTime - previousTime;
        previousTime = currentTime;
        keyCooldown += frameDelta;

        // Race timers advance only while unpaused, so time in the menu does not count toward the
        // limit. keyCooldown still advances so menu keys stay debounced.
        if (!paused) {
            elapsedTime += frameDelta;
            stateTime += frameDelta;
            GameState2.addElapsed(frameDelta);
        }

        if (!goalReached && !gameOver) {
            // The pause keys are checked only while unpaused, so this branch always sets paused to
            // true and returns without drawing this frame.
            if (((keys & 0x80000) != 0 ||
                    (keys & 0x40000) != 0) && keyCooldown > 250L && !paused) {
                keyCooldown = 0L;
                input.open();
                paused = !paused;

                if (paused) return;
            }

            // While paused, each menu key is debounced by the shared cooldown, so only one
            // accepted menu action happens per 250 ms.
            if (paused) {
                if ((keys & 0x100) != 0 && keyCooldown > 250L) {
                    keyCooldown = 0L;
                    if (input.select()) paused = false;
                }

                if (((keys & 0x40000) != 0 || (keys & 0x80000) != 0 ||
                        (keys & 0x4000) != 0) && keyCooldown > 250L) {
                    keyCooldown = 0L;
                    if (input.back()) paused = false;
                }

                if ((keys & 2) != 0 && keyCooldown > 250L) {
                    keyCooldown = 0L;
                    input.moveUp();
                }

                if ((keys & 0x40) != 0 && keyCooldown > 250L) {
                    keyCooldown = 0L;
                    input.moveDown();
                }

                if ((keys & 4) != 0 && keyCooldown > 250L) {
                    keyCooldown = 0L;
                    input.moveLeft();
                }

                if ((keys & 0x20) != 0 && keyCooldown > 250L) {
                    keyCooldown = 0L;
                    input.moveRight();
                }

                // release nulls the stage and camera, so drawing stops once running is false.
                if (!running) {
                    return;
                }

                // draw the frozen scene underneath the pause menu
                GameGlobals.graphics3D.bind(GameGlobals.graphics);
                stage.renderFrozen(camera, GameGlobals.graphics3D, GameGlobals.effect3D, frameDelta);
                vehicle.render(camera, GameGlobals.graphics3D, GameGlobals.effect3D, goalReached, !raceOver);
                GameGlobals.graphics3D.flush();
                GameGlobals.graphics3D.release(GameGlobals.graphics);
                input.draw();
                return;
            }
        }

        // the light points from the camera position towards the origin
        lightDirection = camera.getPosition(lightDirection);
        lightDirection.x *= -1;
        lightDirection.y *= -1;
        lightDirection.z *= -1;
        GameGlobals.effect3D.getLight().setDirection(lightDirection);

        if (vehicle.nitroActive) {
            // Example: a nitro level of 0.5 gives 500 + 200 = 700.
            cameraDistance = 500 + (int) (vehicle.getNitroLevel() * 400.0F);
            camera.setFov(cameraDistance);
        }

        // updateGoalPhase returns true only after quitStage has released all parts, so returning
        // here keeps later code from using null fields.
        if (!gameOver && updateGoalPhase()) {
            return;
        }

        if (!goalReached && !gameOver) checkEnd();

        // Retry resets the stage, and setupStage then clears gameOver. The 0x4000 key hands
        // control to storage instead.
        if (gameOver) {
            if ((keys & 0x2000) != 0 && keyCooldown > 250L) {
                keyCooldown = 0L;
                stage.reset();
                setupStage();
                return;
            }

            if ((keys & 0x4000) != 0 && keyCooldown > 250L) {
                keyCooldown = 0L;
                GameGlobals.storage.show(GameGlobals.sprites[0]);
                return;
            }

            // stateTime was zeroed when the game ended, so the ship enters demo mode 25 seconds
            // after game over.
            if (stateTime > 25000L) vehicle.demoMode = true;
        }

        if (this.useDrift) {
            // A true result sets raceOver, which blocks the controls below and hides the HUD.
            this.raceOver = this.rival.handleKey((int) frameDelta, camera);
        }

        // The scene is drawn first so the HUD and text paint over it.
        render();
        renderHud();

        if (!goalReached && !gameOver && !raceOver) {
            // With the tutorial option on, a toggled boost accelerates the ship every frame
            // without holding a key.
            if (GameGlobals.tutorialEnabled && boosting) {
                vehicle.accelerate(frameDelta);
            }

            if ((keys & 4) != 0) {
                vehicle.steerLeft(frameDelta);
            }

            if ((keys & 0x20) != 0) {
                vehicle.steerRight(frameDelta);
            }

            // sfxEnabled chooses the pitch direction: with it set, the up key pitches up;
            // otherwise the controls are inverted.
            if ((keys & 2) != 0) {
                if (GameGlobals.sfxEnabled) {
                    vehicle.pitchUp(frameDelta);
                } else {
                    vehicle.pitchDown(frameDelta);
                }
            }

            if ((keys & 0x40) != 0) {
                if (GameGlobals.sfxEnabled) {
                    vehicle.pitchDown(frameDelta);
                } else {
                    vehicle.pitchUp(frameDelta);
                }
            }

            // The mask matches either 0x100 or 0x200. With the tutorial option on, 0x200 toggles
            // boosting instead of accelerating.
            if ((keys & 0x300) != 0) {
                if (GameGlobals.tutorialEnabled && (keys & 0x200) != 0) {
                    if (keyCooldown > 250L) {
                        keyCooldown = 0L;
                        boosting = !boosting;
                    }
                } else {
                    vehicle.accelerate(frameDelta);
                }
            }
        }

        // camera view keys toggle between a fixed view and the car camera
        if ((keys & 0x1000) != 0 && keyCooldown > 500L) {
            keyCooldown = 0L;
            if (mode != 2) {
                CameraSetup.setRightView(camera);
                mode = 2;
            } else {
                CameraSetup.setupCamera(camera, stage);
                mode = 0;
            }
        }

        if ((keys & 0x20000) != 0 && keyCooldown > 500L) {
            keyCooldown = 0L;
            if (mode != 1) {
                CameraSetup.setFrontView(camera);
                mode = 1;
            } else {
                CameraSetup.setupCamera(camera, stage);
                mode = 0;
            }
        }

        if ((keys & 0x800) != 0 && keyCooldown > 500L) {
            keyCooldown = 0L;
            if (mode != 3) {
                CameraSetup.setLeftView(camera);
                mode = 3;
            } else {
                CameraSetup.setupCamera(camera, stage);
                mode = 0;
            }
        }

        // 0x2000 is also the retry key, and that case is excluded here by the gameOver test.
        if (((keys & 0x10000) != 0 || (keys & 0x2000) != 0) && keyCooldown > 250L && !gameOver && !goalReached) {
            keyCooldown = 0L;
            if (!vehicle.nitroActive) vehicle.startNitro();
        }

        // Unlike nitro, item use is not blocked by gameOver or goalReached.
        if (((keys & 0x8000) != 0 || (keys & 0x4000) != 0) && keyCooldown > 250L) {
            keyCooldown = 0L;
            vehicle.useItem();
        }
    }

    /**
     * Kills are reported before release, because release nulls the stage.
     */
    private void quitStage() {
        stage.reportKills();
        release();

        GameState2.tick();
        GameGlobals.storage.endStage();
    }

    /**
     * The stage updates and draws before the camera and ship update, so the ship is drawn with
     * this frame's camera.
     */
    private void render() {
        try {
            GameGlobals.graphics3D.bind(GameGlobals.graphics);
            stage.update(frameDelta);
            stage.render(camera, GameGlobals.graphics3D, GameGlobals.effect3D, frameDelta);
            camera.update(frameDelta);
            vehicle.update(frameDelta);
            vehicle.render(camera, GameGlobals.graphics3D, GameGlobals.effect3D, goalReached, !raceOver);

            if (!gameOver) meter.render(elapsedTime);
            if (showBonus) effects.layout();

            GameGlobals.graphics3D.flush();
            GameGlobals.graphics3D.release(GameGlobals.graphics);
        } catch (Exception e) {
            // The 3D context is released on failure too, so the next frame's bind starts cleanly.
            GameGlobals.graphics3D.release(GameGlobals.graphics);
            e.printStackTrace();
        }
    }

    private void renderHud() {
        if (!goalReached && !raceOver) {
            if (gameOver) {
                // Text is centred by subtracting half its width. Example: screen width 240 and
                // text width 100 give x = 120 - 50 = 70.
                GameGlobals.soundPlayer.drawText(GameGlobals.graphics, GameGlobals.screenWidth / 2 - GameGlobals.soundPlayer.measureWidth(message) / 2, GameGlobals.screenHeight / 2, message, 0);
                GameGlobals.soundPlayer.drawText(GameGlobals.graphics, GameGlobals.screenWidth / 2 - GameGlobals.soundPlayer.measureWidth(GameGlobals.profile.getString(402)) / 2,
                        GameGlobals.screenHeight / 2 + GameGlobals.screenHeight / 3, GameGlobals.profile.getString(402), 0);
                // The two hint strings sit 2 px from the bottom-left and bottom-right corners.
                GameGlobals.soundPlayer.drawText(GameGlobals.graphics, 2, GameGlobals.screenHeight - GameGlobals.soundPlayer.getLineHeight() - 2, GameGlobals.profile.getString(85), 1);
                GameGlobals.soundPlayer.drawText(GameGlobals.graphics, GameGlobals.screenWidth - 2 - GameGlobals.soundPlayer.measureWidth(GameGlobals.profile.getString(84)),
                        GameGlobals.screenHeight - GameGlobals.soundPlayer.getLineHeight() - 2, GameGlobals.profile.getString(84), 1);
            } else {
                hud.draw(vehicle.world, camera);
                // Remaining time is passed as timeLimit - elapsedTime, which goes negative once
                // the limit is passed.
                HudIcons.paintStatus(frameDelta, timeLimit - elapsedTime, vehicle, GameGlobals.tutorialEnabled && boosting);
            }
        }

        if (!gameOver) meter.draw(elapsedTime, vehicle, goalReached);
        if (showBonus) effects.paint();
    }

    /**
     * Three checks can end the game; when more than one matches in the same frame, the last one
     * sets the message.
     */
    private void checkEnd() {
        if (vehicle.getHealth() <= 0) {
            gameOver = true;
            message = GameGlobals.profile.getString(400);
        }

        if (stage.isAltKeyHeld((int) frameDelta)) {
            gameOver = true;
            message = stage.extraInput.message;
        }

        // The time limit is checked only once every 3 s of stateTime. Example: with timeLimit
        // 60000 and elapsedTime 61000 at a check, the game ends.
        if (stateTime > 3000L) {
            stateTime = 0L;
            if (timeLimit > 0 && elapsedTime > timeLimit && !goalReached && !stage.input.isActive()) {
                gameOver = true;
                message = GameGlobals.profile.getString(405);
            }
        }

        // Pulls the camera back to a fixed offset and snaps it there, and zeroes stateTime for the
        // 25 s demo timer.
        if (gameOver) {
            stateTime = 0L;
            ((ChaseCamera3) camera).setFollowOffset(new Vector3D(1000, 1000, 4000));
            ((ChaseCamera3) camera).setLookOffset(new Vector3D(0, 0, 0));
            ((ChaseCamera3) camera).snap();
            GameGlobals.vibrate(0);
        }
    }

    private boolean updateGoalPhase() {
        // Until the goal is reached, checkEnd zeroes stateTime every 3 s, so goal detection runs
        // on roughly the same 3 s rhythm.
        if (stateTime > 3000L) {
            if (goalReached) {
                ((ChaseCamera3) camera).snap();
                if (meter.finished && !showBonus) {
                    showBonus = true;
                    // Jumping stateTime to 22000 means the stage quits about 3 s after the bonus
                    // first appears, once stateTime passes 25000.
                    stateTime = 22000L;
                }

                if (stateTime > 25000L && meter.finished) {
                    quitStage();
                    return true;
                }
            } else {
                // elapsedTime is passed narrowed to int.
                goalReached = stage.isKeyHeld((int) elapsedTime);
                if (goalReached) {
                    ((ChaseCamera3) camera).setFollowOffset(new Vector3D(1000, 1000, 4000));
                    ((ChaseCamera3) camera).setLookOffset(new Vector3D(0, 0, 0));
                    vehicle.world.setActive(false);
                    GameGlobals.gameCanvas.play(3);
                }
            }
        }
        return false;
    }

    public final void pause() {
        // An outside pause request is ignored until the menu exists and while the race is finished
        // or over.
        if (!paused && input != null && !goalReached && !gameOver) {
            input.open();
            paused = true;
        }
    }
}
