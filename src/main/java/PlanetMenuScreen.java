/*
 * Runs a 3D planet-selection menu. load builds two menu widgets, frame corner images, eleven
 * planet figures, two animated rim models and a textured skybox, and unload disposes and drops
 * them. Each update call measures elapsed time, handles key input through a small state machine
 * kept in menuState, advances a shared orbit angle, moves the camera, projects the chosen planet
 * to the screen, then draws the 3D scene and the 2D overlays. Once both menus are closed, a
 * curtain effect covers the screen before Game.screens[pendingAction] is shown. load must run
 * before update, because update dereferences the objects load creates.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

public final class PlanetMenuScreen
  extends GameScreen3
{
  /**
   * Static copy of Game.trial, refreshed on every load. In trial mode the planet comes from
   * Game.savedPlanet, and leaving the screen also calls Game.startRace.
   */
  private static boolean trialMode = false;
  /**
   * Reused two-element array holding the screen x and y of the selected planet. projectPosition
   * rewrites it each frame, and renderOverlay places the frame corners around it.
   */
  private int[] screenPosition = {0, 0};
  private String[] menuLabels;
  private MenuWidget bottomMenu;
  private MenuWidget topMenu;
  private Image softPlayImage;
  private Image softPlayBitmap;
  /**
   * Index into planetSprites from 1 to 10. Labels use planetIndex - 1, and values above 5 belong
   * to tier 1.
   */
  private byte planetIndex;
  /**
   * 0 is the overview. 2 swaps the bottom menu to the planet label and then becomes 1. 1 shows the
   * chosen planet. 3 swaps back to the tier label and then returns to 0.
   */
  private byte menuState;
  /**
   * Pixel gap between the selected planet and the four frame corners. It is set to the screen
   * width on entering state 2 and shrinks in each overlay frame.
   */
  private int sky_draw_x;
  private int menuHintY;
  private CurtainEffect progressBar;
  private long currentTime;
  private long previousTime;
  /**
   * Shared angle that drives the camera path, the rim rotation and the planet poses; advanceOrbit
   * wraps it at 4096.
   */
  private int orbitAngle = 0;
  private long frameDelta;
  /**
   * Index into Game.screens that is shown once the curtain covers the screen: 0 from a trial
   * confirm, 2 from the 0x4000 key, 4 from enterGame.
   */
  private int pendingAction;
  private Camera3D camera;
  /**
   * Camera interpolation factor, raised by 0.04 per frame from 0. Input waits until it reaches
   * 0.99, which takes about 25 frames after load.
   */
  private float blend = 0.0F;
  private Figure[] planetFigures;
  private Figure skyboxFigure;
  private PlanetSprite[] planetSprites;
  private PlanetSprite skySprite;
  private Texture[] skyTextures;
  private Texture[] skyboxTextures;
  private Light light;
  private Effect3D effect;
  private Figure innerRimFigure;
  private Figure outerRimFigure;
  private PlanetSprite innerRimSprite;
  private PlanetSprite outerRimSprite;
  private ActionTable[] innerRimActions;
  private ActionTable[] outerRimActions;
  private Image framePartImage;
  private Image frameRotated;
  private Image frameMirrored;
  private Image frameFlipped;
  private boolean paused = false;
  private boolean ready = false;
  private boolean showHint;
  /**
   * Milliseconds left before another key press is accepted. It falls by the frame delta, and every
   * accepted press sets it to 200.
   */
  private int cooldown;
  
  public final void load()
  {
    // ready is cleared first so that update does nothing while the fields are being rebuilt.
    this.ready = false;
    this.sky_draw_x = 0;
    this.menuState = 0;
    this.blend = 0.0F;
    trialMode = Game.trial;
    try
    {
      this.menuLabels = new String[11];
      this.menuLabels[0] = Game.strings.get(22);
      this.menuLabels[1] = Game.strings.get(23);
      this.menuLabels[2] = Game.strings.get(24);
      this.menuLabels[3] = Game.strings.get(25);
      this.menuLabels[4] = Game.strings.get(26);
      this.menuLabels[5] = Game.strings.get(27);
      this.menuLabels[6] = Game.strings.get(28);
      this.menuLabels[7] = Game.strings.get(29);
      this.menuLabels[8] = Game.strings.get(30);
      this.menuLabels[9] = Game.strings.get(31);
      if (trialMode)
      {
        // Trial mode resumes the saved planet. Planets 6 to 10 select tier 1 and its bottom label.
        this.planetIndex = ((byte)Game.savedPlanet);
        if (this.planetIndex > 5)
        {
          this.bottomMenu = new MenuWidget(Game.strings.get(21), Game.backBuffer, false);
          Game.tier = 1;
        }
        else
        {
          this.bottomMenu = new MenuWidget(Game.strings.get(20), Game.backBuffer, false);
          Game.tier = 0;
        }
      }
      else
      {
        this.planetIndex = 1;
        Game.tier = 0;
        this.bottomMenu = new MenuWidget(Game.strings.get(20), Game.backBuffer, false);
      }
      this.bottomMenu.start();
      this.progressBar = new CurtainEffect(Game.screenWidth, Game.screenHeight);
      this.framePartImage = Assets.loadImage("/Planet_Riders_3D/content/interface/menu/planet_frame_part.png");
      // Three transformed copies of the corner piece supply the other three corners that
      // renderOverlay draws around the planet.
      this.frameRotated = Image.createImage(this.framePartImage, 0, 0, this.framePartImage.getWidth(), this.framePartImage.getHeight(), 6);
      this.frameMirrored = Image.createImage(this.framePartImage, 0, 0, this.framePartImage.getWidth(), this.framePartImage.getHeight(), 5);
      this.frameFlipped = Image.createImage(this.framePartImage, 0, 0, this.framePartImage.getWidth(), this.framePartImage.getHeight(), 3);
      // The top label is chosen in this order: the trial planet name, online, a link state of 2,
      // an existing profile, and otherwise the default string.
      if (trialMode) {
        this.topMenu = new MenuWidget(this.menuLabels[(this.planetIndex - 1)], Game.backBuffer, true);
      } else if (Game.online) {
        this.topMenu = new MenuWidget(Game.strings.get(55), Game.backBuffer, true);
      } else if (Game.linkState == 2) {
        this.topMenu = new MenuWidget("BLUETOOTH", Game.backBuffer, true);
      } else if (Game.hasProfile) {
        this.topMenu = new MenuWidget(Game.strings.get(17), Game.backBuffer, true);
      } else {
        this.topMenu = new MenuWidget(Game.strings.get(16), Game.backBuffer, true);
      }
      this.topMenu.start();
      // Short screens get a compact top menu. The top menu is only selected on screens at least
      // 160 pixels high.
      if (Game.screenHeight < 160) {
        this.topMenu.compact();
      }
      this.skyTextures = new Texture[1];
      // Planet 0 is the only planet given a texture here. It uses the same sky image that is
      // loaded again separately for the skybox.
      this.skyTextures[0] = new Texture(Assets.openStream("/Planet_Riders_3D/content/textures/sky_scum.bmp"), true);
      this.planetSprites = new PlanetSprite[11];
      this.planetFigures = new Figure[11];
      this.planetFigures[0] = new Figure(Assets.openStream("/Planet_Riders_3D/content/3d/planets/0.mbac"));
      this.planetSprites[0] = new PlanetSprite(this.planetFigures[0], 1000);
      this.planetSprites[0].setTextures(this.skyTextures);
      this.planetSprites[0].update(0L);
      for (int i = 1; i < 11; i++)
      {
        // Planet files are named by index, so planets/1.mbac through planets/10.mbac are all
        // opened.
        this.planetFigures[i] = new Figure(Assets.openStream(new StringBuffer().append("/Planet_Riders_3D/content/3d/planets/").append(i).append(".mbac").toString()));
        this.planetSprites[i] = new PlanetSprite(this.planetFigures[i], 1000);
        this.planetSprites[i].update(0L);
      }
      this.innerRimFigure = new Figure(Assets.openStream("/Planet_Riders_3D/content/3d/planets/innerrimjob.mbac"));
      this.innerRimSprite = new PlanetSprite(this.innerRimFigure, 2000);
      this.outerRimFigure = new Figure(Assets.openStream("/Planet_Riders_3D/content/3d/planets/outerrimjob.mbac"));
      this.outerRimSprite = new PlanetSprite(this.outerRimFigure, 2000);
      this.innerRimActions = new ActionTable[1];
      this.innerRimActions[0] = new ActionTable(Assets.openStream("/Planet_Riders_3D/content/3d/planets/innerrimjob.mtra"));
      this.outerRimActions = new ActionTable[1];
      this.outerRimActions[0] = new ActionTable(Assets.openStream("/Planet_Riders_3D/content/3d/planets/outerrimjob.mtra"));
      // Each action table is stored on its rim sprite; advanceOrbit updates both rims with the
      // real frame delta.
      this.innerRimSprite.actions = this.innerRimActions[0];
      this.outerRimSprite.actions = this.outerRimActions[0];
      this.skyboxTextures = new Texture[1];
      this.skyboxTextures[0] = new Texture(Assets.openStream("/Planet_Riders_3D/content/textures/sky_scum.bmp"), true);
      this.skyboxFigure = new Figure(Assets.openStream("/Planet_Riders_3D/content/3d/planets/skybox.mbac"));
      this.skyboxFigure.setTexture(this.skyboxTextures);
      this.skySprite = new PlanetSprite(this.skyboxFigure, 1000);
      this.light = new Light(new com.mascotcapsule.micro3d.v3.Vector3D(100, 100, 10), 2048, 500);
      this.effect = new Effect3D(this.light, 0, true, null);
      this.softPlayBitmap = Assets.loadImage("/Planet_Riders_3D/content/interface/soft_play.png");
      this.softPlayImage = Image.createImage(this.softPlayBitmap, 0, 0, this.softPlayBitmap.getWidth(), this.softPlayBitmap.getHeight(), 3);
      this.camera = new Camera3D(Game.screenWidth, Game.screenHeight);
      this.camera.setFocalLength(800);
      this.camera.setPosition(400, 400, 400);
      this.camera.setTarget(0, -150, 0);
      // Initial camera pose. updateCamera replaces the position every frame but does not change
      // this target.
      this.camera.update(0L);
      Font2.setFont(0);
      this.menuHintY = 0;
      // Lays out the hint string once and keeps the returned value for sizing the hint that
      // renderOverlay draws.
      this.menuHintY = Draw.drawLabel(Game.strings.get(37), 0, 0, Assets.scaleX(10), 0, Font2.getFont(0), 0, false, 16774758);
    }
    catch (Exception e)
    {
      // A failure is only printed. The lines after the try still reset the timers and set ready,
      // so update runs with whatever was loaded.
      e.printStackTrace();
    }
    this.cooldown = 0;
    // Both timestamps start equal, so the first update measures its delta from the end of loading.
    this.previousTime = System.currentTimeMillis();
    this.currentTime = this.previousTime;
    this.ready = true;
    this.showHint = false;
  }
  
  public final void unload()
  {
    // Clearing ready first stops update from using the objects released below.
    this.ready = false;
    if (this.skyboxFigure != null) {
      this.skyboxFigure.dispose();
    }
    this.skyboxFigure = null;
    this.skySprite = null;
    // Each of the 11 planet figures is disposed, and the entries in both arrays are dropped.
    for (int i = 0; i < 11; i++)
    {
      if (this.planetFigures[i] != null) {
        this.planetFigures[i].dispose();
      }
      this.planetFigures[i] = null;
      this.planetSprites[i] = null;
    }
    this.planetSprites = null;
    if (this.innerRimFigure != null) {
      this.innerRimFigure.dispose();
    }
    if (this.outerRimFigure != null) {
      this.outerRimFigure.dispose();
    }
    this.innerRimFigure = null;
    this.outerRimFigure = null;
    // Each action table array was created with one entry, so only index 0 is disposed.
    if ((this.innerRimActions != null) && (this.innerRimActions[0] != null)) {
      this.innerRimActions[0].dispose();
      this.innerRimActions[0] = null;
    }
    this.innerRimActions = null;
    if ((this.outerRimActions != null) && (this.outerRimActions[0] != null)) {
      this.outerRimActions[0].dispose();
      this.outerRimActions[0] = null;
    }
    this.outerRimActions = null;
    this.innerRimSprite = null;
    this.outerRimSprite = null;
    if (this.skyTextures != null) {
      for (int i = 0; i < this.skyTextures.length; i++)
      {
        this.skyTextures[i].dispose();
        this.skyTextures[i] = null;
      }
    }
    this.skyTextures = null;
    if (this.skyboxTextures != null) {
      for (int i = 0; i < this.skyboxTextures.length; i++)
      {
        this.skyboxTextures[i].dispose();
        this.skyboxTextures[i] = null;
      }
    }
    this.skyboxTextures = null;
    this.light = null;
    this.effect = null;
    this.framePartImage = null;
    this.frameRotated = null;
    this.frameMirrored = null;
    this.frameFlipped = null;
    this.camera = null;
    if (this.topMenu != null) {
      this.topMenu.dispose();
    }
    this.topMenu = null;
    if (this.bottomMenu != null) {
      this.bottomMenu.dispose();
    }
    this.bottomMenu = null;
    this.softPlayImage = null;
    this.softPlayBitmap = null;
    this.menuLabels = null;
    this.progressBar = null;
    // Requests a garbage collection now that every reference has been dropped.
    System.gc();
  }
  
  private void updateCamera()
  {
    // The camera radius is sin/cos(orbitAngle) divided by a distance. Tier 0 moves the divisor
    // from 1.7 toward 3.5, pulling the camera inward, and tier 1 does the reverse. For example, at
    // blend 0.5 in tier 0, x is 0.5*sin/1.7 + 0.5*sin/3.5, about 0.437 of sin.
    float cam_dist1 = 1.7F;
    float cam_dist2 = 3.5F;
    if (Game.tier == 0)
    {
      cam_dist1 = 3.5F;
      cam_dist2 = 1.7F;
    }
    int x_pos;
    int z_pos;
    if (this.menuState == 0)
    {
      int x_strt = (int)(MathUtil.sin(this.orbitAngle) / cam_dist2);
      int y_strt = 0;
      int z_strt = (int)(MathUtil.cos(this.orbitAngle) / cam_dist2);
      int x_end = (int)(MathUtil.sin(this.orbitAngle) / cam_dist1);
      int y_end = 0;
      int z_end = (int)(MathUtil.cos(this.orbitAngle) / cam_dist1);
      x_pos = (int)(x_end * this.blend + x_strt * (1.0F - this.blend));z_pos = (int)(z_end * this.blend + z_strt * (1.0F - this.blend));
    }
    else
    {
      // Outside state 0 the camera sits on the end radius with no interpolation.
      x_pos = (int)(MathUtil.sin(this.orbitAngle) / cam_dist1);
      int y_pos = 0;
      z_pos = (int)(MathUtil.cos(this.orbitAngle) / cam_dist1);
    }
    // blend is never reset outside load, so after returning from state 3 the 0.99 input gate is
    // already open.
    if (this.blend < 1.0F) {
      this.blend = ((float)(this.blend + 0.04D));
    }
    // The height is fixed at 600 while x and z follow orbitAngle. The look-at target set in load
    // is kept.
    this.camera.setPosition(x_pos, 600, z_pos);
    
    // Both rims turn about y by the same orbitAngle that the camera path uses.
    this.innerRimSprite.setRotation(0, this.orbitAngle, 0);
    this.outerRimSprite.setRotation(0, this.orbitAngle, 0);
    this.camera.update(0L);
  }
  
  private void advanceOrbit()
  {
    // The rims animate with real elapsed time, while the planets below are posed from orbitAngle
    // and updated with 0.
    this.innerRimSprite.update(this.frameDelta);
    this.outerRimSprite.update(this.frameDelta);
    this.planetSprites[0].setPose(0, 0, 0, 0, 0, 0);
    // Planet 0 turns by twice the orbit angle, and the other planets by four times.
    this.planetSprites[0].setOffset(0, -this.orbitAngle << 1, 0);
    this.skySprite.setPose(0, 0, 0, 0, 0, 0);
    for (int i = 1; i < 11; i++)
    {
      // For planets 1 to 5 the parameters grow as i*1024 and 200+i*105, giving 1024/305, 2048/410
      // and 3072/515. Planet 4 reuses planet 3's 3072/515 but adds orbitAngle<<2 and 100. Planet 5
      // uses i-1, giving 4096/620.
      if (i <= 5)
      {
        if (i == 4)
        {
          this.planetSprites[i].setOrbit(0, 3072, this.orbitAngle << 2, 515, 0, 100);
        }
        else if (i == 5)
        {
          this.planetSprites[i].setOrbit(0, (i - 1) * 1024, 0, 200 + (i - 1) * 105, 0, 0);
        }
        else
        {
          this.planetSprites[i].setOrbit(0, i * 1024, 0, 200 + i * 105, 0, 0);
        }
      }
      else {
        // Planets 6 to 10 use i*819+409 and 880+(i-5)*170, from 5323/1050 at i=6 up to 8599/1730
        // at i=10.
        this.planetSprites[i].setOrbit(0, i * 819 + 409, 0, 880 + (i - 5) * 170, 0, 0);
      }
      this.planetSprites[i].setOffset(0, -this.orbitAngle << 2, 500);
      this.planetSprites[i].update(0L);
    }
    // The angle moves ten units per frame. The wrap only triggers above 4096, so 4090 becomes 4100
    // and then 4.
    this.orbitAngle += 10;
    if (this.orbitAngle > 4096) {
      this.orbitAngle -= 4096;
    }
  }
  
  public final void update(int keys)
  {
    if (this.ready)
    {
      this.previousTime = this.currentTime;
      this.currentTime = System.currentTimeMillis();
      // frameDelta is the number of milliseconds since the previous update. It drives the cooldown
      // and the rim animation.
      this.frameDelta = (this.currentTime - this.previousTime);
      
      this.cooldown = ((int)(this.cooldown - this.frameDelta));
      // Paused frames return before input handling, state changes and drawing.
      if (this.paused)
      {
        this.previousTime = this.currentTime;
        return;
      }
      // Keys are read only after the bottom menu has finished opening.
      if (this.bottomMenu.isFinished()) {
        // In trial mode, confirm (0x100 or 0x2000) saves the planet, closes both menus and queues
        // screen 0.
        if ((trialMode) && (this.blend >= 0.99D))
        {
          if ((this.cooldown < 0) && (
            ((keys & 0x100) != 0) || ((keys & 0x2000) != 0)))
          {
            this.cooldown = 200;
            Game.savedPlanet = this.planetIndex;
            if (Game.screenHeight >= 160) {
              this.topMenu.select();
            }
            this.bottomMenu.select();
            this.pendingAction = 0;
          }
        }
        else if ((this.menuState == 0) && (this.blend >= 0.99D))
        {
          // In tier 1 the hint shows whenever none of the six key states is held, and confirm is
          // then ignored.
          this.showHint = ((Game.tier == 1) && (!anyKeyHeld()));
          if ((this.cooldown < 0) && (((keys & 0x100) != 0) || ((keys & 0x2000) != 0)))
          {
            this.cooldown = 200;
            if (!this.showHint)
            {
              if ((Game.tier == 0) || (anyKeyHeld()))
              {
                // Confirming picks the first planet of the tier: 1 for tier 0 and 6 for tier 1.
                if (Game.tier == 0) {
                  this.planetIndex = 1;
                } else {
                  this.planetIndex = 6;
                }
                // With a profile the game is entered at once. Otherwise the bottom menu closes,
                // the frame gap is reset to the screen width, and state 2 swaps in the planet
                // label.
                if (Game.hasProfile)
                {
                  this.cooldown = 200;
                  enterGame();
                }
                else
                {
                  this.bottomMenu.select();
                  this.sky_draw_x = Game.screenWidth;
                  this.menuState = 2;
                }
              }
              else
              {
                this.showHint = true;
              }
            }
          }
          // The 0x4000 key closes the menus and queues screen 2.
          if ((!this.showHint) && (this.cooldown < 0) && ((keys & 0x4000) != 0))
          {
            this.cooldown = 200;
            if (Game.screenHeight >= 160) {
              this.topMenu.select();
            }
            this.bottomMenu.select();
            this.pendingAction = 2;
          }
        }
        else if ((this.menuState == 1) && (this.bottomMenu.isFinished()))
        {
          // Confirm enters the game with the shown planet. The 0x4000 key instead closes the
          // bottom menu, and state 3 restores the tier label.
          if ((this.cooldown < 0) && (
            ((keys & 0x100) != 0) || ((keys & 0x2000) != 0)))
          {
            this.cooldown = 200;
            enterGame();
          }
          if ((!this.showHint) && (this.cooldown < 0) && ((keys & 0x4000) != 0))
          {
            this.cooldown = 200;
            this.bottomMenu.select();
            this.menuState = 3;
          }
        }
      }
      // In state 2, when the closing menu reports closed, it is replaced by one labelled
      // menuLabels[planetIndex - 1]. Once that menu finishes opening, the state becomes 1.
      if (this.menuState == 2)
      {
        if (this.bottomMenu.isFinished()) {
          this.menuState = 1;
        }
        if (this.bottomMenu.isClosed())
        {
          this.bottomMenu = new MenuWidget(this.menuLabels[(this.planetIndex - 1)], Game.backBuffer, false);
          this.bottomMenu.start();
        }
      }
      // State 3 mirrors state 2: it rebuilds the tier label (string 20 for tier 0, 21 otherwise)
      // and returns to state 0.
      if (this.menuState == 3)
      {
        if (this.bottomMenu.isFinished()) {
          this.menuState = 0;
        }
        if (this.bottomMenu.isClosed())
        {
          if (Game.tier == 0) {
            this.bottomMenu = new MenuWidget(Game.strings.get(20), Game.backBuffer, false);
          } else {
            this.bottomMenu = new MenuWidget(Game.strings.get(21), Game.backBuffer, false);
          }
          this.bottomMenu.start();
        }
      }
      // Leaving the screen needs both menus closed and no label swap in progress. The curtain
      // starts from retracted, and the target screen is shown only once the curtain fully covers.
      if ((this.topMenu.isClosed()) && (this.menuState != 3) && (this.menuState != 2) && (this.bottomMenu.isClosed()))
      {
        if (this.progressBar.isRetracted()) {
          this.progressBar.start();
        }
        if (this.progressBar.isCovered())
        {
          Game.screenManager.show(Game.screens[this.pendingAction]);
          if (trialMode) {
            Game.startRace();
          }
        }
      }
      if (this.ready)
      {
        // The orbit advances first and the camera follows, so the projection and drawing use this
        // frame's camera transform.
        advanceOrbit();
        updateCamera();
        this.screenPosition = projectPosition(this.planetSprites[this.planetIndex], this.screenPosition);
        
        render();
        renderOverlay();
      }
    }
  }
  
  private void enterGame()
  {
    // Shared by both confirm paths: it records the planet, closes the menus and queues screen 4.
    Game.savedPlanet = this.planetIndex;
    if (Game.screenHeight >= 160) {
      this.topMenu.select();
    }
    this.bottomMenu.select();
    this.pendingAction = 4;
  }
  
  private void render()
  {
    // Clears the back buffer to black before drawing the 3D layers.
    Game.backBuffer.setColor(0);
    Game.backBuffer.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    try
    {
      Game.renderer3d.bind(Game.backBuffer);
      // Each layer is flushed before the next, so the skybox goes first, then one rim (inner for
      // tier 0, otherwise outer, and only in state 0 or trial), then all 11 planets, with the
      // curtain on top.
      this.skySprite.render(this.camera, Game.renderer3d, this.effect);
      Game.renderer3d.flush();
      if ((this.menuState == 0) || (trialMode))
      {
        if (Game.tier == 0) {
          this.innerRimSprite.render(this.camera, Game.renderer3d, this.effect);
        } else {
          this.outerRimSprite.render(this.camera, Game.renderer3d, this.effect);
        }
        Game.renderer3d.flush();
      }
      for (int i = 0; i < 11; i++) {
        this.planetSprites[i].render(this.camera, Game.renderer3d, this.effect);
      }
      Game.renderer3d.flush();
      this.progressBar.render(Game.backBuffer);
      Game.renderer3d.flush();
      Game.renderer3d.release(Game.backBuffer);
    }
    catch (Exception localException)
    {
    }
  }
  
  private void renderOverlay()
  {
    // The frame corners appear only in state 1 or in trial mode, and only while the curtain is
    // retracted.
    if (((this.menuState == 1) || (trialMode)) && (this.progressBar.isRetracted()))
    {
      // While the menu is finished, the gap is quartered each frame (one shift here and one after
      // drawing), so 240 becomes 60, 15, 3 and then 0. Otherwise it grows fourfold (times 8, then
      // halved). In trial mode it starts at 0 and stays 0.
      if (this.bottomMenu.isFinished()) {
        this.sky_draw_x >>= 1;
      } else {
        this.sky_draw_x <<= 3;
      }
      // Each corner piece sits 2 pixels plus the gap outside screenPosition: top-left,
      // bottom-left, top-right and bottom-right, in draw order.
      Draw.drawImage(this.framePartImage, this.screenPosition[0] - this.framePartImage.getWidth() - this.sky_draw_x - 2, this.screenPosition[1] - this.framePartImage.getHeight() - this.sky_draw_x - 2, 5591040);
      Draw.drawImage(this.frameRotated, this.screenPosition[0] - this.frameRotated.getWidth() - this.sky_draw_x - 2, this.screenPosition[1] + this.sky_draw_x + 2, 5591040);
      Draw.drawImage(this.frameMirrored, this.screenPosition[0] + 2 + this.sky_draw_x, this.screenPosition[1] - this.frameMirrored.getHeight() - this.sky_draw_x - 2, 5591040);
      Draw.drawImage(this.frameFlipped, this.screenPosition[0] + 2 + this.sky_draw_x, this.screenPosition[1] + this.sky_draw_x + 2, 5591040);
      this.sky_draw_x >>= 1;
    }
    this.topMenu.paint();
    this.bottomMenu.paint();
    if ((this.showHint) && (this.progressBar.isRetracted()))
    {
      Font2.setFont(1);
      Game.backBuffer.setColor(8912896);
      Draw.drawTextShadow(0, -2, Assets.scaleX(10), this.menuHintY + 4, 16774758);
      Game.backBuffer.setColor(16777215);
      Draw.drawBox(0, -2, Assets.scaleX(10), this.menuHintY + 4, 16774758);
      Draw.drawLabel(Game.strings.get(37), 0, 0, Assets.scaleX(20), this.menuHintY, Font2.getHeight(), 0, false, 16774758);
    }
    if ((trialMode) && (this.progressBar.isRetracted()))
    {
      // Trial mode shows the planet number within its tier: saved planet 8 in tier 1 shows 3,
      // followed by string 87 in upper case and " 5".
      int planetNumber = Game.savedPlanet - (Game.tier == 1 ? 5 : 0);
      Font2.setFont(1);
      Draw.drawText(Game.strings.get(19), 0, Assets.scaleY(60) - Font2.getHeight(), 7827456);
      Draw.drawText(new StringBuffer().append(planetNumber).append(" ").append(Game.strings.get(87).toUpperCase()).append(" 5").toString(), 0, Assets.scaleY(60), 7827456);
    }
    renderLogos();
  }
  
  // Projects the selected planet's position onto screen coordinates.
  private int[] projectPosition(PlanetSprite sprite, int[] target)
  {
    // Maps the selected planet's world position into camera space in place, using the camera's
    // transform reached through the Camera3 cast.
    AffineTrans transform = ((Camera3)this.camera).transform;
    Vector3D buffer = new Vector3D();
    Vector3D worldPos = this.planetSprites[this.planetIndex].getPosition(buffer);
    Vector3D cameraPos = transformVector(transform, worldPos, worldPos);
    
    // Perspective step: half the width times x/z, divided by the focal length, offset to the
    // screen centre. For y, the focal length is first divided by the width-to-height ratio.
    target[0] = ((Game.screenWidth >> 1) + (int)((Game.screenWidth >> 1) / this.camera.focalLength * cameraPos.x / cameraPos.z));
    target[1] = ((Game.screenHeight >> 1) + (int)((Game.screenHeight >> 1) / (this.camera.focalLength / ((float)Game.screenWidth / Game.screenHeight)) * cameraPos.y / cameraPos.z));
    
    return target;
  }
  
  // Applies a 12-bit fixed-point affine transform to a vector.
  public static final Vector3D transformVector(AffineTrans mat, Vector3D in, Vector3D out)
  {
    long x = 0L;
    // Each product is formed as a long and shifted right by 12, so 4096 stands for 1.0: in.x of
    // 300 with m00 of 4096 gives 300. The translation terms m03, m13 and m23 are added unscaled,
    // and the long keeps products such as 1,000,000 times 4096 within range.
    x += ((long)in.x * mat.m00 >> 12) + ((long)in.y * mat.m01 >> 12) + ((long)in.z * mat.m02 >> 12) + mat.m03;
    long y = 0L;
    y += ((long)in.x * mat.m10 >> 12) + ((long)in.y * mat.m11 >> 12) + ((long)in.z * mat.m12 >> 12) + mat.m13;
    long z = 0L;
    z += ((long)in.x * mat.m20 >> 12) + ((long)in.y * mat.m21 >> 12) + ((long)in.z * mat.m22 >> 12) + mat.m23;
    // All three results are computed before out is written, so out may be the same object as in,
    // as it is when projectPosition calls this.
    out.x = ((int)x);out.y = ((int)y);out.z = ((int)z);
    return out;
  }
  
  private void renderLogos()
  {
    // Nothing is drawn unless both images were loaded.
    if ((this.softPlayImage == null) || (this.softPlayBitmap == null)) {
      return;
    }
    // The plain image is drawn in trial mode, outside state 0, or in state 0 when in tier 0, when
    // a key is held or when the hint is shown. The transformed copy is added whenever there is no
    // hint and trial mode is off.
    if (trialMode)
    {
      Draw.drawImage(this.softPlayBitmap, Assets.scaleX(5), 5, 11182080);
    }
    else if (this.menuState == 0)
    {
      if ((anyKeyHeld()) || (Game.tier == 0) || (this.showHint)) {
        Draw.drawImage(this.softPlayBitmap, Assets.scaleX(5), 5, 11182080);
      }
    }
    else {
      Draw.drawImage(this.softPlayBitmap, Assets.scaleX(5), 5, 11182080);
    }
    if ((!this.showHint) && (!trialMode)) {
      Draw.drawImage(this.softPlayImage, Assets.scaleX(5), 5, 10063872);
    }
  }
  
  private boolean anyKeyHeld()
  {
    // Only the first six entries of Game.keyStates count. This held state gates tier 1 selection,
    // the hint and the logo.
    return (Game.keyStates[0]) || (Game.keyStates[1]) || (Game.keyStates[2]) || (Game.keyStates[3]) || (Game.keyStates[4]) || (Game.keyStates[5]);
  }
}
