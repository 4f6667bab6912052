/*
 * Runs a screen that reveals earned medals one category at a time over a rendered 3D stage, with a
 * two-page menu that can be opened over it. start builds the menu, loads the commander picture and
 * the medal images chosen from medalFlags, loads the stage and a text box, and arms a 500 ms input
 * delay. While bit 2 of the screen flags is set, keys drive the menu and paintHud paints only the
 * menu. Otherwise each accepted confirm key shows the next earned category with its text; once
 * none remain, it advances the mission index and switches screens.
 */
import javax.microedition.lcdui.Image;

public final class MissionHud extends GameScreen {
    private Menu menu;
    private TextBox2 gauge;
    private Image commanderImage;
    private Image accuracyMedal;
    private Image agilityMedal;
    private Image missionMedal;
    private Image medalBoxImage;
    private int commanderX;
    private int slideOffset;
    /**
     * Medal bits set before start: accuracy uses 256 gold, 16 silver and 1 bronze, agility uses
     * 512, 32 and 2, and mission uses 1024, 64 and 4. handleKey clears each category's bits once
     * it has been shown.
     */
    public short medalFlags;
    /**
     * Milliseconds left before the confirm key is accepted; tick counts it down until it goes
     * negative.
     */
    private long timer;

    /**
     * medalFlags must already hold the earned medals, because the medal images are picked from it
     * here. Returns 0 on every path.
     */
    public final int start() {
        UiAssets.loadImages();
        // Pages are added in order, so the options page is page 0 and the quit-confirm page is
        // page 1, the indices the OpenPageAction entries refer to.
        this.menu = new Menu();
        // shared by both menu pages
        SoftKey selectCmd = new SoftKey(null, true, 66);

        // build first menu page
        MenuPage optionsPage;
        {
            optionsPage = new ListMenuPage();
            MenuItemList entries = new DefaultMenuItemList();
            // First entry switches to screens[1].
            entries.add(new MenuItem(new MenuAction() {
                public final void execute() {
                    AppContext.screenManager.show(AppContext.screens[1]);
                }
                public final boolean isEnabled() { return true; }
            }, LanguageLoader.getString(61)));
            // Second entry has no action attached.
            entries.add(new MenuItem(null, LanguageLoader.getString(2)));
            // Music is stopped before screens[2] is shown.
            entries.add(new MenuItem(new MenuAction() {
                public final void execute() {
                    AppContext.music.stop();
                    AppContext.screenManager.show(AppContext.screens[2]);
                }
                public final boolean isEnabled() { return true; }
            }, LanguageLoader.getString(62)));
            // Opens page 1, the quit-confirm page built below.
            entries.add(new MenuItem(new OpenPageAction(this.menu, 1), LanguageLoader.getString(5)));
            optionsPage.items = entries;
            // The back key calls changeFlags(0, 2), the reverse of the changeFlags(2, 0) call that
            // handleKey makes to open the menu, so it leaves the menu.
            optionsPage.backKey = new SoftKey(new MenuAction() {
                private final MissionHud missionHud = MissionHud.this;
                public final void execute() {
                    missionHud.changeFlags(0L, 2L);
                }
                public final boolean isEnabled() { return true; }
            }, false, 68);
            optionsPage.selectKey = selectCmd;
            this.menu.addPage(optionsPage);
        }

        // build quit-confirm page
        MenuPage quitPage;
        {
            quitPage = new ListMenuPage();
            MenuItemList entries2 = new DefaultMenuItemList();
            // isEnabled always returns false and execute does nothing, so this first entry cannot
            // be acted on.
            entries2.add(new MenuItem(new MenuAction() {
                public final void execute() {}
                public final boolean isEnabled() { return false; }
            }, LanguageLoader.getString(13)));
            entries2.add(new MenuItem(new MenuAction() {
                public final void execute() {
                    ((O2JukeBoxMIDlet) AppContext.midlet).quit();
                }
                public final boolean isEnabled() { return true; }
            }, LanguageLoader.getString(14)));
            // Third entry and the back key both return to page 0.
            entries2.add(new MenuItem(new OpenPageAction(this.menu, 0), LanguageLoader.getString(15)));
            quitPage.items = entries2;
            quitPage.backKey = new SoftKey(new OpenPageAction(this.menu, 0), false, 68);
            quitPage.selectKey = selectCmd;
            this.menu.addPage(quitPage);
        }

        // load commander badge image and medal images
        try {
            this.commanderImage = Image.createImage("/HeliStrike/contentHeliStrike/interface/display_commander.png");
            // Within each category the gold bit is tested first, then silver, then bronze, so the
            // highest tier wins: medalFlags 17 (16 | 1) loads the silver accuracy image. A
            // category with none of its bits set leaves its image null.
            if ((this.medalFlags & 256) != 0) {
                this.accuracyMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_accuracy_gold.png");
            } else if ((this.medalFlags & 16) != 0) {
                this.accuracyMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_accuracy_silver.png");
            } else if ((this.medalFlags & 1) != 0) {
                this.accuracyMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_accuracy_bronze.png");
            }
            if ((this.medalFlags & 512) != 0) {
                this.agilityMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_agility_gold.png");
            } else if ((this.medalFlags & 32) != 0) {
                this.agilityMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_agility_silver.png");
            } else if ((this.medalFlags & 2) != 0) {
                this.agilityMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_agility_bronze.png");
            }
            if ((this.medalFlags & 1024) != 0) {
                this.missionMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_mission_gold.png");
            } else if ((this.medalFlags & 64) != 0) {
                this.missionMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_mission_silver.png");
            } else if ((this.medalFlags & 4) != 0) {
                this.missionMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_mission_bronze.png");
            }
            this.medalBoxImage = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_box.png");
        } catch (Exception e) {}

        // load level/stage
        StageLoader.loadLevel(AppContext.currentStage());
        // Text box inset 10 px from each side and starting 30 px down.
        this.gauge = new TextBox2(10, 30, AppContext.screenWidth - 20, AppContext.screenHeight - 30, 47);
        this.gauge.refresh();

        // commanderX -120 starts the commander off to the right, and slideOffset 50 starts the
        // medal box to the left; paintHud eases both toward 0.
        this.commanderX = -120;
        this.slideOffset = 50;
        this.timer = 500;

        // Music starts only when sound is enabled and it is not already playing.
        if (AppContext.soundEnabled && !AppContext.music.isPlaying()) {
            AppContext.music.play();
        }

        return 0;
    }

