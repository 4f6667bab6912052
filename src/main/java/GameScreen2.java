/*
 * Runs the main menu screen. initialize builds seven MenuScene panels into a SceneList, handleKey
 * turns key action codes into navigation calls on that list, and renderScene draws the 3D
 * background each frame. Panels are added in a fixed order, and each SelectAction names its target
 * by that position: 0 mainMenu, 1 settingsMenu, 2 aboutMenu, 3 gameMenu, 4 exitPrompt, 5
 * creditsScreen, 6 leaderboardScreen. handleState hands control to screens[4] when it is called
 * with clear equal to 2.
 */
import java.util.Random;

public final class GameScreen2 extends MenuHost {

    private SceneList sceneRoot;
    private Random random;

    @Override
    public final int initialize() {
        // A stored value above 8 is reset to 0 here; lower values, including negative ones, pass
        // unchanged.
        if (Display2.lastMission > 8) {
            Display2.lastMission = 0;
        }
        MenuGraphics.loadImages();
        sceneRoot = new SceneList();
        MenuHeader tittleImage = new MenuHeader();
        // This single SoftKey, built with a null action, is reused as the left key of mainMenu,
        // settingsMenu, gameMenu and exitPrompt.
        SoftKey leftSoftKey = new SoftKey(null, true, 66);
        MenuPanel mainMenu;
        (mainMenu = new MenuScene()).setHeader(tittleImage);
        ItemList mainMenuList;
        (mainMenuList = new DefaultItemList()).addItem(new MenuItem2(null, 0));
        mainMenuList.addItem(new MenuItem2(new StartGameAction(this), 1));
        mainMenuList.addItem(new MenuItem2(new SelectAction(this.sceneRoot, 1), 2));
        mainMenuList.addItem(new MenuItem2(new SelectAction(this.sceneRoot, 3), 3));
        mainMenuList.addItem(new MenuItem2(new SelectAction(this.sceneRoot, 2), 4));
        mainMenuList.addItem(new MenuItem2(new SelectAction(this.sceneRoot, 4), 5));
        mainMenu.setItems(mainMenuList);
        mainMenu.setLeftKey(leftSoftKey);
        this.sceneRoot.addScene(mainMenu);
        MenuPanel settingsMenu;
        (settingsMenu = new MenuScene()).setHeader(tittleImage);
        ItemList settingsList;
        (settingsList = new DefaultItemList()).addItem(new TypewriterLabel(new PauseToggle(this), 6));
        settingsList.addItem(new TypewriterLabel(new SoundOption(this), 7));
        settingsMenu.setItems(settingsList);
        // Right keys on the panels reached from mainMenu select panel 0 to return to it.
        settingsMenu.setRightKey(new SoftKey(new SelectAction(this.sceneRoot, 0), false, 68));
        settingsMenu.setLeftKey(leftSoftKey);
        this.sceneRoot.addScene(settingsMenu);
        MenuPanel aboutMenu;
        (aboutMenu = new MenuScene()).setHeader(tittleImage);
        DefaultItemList credits;
        (credits = new DefaultItemList()).addItem(new TextBox(2, 2, Display2.width - 5, Display2.height, 8));
        aboutMenu.setItems(credits);
        aboutMenu.setRightKey(new SoftKey(new SelectAction(this.sceneRoot, 0), false, 68));
        this.sceneRoot.addScene(aboutMenu);
        MenuPanel gameMenu;
        (gameMenu = new MenuScene()).setHeader(tittleImage);
        ItemList gameMenuList;
        (gameMenuList = new DefaultItemList()).addItem(new MenuItem2(new SelectAction(this.sceneRoot, 5), 9));
        gameMenuList.addItem(new MenuItem2(new SelectAction(this.sceneRoot, 6), 11));
        gameMenu.setItems(gameMenuList);
        gameMenu.setRightKey(new SoftKey(new SelectAction(this.sceneRoot, 0), false, 68));
        gameMenu.setLeftKey(leftSoftKey);
        this.sceneRoot.addScene(gameMenu);
        MenuPanel exitPrompt;
        (exitPrompt = new MenuScene()).setHeader(tittleImage);
        ItemList exitList;
        (exitList = new DefaultItemList()).addItem(new MenuItem2(new NullTask2(this), 13));
        exitList.addItem(new MenuItem2(new QuitOption(this), 14));
        exitList.addItem(new MenuItem2(new SelectAction(this.sceneRoot, 0), 15));
        exitPrompt.setItems(exitList);
        exitPrompt.setRightKey(new SoftKey(new SelectAction(this.sceneRoot, 0), false, 68));
        exitPrompt.setLeftKey(leftSoftKey);
        this.sceneRoot.addScene(exitPrompt);
        MenuPanel creditsScreen;
        (creditsScreen = new MenuScene()).setHeader(tittleImage);
        DefaultItemList pausedText;
        (pausedText = new DefaultItemList()).addItem(new TextBox(2, 2, Display2.width - 5, Display2.height - 20, 10));
        creditsScreen.setItems(pausedText);
        creditsScreen.setRightKey(new SoftKey(new SelectAction(this.sceneRoot, 3), false, 68));
        this.sceneRoot.addScene(creditsScreen);
        MenuPanel leaderboardScreen;
        (leaderboardScreen = new MenuScene()).setHeader(tittleImage);
        DefaultItemList leaderboardText;
        (leaderboardText = new DefaultItemList()).addItem(new TextBox(2, 2, Display2.width - 5, Display2.height - 20, 12));
        leaderboardScreen.setItems(leaderboardText);
        leaderboardScreen.setRightKey(new SoftKey(new SelectAction(this.sceneRoot, 3), false, 68));
        this.sceneRoot.addScene(leaderboardScreen);
        // random survives repeated initialize calls. nextInt(4) gives setStage a value from 0 to
        // 3.
        if (this.random == null) {
            this.random = new Random();
        }
        SceneRenderer.setStage(this.random.nextInt(4));
        // playMusic is only called when the option is on and no music is playing, so re-entering
        // this screen does not call it over a running track.
        if (Display2.musicOn && !Display2.music.isMusicPlaying()) {
            Display2.music.playMusic();
        }
        return 0;
    }

