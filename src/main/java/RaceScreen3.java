/*
 * Runs a menu screen over a moving 3D backdrop. start resets shared GameState, Race and
 * LevelLoader state, loads the interface images and builds eighteen menu pages into one DrawMode.
 * update is called once per frame with the pressed-key bits: it first drives level loading with a
 * progress bar, then moves the camera along the level's path, renders the scene, overlays the bars
 * and either the logo or the bouncing rank icons, and forwards throttled key presses to the menu.
 * stop releases everything, so start must run again before update. The static accessors give other
 * classes in the package a way into private fields.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

public final class RaceScreen3
  extends Lifecycle
{
  /**
   * False until update finishes loading the level; it selects which branch update runs.
   */
  private boolean running;
  
  private DrawMode menu;
  
  /**
   * Milliseconds left before another key press is accepted; update lowers it by each frame's delta
   * and sets it to 200 after handling a key.
   */
  private int countdown;
  
  /**
   * Timestamps in milliseconds of the current and previous running frames.
   */
  private long lastTime;
  
  private long prevTime;
  
  /**
   * Milliseconds between the last two running frames; it drives the key throttle, the camera path
   * speed and LevelLoader.update.
   */
  private long frameDelta;
  
  private Image logoImage;
  
  private Image goldIcon;
  
  private Image silverIcon;
  
  private Image bronzeIcon;
  
  private Image topBar;
  
  private Image bottomBar;
  
  private static boolean paused = false;
  
  private CameraBase world;
  
  /**
   * Position along the camera path, kept between 0 and 1; it grows by frameDelta / 120000, so one
   * pass takes about 120 seconds.
   */
  private float cameraAngle;
  
  private AffineTrans cameraTransform;
  
  private Vector3D cameraPosition;
  
  /**
   * Camera x and z from the previous frame; the difference to the new position shifts the side
   * panels.
   */
  private int prevX;
  
  private int prevZ;
  
  /**
   * Drawn after the panels in each running frame; it is created only when loading completes, from
   * the first level model.
   */
  private TexturedQuad renderer;
  
  /**
   * Buddy list page: a back label plus menuPanel. It is kept as a field so that update can reset
   * it after a rename.
   */
  StateMachine extraPanel;
  
  /**
   * Scrolling container of buddy buttons; it is filled in start and cleared and refilled after a
   * rename.
   */
  UiTreeNode menuPanel;
  
  /**
   * Status line on the device page; it is handed to every SceneCommand and relabelled by update
   * after a rename.
   */
  ButtonItem statusItem;
  
  private boolean initialized = false;
  
  /**
   * Text-entry state polled by update: resultState 1 pauses the menu, and resultText carries the
   * new name once searchResultReady is set.
   */
  private InputForm requestState;
  
  /**
   * Set through setSearchResultReady; update consumes it once and clears it.
   */
  private boolean searchResultReady;
  
  /**
   * First of three consecutive indexes into GameState.points shown on the stage page, so
   * trackIndex + 2 must stay within that array.
   */
  public int trackIndex;
  
  /**
   * Each icon pair holds the current vertical offset and the previous frame's offset; their
   * difference works as a velocity in update's bounce step.
   */
  public int leftSpeed;
  
  public int leftPrev;
  
  public int rightSpeed;
  
  public int rightPrev;
  
  public int centerSpeed;
  
  public int centerPrev;
  
  /**
   * Page index that start opens; it is set only through setSearchIndex, so a change takes effect
   * at the next start.
   */
  private int searchIndex;
  
  public final void start()
  {
    // Starting with running false makes the first update calls load the level.
    this.running = false;
    GameState.ready = false;
    GameState.status = 0;
    this.prevZ = 0;
    this.prevX = 0;
    this.cameraAngle = 0.0F;
    this.cameraTransform = new AffineTrans();
    this.cameraTransform.setIdentity();
    this.cameraPosition = new Vector3D();
    // Disabled placeholder item; update replaces its label with the renamed buddy's name.
    this.statusItem = new ButtonItem("no", GameState.graphics, new NoopTask(), false);
    this.requestState = new InputForm();
    this.searchResultReady = false;
    // Any exception in this block is swallowed, so images loaded after the failing call stay unset
    // and GameState.logoHeight keeps its earlier value.
    try
    {
      this.logoImage = ImageLoader.load("/BurningTires/content/interface/logo.png");
      this.topBar = ImageLoader.load("/BurningTires/content/interface/balken_oben.png");
      this.bottomBar = ImageLoader.load("/BurningTires/content/interface/balken_unten.png");
      this.goldIcon = ImageLoader.load("/BurningTires/content/interface/rank/t_gold.png");
      this.silverIcon = ImageLoader.load("/BurningTires/content/interface/rank/t_silver.png");
      this.bronzeIcon = ImageLoader.load("/BurningTires/content/interface/rank/t_bronze.png");
      // Display modes 1 and 2 scale the bars to the screen height, mode 0 to the width; any other
      // value keeps the unscaled images. The unscaled loads above supply the heights that the
      // scaled reloads keep.
      switch (GameState.displayMode)
      {
      case 0: 
        this.topBar = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png", GameState.screenWidth, this.topBar.getHeight());
        this.bottomBar = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png", GameState.screenWidth, this.bottomBar.getHeight());
        break;
      case 2: 
      case 1: 
        this.topBar = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png", GameState.screenHeight, this.topBar.getHeight());
        this.bottomBar = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png", GameState.screenHeight, this.bottomBar.getHeight());
      }
      // The ScrollMenu built below uses this as its top offset, so it has to be set before the
      // menus are built.
      GameState.logoHeight = this.logoImage.getHeight();
    }
    catch (Exception e) {}
    this.menu = new DrawMode();
    // Each page is a StateMachine holding a back or play label and usually a MenuContainer; the
    // pages get their indexes from the addPage order below.
    StateMachine mainPage = new StateMachine();
    StateMachine optionsPage = new StateMachine();
    StateMachine infoPage = new StateMachine();
    StateMachine firstTopicPage = new StateMachine();
    StateMachine secondTopicPage = new StateMachine();
    StateMachine blankPage = new StateMachine();
    StateMachine aboutPage = new StateMachine();
    StateMachine playPage = new StateMachine();
    StateMachine languagePage = new StateMachine();
    StateMachine bluetoothPage = new StateMachine();
    StateMachine modePage = new StateMachine();
    StateMachine gameTypePage = new StateMachine();
    StateMachine emptyMenuPage = new StateMachine();
    StateMachine stagePage = new StateMachine();
    StateMachine replayPage = new StateMachine();
    StateMachine devicePage = new StateMachine();
    StateMachine confirmPage = new StateMachine();
    this.extraPanel = new StateMachine();
    // Scrollable list for saved buddies, placed below the logo using GameState.logoHeight.
    this.menuPanel = new ScrollMenu(GameState.menuFont, 10, GameState.logoHeight, 10, GameState.screenWidth, GameState.screenHeight, 10, GameState.graphics);
    UiTreeNode mainMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    mainMenu.appendChild(new ButtonItem(GameState.strings, 5, GameState.graphics, new SlotReleaser(this, 17)));
    mainMenu.appendChild(new ButtonItem(GameState.strings, 4, GameState.graphics, new SlotReleaser(this, 2)));
    mainMenu.appendChild(new ButtonItem(GameState.strings, 3, GameState.graphics, new SlotReleaser(this, 1)));
    mainMenu.appendChild(new ButtonItem(GameState.strings, 2, GameState.graphics, new NoopTask()));
    mainMenu.appendChild(new ButtonItem(GameState.strings, 1, GameState.graphics, new NoopTask()));
    mainMenu.appendChild(new ButtonItem(GameState.strings, 0, GameState.graphics, new SlotReleaser(this, 11)));
    mainPage.addChild(mainMenu);
    optionsPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 0)));
    UiTreeNode optionsMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    // For each toggle, the order of its two string indexes depends on the stored setting.
    if (GameState.controlMode == 2) {
      optionsMenu.appendChild(new TextMenuItem(GameState.strings, 11, 12, GameState.graphics, new ControlToggle(this)));
    } else {
      optionsMenu.appendChild(new TextMenuItem(GameState.strings, 12, 11, GameState.graphics, new ControlToggle(this)));
    }
    if (GameState.vibrationOn) {
      optionsMenu.appendChild(new TextMenuItem(GameState.strings, 9, 10, GameState.graphics, new MuteToggle(this)));
    } else {
      optionsMenu.appendChild(new TextMenuItem(GameState.strings, 10, 9, GameState.graphics, new MuteToggle(this)));
    }
    if (GameState.musicOn) {
      optionsMenu.appendChild(new TextMenuItem(GameState.strings, 6, 7, GameState.graphics, new MusicToggleAction(this)));
    } else {
      optionsMenu.appendChild(new TextMenuItem(GameState.strings, 7, 6, GameState.graphics, new MusicToggleAction(this)));
    }
    optionsMenu.appendChild(new ButtonItem(GameState.strings, 25, GameState.graphics, new SlotReleaser(this, 10)));
    optionsPage.addChild(optionsMenu);
    infoPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 0)));
    UiTreeNode infoMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    infoMenu.appendChild(new ButtonItem(GameState.strings, 17, GameState.graphics, new SlotReleaser(this, 6)));
    infoMenu.appendChild(new ButtonItem(GameState.strings, 15, GameState.graphics, new ActionCommand(this)));
    infoMenu.appendChild(new ButtonItem(GameState.strings, 13, GameState.graphics, new SlotReleaser(this, 3)));
    infoPage.addChild(infoMenu);
    firstTopicPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 2)));
    firstTopicPage.addChild((UiTreeNode)new TextPanel(GameState.graphics, GameState.strings, 14, 5, 10, 32, GameState.screenWidth, GameState.screenHeight));
    secondTopicPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 2)));
    secondTopicPage.addChild((UiTreeNode)new TextPanel(GameState.graphics, GameState.strings, 16, 5, 10, 32, GameState.screenWidth, GameState.screenHeight));
    blankPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 2)));
    aboutPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 2)));
    // Appends the MIDlet-Version property from the application descriptor; StringBuffer writes
    // "null" if the property is missing.
    aboutPage.addChild((UiTreeNode)new TextPanel(GameState.graphics, GameState.strings, 18, new StringBuffer().append("\nv.").append(GameState.midlet.getAppProperty("MIDlet-Version")).toString(), 5, 10, 32, GameState.screenWidth, GameState.screenHeight));
    playPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 0)));
    playPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_play.png", GameState.screenWidth - 19, GameState.screenHeight - 19, (short)2, new SafeRunTask(this)));
    replayPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 0)));
    replayPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_play.png", GameState.screenWidth - 19, GameState.screenHeight - 19, (short)2, new SafeRunTask(this)));
    languagePage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 1)));
    UiTreeNode languageMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    languageMenu.appendChild(new ButtonItem("Espa\u00f1ol", GameState.graphics, new LanguageAction(this, 4)));
    languageMenu.appendChild(new ButtonItem("Italiano", GameState.graphics, new LanguageAction(this, 3)));
    languageMenu.appendChild(new ButtonItem("Fran\u00e7ais", GameState.graphics, new LanguageAction(this, 2)));
    languageMenu.appendChild(new ButtonItem("Deutsch", GameState.graphics, new LanguageAction(this, 0)));
    languageMenu.appendChild(new ButtonItem("English", GameState.graphics, new LanguageAction(this, 1)));
    languagePage.addChild(languageMenu);
    bluetoothPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 0)));
    UiTreeNode bluetoothMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    bluetoothMenu.appendChild(new ButtonItem(GameState.strings, 47, GameState.graphics, new BluetoothAction(this)));
    bluetoothMenu.appendChild(new ButtonItem(GameState.strings, 48, GameState.graphics, new TrackStarter()));
    bluetoothMenu.appendChild(new ButtonItem(" ", GameState.graphics, new NoopTask(), false));
    bluetoothMenu.appendChild(new ButtonItem("BLUETOOTH", GameState.graphics, new NoopTask(), false));
    bluetoothPage.addChild(bluetoothMenu);
    modePage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 1)));
    UiTreeNode modeMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    modeMenu.appendChild(new ButtonItem(GameState.strings, 24, GameState.graphics, new OptionSelectTask(this, (short)2)));
    modeMenu.appendChild(new ButtonItem(GameState.strings, 23, GameState.graphics, new OptionSelectTask(this, (short)1)));
    modeMenu.appendChild(new ButtonItem(GameState.strings, 22, GameState.graphics, new OptionSelectTask(this, (short)0)));
    modePage.addChild(modeMenu);
    gameTypePage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 0)));
    UiTreeNode gameTypeMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    gameTypeMenu.appendChild(new ButtonItem(GameState.strings, 32, GameState.graphics, new StageSelectTask(this, (short)2)));
    gameTypeMenu.appendChild(new ButtonItem(GameState.strings, 31, GameState.graphics, new StageSelectTask(this, (short)1)));
    gameTypeMenu.appendChild(new ButtonItem(GameState.strings, 30, GameState.graphics, new StageSelectTask(this, (short)0)));
    gameTypePage.addChild(gameTypeMenu);
    emptyMenuPage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 0)));
    emptyMenuPage.addChild(new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics));
    stagePage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 0)));
    // Stage entries use a font eight units smaller than the other menus.
    UiTreeNode stageMenu = new MenuContainer(GameState.menuFont - 8, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    stageMenu.appendChild(new IconItem(GameState.strings, 52, GameState.graphics, new StageSelectTask(this, (short)6), 9));
    stageMenu.appendChild(new IconItem(GameState.strings, 51, GameState.graphics, new StageSelectTask(this, (short)5), 6));
    stageMenu.appendChild(new IconItem(GameState.strings, 50, GameState.graphics, new StageSelectTask(this, (short)4), 3));
    stageMenu.appendChild(new IconItem(GameState.strings, 49, GameState.graphics, new StageSelectTask(this, (short)3), 0));
    stagePage.addChild(stageMenu);
    this.extraPanel.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 9)));
    this.extraPanel.addChild(this.menuPanel);
    // The buddy list page starts with the saved hosts; Delete and Rename rebuild it the same way.
    String[] buddies = GameState.getBuddies();
    // Entries come in pairs, so n steps by two and n / 2 is the buddy's ordinal; the array must
    // have even length. A null array leaves only New Search.
    for (int n = 0; buddies != null && n < buddies.length; n += 2) {
      this.menuPanel.appendChild(new ButtonItem(buddies[n], GameState.graphics, new SceneCommand(n / 2, buddies[n], buddies[(n + 1)], this.statusItem, this.menu)));
    }
    this.menuPanel.appendChild(new ButtonItem("New Search", GameState.graphics, new TrackStarter()));
    devicePage.addChild(new ImageLabel(GameState.graphics, "/BurningTires/content/interface/soft_back.png", 5, GameState.screenHeight - 19, (short)0, new SlotReleaser(this, 15)));
    UiTreeNode deviceMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    deviceMenu.appendChild(new ButtonItem("Rename", GameState.graphics, new ClickMoreAction(this)));
    deviceMenu.appendChild(new ButtonItem("Delete", GameState.graphics, new SearchMenuListener(this)));
    deviceMenu.appendChild(new ButtonItem("Connect", GameState.graphics, new TrackStarter()));
    deviceMenu.appendChild(new ButtonItem("", GameState.graphics, new NoopTask(), false));
    deviceMenu.appendChild(this.statusItem);
    devicePage.addChild(deviceMenu);
    UiTreeNode confirmMenu = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
    confirmMenu.appendChild(new ButtonItem(GameState.strings, 63, GameState.graphics, new DefaultUpdateListener(this)));
    confirmMenu.appendChild(new ButtonItem(GameState.strings, 64, GameState.graphics, new SlotReleaser(this, 0)));
    confirmMenu.appendChild(new ButtonItem(GameState.strings, 62, GameState.graphics, new NoopTask(), false));
    confirmPage.addChild(confirmMenu);
    // The addPage order fixes each page's index: main 0, options 1, info 2, the topic pages 3 and
    // 4, blank 5, about 6, play 7, language 8, bluetooth 9, mode 10, game type 11, empty 12, stage
    // 13 (tested in update), replay 14, buddy list 15, device 16, confirm 17. Reordering these
    // calls changes those numbers.
    this.menu.addPage(mainPage);
    this.menu.addPage(optionsPage);
    this.menu.addPage(infoPage);
    this.menu.addPage(firstTopicPage);
    this.menu.addPage(secondTopicPage);
    this.menu.addPage(blankPage);
    this.menu.addPage(aboutPage);
    this.menu.addPage(playPage);
    this.menu.addPage(languagePage);
    this.menu.addPage(bluetoothPage);
    this.menu.addPage(modePage);
    this.menu.addPage(gameTypePage);
    this.menu.addPage(emptyMenuPage);
    this.menu.addPage(stagePage);
    this.menu.addPage(replayPage);
    this.menu.addPage(this.extraPanel);
    this.menu.addPage(devicePage);
    this.menu.addPage(confirmPage);
    // init runs after every page is added and before setPage selects the page stored by
    // setSearchIndex, which is 0 unless it was set.
    this.menu.init();
    this.menu.setPage(this.searchIndex);
    this.trackIndex = 0;
    // All three rank icons start at offset 50 with zero velocity, because the current and previous
    // offsets match.
    this.centerPrev = (this.centerSpeed = 50);
    this.rightPrev = (this.rightSpeed = 50);
    this.leftPrev = (this.leftSpeed = 50);
    // paused is static, so resetting it here affects every instance.
    paused = false;
    this.countdown = 0;
    // The loading branch of update() sets lastTime again when the load completes, so the first
    // running frame's delta does not span the load.
    this.lastTime = (this.prevTime = System.currentTimeMillis());
    // Clearing the race and unloading any level makes the loading branch of update start from
    // scratch.
    Race.clear();
    Race.init(false);
    LevelLoader.unload();
  }
  
  /**
   * Until running is set, each call only advances level loading and draws the progress bar.
   */
  public final void update(int keys)
  {
    int i;
    int j;
    int remaining;
    if (this.running)
    {
      // The delta is taken before the early return below, so the key throttle keeps counting down
      // while text entry is open.
      this.prevTime = this.lastTime;
      this.lastTime = System.currentTimeMillis();
      this.frameDelta = (this.lastTime - this.prevTime);
      this.countdown = ((int)(this.countdown - this.frameDelta));
      // While the text form reports state 1, nothing is drawn or handled this frame.
      if (this.requestState.resultState == 1) {
        return;
      }
      // A finished rename saves the new name for the selected buddy, shows it on the status item,
      // rebuilds the buddy list the same way start does, and resets the list page. A null
      // resultText leaves everything as it was.
      if (this.searchResultReady)
      {
        this.searchResultReady = false;
        if (this.requestState.resultText != null)
        {
          GameState.renameBuddy(GameState.selectedBuddy, this.requestState.resultText);
          GameState.currentSearch = this.requestState.resultText;
          this.statusItem.setLabel(GameState.currentSearch);
          this.menuPanel.clearChildren();
          String[] results;
          if ((results = GameState.getBuddies()) != null) {
            for (i = 0; i < results.length; i += 2) {
              this.menuPanel.appendChild(new ButtonItem(results[i], GameState.graphics, new SceneCommand(i / 2, results[i], results[(i + 1)], this.statusItem, this.menu)));
            }
          }
          this.menuPanel.appendChild(new ButtonItem("New Search", GameState.graphics, new TrackStarter()));
          this.extraPanel.reset();
        }
      }
      // Each key check needs countdown below zero and then sets it to 200, so at most one of these
      // five actions runs per frame, in the order up, down, 0x100, 0x4000, 0x2000. Holding a key
      // repeats it about every 200 ms.
      if ((this.countdown < 0) && ((keys & GameState.keyUp) != 0))
      {
        this.countdown = 200;
        this.menu.selectPrevious();
      }
      if ((this.countdown < 0) && ((keys & GameState.keyDown) != 0))
      {
        this.countdown = 200;
        this.menu.selectNext();
      }
      if ((this.countdown < 0) && ((keys & 0x100) != 0))
      {
        this.countdown = 200;
        this.menu.activate();
      }
      if ((this.countdown < 0) && ((keys & 0x4000) != 0))
      {
        this.countdown = 200;
        this.menu.selectDirection((short)0);
      }
      if ((this.countdown < 0) && ((keys & 0x2000) != 0))
      {
        this.countdown = 200;
        this.menu.selectDirection((short)2);
      }
      GameState.graphics.setColor(GameState.backgroundColor);
      GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      // Example: at 40 ms per frame the angle grows by about 0.00033, so a full pass takes 3000
      // frames. Past 1 it restarts at 0 instead of carrying the excess.
      this.cameraAngle += (float)this.frameDelta / 120000.0F;
      if (this.cameraAngle > 1.0F) {
        this.cameraAngle = 0.0F;
      }
      // The sampled path pose is applied to the player body, whose new position is then read back
      // as the camera position.
      this.cameraTransform = LevelLoader.cameraPath.sample(this.cameraAngle, this.cameraTransform);
      Race.playerBody.setTransform(this.cameraTransform);
      // The old position is saved first, so the shift below uses only this frame's movement.
      this.prevX = this.cameraPosition.x;
      this.prevZ = this.cameraPosition.z;
      this.cameraPosition = Race.playerBody.getPosition(this.cameraPosition);
      GameState.leftPanel.reset();
      GameState.rightPanel.reset();
      LevelLoader.update(this.frameDelta);
      // A new simulation is created every frame at the current x and z, and it replaces world.
      this.world = LevelLoader.createSimulation(this.cameraPosition.x, this.cameraPosition.z);
      Race.player.updateWheels(50L, 0);
      Race.player.setWheelSpeeds(LevelLoader.cameraPath.getDuration() / 120000.0F);
      // Example: moving from x 100 to 112 and from z 50 to 47 shifts both panels by (12, -3).
      i = this.cameraPosition.x - this.prevX;
      j = this.cameraPosition.z - this.prevZ;
      GameState.leftPanel.shift(i, j);
      GameState.rightPanel.shift(i, j);
      this.prevX = this.cameraPosition.x;
      this.prevZ = this.cameraPosition.z;
      this.world.updateCamera(0L);
      // Graphics is bound for the 3D pass and released after the second flush; the level, player,
      // panels and quad are drawn in that order. Any exception ends the pass without a message.
      try
      {
        GameState.renderer3d.bind(GameState.graphics);
        LevelLoader.render(this.world, GameState.renderer3d, GameState.effect);
        GameState.renderer3d.flush();
        Race.player.render(this.world, GameState.renderer3d, GameState.effect);
        // The panels are drawn in every level mode except 1.
        if (LevelLoader.mode != 1)
        {
          GameState.leftPanel.render(this.world, GameState.renderer3d, GameState.effect);
          GameState.rightPanel.render(this.world, GameState.renderer3d, GameState.effect);
        }
        this.renderer.render(this.world, GameState.renderer3d, GameState.effect);
        GameState.renderer3d.flush();
        GameState.renderer3d.release(GameState.graphics);
      }
      catch (Exception e) {}
      GameState.graphics.setColor(16777215);
      AnchoredPainter.drawAnchoredImage(this.topBar, 0, 0, 5591040);
      AnchoredPainter.drawAnchoredImage(this.bottomBar, 0, 0, 10063872);
      // Page 13 is the stage page; on it the logo is replaced by the three rank icons and their
      // point counts from GameState.points.
      if (this.menu.getCurrentPage() != 13)
      {
        AnchoredPainter.drawAnchoredImage(this.logoImage, ImageLoader.centerX(10), ImageLoader.centerY(10), 6709248);
      }
      else
      {
        Console.selectIndex(1);
        AnchoredPainter.drawAnchoredImage(this.goldIcon, 5, ImageLoader.centerY(35) - this.leftSpeed, 5591040);
        AnchoredPainter.drawAnchoredImage(this.silverIcon, 0, ImageLoader.centerY(35) - this.rightSpeed, 7827456);
        AnchoredPainter.drawAnchoredImage(this.bronzeIcon, 5, ImageLoader.centerY(35) - this.centerSpeed, 6709248);
        AnchoredPainter.drawAnchoredString(new StringBuffer().append("x").append(GameState.points[this.trackIndex]).toString(), 5, ImageLoader.centerY(60), 5591040);
        AnchoredPainter.drawAnchoredString(new StringBuffer().append("x").append(GameState.points[(this.trackIndex + 1)]).toString(), 0, ImageLoader.centerY(60), 7827456);
        AnchoredPainter.drawAnchoredString(new StringBuffer().append("x").append(GameState.points[(this.trackIndex + 2)]).toString(), 5, ImageLoader.centerY(60), 6709248);
        // Bouncing offsets of the rank icons
        j = this.leftPrev;
        // Each step sets new = 2 × current − previous − 1, a constant pull of 1 per frame. From
        // 50/50 the offsets run 49, 47, 44, 40, 35, 29, 22, 14, 5. Then −5 is clamped to 0 and
        // previous becomes −5, so the next offset is 4, and the icon rises 4, 7, 9, 10, 10, 9
        // before falling again.
        this.leftPrev = this.leftSpeed;
        this.leftSpeed += this.leftSpeed - j - 1;
        if (this.leftSpeed < 0)
        {
          this.leftSpeed = 0;
          this.leftPrev = (-this.leftPrev);
        }
        // The silver and bronze offsets follow the same rule independently.
        j = this.rightPrev;
        this.rightPrev = this.rightSpeed;
        this.rightSpeed += this.rightSpeed - j - 1;
        if (this.rightSpeed < 0)
        {
          this.rightSpeed = 0;
          this.rightPrev = (-this.rightPrev);
        }
        j = this.centerPrev;
        this.centerPrev = this.centerSpeed;
        this.centerSpeed += this.centerSpeed - j - 1;
        if (this.centerSpeed < 0)
        {
          this.centerSpeed = 0;
          this.centerPrev = (-this.centerPrev);
        }
      }
      // The menu is drawn last, on top of the scene and the overlays.
      this.menu.draw();
    }
    else
    {
      // loadLevel returns the remaining work and is called again each frame until it returns 0; on
      // that call the screen is set up and switches to running.
      if ((remaining = LevelLoader.loadLevel("/BurningTires/content/level/1.wb1", false)) == 0)
      {
        GameState.setMode(LevelLoader.mode);
        // The camera follows the player body and is anchored at the player's position.
        this.world = new TargetCamera(GameState.screenWidth, GameState.screenHeight);
        ((TargetCamera)this.world).target = Race.playerBody;
        Vector3D target = Race.player.getPosition();
        ((TargetCamera)this.world).setAnchor(target);
        // Pose entries 0 and 2 give x and z. Entry 3, an angle in degrees, is converted to the
        // library's 4096-per-turn units and negated, so 90 becomes −1024.
        Race.playerBody.applyPose((int)LevelLoader.cameraPose[0], 0, (int)LevelLoader.cameraPose[2], 0, -(int)(LevelLoader.cameraPose[3] / 360.0F * 4096.0F), 0);
        Race.player.updateWheels(0L, 0);
        Race.player.reset();
        this.renderer = new TexturedQuad(LevelLoader.getModels()[0], Race.playerBody, LevelLoader.effect);
        LevelLoader.setup(Race.playerBody, Race.player);
        this.lastTime = System.currentTimeMillis();
        this.running = true;
      }
      else
      {
        // Loading progress bar
        GameState.graphics.setColor(0);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameState.graphics.setColor(16497664);
        // The filled length is half the screen span minus remaining × span / 2 / max, in integer
        // steps, and getProgressMax must not be zero here. Example with width 240, max 10 and
        // remaining 4: 120 − 48 = 72 of 120 pixels.
        switch (GameState.displayMode)
        {
        // Mode 0 draws a horizontal bar starting a quarter of the way across, at mid height.
        case 0: 
          i = GameState.screenWidth / 2 - remaining * GameState.screenWidth / 2 / LevelLoader.getProgressMax();
          GameState.graphics.fillRoundRect(GameState.screenWidth / 4, GameState.screenHeight / 2, i, 4, 2, 2);
          GameState.graphics.drawRoundRect(GameState.screenWidth / 4 - 2, GameState.screenHeight / 2 - 2, GameState.screenWidth / 2 + 4, 8, 2, 2);
          break;
        // Mode 1 draws a vertical bar that grows downward from a quarter of the height.
        case 1: 
          i = GameState.screenHeight / 2 - remaining * GameState.screenHeight / 2 / LevelLoader.getProgressMax();
          GameState.graphics.fillRoundRect(GameState.screenWidth / 2, GameState.screenHeight / 4, 4, i, 2, 2);
          GameState.graphics.drawRoundRect(GameState.screenWidth / 2 - 2, GameState.screenHeight / 4 - 2, 8, GameState.screenHeight / 2 + 4, 2, 2);
          break;
        // Mode 2 grows the bar upward. Its top is 3H/4 minus the done share of H/2, and its length
        // is the matching share, so its bottom stays near 3H/4. With H 320, max 10 and remaining
        // 4: top 240 − 96 = 144, length 96, bottom 240.
        case 2: 
          i = 3 * GameState.screenHeight / 4 - (LevelLoader.getProgressMax() - remaining) * GameState.screenHeight / 2 / LevelLoader.getProgressMax();
          j = GameState.screenHeight / 2 - remaining * GameState.screenHeight / 2 / LevelLoader.getProgressMax();
          GameState.graphics.fillRoundRect(GameState.screenWidth / 2, i, 4, j, 2, 2);
          GameState.graphics.drawRoundRect(GameState.screenWidth / 2 - 2, GameState.screenHeight / 4 - 2, 8, GameState.screenHeight / 2 + 4, 2, 2);
        }
      }
    }
  }
  
  /**
   * Releases the level, the session and every screen object, then asks for garbage collection.
   * start must run again before update, which would otherwise use the nulled fields.
   */
  public final void stop()
  {
    Race.clear();
    LevelLoader.unload();
    GameState.resetSession();
    this.requestState = null;
    this.extraPanel = null;
    this.menuPanel = null;
    this.statusItem = null;
    this.world = null;
    this.menu = null;
    this.logoImage = null;
    this.bottomBar = (this.topBar = null);
    this.cameraTransform = null;
    this.cameraPosition = null;
    this.bronzeIcon = (this.silverIcon = this.goldIcon = null);
    System.gc();
    this.running = false;
  }
  
  /**
   * Static package-level accessors let other classes reach this screen's private fields through a
   * passed instance.
   */
  static DrawMode getMenu(RaceScreen3 screen)
  {
    return screen.menu;
  }
  
  /**
   * Returns the value it stores, like an assignment expression.
   */
  static int setSearchIndex(RaceScreen3 screen, int index)
  {
    return screen.searchIndex = index;
  }
  
  static InputForm getRequestState(RaceScreen3 screen)
  {
    return screen.requestState;
  }
  
  static boolean setSearchResultReady(RaceScreen3 screen, boolean ready)
  {
    return screen.searchResultReady = true;
  }
  
  /**
   * Assigning a bar here changes what update draws from the next running frame on.
   */
  static Image setTopBar(RaceScreen3 screen, Image image)
  {
    return screen.topBar = image;
  }
  
  static Image getTopBar(RaceScreen3 screen)
  {
    return screen.topBar;
  }
  
  static Image setBottomBar(RaceScreen3 screen, Image image)
  {
    return screen.bottomBar = image;
  }
  
  static Image getBottomBar(RaceScreen3 screen)
  {
    return screen.bottomBar;
  }
}