    public final void release() {
        this.menu = null;
        UiAssets.releaseImages();
        StageLoader.reset();
        AssetLoader.releaseAll();
        this.medalBoxImage = null;
        this.missionMedal = null;
        this.agilityMedal = null;
        this.accuracyMedal = null;
        this.commanderImage = null;
    }

    public final void handleKey(int key) {
        // Bit 2 of the screen flags marks the menu as open; each menu action has several key codes
        // mapped to it.
        if ((super.flags & 2L) != 0L) {
            switch (key) {
                case 4:
                case 16:
                case 8192:
                case 32768:
                    this.menu.moveUp();
                    break;
                case 32:
                case 4096:
                case 131072:
                    // The highlighted entry is selected first, then activated.
                    this.menu.select();
                    this.menu.activate();
                    break;
                case 64:
                case 256:
                case 16384:
                case 65536:
                    this.menu.moveDown();
                    break;
                case 262144:
                    this.menu.back();
                    break;
            }
        } else {
            // when menu hidden
            switch (key) {
                case 4096:
                case 131072:
                    // Confirm is ignored until the countdown goes negative, and every accepted
                    // confirm re-arms it to 500.
                    if (this.timer < 0) {
                        if (this.medalFlags == 0) {
                            // No medals left: the mission index advances and wraps after 8, so 3
                            // becomes 4 and 8 becomes 0.
                            AppContext.missionIndex = AppContext.missionIndex < 8 ? AppContext.missionIndex + 1 : 0;
                            AppContext.screenManager.show(AppContext.screens[3]);
                        } else {
                            // Categories are taken in the fixed order accuracy, agility, mission,
                            // each guarded by its own screen-flag bit (4, 8 or 16) and its three
                            // medal bits. With medalFlags 18 (16 | 2), the first press shows text
                            // 53 for silver accuracy and leaves 2. The second press shows text 57
                            // for bronze agility and leaves 0. The third press advances the
                            // mission.
                            if ((this.medalFlags & 273) != 0 && (super.flags & 4L) == 0L) {
                                // accuracy medal
                                changeFlags(4L, 0L);
                                if ((this.medalFlags & 256) != 0) {
                                    this.gauge.textId = 52;
                                } else if ((this.medalFlags & 16) != 0) {
                                    this.gauge.textId = 53;
                                } else if ((this.medalFlags & 1) != 0) {
                                    this.gauge.textId = 54;
                                }
                                this.gauge.refresh();
                                // Clearing this category's bits lets the next press move on to the
                                // next category.
                                this.medalFlags = (short)(this.medalFlags & ~273);
                                this.slideOffset = 50;
                            } else if ((this.medalFlags & 546) != 0 && (super.flags & 8L) == 0L) {
                                // agility medal
                                changeFlags(8L, 0L);
                                if ((this.medalFlags & 512) != 0) {
                                    this.gauge.textId = 55;
                                } else if ((this.medalFlags & 32) != 0) {
                                    this.gauge.textId = 56;
                                } else if ((this.medalFlags & 2) != 0) {
                                    this.gauge.textId = 57;
                                }
                                this.gauge.refresh();
                                this.medalFlags = (short)(this.medalFlags & ~546);
                                this.slideOffset = 50;
                            } else if ((this.medalFlags & 1092) != 0 && (super.flags & 16L) == 0L) {
                                // mission medal
                                changeFlags(16L, 0L);
                                if ((this.medalFlags & 1024) != 0) {
                                    this.gauge.textId = 58;
                                } else if ((this.medalFlags & 64) != 0) {
                                    this.gauge.textId = 59;
                                } else if ((this.medalFlags & 4) != 0) {
                                    this.gauge.textId = 60;
                                }
                                this.gauge.refresh();
                                this.medalFlags = (short)(this.medalFlags & ~1092);
                                this.slideOffset = 50;
                            }
                            // Restarts the commander slide-in for the newly shown category, along
                            // with the medal slide reset above.
                            this.commanderX = -120;
                        }
                        this.timer = 500;
                    }
                    break;
                case 262144:
                    // Opens the menu from the medal view.
                    changeFlags(2L, 0L);
                    break;
            }
        }
    }

