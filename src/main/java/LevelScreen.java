/**
 * The mission (screens[2]): flies the helicopter over the mission's terrain strips. Arrows or
 * 2/4/6/8 steer, FIRE or 5 fires the gun, 0 or # a rocket; the right soft key pauses (state bit
 * 2) and opens the pause menu. After levelLimits[m] / 10 strips the mission is won and the
 * debrief shows the medals earned; losing all health ends in the high-score screen.
 */
public final class LevelScreen extends MenuHost {
    /**
     * Full health, handed to the track events at start and used as the divisor for the health bar
     * and the agility medal.
     */
    public static final int HEALTH = 255;
    /**
     * Each mask joins two key bits, so a test with & is non-zero while either key of the pair is
     * held.
     */
    private static final int KEY_UP = 4 | 8192, KEY_DOWN = 256 | 16384, KEY_LEFT = 16 | 32768, KEY_RIGHT = 64 | 65536;
    private static final int KEY_FIRE = 32 | 131072;
    private int mission;
    private ParticleEmitter gun;
    private ParticleSystem2 rockets;
    private SceneList pauseMenu;
    private boolean finished;

    public final int initialize() {
        MenuGraphics.loadImages();
        // A negative last mission starts at 0, and other values wrap into 0..8; for example, 11
        // gives 2.
        mission = Display2.lastMission < 0 ? 0 : Display2.lastMission % 9;
        Display2.currentStage = mission;
        // Kill counts and the destroyed total start at zero because score() and medals() read them
        // for this mission only.
        for (int i = 0; i < Display2.counts.length; i++) {
            Display2.counts[i] = 0;
        }
        Display2.destroyedCount = 0;
        finished = false;
        GameManager.init();
        GameManager.player = new Player2(AudioManager.loadNode(100), AudioManager.loadNode(101), (Model) AudioManager.loadNode(102), (Model) AudioManager.loadNode(103));
        Model bullet = Model.create(0, 0, 47, 47, 64, 16, 1, (byte) 1);
        bullet.setTexture(AudioManager.getImage(2));
        gun = new ParticleEmitter(16, 0, 1500, 20, 100, bullet, Display2.world, new Entity((Model) AudioManager.loadNode(104)));
        GameManager.setOverlay(gun);
        rockets = ParticleSystem2.create(1, 4000, 10000, 50, 12000, 0, Display2.world, new Entity((Model) AudioManager.loadNode(105)));
        ((Threat) GameManager.getTrackEvents()).setGravity(HEALTH);
        GameManager.startLevel(mission + 1, new MissionLevel(mission));
        // Calls loadProgress until it returns 0 or less, so all loading finishes inside initialize
        // before the player's camera is set.
        while (GameManager.loadProgress() > 0) {
        }
        Display2.world.setCamera(GameManager.player.getCamera());

        // Built here but shown only while paused; handleState switches it to scene 0 each time
        // state bit 2 is set.
        pauseMenu = new SceneList();
        MenuPanel panel = new MenuScene();
        ItemList items = new DefaultItemList();
        items.add(new MenuItem2(new StartGameAction(this), 63));
        items.add(new TypewriterLabel(new SoundOption(this), 7));
        items.add(new MenuItem2(new NavigateAction(this), 62));
        items.add(new MenuItem2(new ResumeCallback(this), 61));
        items.add(new MenuItem2(new QuitHandler(this), 5));
        panel.setItems(items);
        panel.setLeftKey(new SoftKey(null, true, 66));
        panel.setRightKey(new SoftKey(new StartGameAction(this), false, 68));
        pauseMenu.addScene(panel);
        return 0;
    }

    public final void unload() {
        GameManager.clearLevel();
        AudioManager.release();
        MenuGraphics.releaseImages();
        pauseMenu = null;
        gun = null;
        rockets = null;
    }

    public final void handleKey(int key) {
        // While paused, keys only drive the pause menu, and the return keeps them from also firing
        // rockets or pausing again.
        if ((getState() & 2L) != 0L) {
            switch (key) {
                // These cases list the single bits of KEY_UP and KEY_LEFT; the next cases list
                // those of KEY_FIRE plus 4096, and then those of KEY_DOWN and KEY_RIGHT.
                case 4: case 16: case 8192: case 32768:
                    pauseMenu.leaveCurrent();
                    break;
                case 32: case 4096: case 131072:
                    pauseMenu.paintCurrent();
                    pauseMenu.tickCurrent();
                    break;
                case 64: case 256: case 16384: case 65536:
                    pauseMenu.exitCurrent();
                    break;
                case 262144:
                    pauseMenu.showCurrent();
                    break;
            }
            return;
        }
        // Sets state bit 2, which handleState answers by opening the pause menu and which paint
        // and updateCamera then check.
        if (key == 262144) {
            changeState(2L, 0L);
        } else if ((key == 1 || key == 2048) && rockets != null) {
            rockets.emitShaped(GameManager.player.getNodeAt(0));
            Display2.music.playSound(1);
        }
    }

    public final void handleState(long set, long clear) {
        if ((set & 2L) != 0L) {
            pauseMenu.switchTo(0);
        }
    }