    @Override
    public final void handleKey(int action) {
        // Each code is a single bit, and codes are grouped by the navigation they trigger; any
        // code not listed is ignored. Codes in the second group call paintCurrent and then
        // tickCurrent on the same panel.
        switch (action) {
            case 4:
            case 16:
            case 0x2000:
            case 0x8000:
                this.sceneRoot.leaveCurrent();
                break;
            case 32:
            case 4096:
            case 0x20000:
                this.sceneRoot.paintCurrent();
                this.sceneRoot.tickCurrent();
                break;
            case 64:
            case 256:
            case 0x4000:
            case 0x10000:
                this.sceneRoot.exitCurrent();
                break;
            case 0x40000:
                this.sceneRoot.showCurrent();
        }
    }

    @Override
    public final void unload() {
        // paint and handleKey dereference sceneRoot, so after unload, initialize must run again
        // before either is called.
        this.sceneRoot = null;
        MenuGraphics.releaseImages();
        SceneRenderer.release();
        AudioManager.release();
    }

    @Override
    public final void paint() {
        this.sceneRoot.enterCurrent();
    }

    @Override
    public final void renderScene() {
        Display2.graphics.setColor(SceneRenderer.backgroundColor);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
        // The 3D drawing by SceneRenderer and the world happens between bind and release on the
        // same Graphics. It comes after the background fill, so it lands on top of it.
        Display2.graphics3D.bind(Display2.graphics);
        SceneRenderer.update((int) frameTime, (int) time);
        Display2.world.update(time);
        Display2.graphics3D.release(Display2.graphics);
    }

    @Override
    public final void handleState(long set, long clear) {
        // Start (StartGameAction clears bit 2) opens the mission map.
        if (clear == 2L) Display2.screenManager.setScreen(Display2.screens[4]);
    }

    @Override
    public final void updateCamera() {
        // fadeStep takes this frame's frameTime, truncated to int.
        MenuGraphics.fadeStep = (int) frameTime;
    }

    /**
     * Static accessor for the instance's random, which stays null until initialize has run once.
     */
    static Random getRandom(GameScreen2 instance) {
        return instance.random;
    }
}
