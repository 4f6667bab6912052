/*
 * Runs the title screen. start() resets game flags, loads a random stage behind a chase camera,
 * loads the logo and bar images, and builds twelve menu screens into a ScreenManager3. The host
 * then calls setValue once per frame with the pressed-key bits. Each frame it acts on keys at most
 * once per 200 ms, plays the intro in which the bottom bar and the two logo halves slide into
 * place, renders the 3D backdrop and stripes, and draws either bar chrome or the live menu. The
 * static helpers set a target screen index and the transition flag; the logo then slides out, the
 * stripes close, and control passes to that entry of SaveGame.screens.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class TitleScreen extends Behavior
{
    /**
     * False until start() finishes building everything, and again after stop(); setValue does
     * nothing while it is false.
     */
    private boolean running;
    private ScreenManager3 menu;
    /**
     * Milliseconds left before another key press is acted on; each frame subtracts the frame time,
     * and a handled key sets it back to 200.
     */
    private long actionTimer;
    /**
     * Time stamps of this and the previous setValue call; their difference is frameDelta, which
     * drives the stage, the camera and the key delay.
     */
    private long lastTime;
    private long prevTime;
    private long frameDelta;
    /**
     * Start of the intro animation; the progress value in setValue counts seconds from here,
     * capped at 1.
     */
    private long startTime;
    private Image bottomBar;
    private Image logoPart1;
    private Image logoPart2;
    private Image softPlayButton;
    private Image softPlayImage;
    private boolean skipIntro = false;
    /**
     * Static, so all instances share it; each constructor sets it, and the intro clears it once
     * the logo has fully arrived. While it is true, start() restarts the stripes and the bottom
     * bar begins shifted by its full height.
     */
    private static boolean fadingIn;
    /**
     * Vertical shift applied to the bar and the menu chrome, falling to 0 during the intro.
     */
    private int bottomBarOffset;
    /**
     * Horizontal distance of the two logo halves from their resting place; it shrinks to 0 in the
     * intro and doubles each frame during the exit.
     */
    private int logoOffset;
    /**
     * Extra gap between the logo halves, starting at 15 and falling to 0 as progress rises.
     */
    private int logoSpread;
    private ScrollStripes stage;
    /**
     * Once true, setValue stops the intro easing and slides the logo out instead.
     */
    private boolean transitioning;
    /**
     * Index into SaveGame.screens to switch to after the exit; -1 means no target has been chosen
     * yet.
     */
    private int selectedIndex;
    private ChaseCamera2 backdrop;
    /**
     * Passed to StageLoader.render every frame; start() sets it from GlobalState.lives.
     */
    private int gameSpeed;
    
    public TitleScreen() {
        // Setting the shared flag here makes the next start() play the full intro.
        fadingIn = true;
        startTime = System.currentTimeMillis();
    }
    
    @Override
    public final void start() {
        // Keeps setValue idle while the fields below are being replaced.
        running = false;
        SaveGame.networkRole = 0;
        SaveGame.inGame = false;
        TextureLoader.load();
        GlobalState.lives = 2;
        // Lives 1, 2 and 3 give gameSpeed 2, 5 and 1000; any other value keeps the previous
        // gameSpeed.
        switch (GlobalState.lives) {
            case 1: {
                gameSpeed = 2;
                break;
            }
            case 2: {
                gameSpeed = 5;
                break;
            }
            case 3: {
                gameSpeed = 1000;
                break;
            }
        }
        // Frees any stage still loaded before a new one is loaded for the backdrop.
        StageLoader.release();
        final Random random = new Random();
        // stageNumber is 1..10. The file names are two digits, so 3 loads "03.prt" and 10 loads "10.prt".
        final int stageNumber = 1 + random.nextInt(10);
        if (stageNumber == 10) {
            StageLoader.load(SaveGame.levelPath + "10.prt", false);
        }
        else {
            StageLoader.load(SaveGame.levelPath + "0" + stageNumber + ".prt", false);
        }
        // The second ChaseCamera2 argument is 32000 with more than two lives and 20000 otherwise.
        if (GlobalState.lives > 2) {
            backdrop = new ChaseCamera2(10, 32000, 619, SaveGame.screenWidth, SaveGame.screenHeight, StageLoader.profile);
        }
        else {
            backdrop = new ChaseCamera2(10, 20000, 619, SaveGame.screenWidth, SaveGame.screenHeight, StageLoader.profile);
        }
        backdrop.update(0L);
        // Any exception here is dropped: images loaded before the failure stay set, and the later
        // ones stay null.
        try {
            stage = new ScrollStripes(SaveGame.screenWidth, SaveGame.screenHeight);
            if (TitleScreen.fadingIn) {
                stage.restart();
            }
            bottomBar = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/menu/balken_unten.png", false);
            // Transform 1 is Sprite.TRANS_MIRROR_ROT180, so the bar is stored flipped top to
            // bottom.
            bottomBar = Image.createImage(bottomBar, 0, 0, bottomBar.getWidth(), bottomBar.getHeight(), 1);
            logoPart1 = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/logo/logo_part1.png", true);
            logoPart2 = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/logo/logo_part2.png", true);
            // Both logo heights plus one pixel; the info pages below place their text at this
            // height plus 18.
            SaveGame.logoHeight = logoPart1.getHeight() + logoPart2.getHeight() + 1;
            softPlayImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
            // Transform 3 is Sprite.TRANS_ROT180, so the button is the soft-play image turned
            // upside down. Every screen's soft-key item uses this rotated copy, while setValue
            // draws the unrotated image directly.
            softPlayButton = Image.createImage(softPlayImage, 0, 0, softPlayImage.getWidth(), softPlayImage.getHeight(), 3);
        }
        catch (Exception ex) {}
        // The twelve SlotSchedulers become menu screens in the order they are passed to addScreen
        // below, not in the order of their variable names.
        menu = new ScreenManager3();
        final SlotScheduler slotScheduler = new SlotScheduler();
        final SlotScheduler slotScheduler2 = new SlotScheduler();
        final SlotScheduler slotScheduler3 = new SlotScheduler();
        final SlotScheduler slotScheduler4 = new SlotScheduler();
        final SlotScheduler slotScheduler5 = new SlotScheduler();
        final SlotScheduler slotScheduler12 = new SlotScheduler();
        final SlotScheduler slotScheduler6 = new SlotScheduler();
        final SlotScheduler slotScheduler7 = new SlotScheduler();
        final SlotScheduler slotScheduler8 = new SlotScheduler();
        final SlotScheduler slotScheduler9 = new SlotScheduler();
        final SlotScheduler slotScheduler10 = new SlotScheduler();
        final SlotScheduler slotScheduler11 = new SlotScheduler();
        final MenuList menuList;
        (menuList = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new TextLabel(SaveGame.strings, 0, SaveGame.graphics, new ActionTask(menu, 1)));
        menuList.addChild(new TextLabel(SaveGame.strings, 3, SaveGame.graphics, new ActionTask(menu, 3)));
        menuList.addChild(new TextLabel(SaveGame.strings, 10, SaveGame.graphics, new ActionTask(menu, 4)));
        menuList.addChild(new TextLabel(SaveGame.strings, 54, SaveGame.graphics, new ActionTask(menu, 11)));
        slotScheduler.add(menuList);
        final MenuList menuList2 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics);
        // When the tutorial is done, label 82 heads the list; otherwise the later check adds it at
        // the end.
        if (SaveGame.tutorialDone) {
            menuList2.addChild(new TextLabel(SaveGame.strings, 82, SaveGame.graphics, new StartAction(this)));
        }
        if (SaveGame.bluetoothAvailable) {
            menuList2.addChild(new TextLabel("BLUETOOTH", SaveGame.graphics, new NullTask(this)));
        }
        menuList2.addChild(new TextLabel(SaveGame.strings, 55, SaveGame.graphics, new NullTask(this)));
        menuList2.addChild(new TextLabel(SaveGame.strings, 17, SaveGame.graphics, new NullTask(this)));
        menuList2.addChild(new TextLabel(SaveGame.strings, 16, SaveGame.graphics, new ResetStateAction(this)));
        if (!SaveGame.tutorialDone) {
            menuList2.addChild(new TextLabel(SaveGame.strings, 82, SaveGame.graphics, new StartAction(this)));
        }
        // Each screen gets two separate ImageMenuItem objects with the same image and the same
        // target: one is attached to the list with addLayer, and the other is added to the
        // scheduler next to the list.
        menuList2.addLayer(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 0)));
        slotScheduler11.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 0)));
        slotScheduler11.add(menuList2);
        final MenuList menuList3;
        (menuList3 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new TextLabel(SaveGame.strings, 32, SaveGame.graphics, new ResumeAction(this)));
        menuList3.addChild(new TextLabel(SaveGame.strings, 33, SaveGame.graphics, new ActionTask(menu, 0)));
        menuList3.addChild(new TextLabel(SaveGame.strings, 0, SaveGame.graphics, new NullTask(this)));
        menuList3.addLayer(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 0)));
        slotScheduler2.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 0)));
        slotScheduler2.add(menuList3);
        final MenuList menuList4 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics);
        // With selectionBytes[0] at -1, only label 39 appears and it runs RestartLevelAction.
        // Otherwise label 40 appears as well, and 39 opens screen 9.
        if (SaveGame.selectionBytes[0] != -1) {
            menuList4.addChild(new TextLabel(SaveGame.strings, 40, SaveGame.graphics, new GameStartTask(this)));
        }
        if (SaveGame.selectionBytes[0] == -1) {
            menuList4.addChild(new TextLabel(SaveGame.strings, 39, SaveGame.graphics, new RestartLevelAction(this)));
        }
        else {
            menuList4.addChild(new TextLabel(SaveGame.strings, 39, SaveGame.graphics, new ActionTask(menu, 9)));
        }
        menuList4.addLayer(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 11)));
        slotScheduler3.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 11)));
        slotScheduler3.add(menuList4);
        final MenuList menuList5;
        (menuList5 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new TextLabel(SaveGame.strings, 8, SaveGame.graphics, new ActionTask(menu, 6)));
        menuList5.addChild(new TextLabel(SaveGame.strings, 6, SaveGame.graphics, new ActionTask(menu, 7)));
        menuList5.addChild(new TextLabel(SaveGame.strings, 4, SaveGame.graphics, new ActionTask(menu, 8)));
        menuList5.addLayer(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 0)));
        slotScheduler4.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 0)));
        slotScheduler4.add(menuList5);
        final MenuList menuList6 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics);
        // Difficulty 3 or more gets no mode toggle. For each toggle, the two string indices are
        // passed in swapped order depending on the stored setting, so the label order follows the
        // current value.
        if (SaveGame.difficulty < 3) {
            if (SaveGame.difficulty == 2) {
                menuList6.addChild(new TextToggleButton(SaveGame.strings, 14, 15, SaveGame.graphics, new ModeToggle(this)));
            }
            else {
                menuList6.addChild(new TextToggleButton(SaveGame.strings, 15, 14, SaveGame.graphics, new ModeToggle(this)));
            }
        }
        if (SaveGame.sfxOn) {
            menuList6.addChild(new TextToggleButton(SaveGame.strings, 12, 13, SaveGame.graphics, new SoundToggle(this)));
        }
        else {
            menuList6.addChild(new TextToggleButton(SaveGame.strings, 13, 12, SaveGame.graphics, new SoundToggle(this)));
        }
        if (SaveGame.musicOn) {
            menuList6.addChild(new TextToggleButton(SaveGame.strings, 85, 86, SaveGame.graphics, new VibrationToggleAction(this)));
        }
        else {
            menuList6.addChild(new TextToggleButton(SaveGame.strings, 86, 85, SaveGame.graphics, new VibrationToggleAction(this)));
        }
        menuList6.addLayer(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 0)));
        slotScheduler5.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 0)));
        slotScheduler5.add(menuList6);
        final MenuList menuList7;
        (menuList7 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new TextLabel("Espa\u00f1ol", SaveGame.graphics, new SelectLevelAction(this, 4)));
        menuList7.addChild(new TextLabel("Italiano", SaveGame.graphics, new SelectLevelAction(this, 3)));
        menuList7.addChild(new TextLabel("Fran\u00e7ais", SaveGame.graphics, new SelectLevelAction(this, 2)));
        menuList7.addChild(new TextLabel("English", SaveGame.graphics, new SelectLevelAction(this, 1)));
        menuList7.addChild(new TextLabel("Deutsch", SaveGame.graphics, new SelectLevelAction(this, 0)));
        menuList7.addLayer(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 4)));
        slotScheduler8.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 4)));
        slotScheduler8.add(menuList7);
        final InfoMenuPage infoMenuPage;
        (infoMenuPage = new InfoMenuPage(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new Indicator(SaveGame.graphics, SaveGame.strings, 7, -2, SaveGame.logoHeight + 13 + 5, 13, SaveGame.screenWidth, SaveGame.screenHeight - 10));
        infoMenuPage.addSoftKey(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 3)));
        slotScheduler6.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 3)));
        slotScheduler6.add(infoMenuPage);
        final InfoMenuPage infoMenuPage2;
        (infoMenuPage2 = new InfoMenuPage(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new Indicator(SaveGame.graphics, SaveGame.strings, 9, "\nv." + SaveGame.midlet.getAppProperty("MIDlet-Version"), -2, SaveGame.logoHeight + 13 + 5, 13, SaveGame.screenWidth, SaveGame.screenHeight - 10));
        infoMenuPage2.addSoftKey(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 3)));
        slotScheduler7.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 3)));
        slotScheduler7.add(infoMenuPage2);
        final InfoMenuPage infoMenuPage3;
        (infoMenuPage3 = new InfoMenuPage(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new Indicator(SaveGame.graphics, SaveGame.strings, 5, -2, SaveGame.logoHeight + 13 + 5, 13, SaveGame.screenWidth, SaveGame.screenHeight - 10));
        infoMenuPage3.addSoftKey(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 3)));
        slotScheduler12.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 3)));
        slotScheduler12.add(infoMenuPage3);
        final MenuList menuList8;
        (menuList8 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new TextLabel(SaveGame.strings, 33, SaveGame.graphics, new ActionTask(menu, 2)));
        menuList8.addChild(new TextLabel(SaveGame.strings, 32, SaveGame.graphics, new RestartLevelAction(this)));
        menuList8.addChild(new TextLabel(SaveGame.strings, 43, SaveGame.graphics, new NullTask(this)));
        menuList8.addChild(new TextLabel(SaveGame.strings, 42, SaveGame.graphics, new NullTask(this)));
        menuList8.addChild(new TextLabel(SaveGame.strings, 41, SaveGame.graphics, new NullTask(this)));
        menuList8.addLayer(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 2)));
        slotScheduler9.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 2)));
        slotScheduler9.add(menuList8);
        final MenuList menuList9;
        (menuList9 = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics)).addChild(new TextLabel("Client", SaveGame.graphics, new NetworkRoleAction(this, 1)));
        menuList9.addChild(new TextLabel("Server", SaveGame.graphics, new NetworkRoleAction(this, 0)));
        menuList9.addChild(new TextLabel("BLUETOOTH", SaveGame.graphics, new NullTask(this)));
        menuList9.addLayer(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 11)));
        slotScheduler10.add(new ImageMenuItem(softPlayButton, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ActionTask(menu, 11)));
        slotScheduler10.add(menuList9);
        // In this order, positions 6, 7 and 8 hold the three InfoMenuPage screens, which setValue
        // leaves out of the soft-play overlay.
        menu.addScreen(slotScheduler);
        menu.addScreen(slotScheduler2);
        menu.addScreen(slotScheduler3);
        menu.addScreen(slotScheduler4);
        menu.addScreen(slotScheduler5);
        menu.addScreen(slotScheduler8);
        menu.addScreen(slotScheduler7);
        menu.addScreen(slotScheduler6);
        menu.addScreen(slotScheduler12);
        menu.addScreen(slotScheduler9);
        menu.addScreen(slotScheduler10);
        menu.addScreen(slotScheduler11);
        menu.enterFirst();
        // With the intro pending, the bar starts shifted by its own height and slides in;
        // otherwise it is already in place.
        if (TitleScreen.fadingIn) {
            bottomBarOffset = bottomBar.getHeight();
        }
        else {
            bottomBarOffset = 0;
        }
        // The logo halves start shifted by the screen width plus one logo width.
        logoOffset = SaveGame.screenWidth + logoPart1.getWidth();
        logoSpread = 15;
        actionTimer = 0L;
        // The time stamps and startTime are set after all the loading, so the time spent above
        // counts neither as frame time nor as intro progress.
        lastTime = System.currentTimeMillis();
        prevTime = lastTime;
        startTime = System.currentTimeMillis();
        transitioning = false;
        // No target screen yet, so the exit check in setValue waits until setSelectedIndex stores
        // one.
        selectedIndex = -1;
        running = true;
    }
    
    @Override
    public final void setValue(final int keys) {
        // keys is a bit mask of pressed keys; nothing runs before start() completes or after
        // stop().
        if (!running) {
            return;
        }
        prevTime = lastTime;
        lastTime = System.currentTimeMillis();
        frameDelta = lastTime - prevTime;
        // Counts the key delay down by real elapsed time; while no key is pressed it keeps falling
        // below zero, so the next press acts at once.
        actionTimer -= frameDelta;
        StageLoader.update(frameDelta);
        backdrop.update(frameDelta);
        // Only the first matching branch runs, and each handled key blocks further input for 200
        // ms. Up calls pauseCurrent, down calls activateCurrent, bit 0x100 or 0x2000 calls
        // resumeCurrent, and bit 0x4000 dispatches key 0.
        if (actionTimer < 0L && (keys & SaveGame.keyUp) != 0x0) {
            actionTimer = 200L;
            menu.pauseCurrent();
        }
        else if (actionTimer < 0L && (keys & SaveGame.keyDown) != 0x0) {
            actionTimer = 200L;
            menu.activateCurrent();
        }
        else if (actionTimer < 0L && ((keys & 0x100) != 0x0 || (keys & 0x2000) != 0x0)) {
            actionTimer = 200L;
            menu.resumeCurrent();
        }
        else if (actionTimer < 0L && (keys & 0x4000) != 0x0) {
            actionTimer = 200L;
            menu.dispatchKey((short)0);
        }
        else if (actionTimer < 0L && (keys & 0x2000) != 0x0) {
            actionTimer = 200L;
            menu.dispatchKey((short)2);
        }
        // running is read again after the menu calls, so if it became false during them the frame
        // ends here without drawing.
        if (!running) {
            return;
        }
        float progress;
        // Seconds since startTime, capped at 1: 500 ms gives 0.5, and anything past 1000 ms gives
        // 1.
        if ((progress = (lastTime - startTime) / 1000.0f) > 1.0f) {
            progress = 1.0f;
        }
        if (!transitioning) {
            if (bottomBarOffset != 0) {
                // Scales the current value, not the start value, so the slide runs faster than
                // linear. It reaches 0 once progress hits 1. Offset 40 at 0.25 gives 30, then at 0.5
                // gives 15.
                bottomBarOffset = (int)((1.0f - progress) * bottomBarOffset);
            }
            // The logo moves only once the bar offset has reached 0. Without the intro the bar
            // starts at 0, so the logo eases in from the first frame.
            if (bottomBarOffset == 0) {
                if (logoOffset != 0) {
                    // Eases the same way as the bar offset, scaling its current value.
                    logoOffset = (int)((1.0f - progress) * logoOffset);
                }
                else {
                    // Runs once the logo offset is 0 and ends the intro for every instance, which
                    // hands drawing over to the live menu.
                    TitleScreen.fadingIn = false;
                }
                if (logoSpread != 0) {
                    // Computed from the constant 15, so the gap closes linearly: progress 0.4
                    // gives 9.
                    logoSpread = (int)((1.0f - progress) * 15.0f);
                }
            }
        }
        else if (logoPart1 != null && logoOffset <= SaveGame.screenWidth + logoPart1.getWidth()) {
            // Exit slide: the offset doubles each frame until it passes the screen width plus the
            // logo width. resetLogoOffset sets it to 1 first, because doubling 0 stays 0; with a
            // limit of 440 it runs 1, 2, 4 and so on, reaching 512 after nine doublings.
            logoOffset <<= 1;
        }
        // The backdrop is drawn first each frame, and everything below paints over it.
        render();
        // During the intro or the exit the menu itself is not updated. The bar chrome from
        // MenuList's shared images is drawn instead, offset by -bottomBarOffset so it slides with
        // the bar.
        if (TitleScreen.fadingIn || transitioning) {
            if (MenuList.sliderImage != null) {
                AnchorGraphics.drawAnchoredImage(MenuList.sliderImage, 0, -bottomBarOffset + (13 - MenuList.sliderImage.getHeight() + 9 + 2), 12300288);
            }
            AnchorGraphics.drawAnchoredImage(MenuList.arrowImages[0], -ImageLoader2.scaleWidth(46), -bottomBarOffset + (13 - MenuList.arrowImages[0].getHeight() + 6 + 2), 12300288);
            AnchorGraphics.drawAnchoredImage(MenuList.arrowImages[4], ImageLoader2.scaleWidth(46), -bottomBarOffset + (13 - MenuList.arrowImages[0].getHeight() + 6 + 2), 12300288);
            if (MenuList.frameImage != null) {
                AnchorGraphics.drawAnchoredImage(MenuList.frameImage, 0, -bottomBarOffset + (13 - (MenuList.frameImage.getHeight() >> 1) - 2), 12300288);
            }
            if (MenuList.overlayImage != null) {
                AnchorGraphics.drawAnchoredImage(MenuList.overlayImage, 0, -bottomBarOffset, 12300288);
            }
        }
        else {
            if (menu != null) {
                menu.update();
            }
            // The upright soft-play image is not drawn on screens 6, 7 and 8, the InfoMenuPage
            // positions.
            if (running && softPlayImage != null && menu.getIndex() != 6 && menu.getIndex() != 7 && menu.getIndex() != 8) {
                AnchorGraphics.drawAnchoredImage(softPlayImage, ImageLoader2.scaleWidth(5), 5, 11182080);
            }
        }
        // Bar and logos are drawn after the menu so they stay on top. The halves get opposite x
        // offsets, so they move toward each other as logoOffset and logoSpread fall to 0.
        if (logoPart1 != null && logoPart2 != null && bottomBar != null) {
            AnchorGraphics.drawAnchoredImage(bottomBar, 0, -bottomBarOffset, 5591040);
            AnchorGraphics.drawAnchoredImage(logoPart1, -logoOffset + logoSpread, 1, 7827456);
            AnchorGraphics.drawAnchoredImage(logoPart2, logoOffset - logoSpread, 1 + logoPart1.getHeight(), 7827456);
        }
        if (logoPart1 != null && selectedIndex != -1) {
            // Exit sequence: once a target index is set and the logo offset has passed its limit,
            // the stripes are told to close a single time. After they report closed, screen 0 also
            // gets drawLevelName, and then the switch happens.
            if (logoOffset > SaveGame.screenWidth + logoPart1.getWidth() && !stage.isClosing() && !stage.isClosed()) {
                stage.startClosing();
            }
            if (stage.isClosed()) {
                if (selectedIndex == 0) {
                    SaveGame.drawLevelName();
                }
                SaveGame.screenManager.setScreen(SaveGame.screens[selectedIndex]);
            }
        }
    }
    
    /**
     * Clears the screen to black, draws the stage through the chase camera, then draws the stripe
     * overlay, each inside its own bind and release of the 3D target.
     */
    private void render() {
        SaveGame.graphics.setColor(0);
        SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
        try {
            SaveGame.graphics3D.bind(SaveGame.graphics);
            StageLoader.render(backdrop, SaveGame.graphics3D, SaveGame.effect3D, gameSpeed, backdrop.segment);
            SaveGame.graphics3D.flush();
            SaveGame.graphics3D.release(SaveGame.graphics);
        }
        catch (Exception ex) {
            // On failure the target is still flushed and released, so it is not left bound for the
            // next frame.
            ex.printStackTrace();
            SaveGame.graphics3D.flush();
            SaveGame.graphics3D.release(SaveGame.graphics);
        }
        try {
            SaveGame.graphics3D.bind(SaveGame.graphics);
            stage.drawStripes(SaveGame.graphics);
            SaveGame.graphics3D.flush();
            SaveGame.graphics3D.release(SaveGame.graphics);
        }
        catch (Exception ex2) {}
    }
    
    @Override
    public final void stop() {
        // Drops the textures, the stage and every large image, then asks for a garbage collection.
        TextureLoader.unload();
        StageLoader.release();
        stage = null;
        logoPart1 = null;
        logoPart2 = null;
        menu = null;
        softPlayImage = null;
        softPlayButton = null;
        bottomBar = null;
        System.gc();
        // Cleared last, so any later setValue call returns at once.
        running = false;
    }
    
    /**
     * These static helpers expose private state to code that holds a TitleScreen reference.
     */
    static ScreenManager3 getMenu(final TitleScreen titleScreen) {
        return titleScreen.menu;
    }
    
    /**
     * Stores the index into SaveGame.screens that setValue switches to when the exit finishes.
     */
    static int setSelectedIndex(final TitleScreen titleScreen, final int selectedIndex) {
        return titleScreen.selectedIndex = selectedIndex;
    }
    
    /**
     * Sets transitioning to true and returns it, which moves setValue from the intro into the exit
     * slide.
     */
    static boolean setTransitioning(final TitleScreen titleScreen, final boolean transitioning) {
        return titleScreen.transitioning = true;
    }
    
    /**
     * Sets logoOffset to 1 so the doubling in setValue has a non-zero starting value.
     */
    static int resetLogoOffset(final TitleScreen titleScreen, final int logoOffset) {
        return titleScreen.logoOffset = 1;
    }
}
