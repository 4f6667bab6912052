/*
 * Runs a menu screen built around a textured 3D planet. enter() loads the model and camera, fills
 * a Navigator with 23 scene controllers and precomputes camera angles for a 4-by-8 sector grid;
 * exit() releases them. Each frame update() receives a key bitmask, measures elapsed milliseconds,
 * clears the screen and dispatches on state: 45 spins the planet under the menus, while 40, 42, 43
 * and 44 go to handleInput, updatePlaying, updateMenu and updateSelector. Menu actions change
 * state, open a DepotScreen through dialogOpen, or set exiting so the next update asks the host to
 * quit.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PlanetScreen extends Screen
{
  /**
   * Owner that update() asks to quit through quit2(), or to switch to subScreen while dialogOpen
   * is set.
   */
  private ScreenManager2 host;
  /**
   * Set to a DepotScreen by the DEPOT action; enter() casts it to DepotScreen to read its score
   * and then clears it, so any other Screen type stored here would throw ClassCastException there.
   */
  public Screen subScreen;
  private Graphics graphics;
  private Graphics3D graphics3D;
  private int width;
  private int height;
  public boolean running;
  /**
   * Navigator holding scenes 0 to 22; the numbers passed to show, goTo and CallbackCommand index
   * into it. It is null after exit().
   */
  private Navigator stage;
  public Font font;
  /**
   * Sector handed to the DepotScreen and compared with Settings.resumeSector in enter(); the DEPOT
   * action resets it to 0.
   */
  public byte sectorIndex;
  /**
   * Mode read by update(): 45 spins the planet and drives the menus, 40, 42, 43 and 44 dispatch to
   * their handlers, and any other value, such as 30, 31 or 41 set by the actions, only gets the
   * screen cleared each frame. Value 46 is checked in enter().
   */
  public int state;
  private Effect3D effect;
  private Figure[] planetFigures;
  private Texture[] planetTextures;
  private SceneNode[] planetObjects;
  private Camera camera;
  /**
   * Per-frame timing: update() shifts currentTime into previousTime and stores the difference in
   * elapsed, which the timers and animations below consume.
   */
  private long currentTime;
  private long previousTime;
  private long elapsed;
  /**
   * Input cooldown in milliseconds; in state 45 a key is honoured only once this is below zero.
   */
  public long stateTimer;
  /**
   * Reloaded into stateTimer after each accepted key in state 45, so repeats come at most every
   * 300 ms.
   */
  private static long stateDelay = 300L;
  /**
   * Pairs of camera rotations, x then y, one pair per sector index column + 4 * row, filled in
   * enter().
   */
  public int[] cameraAngles;
  /**
   * Column stops at 0 and 3, while the row wraps between 0 and 7 (see handleInput).
   */
  public int sectorColumn;
  public int sectorRow;
  /**
   * Fraction from 0 to 1 of the current camera glide; handleInput adds elapsed / 512, so a glide
   * lasts about 512 ms.
   */
  public float moveProgress;
  public boolean moving;
  /**
   * Endpoints of the camera glide: start is the previous sector's pair, target the new one, either
   * possibly shifted by 4096 to cross the wrap.
   */
  public int startX;
  public int startY;
  public int targetX;
  public int targetY;
  /**
   * Set to 1000 whenever state 40 is entered; handleInput ignores keys and the glide until it
   * drops to zero or below.
   */
  public int messageTimer;
  /**
   * Counts down from 3000 in renderSectors; each time it goes negative, blink flips and the count
   * restarts.
   */
  public int blinkTimer;
  public boolean blink;
  /**
   * Raw texture bytes read in loadPlanet and kept until exit().
   */
  private byte[] planetBitmap;
  /**
   * Holds the start menu whose button carries scene index 0; it is not one of the Navigator's
   * scenes.
   */
  private SceneController menuRoot;
  private TextBox3 statusBar;
  /**
   * Ten panels created in enter() and shared with the PlanetSelector of scene 18.
   */
  private Panel[] hudItems;
  private TextBox3 sectorInfoBar;
  /**
   * When true, update() hands the host to subScreen instead of drawing; enter() clears it again.
   */
  private boolean dialogOpen;
  private MusicPlayer musicPlayer;
  /**
   * Set by the main menu's first button and checked at the top of update(), before running and
   * dialogOpen.
   */
  private boolean exiting;
  /**
   * Planet yaw for state 45; it grows by elapsed / 8 and resets to 0 once above 4096, so one turn
   * takes about 4096 * 8 = 32768 ms.
   */
  private int spinAngle;

  public PlanetScreen(ScreenManager2 host, Graphics3D graphics3D, Graphics graphics, int width, int height)
  {
    this.host = host;
    this.graphics3D = graphics3D;
    this.subScreen = null;
    this.graphics = graphics;
    this.width = width;
    this.height = height;
    this.stage = null;
    System.currentTimeMillis();
    // Starts in state 45, the spinning planet with the menus.
    this.state = 45;
    this.font = null;
    this.sectorIndex = 0;
    this.stateTimer = 0L;
    this.cameraAngles = null;
    this.planetBitmap = null;
    this.messageTimer = 1000;
    this.blinkTimer = 3000;
    this.blink = false;
    this.sectorColumn = 0;
    this.sectorRow = 0;
    this.exiting = false;
    this.statusBar = null;
    this.menuRoot = null;
    this.sectorInfoBar = null;
    // 768 and 2304 are the cameraAngles pair for column 0, row 0, matching the zeroed sectorColumn
    // and sectorRow, so loadPlanet aims the camera at the first sector.
    this.targetX = 768;
    this.targetY = 2304;
    this.dialogOpen = false;
    this.hudItems = null;
    this.musicPlayer = null;
    this.spinAngle = 0;
  }

  /**
   * Rebuilds the planet, navigator, menus and camera table from scratch; update() relies on all of
   * them and exit() releases them.
   */
  public final void enter()
  {
    this.exiting = false;
    // Score of the DepotScreen just left, or 0 when there is none; read before subScreen is
    // cleared and used only in the state 46 branch at the end.
    int result = 0;
    if (this.subScreen != null)
    {
      result = ((DepotScreen) this.subScreen).score;
    }
    if (this.subScreen != null)
    {
      this.subScreen = null;
    }

    // Menu music starts only when the setting is on; the options toggle can start or stop it
    // later.
    if (Settings.musicOn)
    {
      musicPlayer = new MusicPlayer();
      musicPlayer.play("/RA/res/music_menu.mid");
    }

    // Resets the clock so the first elapsed in update() counts from now rather than from before a
    // sub screen ran.
    currentTime = System.currentTimeMillis();
    // Clearing dialogOpen ends the hand-off to the depot screen that the DEPOT action started.
    this.messageTimer = 1000;
    this.dialogOpen = false;
    // TextBox3 gets the clip size before any text box or menu is built; exit() frees its shared
    // resources with releaseResources().
    TextBox3.setScreenSize(this.graphics.getClipWidth(), this.graphics.getClipHeight());
    MenuAssets.loadImages();
    hudItems = new Panel[10];
    for (int n = 0; n < hudItems.length; ++n)
    {
      hudItems[n] = new Panel();
    }

    // Small bold monospace font, from the MIDP constants FACE_MONOSPACE, STYLE_BOLD and
    // SIZE_SMALL.
    this.font = Font.getFont(32, 1, 8);
    this.graphics.setFont(this.font);
    // Settings are copied into finals so the two options toggles can seed their own enabled flags
    // from them.
    final boolean musicOn = Settings.musicOn;
    final boolean subtitlesOn = Settings.subtitles;
    // Bar that shows text 32 over the spinning planet while the navigator is on scene 0.
    this.statusBar = new TextBox3(ImageLoader2.scaleX(77), ImageLoader2.scaleY(23), width - 3);
    this.statusBar.spacing = 3;
    this.statusBar.borderColor = -13484981;
    this.statusBar.setFillColor(-11971742);
    this.statusBar.align = 1;
    // Planet and camera must exist before the first update(), which renders them without null
    // checks.
    loadPlanet();
    // The controllers below are numbered by the order they are added to the navigator further
    // down; scenes 0 to 3, 7, 13, 17, 20 and 22 receive no items.
    stage = new Navigator();
    SceneController scene0 = new SceneController();
    SceneController scene1 = new SceneController();
    SceneController scene2 = new SceneController();
    SceneController scene3 = new SceneController();
    SceneController scene4 = new SceneController();
    SceneController scene5 = new SceneController();
    SceneController scene6 = new SceneController();
    SceneController scene7 = new SceneController();
    SceneController scene8 = new SceneController();
    SceneController scene9 = new SceneController();
    SceneController scene10 = new SceneController();
    SceneController scene11 = new SceneController();
    SceneController scene12 = new SceneController();
    SceneController scene13 = new SceneController();
    SceneController scene14 = new SceneController();
    SceneController scene15 = new SceneController();
    SceneController scene16 = new SceneController();
    SceneController scene17 = new SceneController();
    SceneController scene18 = new SceneController();
    SceneController scene19 = new SceneController();
    SceneController scene20 = new SceneController();
    SceneController scene21 = new SceneController();
    SceneController scene22 = new SceneController();
    // The start menu lives in menuRoot, outside the navigator; its single button carries scene
    // index 0.
    ButtonGroup startMenu = new ButtonGroup(graphics, 0, 0, width, height, Settings.texts, 2);
    startMenu.add(new Button(Settings.texts, 33, graphics, new CallbackCommand(this.stage, 0)));
    this.menuRoot = new SceneController();
    this.menuRoot.attach(startMenu);
    this.menuRoot.reset();
    // Back item of scene 4; with mode 3 its execute sets state 41.
    scene4.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 10, height - 20, (short) 0, new MenuAction()
    {
      // Chooses the state the back item sets: 0 gives 30 and shows scene 0, 1 gives 31, 2 and 4
      // give 40 with messageTimer rearmed to 1000, and 3 gives 41.
      public int mode = 3;

      public final void execute()
      {
        switch (mode)
        {
          case 0:
            PlanetScreen.this.state = 30;
            PlanetScreen.getStage(PlanetScreen.this).show(0);
            return;
          case 1:
            PlanetScreen.this.state = 31;
            return;
          case 2:
            PlanetScreen.this.messageTimer = 1000;
            PlanetScreen.this.state = 40;
            return;
          case 3:
            PlanetScreen.this.state = 41;
            return;
          case 4:
            PlanetScreen.this.messageTimer = 1000;
            PlanetScreen.this.state = 40;
            break;
          default:
            break;
        }
      }

      public final boolean isEnabled()
      {
        return true;
      }
    }));
    // Scene 5's back item uses mode 2, so it enters sector selection (state 40) after a 1000 ms
    // pause.
    scene5.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", ImageLoader2.scaleX(10), height - ImageLoader2.scaleY(20), (short) 0, new MenuAction()
    {
      public int mode = 2;

      public final void execute()
      {
        switch (mode)
        {
          case 0:
            PlanetScreen.this.state = 30;
            PlanetScreen.getStage(PlanetScreen.this).show(0);
            return;
          case 1:
            PlanetScreen.this.state = 31;
            return;
          case 2:
            PlanetScreen.this.messageTimer = 1000;
            PlanetScreen.this.state = 40;
            return;
          case 3:
            PlanetScreen.this.state = 41;
            return;
          case 4:
            PlanetScreen.this.messageTimer = 1000;
            PlanetScreen.this.state = 40;
            break;
          default:
            break;
        }
      }

      public final boolean isEnabled()
      {
        return true;
      }
    }));
    // Right-hand item of scene 5 opens the planet selector: it shows scene 6 and sets state 44,
    // after which updateSelector switches to scene 18.
    scene5.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", ImageLoader2.scaleX(205), height - ImageLoader2.scaleY(20), (short) 2, new MenuAction()
    {
      public final void execute()
      {
        PlanetScreen.getStage(PlanetScreen.this).show(6);
        PlanetScreen.this.state = 44;
      }

      public final boolean isEnabled()
      {
        return true;
      }
    }));
    // Scene 6's back item also uses mode 2 and leads to state 40.
    scene6.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", ImageLoader2.scaleX(10), height - ImageLoader2.scaleY(20), (short) 0, new MenuAction()
    {
      public int mode = 2;

      public final void execute()
      {
        switch (mode)
        {
          case 0:
            PlanetScreen.this.state = 30;
            PlanetScreen.getStage(PlanetScreen.this).show(0);
            return;
          case 1:
            PlanetScreen.this.state = 31;
            return;
          case 2:
            PlanetScreen.this.messageTimer = 1000;
            PlanetScreen.this.state = 40;
            return;
          case 3:
            PlanetScreen.this.state = 41;
            return;
          case 4:
            PlanetScreen.this.messageTimer = 1000;
            PlanetScreen.this.state = 40;
            break;
          default:
            break;
        }
      }

      public final boolean isEnabled()
      {
        return true;
      }
    }));
    // Galaxy picture right-aligned 2 pixels from the edge, with its top at twice the text margin.
    scene8.attach(new ImageLayer(graphics, MenuAssets.galaxyImage, width - MenuAssets.galaxyImage.getWidth() - 2, TextBox3.margin << 1));
    // Main menu, the scene shown first: text 5 quits, 4 opens scene 9, 3 opens scene 10, 1 opens
    // scene 11, and 2 stays inactive because its isEnabled returns false.
    MenuList mainMenu = new ButtonGroup(graphics, 0, 0, width, height, Settings.texts, 0);
    mainMenu.add(new Button(Settings.texts, 5, graphics, new MenuAction()
    {
      public final void execute()
      {
        // Only raises the flag; the quit happens at the start of the next update(), after this
        // frame is done.
        PlanetScreen.setExiting(PlanetScreen.this, true);
      }

      public final boolean isEnabled()
      {
        return true;
      }
    }));
    mainMenu.add(new Button(Settings.texts, 4, graphics, new CallbackCommand(this.stage, 9)));
    mainMenu.add(new Button(Settings.texts, 3, graphics, new CallbackCommand(this.stage, 10)));
    mainMenu.add(new Button(Settings.texts, 2, graphics, new MenuAction()
    {
      public final void execute()
      {
      }

      public final boolean isEnabled()
      {
        return false;
      }
    }));
    mainMenu.add(new Button(Settings.texts, 1, graphics, new CallbackCommand(this.stage, 11)));
    scene8.attach(mainMenu);
    // Back item returning to scene 8, the main menu.
    scene9.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 8), false, 300, 6));
    // Each info entry opens a page scene (12, 14, 15, 16 or 21) whose back item returns to scene
    // 9.
    MenuList infoMenu = new ButtonGroup(graphics, 0, 0, width, height, Settings.texts, 4);
    infoMenu.add(new Button(Settings.texts, 24, graphics, new CallbackCommand(this.stage, 12)));
    infoMenu.add(new Button(Settings.texts, 20, graphics, new CallbackCommand(this.stage, 14)));
    infoMenu.add(new Button(Settings.texts, 30, graphics, new CallbackCommand(this.stage, 15)));
    infoMenu.add(new Button(Settings.texts, 22, graphics, new CallbackCommand(this.stage, 16)));
    infoMenu.add(new Button(Settings.texts, 28, graphics, new CallbackCommand(this.stage, 21)));
    scene9.attach(infoMenu);
    scene10.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 8), false, 300, 6));
    // Two toggles built from the same action code; textId decides whether an entry flips subtitles
    // (19) or music (18).
    MenuList optionsMenu = new ButtonGroup(graphics, 0, 0, width, height, Settings.texts, 3);
    optionsMenu.add(new Button(Settings.texts, 19, subtitlesOn, graphics, new MenuAction()
    {
      // enabled tracks what the label shows and starts from the copied setting; Settings is
      // flipped separately, so the two stay in step only while nothing else changes the setting.
      public short textId = (short) 19;
      public boolean enabled = subtitlesOn;

      public final void execute()
      {
        // Acts only when invoked from a Button, since it relabels that button.
        if (source instanceof Button)
        {
          // Flipped first so the label below shows the new state: with subtitles off, one press
          // sets enabled true and the label becomes text 19, a space, then text 16.
          enabled = !enabled;
          ((Button) source).refresh();
          if (enabled)
          {
            ((Button) source).label = new StringBuffer().append(Settings.texts.getText(textId)).append(" ").append(Settings.texts.getText(16))
                .toString();
          }
          else
          {
            ((Button) source).label = new StringBuffer().append(Settings.texts.getText(textId)).append(" ").append(Settings.texts.getText(17))
                .toString();
          }
          switch (textId)
          {
            case 18:
            {
              Settings.musicOn = !Settings.musicOn;
              if (Settings.musicOn)
              {
                PlanetScreen.setMusicPlayer(PlanetScreen.this, new MusicPlayer());
                PlanetScreen.getMusicPlayer(PlanetScreen.this).play("/RA/res/music_menu.mid");
                return;
              }
              MusicPlayer.stopAll();
              PlanetScreen.setMusicPlayer(PlanetScreen.this, (MusicPlayer) null);
              return;
            }
            case 19:
              // Subtitles setting flips together with enabled.
              Settings.subtitles = !Settings.subtitles;
              break;
            default:
              break;
          }
        }
      }

      public final boolean isEnabled()
      {
        return true;
      }
    }));
    // Music toggle, with the same relabeling as the subtitles entry but textId 18.
    optionsMenu.add(new Button(Settings.texts, 18, musicOn, graphics, new MenuAction()
    {
      public short textId = (short) 18;
      public boolean enabled = musicOn;

      public final void execute()
      {
        if (source instanceof Button)
        {
          enabled = !enabled;
          ((Button) source).refresh();
          if (enabled)
          {
            ((Button) source).label = new StringBuffer().append(Settings.texts.getText(textId)).append(" ").append(Settings.texts.getText(16))
                .toString();
          }
          else
          {
            ((Button) source).label = new StringBuffer().append(Settings.texts.getText(textId)).append(" ").append(Settings.texts.getText(17))
                .toString();
          }
          switch (textId)
          {
            case 18:
            {
              // Switching on starts a fresh MusicPlayer with the menu track; switching off stops
              // all playback and drops the reference, so exit() does not stop it again.
              Settings.musicOn = !Settings.musicOn;
              if (Settings.musicOn)
              {
                PlanetScreen.setMusicPlayer(PlanetScreen.this, new MusicPlayer());
                PlanetScreen.getMusicPlayer(PlanetScreen.this).play("/RA/res/music_menu.mid");
                return;
              }
              MusicPlayer.stopAll();
              PlanetScreen.setMusicPlayer(PlanetScreen.this, (MusicPlayer) null);
              return;
            }
            case 19:
              Settings.subtitles = !Settings.subtitles;
              break;
            default:
              break;
          }
        }
      }

      public final boolean isEnabled()
      {
        return true;
      }
    }));
    scene10.attach(optionsMenu);
    scene11.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 8), false, 300, 6));
    // Building list; only DEPOT is selectable, every other entry returns false from isEnabled.
    MenuList buildingMenu = new ButtonGroup(graphics, 0, 0, width, height, Settings.texts, 1, 68, 69);
    buildingMenu.add(new Button(graphics, "HEADQUARTER", new MenuAction()
    {
      public final void execute()
      {
      }

      public final boolean isEnabled()
      {
        return false;
      }
    }));
    buildingMenu.add(new Button(graphics, "POWER-PLANT", new MenuAction()
    {
      public final void execute()
      {
      }

      public final boolean isEnabled()
      {
        return false;
      }
    }));
    buildingMenu.add(new Button(graphics, "ROBOT-PLANT", new MenuAction()
    {
      public final void execute()
      {
      }

      public final boolean isEnabled()
      {
        return false;
      }
    }));
    buildingMenu.add(new Button(graphics, "SCI-LAB", new MenuAction()
    {
      public final void execute()
      {
      }

      public final boolean isEnabled()
      {
        return false;
      }
    }));
    buildingMenu.add(new Button(graphics, "MINE", new MenuAction()
    {
      public final void execute()
      {
      }

      public final boolean isEnabled()
      {
        return false;
      }
    }));
    buildingMenu.add(new Button(graphics, "SPACEPORT", new MenuAction()
    {
      public final void execute()
      {
      }

      public final boolean isEnabled()
      {
        return false;
      }
    }));
    buildingMenu.add(new Button(graphics, "RADAR", new MenuAction()
    {
      public final void execute()
      {
      }

      public final boolean isEnabled()
      {
        return false;
      }
    }));
    buildingMenu.add(new Button(graphics, "DEPOT", new MenuAction()
    {
      // index is never changed in this code, so isEnabled returns true; owner is passed on to the
      // DepotScreen.
      public short index = (short) 0;
      public PlanetScreen owner = PlanetScreen.this;

      public final void execute()
      {
        PlanetScreen outer = PlanetScreen.this;
        // Depot sub screen sized to the current clip area; enter() later reads its score.
        PlanetScreen.setSubScreen(outer, new DepotScreen(PlanetScreen.getHost(outer), PlanetScreen.getGraphics3D(outer), PlanetScreen.getGraphics(outer),
            PlanetScreen.getGraphics(outer).getClipWidth(), PlanetScreen.getGraphics(outer).getClipHeight(), owner));
        // sectorIndex is forced to 0 before it indexes SectorData.layouts and params, so this
        // entry loads the first sector.
        outer.sectorIndex = 0;
        ((DepotScreen) PlanetScreen.getSubScreen(outer)).loadSector(outer.sectorIndex, SectorData.layouts[outer.sectorIndex], 1.0F,
            SectorData.params[outer.sectorIndex], false, 0, (byte) 0);
        // Clears to black, then dialogOpen makes the next update() hand the host to the depot
        // screen.
        PlanetScreen.getGraphics(outer).setColor(0, 0, 0);
        PlanetScreen.getGraphics(outer).fillRect(0, 0, PlanetScreen.getWidth(outer), PlanetScreen.getHeight(outer));
        PlanetScreen.setDialogOpen(outer, true);
      }

      public final boolean isEnabled()
      {
        if (index == 0)
        {
          return true;
        }
        return false;
      }
    }));
    scene11.attach(buildingMenu);
    // Each page scene pairs a back item to scene 9 with an ImageButton of two text ids, such as 24
    // and 25 for the page opened by info entry 24.
    scene12.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 9), false, 300, 6));
    scene12.attach(new ImageButton(graphics, 0, 0, width, height, Settings.texts, 24, 25));
    scene14.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 9), false, 300, 6));
    scene14.attach(new ImageButton(graphics, 0, 0, width, height, Settings.texts, 20, 21));
    scene15.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 9), false, 300, 6));
    scene15.attach(new ImageButton(graphics, 0, 0, width, height, Settings.texts, 30, 31));
    scene16.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 9), false, 300, 6));
    scene16.attach(new ImageButton(graphics, 0, 0, width, height, Settings.texts, 22, 23));
    // Scene 18, shown by updateSelector, holds the PlanetSelector fed with hudItems; its back item
    // carries index 17.
    scene18.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 17), false, 300, 6));
    scene18.attach(new PlanetSelector(graphics, 0, 0, width, height, Settings.texts, 45, 59, 68, hudItems));
    // Language scene 19 returns to options scene 10, as does each language button after switching.
    scene19.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 10), false, 300, 6));
    MenuList languageMenu = new ButtonGroup(graphics, 0, 0, width, height, Settings.texts, 15);
    // Buttons pass language numbers from 5 down to 0, each with next scene 10.
    languageMenu.add(new Button(graphics, "T\u00dcRK\u00c7E", new LanguageCommand(this, Settings.texts, 5, this.stage, 10)));
    languageMenu.add(new Button(graphics, "ESPA\u00d1OL", new LanguageCommand(this, Settings.texts, 4, this.stage, 10)));
    languageMenu.add(new Button(graphics, "ITALIANO", new LanguageCommand(this, Settings.texts, 3, this.stage, 10)));
    languageMenu.add(new Button(graphics, "FRAN\u00c7AIS", new LanguageCommand(this, Settings.texts, 2, this.stage, 10)));
    languageMenu.add(new Button(graphics, "ENGLISH", new LanguageCommand(this, Settings.texts, 1, this.stage, 10)));
    languageMenu.add(new Button(graphics, "DEUTSCH", new LanguageCommand(this, Settings.texts, 0, this.stage, 10)));
    scene19.attach(languageMenu);
    scene21.attach(new AnimatedImageItem(graphics, "/RA/sprite_back.png", 0, height - 7, (short) 0, new CallbackCommand(this.stage, 9), false, 300, 6));
    scene21.attach(new ImageButton(graphics, 0, 0, width, height, Settings.texts, 28, 29));
    // Added in numeric order, so sceneN is the Nth addition counting from 0, matching the indices
    // used by show, goTo and CallbackCommand.
    this.stage.addScene(scene0);
    this.stage.addScene(scene1);
    this.stage.addScene(scene2);
    this.stage.addScene(scene3);
    this.stage.addScene(scene4);
    this.stage.addScene(scene5);
    this.stage.addScene(scene6);
    this.stage.addScene(scene7);
    this.stage.addScene(scene8);
    this.stage.addScene(scene9);
    this.stage.addScene(scene10);
    this.stage.addScene(scene11);
    this.stage.addScene(scene12);
    this.stage.addScene(scene13);
    this.stage.addScene(scene14);
    this.stage.addScene(scene15);
    this.stage.addScene(scene16);
    this.stage.addScene(scene17);
    this.stage.addScene(scene18);
    this.stage.addScene(scene19);
    this.stage.addScene(scene20);
    this.stage.addScene(scene21);
    this.stage.addScene(scene22);
    // The main menu, scene 8, is shown first.
    this.stage.start();
    this.stage.show(8);
    // 300 ms cooldown before state 45 accepts keys, so a key still down at entry does nothing.
    this.stateTimer = 300L;
    new Vector3D(0, 0, 0);
    // Camera rotation pairs for the 8 rows x 4 columns of sectors
    this.cameraAngles = new int[64];
    // Slot column*2 + row*8 equals (column + 4*row)*2 as used in handleInput. Column 1, row 2
    // gives slot 18: x = (768 - 512 + 4096) % 4096 = 256 and y = (2304 + 1024) % 4096 = 3328.
    // Adding 4096 keeps the dividend positive, since Java's % keeps the sign: column 3 gives 768 -
    // 1536 = -768, which becomes 3328.
    for (int row = 0; row < 8; row++)
    {
      for (int column = 0; column < 4; column++)
      {
        this.cameraAngles[column * 2 + row * 8] = (768 - column * 512 + 4096) % 4096;
        this.cameraAngles[column * 2 + row * 8 + 1] = (2304 + row * 512) % 4096;
      }
    }
    this.moveProgress = 0f;
    this.moving = false;
    new String();
    this.running = true;
    // Only state 46 is handled on entry: it returns to 45, shows the main menu, and clears
    // Settings.resumeSector when the depot scored above zero and the resume sector is the one just
    // played.
    switch (this.state)
    {
      case 46:
        this.state = 45;
        if (result > 0 && Settings.resumeSector == this.sectorIndex)
        {
          Settings.resumeSector = 0;
        }
        this.stage.show(8);
        break;
      default:
        break;
    }
    System.gc();
  }

  public final void loadPlanet()
  {
    this.effect = new Effect3D(null, 0, true, null);

    // A failure while reading the planet texture or model prints the stack trace and returns
    // early, leaving planetObjects and camera unset by this call.
    try
    {
      this.planetBitmap = ImageLoader2.readResource("/RA/res/planet.bmp");
      this.planetTextures = new Texture[1];
      this.planetTextures[0] = new Texture(this.planetBitmap, true);
      this.planetFigures = new Figure[1];
      this.planetFigures[0] = new Figure(ImageLoader2.readResource("/RA/res/planet.mbac"));
      this.planetFigures[0].setTexture(this.planetTextures[0]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }

    this.planetObjects = new SceneNode[1];
    this.planetObjects[0] = new PlanetObject(this.planetFigures[0], 10000);
    // The camera sits 4500 units from the origin along z, looks at it, and is turned to the
    // targetX and targetY pair of the current sector.
    this.camera = new OrbitCamera2(width, height);
    this.camera.setFov(512);
    ((OrbitCamera2) this.camera).setTarget(0, 0, 0);
    ((OrbitCamera2) this.camera).setPosition(0, 0, -4500);
    ((OrbitCamera2) this.camera).setRotation(this.targetX, this.targetY, 0);
  }

  /**
   * Expects a completed loadPlanet, since the loops read the three arrays' lengths directly. Only
   * textures are disposed; figures and scene nodes are just dropped before the gc hint.
   */
  public final void releasePlanet()
  {
    this.effect = null;
    for (int n = 0; n < this.planetFigures.length; n++)
    {
      this.planetFigures[n] = null;
    }
    this.planetFigures = null;
    for (int n = 0; n < this.planetTextures.length; n++)
    {
      this.planetTextures[n].dispose();
      this.planetTextures[n] = null;
    }
    this.planetTextures = null;
    for (int n = 0; n < this.planetObjects.length; n++)
    {
      this.planetObjects[n] = null;
    }
    this.planetObjects = null;
    this.camera = null;
    System.gc();
  }

  public final void exit()
  {
    // running goes false first, so any later update() returns right after clearing the screen.
    this.running = false;
    releasePlanet();
    // Releases the navigator's scenes after the planet, then the shared images and text-box
    // resources; every field becomes null, so enter() must run again before the next update().
    this.stage.release();
    MenuAssets.unloadImages();
    TextBox3.releaseResources();
    this.stage = null;
    this.cameraAngles = null;
    this.statusBar = null;
    this.planetBitmap = null;
    this.menuRoot = null;
    this.sectorInfoBar = null;
    for (int n = 0; n < this.hudItems.length; n++)
    {
      this.hudItems[n] = null;
    }
    this.hudItems = null;
    // Music is stopped only if this screen still holds a player; the options toggle clears it when
    // music is switched off.
    if (this.musicPlayer != null)
    {
      MusicPlayer.stopAll();
      this.musicPlayer = null;
    }
    System.gc();
  }

  public final boolean isRunning()
  {
    return this.running;
  }

  /**
   * Sector selection for state 40: draws the planet, glides the camera between sectors and reads
   * the direction keys.
   */
  public final void handleInput(int keyState)
  {
    // Switches the navigator to scene 7, which holds no items.
    if (this.stage.currentIndex != 7)
    {
      this.stage.show(7);
    }

    renderSectors();
    this.stage.update();
    // stateTimer is reduced here as well as in update(), so in this state it falls twice per
    // frame.
    this.stateTimer -= this.elapsed;
    this.messageTimer = (int) (this.messageTimer - this.elapsed);
    // For 1000 ms after entering state 40 only drawing happens; keys and the glide wait.
    if (this.messageTimer > 0)
    {
      return;
    }

    // While gliding, keys are ignored. With elapsed 64 ms each frame, progress grows by 0.125 and
    // reaches 1 after 8 frames; it is capped at 1 so the last frame lands exactly on the target.
    if (this.moving)
    {
      this.moveProgress += this.elapsed / 512f;
      if (this.moveProgress >= 1f)
      {
        this.moving = false;
        this.moveProgress = 1f;
      }

      // Only one axis is animated per move: x when it changes, otherwise y, with the other held at
      // its start value.
      if (this.startX != this.targetX)
      {
        ((OrbitCamera2) this.camera).setRotation(this.startX + (int) (this.moveProgress * (this.targetX - this.startX)), this.startY, 0);
        return;
      }

      ((OrbitCamera2) this.camera).setRotation(this.startX, this.startY + (int) (this.moveProgress * (this.targetY - this.startY)), 0);
      return;
    }

    // Bit 256 sets state 41, but the rest of this frame still runs.
    if ((keyState & 256) != 0)
    {
      this.state = 41;
    }

    // Bits 32 and 4 step the row, 64 and 2 the column; the glide starts from the current sector's
    // pair.
    if ((keyState & 4) != 0 || (keyState & 32) != 0 || (keyState & 2) != 0 || (keyState & 64) != 0)
    {
      this.moveProgress = 0f;
      this.moving = true;
      this.startX = this.cameraAngles[(this.sectorColumn + 4 * this.sectorRow) * 2];
      this.startY = this.cameraAngles[(this.sectorColumn + 4 * this.sectorRow) * 2 + 1];
      if ((keyState & 32) != 0)
      {
        // Rows wrap: 7 + 1 gives 0 and 0 - 1 gives 7.
        ++this.sectorRow;
        if (this.sectorRow > 7)
        {
          this.sectorRow = 0;
        }
      }

      if ((keyState & 4) != 0)
      {
        --this.sectorRow;
        if (this.sectorRow < 0)
        {
          this.sectorRow = 7;
        }
      }

      if ((keyState & 64) != 0)
      {
        // Columns clamp at 3 and 0; pushing past an edge cancels the glide, so start and target
        // stay equal.
        ++this.sectorColumn;
        if (this.sectorColumn > 3)
        {
          this.sectorColumn = 3;
          this.moving = false;
        }
      }

      if ((keyState & 2) != 0)
      {
        --this.sectorColumn;
        if (this.sectorColumn < 0)
        {
          this.sectorColumn = 0;
          this.moving = false;
        }
      }

      // The target is the new sector's pair.
      this.targetX = this.cameraAngles[(this.sectorColumn + 4 * this.sectorRow) * 2];
      this.targetY = this.cameraAngles[(this.sectorColumn + 4 * this.sectorRow) * 2 + 1];
      // Take the short way round across the 0/4096 wrap
      if (this.targetX == 256 && this.startX == 3840)
      {
        // Column x angles are 768, 256, 3840 and 3328; moving from column 2 (3840) to column 1
        // (256) lifts the target to 4352, so the glide turns by 512 rather than 3584.
        this.targetX = 4352;
      }

      if (this.targetX == 3840 && this.startX == 256)
      {
        // From column 1 (256) to column 2 (3840) the start is raised to 4352 instead, giving a
        // glide from 4352 down to 3840.
        this.startX = 4352;
      }

      if (this.targetY == 256 && this.startY == 3840)
      {
        // Row y angles run 2304, 2816, 3328, 3840, 256, 768, 1280, 1792; row 3 to row 4 therefore
        // glides from 3840 to 4352. Row 7 to row 0 (1792 to 2304) needs no adjustment.
        this.targetY = 4352;
      }

      if (this.targetY == 3840 && this.startY == 256)
      {
        // Row 4 back to row 3 starts the glide at 4352 and ends at 3840.
        this.startY = 4352;
      }
    }

    // Bit 16384 leaves for state 30 at scene 0, and bit 8192 for menu state 43 at scene 2; both
    // are checked even in a frame that started a glide.
    if ((keyState & 16384) != 0)
    {
      this.state = 30;
      this.stage.show(0);
    }

    if ((keyState & 8192) != 0)
    {
      this.stage.goTo((short) 2);
      this.state = 43;
    }
  }

  public final void renderSectors()
  {
    // Draws each planet object with the current camera inside one bind and release pair; release
    // must come before the 2D drawing that follows.
    this.graphics3D.bind(this.graphics);
    this.camera.update(0L);
    for (int n = 0; n < this.planetObjects.length; n++)
    {
      this.planetObjects[n].update(0L);
      this.planetObjects[n].render(this.camera, this.graphics3D, this.effect);
      this.graphics3D.flush();
    }

    if (!this.moving && this.sectorColumn + 2 < this.planetObjects.length)
    {
      ((OrbitCamera2) this.camera).setRotation(this.targetX, 2304, 0);
      this.camera.update(0L);
      this.planetObjects[this.sectorColumn + 2].update(0L);
      this.planetObjects[this.sectorColumn + 2].render(this.camera, this.graphics3D, this.effect);
      this.graphics3D.flush();
      ((OrbitCamera2) this.camera).setRotation(this.targetX, this.targetY, 0);
      this.camera.update(0L);
    }

    this.graphics3D.release(this.graphics);
    // Green stays set for later 2D drawing, and blink flips every 3000 ms of elapsed time.
    this.graphics.setColor(0, 255, 0);
    this.blinkTimer = (int) (this.blinkTimer - this.elapsed);
    if (this.blinkTimer < 0)
    {
      this.blinkTimer = 3000;
      this.blink = !this.blink;
    }
  }

  public final void updateMenu(int keyState)
  {
    // No cooldown here: a held key calls goTo on every frame, and the state stays 43.
    if ((keyState & 16384) != 0)
    {
      this.stage.goTo((short) 0);
    }

    if ((keyState & 8192) != 0)
    {
      this.stage.goTo((short) 2);
    }

    this.stage.update();
  }

  public final void updateSelector(int keyState)
  {
    // Shows scene 18, the planet selector, if it is not current; bit 16384 returns to state 43 at
    // scene 0.
    if (this.stage.currentIndex != 18)
    {
      this.stage.show(18);
    }

    this.stage.update();
    if ((keyState & 16384) != 0)
    {
      this.state = 43;
      this.stage.goTo((short) 0);
    }
  }

  public final void updatePlaying(int keyState)
  {
    if (this.stage.currentIndex != 4)
    {
      this.stage.show(4);
    }

    // The sector number is shown 1-based: column 2, row 1 gives 2 + 4 + 1 = 7.
    int sector = this.sectorColumn + 4 * this.sectorRow;
    this.graphics.setColor(0, 255, 0);
    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
    this.graphics.drawString(new StringBuffer().append("Playing in Sector: ").append(Integer.toString(sector + 1)).toString(), 0,
        10, 20);
    // Keys act on every frame they are held, with no cooldown.
    if ((keyState & 256) != 0)
    {
      this.stage.select();
    }

    if ((keyState & 2) != 0)
    {
      this.stage.previous();
    }

    if ((keyState & 64) != 0)
    {
      this.stage.next();
    }

    if ((keyState & 16384) != 0)
    {
      this.stage.goTo((short) 0);
    }

    this.stage.update();
  }

  public final void update(int keyState)
  {
    // elapsed is computed before anything else, since the timers and state handlers consume it.
    this.previousTime = this.currentTime;
    this.currentTime = System.currentTimeMillis();
    this.elapsed = this.currentTime - this.previousTime;
    this.stateTimer -= this.elapsed;
    this.graphics.setColor(0, 0, 0);
    this.graphics.fillRect(0, 0, width, height);
    // The exit request is checked before running and dialogOpen, so it wins even over an open
    // dialog; the host quits and nothing is drawn.
    if (this.exiting)
    {
      this.host.quit2();
      return;
    }

    if (!this.running)
    {
      return;
    }

    // dialogOpen stays set here; enter() clears it when this screen is entered again.
    if (this.dialogOpen)
    {
      this.host.setScreen(this.subScreen);
      return;
    }

    if (this.state == 45)
    {
      // With elapsed 40 ms the yaw grows by 5; past 4096 it restarts at 0.
      this.spinAngle = (int) (this.spinAngle + this.elapsed / 8L);
      if (this.spinAngle > 4096)
      {
        this.spinAngle = 0;
      }

      // The planet spin and the tilted, closer camera apply only to this draw; both are restored
      // right after, so state 40 finds the camera on its sector.
      this.planetObjects[0].setRotation(0, this.spinAngle, 0);
      ((OrbitCamera2) this.camera).setRotation(0, 0, -256);
      ((OrbitCamera2) this.camera).setPosition(-900, -1300, -2500);
      this.graphics3D.bind(this.graphics);
      this.camera.update(0L);
      this.planetObjects[0].update(0L);
      this.planetObjects[0].render(this.camera, this.graphics3D, this.effect);
      this.graphics3D.flush();
      this.planetObjects[0].setRotation(0, 0, 0);
      ((OrbitCamera2) this.camera).setRotation(this.targetX, this.targetY, 0);
      ((OrbitCamera2) this.camera).setPosition(0, 0, -4500);
      this.graphics3D.release(this.graphics);
      this.stage.update();
      // The status bar appears only on scene 0 with no dialog open.
      if (this.stage.currentIndex == 0 && !this.dialogOpen)
      {
        this.statusBar.drawText(this.graphics, Settings.texts.getText(32), false);
        this.statusBar.tick(this.graphics, (int) this.elapsed);
      }

      // Each accepted key reloads the 300 ms cooldown, so later checks in the same frame fail:
      // with select and next both down, only select runs.
      if ((keyState & 256) != 0 && this.stateTimer < 0L)
      {
        this.stage.select();
        this.stateTimer = PlanetScreen.stateDelay;
      }

      if ((keyState & 2) != 0 && this.stateTimer < 0L)
      {
        this.stage.previous();
        this.stateTimer = PlanetScreen.stateDelay;
      }

      if ((keyState & 64) != 0 && this.stateTimer < 0L)
      {
        this.stage.next();
        this.stateTimer = PlanetScreen.stateDelay;
      }

      if ((keyState & 16384) != 0 && this.stateTimer < 0L)
      {
        this.stage.goTo((short) 0);
        this.stateTimer = PlanetScreen.stateDelay;
      }

      return;
    }

    // Other states hand the frame to their handlers; unlisted states draw nothing beyond the
    // cleared screen.
    switch (this.state)
    {
      case 40:
        this.handleInput(keyState);
        return;
      case 42:
        this.updatePlaying(keyState);
        return;
      case 43:
        this.updateMenu(keyState);
        return;
      case 44:
        this.updateSelector(keyState);
        break;
      default:
        break;
    }
  }

  /**
   * Static accessors give the anonymous actions above access to private fields; each setter
   * returns the value it stored.
   */
  public static final boolean setExiting(PlanetScreen screen, boolean exiting)
  {
    screen.exiting = exiting;
    return exiting;
  }

  public static final SceneController getMenuRoot(PlanetScreen screen)
  {
    return screen.menuRoot;
  }

  public static final Graphics getGraphics(PlanetScreen screen)
  {
    return screen.graphics;
  }

  public static final TextBox3 getSectorInfoBar(PlanetScreen screen)
  {
    return screen.sectorInfoBar;
  }

  public static final Screen setSubScreen(PlanetScreen screen, Screen subScreen)
  {
    screen.subScreen = subScreen;
    return subScreen;
  }

  public static final ScreenManager2 getHost(PlanetScreen screen)
  {
    return screen.host;
  }

  public static final Graphics3D getGraphics3D(PlanetScreen screen)
  {
    return screen.graphics3D;
  }

  public static final Screen getSubScreen(PlanetScreen screen)
  {
    return screen.subScreen;
  }

  public static final int getWidth(PlanetScreen screen)
  {
    return screen.width;
  }

  public static final int getHeight(PlanetScreen screen)
  {
    return screen.height;
  }

  /**
   * Set true by the DEPOT action, so update() switches the host to subScreen.
   */
  public static final boolean setDialogOpen(PlanetScreen screen, boolean dialogOpen)
  {
    screen.dialogOpen = dialogOpen;
    return dialogOpen;
  }

  /**
   * Null while music is off; exit() stops playback only when this is non-null.
   */
  public static final MusicPlayer setMusicPlayer(PlanetScreen screen, MusicPlayer musicPlayer)
  {
    screen.musicPlayer = musicPlayer;
    return musicPlayer;
  }

  public static final MusicPlayer getMusicPlayer(PlanetScreen screen)
  {
    return screen.musicPlayer;
  }

  public static final Navigator getStage(PlanetScreen screen)
  {
    return screen.stage;
  }
}
