/*
 * Runs the planet selection menu over a 3D orbit scene. start loads strings, the two message-box
 * buttons, frame corner images, eleven planet models, two animated rims, a skybox, a light and a
 * camera, and stop disposes and drops them again. setValue takes the key bits and does both input
 * and drawing on each call: it steps through phase 0 (pick a set), 2 (swap the bottom button to a
 * planet label), 1 (confirm or go back) and 3 (swap back), spins the scene, projects the selected
 * planet to bracket it on screen, and switches to SaveGame.screens[pendingAction] once both
 * buttons hide and the fade closes.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

public final class PlanetSelectScreen
  extends Behavior
{
  /**
   * Static, and copied from SaveGame.inGame on every start(). With a save, the set choice is skipped
   * and the screen offers to continue at SaveGame.planetIndex.
   */
  private static boolean isSaved;
  private boolean isLoaded = false;
  /**
   * Set true only as the last step of start and cleared first in stop; setValue does nothing while
   * it is false.
   */
  private boolean isReady = false;
  /**
   * Milliseconds left before another key press is accepted; lowered by the elapsed time on each
   * setValue call and reset to 200 by every accepted press.
   */
  private int switchTimer;
  private long currentTime;
  private long previousTime;
  private long elapsedTime;
  private MessageBox topButton;
  private MessageBox bottomButton;
  private Camera camera;
  /**
   * Extra pixel gap between the selected planet and the four frame corners; set to the screen
   * width when phase 2 begins and shrunk toward 0 while the frame is drawn.
   */
  private int frameOffset;
  /**
   * Rises by 0.04 per drawn frame until it reaches 1, about 25 frames; it blends the camera orbit
   * in phase 0, and selection input waits until it is at least 0.99.
   */
  private float blendProgress = 0.0F;
  private Figure[] planetFigures;
  private Figure skyboxFigure;
  private FigureNode[] planetSprites;
  private FigureNode skyboxSprite;
  private Texture[] planetTextures;
  private Texture[] skyboxTextures;
  private Light sunLight;
  private Effect3D renderEffect;
  private Figure innerRimFigure;
  private Figure outerRimFigure;
  private FigureNode innerRimSprite;
  private FigureNode outerRimSprite;
  private ActionTable[] innerRimActions;
  private ActionTable[] outerRimActions;
  private Image frameImage;
  private Image frameLeftImage;
  private Image frameTopImage;
  private Image frameBottomImage;
  /**
   * Projected screen x and y of the selected planet, recomputed every frame for placing the frame
   * corners.
   */
  private int[] screenPosition = { 0, 0 };
  /**
   * Index into planetSprites: 1 to 5 belong to the inner set (planetSet 0), 6 to 10 to the outer
   * set (planetSet 1), and 0 is the central body; menuLabels[planetIndex - 1] names it.
   */
  private byte planetIndex;
  /**
   * 0 choosing a set, 2 waiting for the bottom button to reopen with a planet label, 1 choosing
   * the planet, 3 waiting for it to reopen with the set label.
   */
  private byte phase;
  /**
   * In phase 0, true when the outer set is current and hasAnyLockedPlanet is false; it shows the
   * string 37 notice and disables the 0x4000 key.
   */
  private boolean isBlocked;
  /**
   * Height returned by laying out string 37 in start, reused as the notice box height.
   */
  private int titleY;
  private ScrollStripes fadeEffect;
  /**
   * Advances by 10 per drawn frame and wraps once past 4096, so one lap takes about 410 frames.
   */
  private int orbitAngle = 0;
  /**
   * 0 after the continue prompt, 2 after backing out of phase 0, 4 after launchPlanet.
   */
  private int pendingAction;
  private Image softPlayOverlay;
  private Image softPlayImage;
  /**
   * Eleven slots, but start fills only 0 to 9 from strings 22 to 31, matching planetIndex 1 to 10.
   */
  private String[] menuLabels;
  
  public final void start()
  {
    // Cleared first so setValue ignores calls while resources are loading.
    this.isReady = false;
    // phase, frameOffset and isSaved are reset on every start, so re-entering the screen begins at
    // set choice.
    this.frameOffset = 0;this.phase = 0;isSaved = SaveGame.inGame;
    this.blendProgress = 0.0F;
    try
    {
      this.menuLabels = new String[11];
      this.menuLabels[0] = SaveGame.strings.getString(22);
      this.menuLabels[1] = SaveGame.strings.getString(23);
      this.menuLabels[2] = SaveGame.strings.getString(24);
      this.menuLabels[3] = SaveGame.strings.getString(25);
      this.menuLabels[4] = SaveGame.strings.getString(26);
      this.menuLabels[5] = SaveGame.strings.getString(27);
      this.menuLabels[6] = SaveGame.strings.getString(28);
      this.menuLabels[7] = SaveGame.strings.getString(29);
      this.menuLabels[8] = SaveGame.strings.getString(30);
      this.menuLabels[9] = SaveGame.strings.getString(31);
      
      // A saved planetIndex above 5 lies in the outer set; 7, for example, selects planetSet 1,
      // the string 21 button, and menuLabels[6] for the top button.
      if (isSaved)
      {
        this.planetIndex = ((byte)SaveGame.planetIndex);
        if (this.planetIndex > 5)
        {
          this.bottomButton = new MessageBox(SaveGame.strings.getString(21), 
            SaveGame.graphics, false);
          SaveGame.planetSet = 1;
        }
        else
        {
          this.bottomButton = new MessageBox(SaveGame.strings.getString(20), 
            SaveGame.graphics, false);
          SaveGame.planetSet = 0;
        }
      }
      else
      {
        // A new game always starts on the first inner planet.
        this.planetIndex = 1;
        SaveGame.planetSet = 0;
        this.bottomButton = new MessageBox(SaveGame.strings.getString(20), 
          SaveGame.graphics, false);
      }
      this.bottomButton.show();
      this.fadeEffect = new ScrollStripes(SaveGame.screenWidth, SaveGame.screenHeight);
      
      this.frameImage = ImageLoader2.loadScrambledImage(
        "/Planet_Riders_3D/content/interface/menu/planet_frame_part.png");
      // The single corner image is reused for the other three corners through the MIDP transforms
      // 6, 5 and 3 (rotate 270, 90 and 180 degrees); setValue places the four copies around the
      // projected planet.
      this.frameLeftImage = Image.createImage(this.frameImage, 0, 0, 
        this.frameImage.getWidth(), this.frameImage.getHeight(), 6);
      this.frameTopImage = Image.createImage(this.frameImage, 0, 0, 
        this.frameImage.getWidth(), this.frameImage.getHeight(), 5);
      this.frameBottomImage = Image.createImage(this.frameImage, 0, 0, 
        this.frameImage.getWidth(), this.frameImage.getHeight(), 3);
      
      // Top label precedence: a saved game shows the saved planet's name, then networkRole 2, then
      // career mode with string 17, otherwise string 16.
      if (isSaved)
      {
        this.topButton = new MessageBox(this.menuLabels[(this.planetIndex - 1)], 
          SaveGame.graphics, true);
      }
      else if (SaveGame.networkRole == 2)
      {

        this.topButton = new MessageBox("BLUETOOTH", SaveGame.graphics, true);
      }
      else if (SaveGame.careerMode)
      {
        this.topButton = new MessageBox(SaveGame.strings.getString(17), 
          SaveGame.graphics, true);
      }
      else
      {
        this.topButton = new MessageBox(SaveGame.strings.getString(16), 
          SaveGame.graphics, true);
      }
      this.topButton.show();
      
      // On screens under 160 pixels tall the top button retracts at once, and the later hide calls
      // are skipped for such screens.
      if (SaveGame.screenHeight < 160)
      {
        this.topButton.startRetract();
      }
      

      this.planetTextures = new Texture[1];
      this.planetTextures[0] = new Texture(
        ImageLoader2.loadScrambledBytes(
        "/Planet_Riders_3D/content/textures/sky_scum.bmp"), true);
      
      this.planetSprites = new FigureNode[11];
      this.planetFigures = new Figure[11];
      
      this.planetFigures[0] = new Figure(
        ImageLoader2.loadScrambledBytes(
        "/Planet_Riders_3D/content/3d/planets/0.mbac"));
      this.planetSprites[0] = new FigureNode(this.planetFigures[0], 1000);
      // Only the central body receives this texture array; the other ten figures are used as
      // loaded.
      this.planetSprites[0].setTextures(this.planetTextures);
      this.planetSprites[0].update(0L);
      
      for (int i = 1; i < 11; i++)
      {
        this.planetFigures[i] = new Figure(
          ImageLoader2.loadScrambledBytes(
          "/Planet_Riders_3D/content/3d/planets/" + 
          i + ".mbac"));
        this.planetSprites[i] = new FigureNode(this.planetFigures[i], 
          1000);
        this.planetSprites[i].update(0L);
      }
      
      this.innerRimFigure = new Figure(ImageLoader2.loadScrambledBytes(
        "/Planet_Riders_3D/content/3d/planets/innerrimjob.mbac"));
      this.innerRimSprite = new FigureNode(this.innerRimFigure, 2000);
      this.outerRimFigure = new Figure(ImageLoader2.loadScrambledBytes(
        "/Planet_Riders_3D/content/3d/planets/outerrimjob.mbac"));
      this.outerRimSprite = new FigureNode(this.outerRimFigure, 2000);
      
      this.innerRimActions = new ActionTable[1];
      this.innerRimActions[0] = new ActionTable(ImageLoader2.loadScrambledBytes(
        "/Planet_Riders_3D/content/3d/planets/innerrimjob.mtra"));
      this.outerRimActions = new ActionTable[1];
      this.outerRimActions[0] = new ActionTable(
        ImageLoader2.loadScrambledBytes(
        "/Planet_Riders_3D/content/3d/planets/outerrimjob.mtra"));
      // The rims get action tables; setValue advances both rim sprites by the elapsed time on each
      // call.
      this.innerRimSprite.setActionTable(this.innerRimActions[0]);
      this.outerRimSprite.setActionTable(this.outerRimActions[0]);
      
  
      this.skyboxTextures = new Texture[1];
      // A second Texture is decoded from the same file, so the skybox and the central planet each
      // own one and stop disposes both.
      this.skyboxTextures[0] = new Texture(ImageLoader2.loadScrambledBytes(
        "/Planet_Riders_3D/content/textures/sky_scum.bmp"), true);
      
      this.skyboxFigure = new Figure(ImageLoader2.loadScrambledBytes(
        "/Planet_Riders_3D/content/3d/planets/skybox.mbac"));
      this.skyboxFigure.setTexture(this.skyboxTextures);
      this.skyboxSprite = new FigureNode(this.skyboxFigure, 1000);
      
  
      this.sunLight = new Light(new Vector3D(100, 100, 10), 2048, 500);
      this.renderEffect = new Effect3D(this.sunLight, 0, true, null);
      
      this.softPlayImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
      // A 180-degree rotated copy of the soft play image, drawn at the same spot with a different
      // anchor.
      this.softPlayOverlay = Image.createImage(this.softPlayImage, 0, 0, 
        this.softPlayImage.getWidth(), this.softPlayImage.getHeight(), 3);
      
  
      this.camera = new Camera(SaveGame.screenWidth, SaveGame.screenHeight);
      this.camera.setDistance(800);
      // Initial pose only; setValue replaces the position on each call from orbitAngle.
      this.camera.setPosition(400, 400, 400);
      this.camera.setTarget(0, -150, 0);
      this.camera.update(0L);
      
      TextManager.selectItem(0);
      this.titleY = 0;
      
      // The returned text height becomes titleY.
      this.titleY = AnchorGraphics.drawWrappedText(SaveGame.strings.getString(37), 
        0, 0, ImageLoader2.scaleWidth(10), 0, TextManager.getFirstItemHeight(0), 0, 
        false, 16774758);
    }
    catch (Exception ex)
    {
      // A failed load is only printed; the lines below still run and mark the screen ready.
      ex.printStackTrace();
    }
    this.switchTimer = 0;
    // Both stamps start equal, so the first setValue measures only the time since start finished.
    this.currentTime = (this.previousTime = System.currentTimeMillis());
    this.isReady = true;this.isBlocked = false;
  }
  
  public final void stop()
  {
    // Cleared first so setValue stops touching the objects released below.
    this.isReady = false;
    if (this.skyboxFigure != null) {
      this.skyboxFigure.dispose();
    }
    this.skyboxFigure = null;
    this.skyboxSprite = null;
    
    // The fixed count of 11 matches the arrays allocated in start.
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
    if ((this.innerRimActions != null) && (this.innerRimActions[0] != null))
    {
      this.innerRimActions[0].dispose();
      this.innerRimActions[0] = null;
    }
    this.innerRimActions = null;
    if ((this.outerRimActions != null) && (this.outerRimActions[0] != null))
    {
      this.outerRimActions[0].dispose();
      this.outerRimActions[0] = null;
    }
    this.outerRimActions = null;
    this.innerRimSprite = null;
    this.outerRimSprite = null;
    // Each texture array is disposed on its own, since start created separate Texture objects for
    // the planet and the skybox.
    if (this.planetTextures != null) {
      for (int i = 0; i < this.planetTextures.length; i++)
      {
        this.planetTextures[i].dispose();
        this.planetTextures[i] = null;
      }
    }
    this.planetTextures = null;
    if (this.skyboxTextures != null) {
      for (int i = 0; i < this.skyboxTextures.length; i++)
      {
        this.skyboxTextures[i].dispose();
        this.skyboxTextures[i] = null;
      }
    }
    this.skyboxTextures = null;
    this.sunLight = null;
    this.renderEffect = null;
    this.frameImage = null;
    this.frameLeftImage = null;
    this.frameTopImage = null;
    this.frameBottomImage = null;
    this.camera = null;
    if (this.topButton != null) {
      this.topButton.dispose();
    }
    this.topButton = null;
    if (this.bottomButton != null) {
      this.bottomButton.dispose();
    }
    this.bottomButton = null;
    this.softPlayOverlay = null;
    this.softPlayImage = null;
    this.menuLabels = null;
    this.fadeEffect = null;
    // Requests a collection once all model, texture and image references are dropped.
    System.gc();
  }
  
  public final void setValue(int keys)
  {
    if (this.isReady)
    {
      // Elapsed time is the gap between calls; calls 40 ms apart lower switchTimer by 40.
      this.previousTime = this.currentTime;
      this.currentTime = System.currentTimeMillis();
      this.elapsedTime = (this.currentTime - this.previousTime);
      this.switchTimer = ((int)(this.switchTimer - this.elapsedTime));
      
      // Key input is handled only while the bottom button is fully shown, not while it animates.
      if (this.bottomButton.isShown()) {
        // Saved game: once the blend finishes, 0x100 or 0x2000 keeps the saved planet and leaves
        // through pendingAction 0; this branch has no back key.
        if ((isSaved) && (this.blendProgress >= 0.99D))
        {
          if ((this.switchTimer < 0) && (
            ((keys & 0x100) != 0) || ((keys & 0x2000) != 0)))
          {
            this.switchTimer = 200;
            SaveGame.planetIndex = this.planetIndex;
            if (SaveGame.screenHeight >= 160) {
              this.topButton.hide();
            }
            this.bottomButton.hide();
            this.pendingAction = 0;
          }
        }
        else if ((this.phase == 0) && (this.blendProgress >= 0.99D))
        {
          // Recomputed every frame in phase 0, so the notice follows the unlock state.
          this.isBlocked = ((SaveGame.planetSet == 1) && 
            (!hasAnyLockedPlanet()));
          if ((this.switchTimer < 0) && (
            ((keys & 0x100) != 0) || ((keys & 0x2000) != 0)))
          {
            this.switchTimer = 200;
            if (!this.isBlocked)
            {
              if ((SaveGame.planetSet == 0) || (hasAnyLockedPlanet()))
              {
                // The first planet of the chosen set: 1 for inner, 6 for outer.
                if (SaveGame.planetSet == 0) {
                  this.planetIndex = 1;
                } else {
                  this.planetIndex = 6;
                }
                // Career mode skips the planet choice and launches the set's first planet
                // directly.
                if (SaveGame.careerMode)
                {
                  this.switchTimer = 200;
                  launchPlanet();
                }
                else
                {
                  this.bottomButton.hide();
                  // Starting the corners a full screen width away makes them slide in once phase 1
                  // draws the frame.
                  this.frameOffset = SaveGame.screenWidth;
                  this.phase = 2;
                }
              }
              else
              {
                this.isBlocked = true;
              }
            }
          }
          // The 0x4000 key leaves the screen only when not blocked, hiding both buttons first.
          if ((!this.isBlocked) && (this.switchTimer < 0) && 
            ((keys & 0x4000) != 0))
          {
            this.switchTimer = 200;
            if (SaveGame.screenHeight >= 160) {
              this.topButton.hide();
            }
            this.bottomButton.hide();
            // pendingAction indexes SaveGame.screens. It is acted on below once both buttons have
            // finished hiding.
            this.pendingAction = 2;
          }
        }
        else if ((this.phase == 1) && 
          (this.bottomButton.isShown()))
        {
          // Phase 1: a select key launches planetIndex, and 0x4000 returns to set choice through
          // phase 3.
          if ((this.switchTimer < 0) && 
            (((keys & 0x100) != 0) || ((keys & 0x2000) != 0)))
          {
            this.switchTimer = 200;
            launchPlanet();
          }
          if ((!this.isBlocked) && (this.switchTimer < 0) && 
            ((keys & 0x4000) != 0))
          {
            this.switchTimer = 200;
            this.bottomButton.hide();
            this.phase = 3;
          }
        }
      }
      if (this.phase == 2)
      {
        // Checked before the rebuild below: the new box is created and shown on the frame the old
        // one finishes hiding, and phase moves to 1 once the new box is fully shown.
        if (this.bottomButton.isShown()) {
          this.phase = 1;
        }
        if (this.bottomButton.isHidden())
        {
          this.bottomButton = new MessageBox(
            this.menuLabels[(this.planetIndex - 1)], SaveGame.graphics, false);
          this.bottomButton.show();
        }
      }
      if (this.phase == 3)
      {
        if (this.bottomButton.isShown()) {
          this.phase = 0;
        }
        if (this.bottomButton.isHidden())
        {
          // Restores the set label that matches planetSet.
          if (SaveGame.planetSet == 0) {
            this.bottomButton = new MessageBox(SaveGame.strings.getString(20), 
              SaveGame.graphics, false);
          } else {
            this.bottomButton = new MessageBox(SaveGame.strings.getString(21), 
              SaveGame.graphics, false);
          }
          this.bottomButton.show();
        }
      }
      // Leaving waits for both buttons to be hidden and for no label swap to be running; the fade
      // is closed first, and the screen changes on the frame it reports closed.
      if ((this.topButton.isHidden()) && (this.phase != 3) && 
        (this.phase != 2) && (this.bottomButton.isHidden()))
      {
        if (this.fadeEffect.isOpen()) {
          this.fadeEffect.startClosing();
        }
        if (this.fadeEffect.isClosed())
        {

          SaveGame.screenManager.setScreen(SaveGame.screens[this.pendingAction]);
          // A continued game also draws the level name after the switch.
          if (isSaved) {
            SaveGame.drawLevelName();
          }
        }
      }
      // Rechecked because stop clears this flag and nulls every object drawn below.
      if (this.isReady)
      {
        this.innerRimSprite.update(this.elapsedTime);
        this.outerRimSprite.update(this.elapsedTime);
        
        this.planetSprites[0].setPose(0, 0, 0, 0, 0, 0);
        // The central body is reset each frame and turned in place by minus twice orbitAngle.
        this.planetSprites[0].rotateBy(0, -this.orbitAngle << 1, 0);
        this.skyboxSprite.setPose(0, 0, 0, 0, 0, 0);
        
        for (int p = 1; p < 11; p++)
        {
          // Layout per planet: p = 1 to 3 pass p << 10 and 200 + p·105 (p = 2 gives 2048 and 410);
          // p = 4 uses 3072 and 515 plus an orbitAngle << 2 term; p = 5 reuses p - 1, giving 4096
          // and 620.
          if (p <= 5)
          {
            if (p == 4) {
              this.planetSprites[p].setTransform(0, 3072, 
                this.orbitAngle << 2, 515, 0, 100);
            } else if (p == 5) {
              this.planetSprites[p].setTransform(0, p - 1 << 10, 0, 
                200 + (p - 1) * 105, 0, 0);
            } else {
              this.planetSprites[p].setTransform(0, p << 10, 0, 200 + 
                p * 105, 0, 0);
            }
          }
          else {
            // Outer planets: p = 7 gives 0x199 + 5733 = 6142 and 880 + 2·170 = 1220.
            this.planetSprites[p].setTransform(0, 0x199 + 
              p * 819, 0, 880 + (p - 5) * 170, 0, 0);
          }
          // Each orbiting planet is then turned by minus four times orbitAngle.
          this.planetSprites[p].rotateBy(0, -this.orbitAngle << 2, 500);
          this.planetSprites[p].update(0L);
        }
        this.orbitAngle += 10;
        if (this.orbitAngle > 4096) {
          this.orbitAngle -= 4096;
        }
        // scaleA divides the orbit for the current set and scaleB for the other one: 3.5 gives the
        // smaller circle used for the inner set, 1.7 the larger one for the outer set.
        float scaleA = 1.7F;float scaleB = 3.5F;
        if (SaveGame.planetSet == 0)
        {
          scaleA = 3.5F;
          scaleB = 1.7F;
        }
        int x1;
        int y1;
        if (this.phase == 0)
        {
          int x0 = (int)(MathUtil.sin(this.orbitAngle) / scaleB);
          int y0 = (int)(MathUtil.cos(this.orbitAngle) / scaleB);
          int xTarget = (int)(MathUtil.sin(this.orbitAngle) / scaleA);
          int yTarget = (int)(MathUtil.cos(this.orbitAngle) / scaleA);
          // In phase 0 the camera slides from the other set's circle to the current one; at
          // blendProgress 0.5 on the inner set each coordinate is the average of the sine (or
          // cosine) over 3.5 and over 1.7.
          x1 = (int)(xTarget * this.blendProgress + 
            x0 * (1.0F - this.blendProgress));
          y1 = (int)(yTarget * this.blendProgress + 
            y0 * (1.0F - this.blendProgress));
        }
        else
        {
          x1 = (int)(MathUtil.sin(this.orbitAngle) / scaleA);
          y1 = (int)(MathUtil.cos(this.orbitAngle) / scaleA);
        }
        if (this.blendProgress < 1.0F) {
          this.blendProgress = ((float)(this.blendProgress + 0.04D));
        }
        // Camera height stays at 600; the cosine term becomes z.
        this.camera.setPosition(x1, 600, y1);
        this.innerRimSprite.setRotation(0, this.orbitAngle, 0);
        this.outerRimSprite.setRotation(0, this.orbitAngle, 0);
        this.camera.update(0L);
        // project the selected planet through the camera transform onto the screen
        AffineTrans view = ((Scene) this.camera).viewTransform;
        Vector3D planetPos = this.planetSprites[this.planetIndex].getTranslation(new Vector3D());
        // Fixed-point view transform: each 3×3 product is shifted right by 12, then the m03, m13
        // and m23 translation is added.
        long px = ((long) planetPos.x * view.m00 >> 12) + ((long) planetPos.y * view.m01 >> 12)
          + ((long) planetPos.z * view.m02 >> 12) + view.m03;
        long py = ((long) planetPos.x * view.m10 >> 12) + ((long) planetPos.y * view.m11 >> 12)
          + ((long) planetPos.z * view.m12 >> 12) + view.m13;
        long pz = ((long) planetPos.x * view.m20 >> 12) + ((long) planetPos.y * view.m21 >> 12)
          + ((long) planetPos.z * view.m22 >> 12) + view.m23;
        planetPos.x = (int) px;
        planetPos.y = (int) py;
        planetPos.z = (int) pz;
        // Perspective divide around the screen centre: x/z is scaled by half the width over the
        // focal length, and for y the focal length is first divided by the width-to-height ratio.
        this.screenPosition[0] = (SaveGame.screenWidth >> 1) 
          + (int)((SaveGame.screenWidth >> 1) / this.camera.getFocalLength() * planetPos.x / planetPos.z);
        this.screenPosition[1] = (SaveGame.screenHeight >> 1) 
          + (int)((SaveGame.screenHeight >> 1) / (this.camera.getFocalLength() / ((float) SaveGame.screenWidth / SaveGame.screenHeight)) 
          * planetPos.y / planetPos.z);
        // The 3D scene is drawn first so the frame, buttons and text below land on top.
        renderScene();
        // The frame appears only in phase 1 or for a saved game, and only while the fade is fully
        // open.
        if (((this.phase == 1) || (isSaved)) && 
          (this.fadeEffect.isOpen()))
        {
          if (this.bottomButton.isShown()) {
            // With the button shown the gap is halved here and again after drawing, so it quarters
            // each frame: 176 → 44 → 11 → 2 → 0. While the button hides it is shifted left 3 and
            // right 1, growing fourfold; a gap of 0 stays 0.
            this.frameOffset >>= 1;
          } else {
            this.frameOffset <<= 3;
          }
          AnchorGraphics.drawAnchoredImage(this.frameImage, 
            this.screenPosition[0] - this.frameImage.getWidth() - 
            this.frameOffset - 2, 
            this.screenPosition[1] - this.frameImage.getHeight() - 
            this.frameOffset - 2, 5591040);
          AnchorGraphics.drawAnchoredImage(this.frameLeftImage, 
            this.screenPosition[0] - this.frameLeftImage.getWidth() - 
            this.frameOffset - 2, this.screenPosition[1] + 
            this.frameOffset + 2, 5591040);
          AnchorGraphics.drawAnchoredImage(this.frameTopImage, 
            this.screenPosition[0] + 2 + this.frameOffset, 
            this.screenPosition[1] - this.frameTopImage.getHeight() - 
            this.frameOffset - 2, 5591040);
          AnchorGraphics.drawAnchoredImage(this.frameBottomImage, 
            this.screenPosition[0] + 2 + this.frameOffset, 
            this.screenPosition[1] + this.frameOffset + 2, 5591040);
          this.frameOffset >>= 1;
        }
        this.topButton.draw();
        this.bottomButton.draw();
        // Blocked notice: a filled box, then its outline, then string 37 wrapped inside, with the
        // box height taken from titleY.
        if ((this.isBlocked) && (this.fadeEffect.isOpen()))
        {
          TextManager.selectItem(1);
          SaveGame.graphics.setColor(8912896);
          AnchorGraphics.fillAnchoredRect(0, -2, ImageLoader2.scaleWidth(10), 
            this.titleY + 4, 16774758);
          SaveGame.graphics.setColor(16777215);
          AnchorGraphics.drawAnchoredRect(0, -2, ImageLoader2.scaleWidth(10), 
            this.titleY + 4, 16774758);
          AnchorGraphics.drawWrappedText(SaveGame.strings.getString(37), 0, 0, 
            ImageLoader2.scaleWidth(20), this.titleY, 
            TextManager.getCurrentItemHeight(), 0, false, 16774758);
        }
        if ((isSaved) && (this.fadeEffect.isOpen()))
        {
          // Outer-set indices are shown relative to their set; planetIndex 8 displays as 3 out of
          // 5.
          int displayLevel = SaveGame.planetIndex - (
            SaveGame.planetSet == 1 ? 5 : 0);
          TextManager.selectItem(1);
          AnchorGraphics.drawAnchoredString(SaveGame.strings.getString(19), 0, 
            ImageLoader2.scaleHeight(60) - 
            TextManager.getCurrentItemHeight(), 7827456);
          AnchorGraphics.drawAnchoredString(displayLevel + " " + 
            SaveGame.strings.getString(87).toUpperCase() + " 5", 0, 
            ImageLoader2.scaleHeight(60), 7827456);
        }
        if ((this.softPlayOverlay != null) && (this.softPlayImage != null)) {
          // In phase 0 without a save, the soft play image shows only when hasAnyLockedPlanet is
          // true, the inner set is current or the screen is blocked; in every other case it is
          // drawn.
          if ((!isSaved) && (this.phase == 0))
          {
            if ((hasAnyLockedPlanet()) || (SaveGame.planetSet == 0) || (this.isBlocked)) {
              AnchorGraphics.drawAnchoredImage(this.softPlayImage, 
                ImageLoader2.scaleWidth(5), 5, 11182080);
            }
          }
          else AnchorGraphics.drawAnchoredImage(this.softPlayImage, 
              ImageLoader2.scaleWidth(5), 5, 11182080);
          // The rotated overlay is added only when the screen is neither blocked nor continuing a
          // save.
          if ((!this.isBlocked) && (!isSaved)) {
            AnchorGraphics.drawAnchoredImage(this.softPlayOverlay, 
              ImageLoader2.scaleWidth(5), 5, 10063872);
          }
        }
      }
    }
  }
  
  /**
   * Stores the chosen planet as progress and starts the exit toward SaveGame.screens[4]. Navigation
   * happens later in setValue, once the buttons are hidden and the fade has closed.
   */
  private void launchPlanet()
  {
    SaveGame.planetIndex = this.planetIndex;
    if (SaveGame.screenHeight >= 160) {
      this.topButton.hide();
    }
    this.bottomButton.hide();
    this.pendingAction = 4;
  }
  
  private void renderScene()
  {
    // Clears to black before binding, so anything the 3D pass does not draw shows as background.
    SaveGame.graphics.setColor(0);
    SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
    try
    {
      SaveGame.graphics3D.bind(SaveGame.graphics);
      // The skybox is flushed on its own before anything else so later objects draw over it.
      this.skyboxSprite.render(this.camera, SaveGame.graphics3D, this.renderEffect);
      SaveGame.graphics3D.flush();
      // Only the rim of the current set is drawn, and only in phase 0 or for a saved game.
      if ((this.phase == 0) || (isSaved))
      {
        if (SaveGame.planetSet == 0) {
          this.innerRimSprite.render(this.camera, SaveGame.graphics3D, 
            this.renderEffect);
        } else {
          this.outerRimSprite.render(this.camera, SaveGame.graphics3D, 
            this.renderEffect);
        }
        SaveGame.graphics3D.flush();
      }
      for (int i = 0; i < 11; i++) {
        this.planetSprites[i].render(this.camera, SaveGame.graphics3D, 
          this.renderEffect);
      }
      SaveGame.graphics3D.flush();
      // The fade stripes are drawn through the 2D graphics after the planets are flushed, while
      // the 3D context is still bound.
      this.fadeEffect.drawStripes(SaveGame.graphics);
      SaveGame.graphics3D.flush();
      SaveGame.graphics3D.release(SaveGame.graphics);
    }
    catch (Exception ex) {}
  }
  
  /**
   * True when any of unlockedLevels[0] to [5] is true, false only when all six are false; setValue
   * uses it for the outer set's blocked state and for the soft play image.
   */
  private boolean hasAnyLockedPlanet()
  {
    if ((SaveGame.unlockedLevels[0]) || (SaveGame.unlockedLevels[1]) || 
      (SaveGame.unlockedLevels[2]) || (SaveGame.unlockedLevels[3]) || 
      (SaveGame.unlockedLevels[4]) || (SaveGame.unlockedLevels[5])) {
      return true;
    }
    return false;
  }
}