    public final void updateCamera() {
        // Set before the pause check so menu fades still advance while the game is paused.
        MenuGraphics.fadeStep = (int) frameTime;
        // Nothing moves once paused or finished, so the end-of-mission screen switch below runs
        // only once.
        if ((getState() & 2L) != 0L || finished) {
            return;
        }
        Player2 player = (Player2) GameManager.player;
        if ((keys & KEY_UP) != 0) player.onRender(0);
        if ((keys & KEY_DOWN) != 0) player.onHit(0);
        if ((keys & KEY_LEFT) != 0) player.onDetach(0);
        if ((keys & KEY_RIGHT) != 0) player.onUpdate(0);
        // Called every frame with the frame time, whether or not a key is held.
        player.onAttach((int) frameTime);
        if ((keys & KEY_FIRE) != 0) {
            GameManager.updateOverlay();
            Display2.music.playSound(0);
        }
        rockets.update((int) frameTime);
        GameManager.update((int) frameTime);
        // A loss is checked before the win, so a frame that both destroys the player and reaches
        // the strip count ends on the high-score screen.
        if (GameManager.isExploded()) {
            finished = true;
            Display2.save();
            Display2.screenManager.setScreen(Display2.screens[3]);
        } else if (GameManager.getGeneration() >= Display2.levelLimits[mission] / 10) {
            finished = true;
            player.startRise();
            short medals = medals();
            // Medal bits are OR'd in so medals from earlier runs are kept, and the stored score is
            // replaced only by a higher one.
            Display2.ratings[mission] |= medals;
            int score = score();
            if (score > Display2.times[mission]) {
                Display2.times[mission] = score;
            }
            Display2.save();
            ((MedalScreen) Display2.screens[5]).setMedalFlags(medals);
            Display2.screenManager.setScreen(Display2.screens[5]);
        }
    }

    /** Sum of kills times their weights, as HighScoreScreen counts it. */
    public static int score() {
        // For example, counts {3, 2} with weights {10, 50} give 3 * 10 + 2 * 50 = 130.
        int score = 0;
        for (int i = 0; i < Display2.counts.length; i++) {
            score += Display2.counts[i] * Display2.weights[i];
        }
        return score;
    }

    /**
     * Medal bits: accuracy from the gun's hit ratio (4096 = all shots hit), agility from the
     * health left, mission from the kills; gold, silver or bronze at 3/4, 1/2 and 1/4.
     */
    public final short medals() {
        // With no gun, as after unload, accuracy counts as 0.
        int accuracy = gun == null ? 0 : gun.getHitRatio();
        // Lives scaled to 0..4096; for example, 128 lives give (128 << 12) / 255 = 2056, a silver
        // tier.
        int agility = (GameManager.getTrackEvents().getLives() << 12) / HEALTH;
        // Twenty or more kills give the full 4096; for example, 10 kills give (10 << 12) / 20 =
        // 2048.
        int kills = Display2.destroyedCount >= 20 ? 4096 : (Display2.destroyedCount << 12) / 20;
        // Each tier is shifted by its category index, so accuracy uses bits 0, 4 and 8, agility
        // bits 1, 5 and 9, and kills bits 2, 6 and 10; all of them fit in a short.
        return (short) (tier(accuracy) | tier(agility) << 1 | tier(kills) << 2);
    }

    static int tier(int value) {
        // For example, 3000 is below 3072 but at least 2048, so it gives 0x10.
        return value >= 3072 ? 0x100 : value >= 2048 ? 0x10 : value >= 1024 ? 1 : 0;
    }

    public final void renderScene() {
        // The background is cleared in 2D before the 3D context is bound, and all 3D drawing
        // happens between bind and release.
        Display2.graphics.setColor(SceneRenderer.backgroundColor);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
        Display2.graphics3D.bind(Display2.graphics);
        GameManager.render();
        Display2.world.update(time);
        Display2.graphics3D.release(Display2.graphics);
    }

    public final void paint() {
        int lives = GameManager.getTrackEvents().getLives();
        Display2.graphics.setColor(0x333333);
        Display2.graphics.fillRect(4, 4, 52, 8);
        Display2.graphics.setColor(lives > HEALTH / 4 ? 0x30C030 : 0xE03030);
        // The bar is at most 50 pixels inside a 52 by 8 frame, and negative lives draw as empty;
        // for example, 102 lives give 102 * 50 / 255 = 20 pixels, and the bar turns red at 63
        // (HEALTH / 4) or less.
        Display2.graphics.fillRect(5, 5, (lives < 0 ? 0 : lives) * 50 / HEALTH, 6);
        Display2.graphics.setColor(0xFFD30B);
        String scoreText = String.valueOf(score());
        // Right-aligned, with its right edge 4 pixels from the screen edge.
        Display2.graphics.drawString(scoreText, Display2.width - Display2.font.stringWidth(scoreText) - 4, 2, 0);
        // While paused, the image is drawn over the game view and the pause menu on top of it.
        if ((getState() & 2L) != 0L) {
            Display2.graphics.drawRegion(MenuGraphics.blankImage, 0, 0, Display2.width, Display2.height, 0, 0, 0, 0);
            pauseMenu.enterCurrent();
        }
    }
}