    public final void onTick(long nowMs, long deltaMs) { }

    /**
     * The timer stops shrinking once negative: with 50 ms frames, 500 reaches 0 after ten frames
     * and -50 on the eleventh.
     */
    public final void tick() {
        UiAssets.fadeStep = (int) super.frameTime;
        if (this.timer >= 0) {
            this.timer -= super.frameTime;
        }
    }

    /**
     * Draws an 18 px footer bar with two edge lines; with the menu open, only the menu is painted
     * over it.
     */
    public final void paintHud() {
        // draw bottom panel
        AppContext.graphics.setColor(-13421773);
        AppContext.graphics.fillRect(0, AppContext.screenHeight - 18, AppContext.screenWidth, 18);
        AppContext.graphics.setColor(0);
        AppContext.graphics.drawLine(0, AppContext.screenHeight - 18, AppContext.screenWidth, AppContext.screenHeight - 18);
        AppContext.graphics.setColor(-11184811);
        AppContext.graphics.drawLine(0, AppContext.screenHeight - 17, AppContext.screenWidth, AppContext.screenHeight - 17);

        if ((super.flags & 2L) != 0L) {
            this.menu.paint();
            return;
        }

        // draw bottom text
        AppContext.graphics.setColor(9145227);
        // Footer hint text sits one pixel above the bottom edge.
        AppContext.graphics.drawString(LanguageLoader.getString(69), 2, AppContext.screenHeight - AppContext.font.getHeight() - 1, 0);
        this.gauge.paint();

        // draw commander slide-in
        this.commanderX -= (this.commanderX * 512) >> 12;
        AppContext.graphics.drawImage(this.commanderImage, AppContext.screenWidth - this.commanderImage.getWidth() - 4 - this.commanderX, 3, 0);

        // Checked from mission down to accuracy. Earlier category bits stay set, so the most
        // recently revealed category is drawn.
        if ((super.flags & 16L) != 0L) {
            // Multiplies by about 0.85 each frame, so 50 becomes 42, then 35, and reaches 0
            // because positive values round down. The box slides right from x -45 to 5.
            this.slideOffset = (this.slideOffset * 3500) >> 12;
            AppContext.graphics.drawImage(this.medalBoxImage, 5 - this.slideOffset, 5, 0);
            AppContext.graphics.drawImage(this.missionMedal, 5 - this.slideOffset, 5, 0);
        } else if ((super.flags & 8L) != 0L) {
            this.slideOffset = (this.slideOffset * 3500) >> 12;
            AppContext.graphics.drawImage(this.medalBoxImage, 5 - this.slideOffset, 5, 0);
            AppContext.graphics.drawImage(this.agilityMedal, 5 - this.slideOffset, 5, 0);
        } else if ((super.flags & 4L) != 0L) {
            this.slideOffset = (this.slideOffset * 3500) >> 12;
            AppContext.graphics.drawImage(this.medalBoxImage, 5 - this.slideOffset, 5, 0);
            AppContext.graphics.drawImage(this.accuracyMedal, 5 - this.slideOffset, 5, 0);
        }
        return;
    }

    public final void paintScene() {
        // Clears the screen with the color held in StageLoader.scrollLimit. The stage is updated
        // inside the renderer's begin/end pair before the world renders, so each frame shows the
        // advanced stage.
        AppContext.graphics.setColor(StageLoader.scrollLimit);
        AppContext.graphics.fillRect(0, 0, AppContext.screenWidth, AppContext.screenHeight);
        AppContext.renderer3d.begin(AppContext.graphics);
        StageLoader.update((int) super.frameTime, (int) super.totalTime);
        AppContext.world.render(super.totalTime);
        AppContext.renderer3d.end(AppContext.graphics);
    }
}
