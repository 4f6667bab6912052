/*
 * Runs a menu screen drawn over a slowly spinning textured planet model, using the MascotCapsule
 * Micro3D API for the model and MIDP Graphics for the 2D menu. The required call order is update()
 * first, then handleKey(keyMask) once per frame, then draw(). update() loads the model, texture
 * and music, builds a 23-page MenuSelector, and fills a table of camera rotations for the sector
 * globe. handleKey() times the frame, clears the screen, renders and routes keys according to
 * mode, and hands control to the ScreenRouter once exiting or done is set. draw() releases those
 * resources again. Static accessors give the menu callbacks, which receive this scene, access to
 * its private state.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PlanetScene extends UiState {
    private ScreenRouter owner;
    /**
     * Screen handed to the owner once done is set. update() reads a score from it when non-null
     * and then clears it; callbacks set it through assignNextScreen.
     */
    private UiState nextScreen;
    private Graphics graphics;
    private Graphics3D graphics3D;
    private int width;
    private int height;
    /**
     * True from the end of update() until draw(). isDone() reports it, and handleKey() only clears
     * the screen while it is false.
     */
    private boolean running;
    private MenuSelector menu;
    private Font font;
    byte spare;
    /**
     * Picks the branch in handleKey(): 45 main menu with spinning planet, 40 sector globe, 42
     * sector readout, 43 menu keys only, 44 page 18. update() turns 46 into 45, and any other
     * value only clears the screen.
     */
    public int mode;
    private Effect3D effect;
    private Figure[] figures;
    private Texture[] textures;
    /**
     * Element 0 wraps the planet figure and is what mode 45 spins.
     */
    private Effect[] sprites;
    private PerspectiveCamera world;
    private long lastTime;
    private long prevTime;
    /**
     * Milliseconds between the last two handleKey() calls. It drives the key timer, countdown,
     * blink timer, spin angle and sector animation.
     */
    private long frameDelta;
    /**
     * Key-repeat gate in mode 45: each accepted press resets it to TIMER_PERIOD, and presses are
     * ignored until it falls below zero.
     */
    private long timer;
    private static long TIMER_PERIOD = 300L;
    /**
     * 32 (x, y) camera rotation pairs, one per sector, stored at index (col + 4 * row) * 2 for 4
     * columns and 8 rows.
     */
    private int[] sectorTable;
    /**
     * Column 0..3, clamped at both ends; sectorRow below runs 0..7 and wraps around.
     */
    private int sectorCol;
    private int sectorRow;
    /**
     * Fraction 0..1 of the current sector-to-sector camera move; moving is true while that move
     * runs.
     */
    private float progress;
    private boolean moving;
    /**
     * Start rotation of the current move. targetX/targetY are its end, and also the resting camera
     * rotation that mode 45 restores.
     */
    private int fromX;
    private int fromY;
    private int targetX;
    private int targetY;
    /**
     * Milliseconds mode 40 waits before it animates or reads keys. It is only reset, to 1000, by
     * update(), so it runs down once per setup.
     */
    int countdown;
    /**
     * Counts down from 3000 ms and flips blink each time it passes zero.
     */
    private int blinkTimer;
    private boolean blink;
    private byte[] texData;
    private Scheduler uiRoot;
    private SpeechBubble bar;
    private SelectionState[] labels;
    private SpeechBubble bar2;
    private boolean done;
    private MusicPlayer3 music;
    private boolean exiting;
    /**
     * Planet spin about the y axis in 4096-per-turn units, advanced by frameDelta / 8 in mode 45.
     */
    private int angle;

    /**
     * Only stores the drawing targets and size and sets defaults; all resources are made in
     * update(). targetX 768 and targetY 2304 equal the table pair for column 0, row 0, so the
     * camera starts on the first sector.
     */
    public PlanetScene(ScreenRouter sm, Graphics3D g3d, Graphics g, int w, int h) {
        owner = sm;
        graphics3D = g3d;
        nextScreen = null;
        graphics = g;
        width = w;
        height = h;
        menu = null;
        System.currentTimeMillis();
        mode = 45;
        font = null;
        spare = 0;
        timer = 0L;
        sectorTable = null;
        texData = null;
        countdown = 1000;
        blinkTimer = 3000;
        blink = false;
        sectorCol = 0;
        sectorRow = 0;
        exiting = false;
        bar = null;
        uiRoot = null;
        bar2 = null;
        targetX = 768;
        targetY = 2304;
        done = false;
        labels = null;
        music = null;
        angle = 0;
    }

    public final void setNextScreen(UiState st) {
        nextScreen = st;
    }

    public final void setMode(int m) {
        mode = m;
    }

    /**
     * Builds the whole scene and must run before handleKey() and draw(). It ends with running true
     * and page 8, the main menu, selected.
     */
    public final void update() {
        exiting = false;
        // A non-null nextScreen here must be a GameScene or the cast throws. Its score is kept
        // only for the mode-46 branch at the end.
        int prevScore = 0;
        if (nextScreen != null) {
            prevScore = ((GameScene) nextScreen).getScore();
        }

        if (nextScreen != null) {
            nextScreen = null;
        }

        // Music is created only when Config.musicOn is set. draw() stops it only if music is
        // non-null.
        if (Config.musicOn) {
            music = new MusicPlayer3();
            music.playMusic("/RA/res/music_menu.mid");
        }

        lastTime = System.currentTimeMillis();
        countdown = 1000;
        done = false;
        // SpeechBubble is given the clip size before any bubble is built, so the bar below is
        // sized against it.
        SpeechBubble.setClipSize(graphics.getClipWidth(), graphics.getClipHeight());
        MenuAssets.loadImages();
        // Ten selection slots, shared with the SelectionPanel on page 18.
        labels = new SelectionState[10];

        for (int i = 0; i < labels.length; ++i) {
            labels[i] = new SelectionState();
        }

        // MIDP constants: monospace face, bold style, small size.
        font = Font.getFont(32, 1, 8);
        graphics.setFont(font);
        // Sound flags are read once here and passed as the starting state of the two toggles on
        // page 10.
        boolean soundOn = Config.musicOn;
        boolean soundEffectsOn = Config.soundOn;
        // Bubble near the top, nearly full width. handleKey() fills it with string 32 while page 0
        // is selected in mode 45.
        bar = new SpeechBubble(ImageScaler.scaleX(77), ImageScaler.scaleY(23), width - 3);
        bar.resetShape(3);
        bar.setBorderColor(-13484981);
        bar.setOutlineColor(-11971742);
        bar.setBorderWidth(1);
        effect = new Effect3D(null, 0, true, null);

        // the planet model and camera are only set up when the resources load
        load: {
            try {
                texData = Resources.loadResource("/RA/res/planet.bmp");
                textures = new Texture[1];
                // The true flag builds the texture as a model texture for the figure loaded next.
                textures[0] = new Texture(texData, true);
                figures = new Figure[1];
                figures[0] = new Figure(Resources.loadResource("/RA/res/planet.mbac"));
                figures[0].setTexture(textures[0]);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the stack trace is printed and the rest of the block is skipped, so
                // sprites and world are not created.
                break load;
            }
            sprites = new Effect[1];
            sprites[0] = new BurstTurret(figures[0], 10000);
            // Camera at distance 4500 looking at the origin, rotated to (targetX, targetY), which
            // is the column 0, row 0 sector.
            world = new Camera4(width, height);
            world.setFieldOfView(512);
            ((Camera4) world).setPivot(0, 0, 0);
            ((Camera4) world).setPosition(0, 0, -4500);
            ((Camera4) world).setRotation(targetX, targetY, 0);
        }

        // Each Scheduler is one page. The order of menu.add() calls below makes page N reachable
        // as index N.
        menu = new MenuSelector();
        Scheduler page0 = new Scheduler();
        Scheduler page1 = new Scheduler();
        Scheduler page2 = new Scheduler();
        Scheduler page3 = new Scheduler();
        Scheduler page4 = new Scheduler();
        Scheduler page5 = new Scheduler();
        Scheduler page6 = new Scheduler();
        Scheduler page7 = new Scheduler();
        Scheduler page8 = new Scheduler();
        Scheduler page9 = new Scheduler();
        Scheduler page10 = new Scheduler();
        Scheduler page11 = new Scheduler();
        Scheduler page12 = new Scheduler();
        Scheduler page13 = new Scheduler();
        Scheduler page14 = new Scheduler();
        Scheduler page15 = new Scheduler();
        Scheduler page16 = new Scheduler();
        Scheduler page17 = new Scheduler();
        Scheduler page18 = new Scheduler();
        Scheduler page19 = new Scheduler();
        Scheduler page20 = new Scheduler();
        Scheduler page21 = new Scheduler();
        Scheduler page22 = new Scheduler();
        // The header panel goes into uiRoot, not the menu. Its entry, string 33, asks the menu for
        // page 0.
        ResultsPanel header = new ResultsPanel(graphics, 0, 0, width, height, Config.strings, 2);
        header.add(new TextLabel2(Config.strings, 33, graphics, new CallbackCommand(menu, 0)));
        uiRoot = new Scheduler();
        uiRoot.add(header);
        uiRoot.reset();
        // Back sprites on pages 4 to 6 call back into this scene through SceneAction codes 3 and 2
        // or a DelayedAction.
        page4.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 10, height - 20, (short) 0, new SceneAction(this, 3)));
        page5.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", ImageScaler.scaleX(10), height - ImageScaler.scaleY(20), (short) 0, new SceneAction(this, 2)));
        page5.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", ImageScaler.scaleX(205), height - ImageScaler.scaleY(20), (short) 2, new DelayedAction(this)));
        page6.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", ImageScaler.scaleX(10), height - ImageScaler.scaleY(20), (short) 0, new SceneAction(this, 2)));
        // Galaxy image placed against the right edge, two font heights from the top.
        page8.add(new ImageLayer(graphics, MenuAssets.galaxyImage, width - MenuAssets.galaxyImage.getWidth() - 2, SpeechBubble.fontHeight << 1));
        // Main menu (page 8). Its entries open pages 9, 10 and 11, toggle through this scene, or
        // stay disabled.
        Entity2 mainMenu = new ResultsPanel(graphics, 0, 0, width, height, Config.strings, 0);
        mainMenu.add(new TextLabel2(Config.strings, 5, graphics, new ToggleCallback(this)));
        mainMenu.add(new TextLabel2(Config.strings, 4, graphics, new CallbackCommand(menu, 9)));
        mainMenu.add(new TextLabel2(Config.strings, 3, graphics, new CallbackCommand(menu, 10)));
        mainMenu.add(new TextLabel2(Config.strings, 2, graphics, new DisabledEntry(this)));
        mainMenu.add(new TextLabel2(Config.strings, 1, graphics, new CallbackCommand(menu, 11)));
        page8.add(mainMenu);
        // Bottom-left back sprite returning to page 8. The pages below use the same pattern with
        // targets 9, 10 or 17.
        page9.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 8), false, 300, 6));
        Entity2 optionsMenu = new ResultsPanel(graphics, 0, 0, width, height, Config.strings, 4);
        optionsMenu.add(new TextLabel2(Config.strings, 24, graphics, new CallbackCommand(menu, 12)));
        optionsMenu.add(new TextLabel2(Config.strings, 20, graphics, new CallbackCommand(menu, 14)));
        optionsMenu.add(new TextLabel2(Config.strings, 30, graphics, new CallbackCommand(menu, 15)));
        optionsMenu.add(new TextLabel2(Config.strings, 22, graphics, new CallbackCommand(menu, 16)));
        optionsMenu.add(new TextLabel2(Config.strings, 28, graphics, new CallbackCommand(menu, 21)));
        page9.add(optionsMenu);
        page10.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 8), false, 300, 6));
        Entity2 soundMenu = new ResultsPanel(graphics, 0, 0, width, height, Config.strings, 3);
        // Each toggle starts from the sound flag read above and is tagged with its string id, 19
        // or 18.
        soundMenu.add(new TextLabel2(Config.strings, 19, soundEffectsOn, graphics, new OptionToggle(this, (short) 19, soundEffectsOn)));
        soundMenu.add(new TextLabel2(Config.strings, 18, soundOn, graphics, new OptionToggle(this, (short) 18, soundOn)));
        page10.add(soundMenu);
        page11.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 8), false, 300, 6));
        // Building list (page 11). Only DEPOT has an action; it is a ClearScreenTask on this
        // scene.
        Entity2 buildingsMenu = new ResultsPanel(graphics, 0, 0, width, height, Config.strings, 1, 68, 69);
        buildingsMenu.add(new TextLabel2(graphics, "HEADQUARTER", new DisabledEntry(this)));
        buildingsMenu.add(new TextLabel2(graphics, "POWER-PLANT", new DisabledEntry(this)));
        buildingsMenu.add(new TextLabel2(graphics, "ROBOT-PLANT", new DisabledEntry(this)));
        buildingsMenu.add(new TextLabel2(graphics, "SCI-LAB", new DisabledEntry(this)));
        buildingsMenu.add(new TextLabel2(graphics, "MINE", new DisabledEntry(this)));
        buildingsMenu.add(new TextLabel2(graphics, "SPACEPORT", new DisabledEntry(this)));
        buildingsMenu.add(new TextLabel2(graphics, "RADAR", new DisabledEntry(this)));
        buildingsMenu.add(new TextLabel2(graphics, "DEPOT", new ClearScreenTask(this, (short) 0, this)));
        page11.add(buildingsMenu);
        page12.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 9), false, 300, 6));
        // Pages 12, 14, 15, 16 and 21 each show a StatusPanel for a title/body string pair and
        // link back to page 9.
        page12.add((Entity2) new StatusPanel(graphics, 0, 0, width, height, Config.strings, 24, 25));
        page14.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 9), false, 300, 6));
        page14.add((Entity2) new StatusPanel(graphics, 0, 0, width, height, Config.strings, 20, 21));
        page15.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 9), false, 300, 6));
        page15.add((Entity2) new StatusPanel(graphics, 0, 0, width, height, Config.strings, 30, 31));
        page16.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 9), false, 300, 6));
        page16.add((Entity2) new StatusPanel(graphics, 0, 0, width, height, Config.strings, 22, 23));
        page18.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 17), false, 300, 6));
        page18.add(new SelectionPanel(graphics, 0, 0, width, height, Config.strings, 45, 59, 68, labels));
        page19.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 10), false, 300, 6));
        Entity2 languageMenu = new ResultsPanel(graphics, 0, 0, width, height, Config.strings, 15);
        // Language entries pass indices 5 down to 0 and return to page 10.
        languageMenu.add(new TextLabel2(graphics, "T\u00dcRK\u00c7E", new LanguageCommand(this, Config.strings, 5, menu, 10)));
        languageMenu.add(new TextLabel2(graphics, "ESPA\u00d1OL", new LanguageCommand(this, Config.strings, 4, menu, 10)));
        languageMenu.add(new TextLabel2(graphics, "ITALIANO", new LanguageCommand(this, Config.strings, 3, menu, 10)));
        languageMenu.add(new TextLabel2(graphics, "FRAN\u00c7AIS", new LanguageCommand(this, Config.strings, 2, menu, 10)));
        languageMenu.add(new TextLabel2(graphics, "ENGLISH", new LanguageCommand(this, Config.strings, 1, menu, 10)));
        languageMenu.add(new TextLabel2(graphics, "DEUTSCH", new LanguageCommand(this, Config.strings, 0, menu, 10)));
        page19.add(languageMenu);
        page21.add(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(menu, 9), false, 300, 6));
        page21.add((Entity2) new StatusPanel(graphics, 0, 0, width, height, Config.strings, 28, 29));
        menu.add(page0);
        menu.add(page1);
        menu.add(page2);
        menu.add(page3);
        menu.add(page4);
        menu.add(page5);
        menu.add(page6);
        menu.add(page7);
        menu.add(page8);
        menu.add(page9);
        menu.add(page10);
        menu.add(page11);
        menu.add(page12);
        menu.add(page13);
        menu.add(page14);
        menu.add(page15);
        menu.add(page16);
        menu.add(page17);
        menu.add(page18);
        menu.add(page19);
        menu.add(page20);
        menu.add(page21);
        menu.add(page22);
        // Starts the menu and shows the main menu page.
        menu.start();
        menu.setSelected(8);
        timer = 300L;
        new Vector3D(0, 0, 0);
        // Worked values: columns 0..3 give x 768, 256, 3840, 3328, and rows 0..7 give y 2304,
        // 2816, 3328, 3840, 256, 768, 1280, 1792. For example, row 4 is (2304 + 2048) % 4096 =
        // 256. The + 4096 keeps x non-negative before the modulo.
        sectorTable = new int[64];

        for (int row = 0; row < 8; ++row) {
            for (int col = 0; col < 4; ++col) {
                sectorTable[(col << 1) + (row << 3)] = (768 - (col << 9) + 4096) % 4096;
                sectorTable[(col << 1) + (row << 3) + 1] = (2304 + (row << 9)) % 4096;
            }
        }

        progress = 0.0F;
        moving = false;
        new String();
        running = true;
        // Mode 46 is entered as 45 with the main menu page selected.
        switch (mode) {
            case 46:
                mode = 45;
                if (prevScore > 0 && Config.introState == 0) {
                    Config.introState = 0;
                }

                menu.setSelected(8);
                break;
            default:
                break;
        }

        // Requests collection of the temporary objects made during setup.
        System.gc();
    }

    /**
     * Tears down what update() made. It needs a run of update() with a successful load, because
     * its loops read figures, textures, sprites and labels. running is cleared first so later
     * handleKey() calls return at once.
     */
    public final void draw() {
        running = false;
        effect = null;

        for (int i = 0; i < figures.length; ++i) {
            figures[i] = null;
        }

        figures = null;

        // Textures are disposed explicitly before their references are dropped; figures and
        // sprites are only set to null.
        for (int i = 0; i < textures.length; ++i) {
            textures[i].dispose();
            textures[i] = null;
        }

        textures = null;

        for (int i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }

        sprites = null;
        world = null;
        System.gc();
        // The menu is disposed and the menu images and bubble font released before their
        // references are dropped.
        menu.dispose();
        MenuAssets.unloadImages();
        SpeechBubble.releaseFont();
        menu = null;
        sectorTable = null;
        bar = null;
        texData = null;
        uiRoot = null;
        bar2 = null;

        for (int i = 0; i < labels.length; ++i) {
            labels[i] = null;
        }

        labels = null;
        // Music is stopped through the static MusicPlayer3 call only if update() created a player.
        if (music != null) {
            MusicPlayer3.stopMusic();
            music = null;
        }

        System.gc();
    }

    /**
     * Returns running, which is true between update() and draw().
     */
    public final boolean isDone() {
        return running;
    }

    /**
     * Per-frame step: it measures time and clears the screen to black, then acts on the first case
     * that applies — exiting quits through the owner, a stopped scene does nothing, done switches
     * to nextScreen — and otherwise renders and reads keyMask by mode.
     */
    public final void handleKey(int keyMask) {
        // Example: frames 40 ms apart give frameDelta 40, lowering timer by 40 and, in mode 45,
        // raising angle by 40 / 8 = 5.
        prevTime = lastTime;
        lastTime = System.currentTimeMillis();
        frameDelta = lastTime - prevTime;
        timer -= frameDelta;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, width, height);
        // exiting is only set by setExiting(), which the menu callbacks reach.
        if (exiting) {
            owner.quit3();
        } else {
            if (!running) {
                return;
            }

            // done is set through setDone(); the owner then receives whatever nextScreen holds.
            if (done) {
                owner.setScreen(nextScreen);
                return;
            }

            if (mode == 45) {
                // The angle wraps to 0 only after passing 4096, so it can briefly reach slightly
                // above a full turn.
                angle = (int)((long)angle + frameDelta / 8L);
                if (angle > 4096) {
                    angle = 0;
                }

                // The planet is drawn from a temporary tilted camera at (-900, -1300, -2500). The
                // spin and the sector camera are restored afterwards so that mode 40 finds the
                // camera where it left it.
                sprites[0].setRotation(0, angle, 0);
                ((Camera4)world).setRotation(0, 0, -256);
                ((Camera4)world).setPosition(-900, -1300, -2500);
                graphics3D.bind(graphics);
                world.update(0L);
                sprites[0].update(0L);
                sprites[0].render(world, graphics3D, effect);
                graphics3D.flush();
                sprites[0].setRotation(0, 0, 0);
                ((Camera4)world).setRotation(targetX, targetY, 0);
                ((Camera4)world).setPosition(0, 0, -4500);
                graphics3D.release(graphics);
                menu.update();
                // The prompt bubble appears only on page 0 and only before done is set.
                if (menu.getSelected() == 0 && !done) {
                    bar.setText(graphics, Config.strings.getText(32), false);
                    bar.paint(graphics, (int)frameDelta);
                }

                // Each action needs its key bit and an expired timer. Several bits in one mask can
                // therefore act in the same frame, since timer is only reset after each test.
                if ((keyMask & 256) != 0 && timer < 0L) {
                    menu.moveUp();
                    timer = TIMER_PERIOD;
                }

                if ((keyMask & 2) != 0 && timer < 0L) {
                    menu.moveLeft();
                    timer = TIMER_PERIOD;
                }

                if ((keyMask & 64) != 0 && timer < 0L) {
                    menu.moveRight();
                    timer = TIMER_PERIOD;
                }

                if ((keyMask & 16384) != 0 && timer < 0L) {
                    menu.activate((short)0);
                    timer = TIMER_PERIOD;
                }

            } else {
                switch (mode) {
                    case 40:
                        // Mode 40 forces page 7, which holds no items, so only the globe and any
                        // menu drawing show.
                        if (menu.getSelected() != 7) {
                            menu.setSelected(7);
                        }

                        graphics3D.bind(graphics);
                        world.update(0L);

                        for (int index = 0; index < sprites.length; ++index) {
                            sprites[index].update(0L);
                            sprites[index].render(world, graphics3D, effect);
                            graphics3D.flush();
                        }

                        if (!moving && sectorCol + 2 < sprites.length) {
                            ((Camera4)world).setRotation(targetX, 2304, 0);
                            world.update(0L);
                            sprites[sectorCol + 2].update(0L);
                            sprites[sectorCol + 2].render(world, graphics3D, effect);
                            graphics3D.flush();
                            ((Camera4)world).setRotation(targetX, targetY, 0);
                            world.update(0L);
                        }

                        graphics3D.release(graphics);
                        graphics.setColor(0, 255, 0);
                        // Blink toggles every 3000 ms of frame time.
                        blinkTimer = (int)((long)blinkTimer - frameDelta);
                        if (blinkTimer < 0) {
                            blinkTimer = 3000;
                            blink = !blink;
                        }

                        menu.update();
                        timer -= frameDelta;
                        // Rendering above still happens during the countdown; only animation and
                        // keys wait for it.
                        countdown = (int)((long)countdown - frameDelta);
                        if (countdown > 0) {
                            return;
                        }

                        // One move takes about 512 ms: with 64 ms frames, progress rises by 0.125
                        // per frame and completes after 8 frames, clamped at 1.0. Only x is
                        // animated if x changes; otherwise y is.
                        if (moving) {
                            progress = progress + (float)frameDelta / 512.0F;
                            if (progress >= 1.0F) {
                                moving = false;
                                progress = 1.0F;
                            }

                            if (fromX != targetX) {
                                int interpolatedX = fromX + (int)(progress * (float)(targetX - fromX));
                                ((Camera4)world).setRotation(interpolatedX, fromY, 0);
                                return;
                            }

                            int interpolatedY = fromY + (int)(progress * (float)(targetY - fromY));
                            ((Camera4)world).setRotation(fromX, interpolatedY, 0);
                            return;
                        }

                        // Key bit 256 switches to mode 41, which has no branch, so later frames
                        // only clear the screen.
                        if ((keyMask & 256) != 0) {
                            mode = 41;
                        }

                        // Bits 4 and 32 step the row and bits 2 and 64 step the column. The start
                        // pair is read before the indices change.
                        if ((keyMask & 4) != 0 || (keyMask & 32) != 0 || (keyMask & 2) != 0 || (keyMask & 64) != 0) {
                            progress = 0.0F;
                            moving = true;
                            fromX = sectorTable[(sectorCol + 4 * sectorRow << 1)];
                            fromY = sectorTable[(sectorCol + 4 * sectorRow << 1) + 1];
                            // Rows wrap: down from 7 goes to 0, and up from 0 goes to 7.
                            if ((keyMask & 32) != 0) {
                                sectorRow += 1;
                                if (sectorRow > 7) {
                                    sectorRow = 0;
                                }
                            }

                            if ((keyMask & 4) != 0) {
                                sectorRow += -1;
                                if (sectorRow < 0) {
                                    sectorRow = 7;
                                }
                            }

                            // Columns stop at 3 and 0 with no wrap. Pressing past an edge cancels
                            // the move, leaving target equal to the start.
                            if ((keyMask & 64) != 0) {
                                sectorCol += 1;
                                if (sectorCol > 3) {
                                    sectorCol = 3;
                                    moving = false;
                                }
                            }

                            if ((keyMask & 2) != 0) {
                                sectorCol += -1;
                                if (sectorCol < 0) {
                                    sectorCol = 0;
                                    moving = false;
                                }
                            }

                            // The end pair comes from the new indices. Example: column 1, row 2
                            // reads indices 18 and 19, giving (256, 3328).
                            targetX = sectorTable[(sectorCol + 4 * sectorRow << 1)];
                            targetY = sectorTable[(sectorCol + 4 * sectorRow << 1) + 1];
                            // wrap the rotation so the camera takes the short way across 0/4096
                            if (targetX == 256 && fromX == 3840) {
                                targetX = 4352;
                            }

                            // Mirror case: moving from x 256 to 3840 raises the start to 4352, so
                            // the camera steps down 512 units instead of up 3584.
                            if (targetX == 3840 && fromX == 256) {
                                fromX = 4352;
                            }

                            if (targetY == 256 && fromY == 3840) {
                                targetY = 4352;
                            }

                            if (targetY == 3840 && fromY == 256) {
                                fromY = 4352;
                            }
                        }

                        // Key bit 16384 returns to page 0 and sets mode 30, which has no branch.
                        if ((keyMask & 16384) != 0) {
                            mode = 30;
                            menu.setSelected(0);
                        }

                        // Key bit 8192 activates with code 2 and leaves for mode 43 at once,
                        // skipping the rest of this frame.
                        if ((keyMask & 8192) != 0) {
                            menu.activate((short)2);
                            mode = 43;
                            return;
                        }
                        break;
                    default:
                        break;
                    case 42:
                        if (menu.getSelected() != 4) {
                            menu.setSelected(4);
                        }

                        // Sector number shown is 1-based. Column 2, row 1 gives 2 + 4 + 1 = 7.
                        // Anchor 20 is MIDP TOP | LEFT.
                        int currentSector = sectorCol + 4 * sectorRow;
                        graphics.setColor(0, 255, 0);
                        graphics.drawString("Playing in Sector: " + Integer.toString(currentSector + 1), 0, 10, 20);
                        if ((keyMask & 256) != 0) {
                            menu.moveUp();
                        }

                        if ((keyMask & 2) != 0) {
                            menu.moveLeft();
                        }

                        if ((keyMask & 64) != 0) {
                            menu.moveRight();
                        }

                        if ((keyMask & 16384) != 0) {
                            menu.activate((short)0);
                        }

                        menu.update();
                        return;
                    case 43:
                        // Mode 43 only forwards the two action keys to the current page, with
                        // codes 0 and 2.
                        if ((keyMask & 16384) != 0) {
                            menu.activate((short)0);
                        }

                        if ((keyMask & 8192) != 0) {
                            menu.activate((short)2);
                        }

                        menu.update();
                        return;
                    case 44:
                        // Mode 44 keeps page 18 shown, and key bit 16384 activates it and moves on
                        // to mode 43.
                        if (menu.getSelected() != 18) {
                            menu.setSelected(18);
                        }

                        menu.update();
                        if ((keyMask & 16384) != 0) {
                            mode = 43;
                            menu.activate((short)0);
                        }
                }
            }

        }
    }

    /**
     * Sets exiting whatever value is passed and returns true. The next handleKey() then calls
     * owner.quit3().
     */
    static boolean setExiting(PlanetScene scene, boolean value) {
        scene.exiting = true;
        return true;
    }

    static Scheduler getUiRoot(PlanetScene scene) {
        return scene.uiRoot;
    }

    static Graphics getGraphics(PlanetScene scene) {
        return scene.graphics;
    }

    /**
     * Returns null regardless of the scene.
     */
    static SpeechBubble getBar2(PlanetScene scene) {
        return null;
    }

    /**
     * Sets the screen that handleKey() passes to the owner once done is set, and returns it.
     */
    static UiState assignNextScreen(PlanetScene scene, UiState screen) {
        scene.nextScreen = screen;
        return screen;
    }

    static ScreenRouter getOwner(PlanetScene scene) {
        return scene.owner;
    }

    static Graphics3D getGraphics3D(PlanetScene scene) {
        return scene.graphics3D;
    }

    static UiState getNextScreen(PlanetScene scene) {
        return scene.nextScreen;
    }

    static int getWidth(PlanetScene scene) {
        return scene.width;
    }

    static int getHeight(PlanetScene scene) {
        return scene.height;
    }

    /**
     * Sets done whatever value is passed and returns true. The next handleKey() then hands
     * nextScreen to the owner.
     */
    static boolean setDone(PlanetScene scene, boolean value) {
        scene.done = true;
        return true;
    }

    /**
     * Lets callbacks replace the player that draw() checks before stopping music.
     */
    static MusicPlayer3 setMusic(PlanetScene scene, MusicPlayer3 player) {
        scene.music = player;
        return player;
    }

    static MusicPlayer3 getMusic(PlanetScene scene) {
        return scene.music;
    }

    static MenuSelector getMenu(PlanetScene scene) {
        return scene.menu;
    }
}
