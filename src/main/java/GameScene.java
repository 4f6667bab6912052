/*
 * Runs one combat level on a Mascot Capsule 3D canvas, from a step-by-step loader through
 * per-frame play to teardown. update must be called until isDone returns true, building textures,
 * HUD boxes, the stage, shot pools, weapon effects and the player rig one step per call. handleKey
 * then runs each frame: it takes a time delta, renders the 3D scene, draws the 2D HUD for the
 * current phase and applies the keys. Fields carry shared state between calls, with frame-delta
 * timers gating messages, target locks and the end screen. Static texture slots in TextureBank2
 * and TextureStore link the loader to draw, which disposes them. A round begins in an intro view
 * and ends in gameOver, won or lost, where keys return to the previous screen or quit.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Keeps all level resources in fields, so the staged loader, the per-frame handleKey and the
 * teardown in draw share them without passing arguments.
 */
public final class GameScene extends UiState {
  private ScreenRouter navigator;
  private UiState previousScreen;
  private Graphics3D graphics3D;
  private Graphics graphics;
  private int screenWidth;
  private int screenHeight;
  /**
   * lastFrameTime and previousFrameTime are wall-clock readings of the two latest frames; their
   * difference becomes frameDelta.
   */
  private long lastFrameTime;
  private long previousFrameTime;
  private long frameDelta;
  /**
   * Last accepted delta, reused when a frame takes longer than 500 ms.
   */
  private long lastDelta;
  /**
   * Gathers milliseconds since the last toggle-type key and holds off repeats until it passes 300.
   */
  private int cooldownTimer;
  /**
   * Counts time since a pickup message or the end of the round; 3000 ms is the limit for both.
   */
  private int phaseTimer;
  /**
   * Counts time since the lock last refreshed; past 3000 ms the lock is dropped.
   */
  private int reloadTimer;
  /**
   * Counts up to 7000 ms after the HUD counter text changes; below that the text blinks.
   */
  private int alertTimer;
  /**
   * Play time in ms, counted only while the round is live; the clock shows 60000 minus this.
   */
  private int elapsedTime;
  private SpeechBubble hud;
  private SpeechBubble summaryBox;
  private SpeechBubble ammoLabel;
  private Image[] crackImages;
  private Image crosshairImage;
  private Image[] gunImages;
  private Image menuLogo;
  private Image mapHealthImage;
  private Image pointRedImage;
  private Image pointBlueImage;
  private Image pointYellowImage;
  private Image point3RedImage;
  private Image point3BlueImage;
  private Image point5YellowImage;
  private Image playImage;
  private Image exitImage;
  private boolean paused;
  private int score;
  /**
   * Set by turning or moving and consumed in the same frame to bob the rig once.
   */
  private boolean controlsDirty;
  /**
   * Snapshot of StageController.remainingCount; the HUD counter text is rebuilt only when the two
   * differ.
   */
  private int lastAmmoCount;
  /**
   * Frame counter wrapping through 0..15, used to blink ready allies on the radar.
   */
  private int blinkCounter;
  /**
   * With tickFlag, makes one frame in ten a tick frame that runs count updates and win or loss
   * checks.
   */
  private int tickCounter;
  private boolean tickFlag;
  private boolean toggleFlag;
  /**
   * Index of the last pickup found, or -1 while no pickup message shows.
   */
  private int selectedTarget;
  private String bonusText;
  private boolean vibrateFlag;
  private int lastHealth;
  /**
   * Fraction 0..1 of the locked enemy's state over its count, shown by radarBar; lockedTarget is
   * that enemy's index or -1.
   */
  private float lockProgress;
  private int lockedTarget;
  /**
   * Radar layout per screen tier: radarX holds centre x, offset from the bottom, rim divisor and
   * radius; radarSize holds the disc's left edge, offset from the bottom and diameter.
   */
  private int[] radarX;
  private int[] radarSize;
  private int skyColor;
  /**
   * Per weapon slot, where its ammo text is drawn, set relative to the bottom-right corner.
   */
  private int[][] gunPositions;
  private int activeWeapon;
  /**
   * Slots whose pickup has been recorded; a pickup whose ready state differs from this switches to
   * that slot.
   */
  private boolean[] weaponReady;
  private boolean gameOver;
  private boolean gameWon;
  /**
   * Pickup messages joined by newlines, cleared when the pickup message times out.
   */
  private String messageLog;
  private MusicPlayer3 music;
  /**
   * Next loader step, 0..13; reaching 14 marks loading done and resets it to 0.
   */
  private int loadStage;
  private int levelIndex;
  private boolean playerSideFlag;
  /**
   * Static, so all instances share it and each constructor overwrites it.
   */
  private static short screenTier;
  private int stageIndex;
  private float damageMultiplier;
  private boolean twoPlayerFlag;
  private boolean retreatFlag;
  private int penaltyScore;
  private boolean easyFlag;
  private ShotPool frontGun;
  private ShotPool turretGun;
  private ShotPool[] sideGuns;
  private ShotPool hullGun;
  private ShotPool laserGun;
  private ShotPool beamGun;
  private ShotPool[] sideLasers;
  private ShotPool centerGun;
  private ShotPool[] lowGuns;
  private ShotPool bombGun;
  private boolean ready;
  /**
   * True during the intro fly-by, until the fire keys start play.
   */
  private boolean inMenu;
  private Effect3D effect;
  private PerspectiveCamera camera;
  private StageController stageController;
  private CameraController playerShip;
  private Entity3D[] enemies;
  private Effect[] weapons;
  private FigureSpriteNode skybox;
  private Gun terrain;
  private Vec3 targetPos;
  private Vector3D radarPoint;
  private Transform3D viewCamera;
  private GaugeSprite radarBar;

  /**
   * Stores the drawing targets and the screen to return to, picks the screen tier and loads the
   * logo shown while loading. If the logo fails to load it returns before resetState, so the round
   * flags keep their Java defaults.
   */
  public GameScene(final ScreenRouter navigator, final Graphics3D graphics3D, final Graphics graphics, final int screenWidth, final int screenHeight, final UiState previousScreen) {
    this.navigator = navigator;
    this.graphics3D = graphics3D;
    this.graphics = graphics;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.previousScreen = previousScreen;
    // 2 = 240 px wide, 1 = 128 px wide, 0 = other screens
    GameScene.screenTier = (short)(this.screenWidth == 240 ? 2 : screenWidth == 128 ? 1 : 0);
    this.playerSideFlag = true;
    this.damageMultiplier = 1.0f;
    this.levelIndex = 0;
    try {
      this.menuLogo = ImageScaler.loadImage("/RA/menu_logo.png");
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return;
    }
    this.resetState();
  }

  /**
   * Puts per-round flags and counters back to their start values; called by the constructor and
   * again by loader stage 0, so a reloaded level starts fresh. It leaves loadStage, the setup
   * values, phaseTimer, reloadTimer, lockProgress and cooldownTimer as they were.
   */
  private void resetState() {
    this.ready = false;
    this.inMenu = true;
    this.bonusText = "";
    this.elapsedTime = 0;
    this.frameDelta = 0L;
    this.previousFrameTime = 0L;
    this.lastFrameTime = 0L;
    this.lastDelta = 0L;
    this.toggleFlag = false;
    this.selectedTarget = -1;
    this.activeWeapon = -1;
    this.alertTimer = 0;
    this.gameOver = false;
    this.gameWon = false;
    this.messageLog = "";
    this.tickFlag = true;
    this.paused = false;
    this.score = 0;
    this.effect = null;
    this.enemies = null;
  }

  /**
   * Tears the level down: drops references, releases the stage controller, disposes the shared
   * textures and stops music, then asks for garbage collection. Loader stages 0 and 2 must have
   * run first, since stageController and the texture slots are used here without null checks.
   */
  public final void draw() {
    this.paused = false;
    this.ready = false;
    this.effect = null;
    this.camera = null;
    this.stageController.release();
    this.stageController = null;
    this.playerShip = null;
    this.enemies = null;
    this.weapons = null;
    this.skybox = null;
    this.radarBar = null;
    this.terrain = null;
    this.frontGun = null;
    this.turretGun = null;
    this.sideGuns = null;
    this.hullGun = null;
    this.laserGun = null;
    this.beamGun = null;
    this.sideLasers = null;
    this.centerGun = null;
    this.lowGuns = null;
    this.bombGun = null;
    this.hud = null;
    this.summaryBox = null;
    this.ammoLabel = null;
    TextureBank2.levelTextures[0].dispose();
    TextureBank2.levelTextures[1].dispose();
    TextureBank2.baseTextures[0].dispose();
    TextureBank2.baseTextures[1].dispose();
    TextureBank2.skyTexture.dispose();
    TextureBank2.damageBarTexture.dispose();
    TextureBank2.cloudTexture.dispose();
    this.crackImages = null;
    this.crosshairImage = null;
    this.gunImages = null;
    this.mapHealthImage = null;
    this.pointRedImage = null;
    this.pointBlueImage = null;
    this.pointYellowImage = null;
    this.point3RedImage = null;
    this.point3BlueImage = null;
    this.point5YellowImage = null;
    this.playImage = null;
    this.exitImage = null;
    this.targetPos = null;
    this.radarPoint = null;
    this.viewCamera = null;
    this.effect = null;
    this.frontGun = null;
    this.turretGun = null;
    this.sideGuns = null;
    this.hullGun = null;
    this.laserGun = null;
    this.beamGun = null;
    this.sideLasers = null;
    this.centerGun = null;
    this.lowGuns = null;
    this.bombGun = null;
    // stopMusic is static, so only the null check on music decides whether it runs.
    if (this.music != null) {
      MusicPlayer3.stopMusic();
    }
    this.music = null;
    System.gc();
  }

  // Loads one step per call while drawing the progress screen (14 steps in total).
  public final void update() {
    try {
      // The progress screen is redrawn in full on every call, before that call's loading step.
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.graphics.drawImage(this.menuLogo, this.screenWidth / 2, this.screenHeight / 2, 3);
      // A black box over the logo slides down by 28/13 px per stage; the factor is 1/13, so at
      // stage 13 it has moved the full 28 px.
      this.graphics.fillRect(this.screenWidth / 2 - 23, this.screenHeight / 2 - 14 + (int)(0.07692308f * this.loadStage * 28.0f), 47, 29);
      this.graphics.setColor(-15870);
      // Percentage is loadStage over 13: stage 6 shows 46%, stage 13 shows 100%.
      this.graphics.drawString(new StringBuffer().append((int)(this.loadStage / 13.0f * 100.0f)).append("%").toString(), this.screenWidth / 2 - 10, this.screenHeight / 2 + 38, 0);
      // Flushing and servicing repaints here puts the progress screen on the display before the
      // slow step below runs.
      Config.canvas.flushGraphics();
      ((Canvas)Config.canvas).serviceRepaints();
      switch (this.loadStage) {
        case 0: {
          // Stage 0 resets round state, then loads textures and 2D images and sets the HUD layout
          // for the screen tier.
          this.resetState();
          this.effect = new Effect3D(null, 0, true, null);
          this.targetPos = new Vec3();
          this.radarPoint = new Vector3D();
          this.viewCamera = new Transform3D();
          PlasmaTexture.configure(false, false);
          TextureBank2.levelTextures = new Texture[2];
          TextureBank2.baseTextures = new Texture[2];
          TextureBank2.baseTextures[0] = new Texture(Resources.loadResource("/RA/res/tex1.bmp"), true);
          TextureBank2.baseTextures[1] = new Texture(Resources.loadResource("/RA/res/tex2.bmp"), true);
          TextureBank2.cloudTexture = new Texture(Resources.loadResource("/RA/res/cloud.bmp"), true);
          TextureBank2.damageBarTexture = new Texture(Resources.loadResource("/RA/res/damagebar.bmp"), true);
          // With twoPlayerFlag the raw textures are used by default and only some are swapped for
          // animated plasma copies; otherwise every level texture and the sky are plasma copies
          // scaled by 30.
          if (this.twoPlayerFlag) {
            TextureBank2.levelTextures[0] = TextureBank2.baseTextures[0];
            TextureBank2.levelTextures[1] = TextureBank2.baseTextures[1];
            TextureBank2.skyTexture = new Texture(Resources.loadResource("/RA/res/sky.bmp"), true);
            // True when exactly one of easyFlag and playerSideFlag is set.
            final boolean animateTex1 = this.easyFlag ^ this.playerSideFlag;
            if (animateTex1) {
              PlasmaTexture.configure(true, true);
              final PlasmaTexture plasmaTexture = new PlasmaTexture("/RA/res/tex1.bmp");
              plasmaTexture.advanceFrames(4, 100);
              TextureBank2.levelTextures[0] = plasmaTexture.toTexture();
            }
            if (!this.easyFlag) {
              PlasmaTexture.configure(true, false);
              final PlasmaTexture plasmaTexture2 = new PlasmaTexture("/RA/res/tex2.bmp");
              plasmaTexture2.advanceFrames(4, 100);
              TextureBank2.levelTextures[1] = plasmaTexture2.toTexture();
            }
            System.gc();
          }
          else {
            PlasmaTexture.configure(false, true);
            final PlasmaTexture plasmaTexture3 = new PlasmaTexture("/RA/res/tex1.bmp");
            if (this.easyFlag ^ this.playerSideFlag) {
              plasmaTexture3.advanceFrames(4, 100);
            }
            plasmaTexture3.scaleBuffer(30);
            TextureBank2.levelTextures[0] = plasmaTexture3.toTexture();
            PlasmaTexture.configure(false, false);
            final PlasmaTexture plasmaTexture4 = new PlasmaTexture("/RA/res/tex2.bmp");
            if (!this.easyFlag) {
              plasmaTexture4.advanceFrames(4, 100);
            }
            plasmaTexture4.scaleBuffer(30);
            TextureBank2.levelTextures[1] = plasmaTexture4.toTexture();
            final PlasmaTexture plasmaTexture5;
            (plasmaTexture5 = new PlasmaTexture("/RA/res/sky.bmp")).scaleBuffer(30);
            TextureBank2.skyTexture = plasmaTexture5.toTexture();
            System.gc();
          }
          // TextureStore gets the same array objects, so later changes to these slots are seen
          // there too.
          TextureStore.textures = TextureBank2.levelTextures;
          TextureStore.glowTextures = TextureBank2.baseTextures;
          // Background fill drawn each frame before the 3D pass.
          this.skyColor = (this.twoPlayerFlag ? -3484966 : -12763326);
          this.pointRedImage = ImageScaler.loadImage("/RA/res/point1_red.png");
          this.pointBlueImage = ImageScaler.loadImage("/RA/res/point1_blue.png");
          this.pointYellowImage = ImageScaler.loadImage("/RA/res/point1_yellow.png");
          this.point3RedImage = ImageScaler.loadImage("/RA/res/point3_red.png");
          this.point3BlueImage = ImageScaler.loadImage("/RA/res/point3_blue.png");
          ImageScaler.loadImage("/RA/res/point3_yellow.png");
          this.point5YellowImage = ImageScaler.loadImage("/RA/res/point5_yellow.png");
          this.crackImages = new Image[2];
          this.crackImages[0] = ImageScaler.loadImage("/RA/res/crack.png");
          // The second crack is the first rotated by 90 degrees, since transform 5 is
          // Sprite.TRANS_ROT90.
          this.crackImages[1] = Image.createImage(this.crackImages[0], 0, 0, this.crackImages[0].getWidth(), this.crackImages[0].getHeight(), 5);
          this.crosshairImage = ImageScaler.loadImage("/RA/res/crosshair.png");
          this.playImage = ImageScaler.loadImage("/RA/res/play.png");
          this.exitImage = ImageScaler.loadImage("/RA/res/exit.png");
          this.gunImages = new Image[4];
          // On the 128-wide tier, screens shorter than 160 px load HUD images through
          // loadFittedImage with the width and 160, while taller ones use loadScaledImage.
          if (GameScene.screenTier == 1) {
            if (this.screenHeight < 160) {
              this.mapHealthImage = ImageScaler.loadFittedImage("/RA/res/map_health.png", this.screenWidth, 160);
              this.gunImages[0] = ImageScaler.loadFittedImage("/RA/res/gun1.png", this.screenWidth, 160);
              this.gunImages[1] = ImageScaler.loadFittedImage("/RA/res/gun2.png", this.screenWidth, 160);
              this.gunImages[2] = ImageScaler.loadFittedImage("/RA/res/gun3.png", this.screenWidth, 160);
              this.gunImages[3] = ImageScaler.loadFittedImage("/RA/res/gun4.png", this.screenWidth, 160);
            }
            else {
              this.mapHealthImage = ImageScaler.loadScaledImage("/RA/res/map_health.png");
              this.gunImages[0] = ImageScaler.loadScaledImage("/RA/res/gun1.png");
              this.gunImages[1] = ImageScaler.loadScaledImage("/RA/res/gun2.png");
              this.gunImages[2] = ImageScaler.loadScaledImage("/RA/res/gun3.png");
              this.gunImages[3] = ImageScaler.loadScaledImage("/RA/res/gun4.png");
            }
          }
          else {
            this.mapHealthImage = ImageScaler.loadImage("/RA/res/map_health.png");
            this.gunImages[0] = ImageScaler.loadImage("/RA/res/gun1.png");
            this.gunImages[1] = ImageScaler.loadImage("/RA/res/gun2.png");
            this.gunImages[2] = ImageScaler.loadImage("/RA/res/gun3.png");
            this.gunImages[3] = ImageScaler.loadImage("/RA/res/gun4.png");
          }
          this.radarX = new int[4];
          this.radarSize = new int[3];
          this.gunPositions = new int[4][2];
          // Tier 1 uses a smaller radar layout; the other tiers share one radar layout and differ
          // only in the gun text positions.
          if (GameScene.screenTier == 1) {
            this.radarX[0] = 23;
            this.radarX[1] = 23;
            this.radarX[2] = 276;
            this.radarX[3] = 15;
            this.radarSize[0] = 4;
            this.radarSize[1] = 43;
            this.radarSize[2] = 39;
            this.gunPositions[0][0] = this.screenWidth - 37;
            this.gunPositions[0][1] = this.screenHeight - 13;
            this.gunPositions[1][0] = this.screenWidth - 21;
            this.gunPositions[1][1] = this.screenHeight - 15;
            this.gunPositions[2][0] = this.screenWidth - 26;
            this.gunPositions[2][1] = this.screenHeight - 13;
            this.gunPositions[3][0] = this.screenWidth - 22;
            this.gunPositions[3][1] = this.screenHeight - 20;
          }
          else {
            this.radarX[0] = 31;
            this.radarX[1] = 32;
            this.radarX[2] = 216;
            this.radarX[3] = 20;
            this.radarSize[0] = 5;
            this.radarSize[1] = 59;
            this.radarSize[2] = 53;
            if (GameScene.screenTier == 2) {
              this.gunPositions[0][0] = this.screenWidth - 51;
              this.gunPositions[0][1] = this.screenHeight - 19;
              this.gunPositions[1][0] = this.screenWidth - 29;
              this.gunPositions[1][1] = this.screenHeight - 21;
              this.gunPositions[2][0] = this.screenWidth - 35;
              this.gunPositions[2][1] = this.screenHeight - 18;
              this.gunPositions[3][0] = this.screenWidth - 30;
              this.gunPositions[3][1] = this.screenHeight - 27;
            }
            else {
              this.gunPositions[0][0] = this.screenWidth - 49;
              this.gunPositions[0][1] = this.screenHeight - 18;
              this.gunPositions[1][0] = this.screenWidth - 29;
              this.gunPositions[1][1] = this.screenHeight - 20;
              this.gunPositions[2][0] = this.screenWidth - 34;
              this.gunPositions[2][1] = this.screenHeight - 17;
              this.gunPositions[3][0] = this.screenWidth - 29;
              this.gunPositions[3][1] = this.screenHeight - 26;
            }
          }
          ++this.loadStage;
          break;
        }
        // Stage 1 builds the HUD text box and two boxes linked to it, and shows the first briefing
        // text for this side and level.
        case 1: {
          (this.hud = new SpeechBubble(10, 10, this.screenWidth - 10)).resetShape(3);
          this.hud.setBorderColor(-13158601);
          this.hud.setOutlineColor(-8811623);
          this.hud.setBorderWidth(1);
          (this.ammoLabel = new SpeechBubble(this.hud, 10, 10, this.screenWidth - 10)).setText(this.graphics, Config.texts.getText(109), false);
          (this.summaryBox = new SpeechBubble(this.hud, this.screenWidth - ImageScaler.scaleValue(70), 10, this.screenWidth - 10)).resetInset(0);
          this.summaryBox.setBorderWidth(0);
          this.summaryBox.setBorderColor(3618615);
          this.hud.setText(this.graphics, Config.texts.getText(GameText.briefingTexts[this.stageIndex][this.levelIndex][0]), false);
          ++this.loadStage;
          break;
        }
        // Stage 2 creates the terrain and the mission; stages 3 to 12 all use the stage controller
        // made here.
        case 2:
          this.terrain = new Gun(500.0f, 100, 4);
          this.stageController = new MissionStage(this.levelIndex, this.terrain, this.playerSideFlag, this.damageMultiplier);
          ++this.loadStage;
          break;
        // Stages 3 to 5 poll isBossReady once per call; when it is ready the units are taken and
        // loading jumps to 6. If it never reports ready, loading reaches 6 with enemies still
        // null, which each later use of enemies checks.
        case 3:
        case 4:
        case 5:
          ++this.loadStage;
          if (this.stageController.isBossReady()) {
            this.enemies = this.stageController.getUnits();
            this.loadStage = 6;
            break;
          }
          break;
        // Stage 6 makes the intro camera; handleKey replaces it with the play camera when the
        // intro ends.
        case 6:
          (this.camera = new Camera4(this.screenWidth, this.screenHeight)).setFieldOfView(576);
          this.camera.setMaxDepth(30000);
          this.camera.setClipRange(100, 32000);
          this.stageController.setupCamera(this.camera);
          this.graphics.setColor(0);
          ++this.loadStage;
          break;
        // Stage 7 creates the shot pools. The player rig uses frontGun, turretGun, sideGuns and
        // hullGun; the rest are handed to enemies in stage 11.
        case 7:
          this.frontGun = new ShotPool(2, 10, 150, 10000, 300, 3.0f, new Vec3(12.0f, -34.0f, 540.0f), new Vec3(0.0f, 2.0f, 0.0f));
          this.turretGun = new ShotPool(3, 10, 60, 7000, 300, 1.9f, new Vec3(25.0f, -34.0f, 30.0f), new Vec3(0.0f, 2.0f, 0.0f));
          (this.sideGuns = new ShotPool[2])[0] = new ShotPool(4, 10, 40, 7000, 300, 1.9f, new Vec3(20.0f, -48.0f, 30.0f), new Vec3(0.0f, 2.0f, 0.0f));
          this.sideGuns[1] = new ShotPool(4, 10, 40, 7000, 300, 1.9f, new Vec3(45.0f, -50.0f, 30.0f), new Vec3(0.0f, 2.0f, 0.0f));
          this.hullGun = new ShotPool(15, 1, 10, 10000, 300, 1.8f, new Vec3(25.0f, -30.0f, 70.0f), new Vec3(0.0f, 2.0f, 0.0f));
          this.laserGun = new ShotPool(1, 25, -1, 7000, 400, 6.1f, new Vec3(-3.0f, -340.0f, 140.0f), new Vec3(0.0f, 0.0f, 0.0f));
          this.beamGun = new ShotPool(3, 25, -1, 7000, 900, 7.1f, new Vec3(-3.0f, -40.0f, 700.0f), new Vec3(0.0f, 0.0f, 0.0f));
          (this.sideLasers = new ShotPool[2])[0] = new ShotPool(3, 25, -1, 7000, 300, 7.1f, new Vec3(-800.0f, -240.0f, 440.0f), new Vec3(0.0f, 7.0f, 0.0f));
          this.sideLasers[1] = new ShotPool(3, 25, -1, 7000, 300, 7.1f, new Vec3(800.0f, -240.0f, 440.0f), new Vec3(0.0f, -7.0f, 0.0f));
          this.centerGun = new ShotPool(3, 5, -1, 7000, 300, 5.1f, new Vec3(0.0f, -360.0f, 240.0f), new Vec3(0.0f, 0.0f, 0.0f));
          (this.lowGuns = new ShotPool[2])[0] = new ShotPool(2, 25, -1, 7000, 300, 7.1f, new Vec3(-250.0f, -360.0f, 240.0f), new Vec3(0.0f, 0.0f, 0.0f));
          this.lowGuns[1] = new ShotPool(2, 25, -1, 7000, 300, 7.1f, new Vec3(250.0f, -360.0f, 240.0f), new Vec3(0.0f, 0.0f, 0.0f));
          this.bombGun = new ShotPool(10, 1, -1, 10000, 300, 4.8f, new Vec3(0.0f, -1000.0f, -500.0f), new Vec3(-17.0f, 0.0f, 0.0f));
          ++this.loadStage;
          break;
        // Stage 8 wraps pools in drawing effects; slot 11 is also read directly each frame to
        // update bombGun and draw its listener.
        case 8: {
          (this.weapons = new Effect[15])[0] = new ModelPartDrawer(this.frontGun, TextureBank2.baseTextures[1], "/RA/res/laser1.mbac", 300);
          this.weapons[3] = new TexturedMesh(this.turretGun, TextureBank2.baseTextures[1], 192, 224, 224, 255, 80);
          this.weapons[4] = new TexturedMesh(this.sideGuns[0], TextureBank2.baseTextures[1], 96, 96, 127, 127, 40);
          this.weapons[5] = new TexturedMesh(this.sideGuns[1], TextureBank2.baseTextures[1], 96, 96, 127, 127, 40);
          this.weapons[6] = new SparkEmitter(this.hullGun, TextureBank2.baseTextures[1], 0, 224, 32, 255, 30, 60, TextureBank2.cloudTexture);
          this.weapons[7] = new ModelPartDrawer(this.laserGun, TextureBank2.baseTextures[1], "/RA/res/laser.mbac", 300);
          this.weapons[8] = new ModelPartDrawer(this.beamGun, TextureBank2.baseTextures[1], "/RA/res/laser_blue.mbac", 300);
          this.weapons[9] = new ModelPartDrawer(this.sideLasers[0], TextureBank2.baseTextures[1], "/RA/res/laser_blue.mbac", 300);
          this.weapons[10] = new ModelPartDrawer(this.sideLasers[1], TextureBank2.baseTextures[1], "/RA/res/laser_blue.mbac", 300);
          this.weapons[11] = new SparkEmitter(this.bombGun, TextureBank2.baseTextures[1], 0, 224, 32, 255, 180, 300, TextureBank2.cloudTexture);
          this.weapons[12] = new ModelPartDrawer(this.lowGuns[0], TextureBank2.baseTextures[1], "/RA/res/laser.mbac", 300);
          this.weapons[13] = new ModelPartDrawer(this.lowGuns[1], TextureBank2.baseTextures[1], "/RA/res/laser.mbac", 300);
          this.weapons[14] = new ModelPartDrawer(this.centerGun, TextureBank2.baseTextures[1], "", 300);
          // link every effect into the chain headed by the first one
          for (int i = 1; i < this.weapons.length; ++i) {
            this.weapons[0] = this.weapons[0].chain(this.weapons[i]);
          }
          ++this.loadStage;
          break;
        }
        // Stage 9 gives the player rig the terrain, camera and stage, makes every pool collide
        // with the stage, shares one hit effect among frontGun, turretGun and sideGuns[0], and
        // shares one burst between hullGun and bombGun.
        case 9: {
          this.playerShip = new CameraController(this.terrain, this.camera);
          this.playerShip.setTarget(this.stageController);
          this.frontGun.setCollider(this.stageController);
          this.turretGun.setCollider(this.stageController);
          this.sideGuns[0].setCollider(this.stageController);
          this.sideGuns[1].setCollider(this.stageController);
          this.hullGun.setCollider(this.stageController);
          this.laserGun.setCollider(this.stageController);
          this.beamGun.setCollider(this.stageController);
          this.sideLasers[0].setCollider(this.stageController);
          this.sideLasers[1].setCollider(this.stageController);
          this.bombGun.setCollider(this.stageController);
          this.centerGun.setCollider(this.stageController);
          this.lowGuns[0].setCollider(this.stageController);
          this.lowGuns[1].setCollider(this.stageController);
          final ParticleBurst particleBurst = new ParticleBurst(TextureBank2.baseTextures[1], 192, 65, 254, 126, 10, 10, 15, 200);
          final ParticleBurstEffect sparkEffect2 = new ParticleBurstEffect();
          this.frontGun.setListener(sparkEffect2);
          this.turretGun.setListener(sparkEffect2);
          this.sideGuns[0].setListener(sparkEffect2);
          this.hullGun.setListener(particleBurst);
          this.bombGun.setListener(particleBurst);
          ++this.loadStage;
          break;
        }
        // Stage 10 sets what each pool can hit, chosen by the side the player is on.
        case 10: {
          if (this.playerSideFlag) {
            this.laserGun.setSingleCollider(this.terrain);
            this.beamGun.setSingleCollider(this.terrain);
            this.sideLasers[0].setSingleCollider(this.terrain);
            this.sideLasers[1].setSingleCollider(this.terrain);
            this.bombGun.setSingleCollider(this.terrain);
            this.centerGun.setSingleCollider(this.terrain);
            this.lowGuns[0].setSingleCollider(this.terrain);
            this.lowGuns[1].setSingleCollider(this.terrain);
            this.frontGun.setColliders(this.stageController.getGuns());
            this.turretGun.setColliders(this.stageController.getGuns());
            this.sideGuns[0].setColliders(this.stageController.getGuns());
            this.hullGun.setColliders(this.stageController.getGuns());
          }
          else {
            this.laserGun.setColliders(this.stageController.getInitialGuns());
            this.beamGun.setColliders(this.stageController.getCurrentGuns());
            this.sideLasers[0].setColliders(this.stageController.getInitialGuns());
            this.sideLasers[1].setColliders(this.stageController.getInitialGuns());
            this.bombGun.setColliders(this.stageController.getInitialGuns());
            this.centerGun.setColliders(this.stageController.getInitialGuns());
            this.lowGuns[0].setColliders(this.stageController.getInitialGuns());
            this.lowGuns[1].setColliders(this.stageController.getInitialGuns());
            this.frontGun.setColliders(this.stageController.getCurrentGuns());
            this.turretGun.setColliders(this.stageController.getCurrentGuns());
            this.sideGuns[0].setColliders(this.stageController.getCurrentGuns());
            this.hullGun.setColliders(this.stageController.getCurrentGuns());
          }
          ++this.loadStage;
          break;
        }
        // Stage 11 arms each enemy according to its type; types not listed get no weapon.
        case 11: {
          if (this.enemies != null) {
            for (int j = 0; j < this.enemies.length; ++j) {
              if (this.enemies[j] instanceof Animator) {
                this.enemies[j].setParts(this.lowGuns, 0);
              }
              else if (this.enemies[j] instanceof ChaseController) {
                this.enemies[j].setPart(this.centerGun, 0);
              }
              else if (this.enemies[j] instanceof AnimatedWalker || this.enemies[j] instanceof AiRacer) {
                this.enemies[j].setPart(this.laserGun, 0);
              }
              else if (this.enemies[j] instanceof ChaseAnimator) {
                this.enemies[j].setParts(this.sideLasers, 0);
                this.enemies[j].setPart(this.bombGun, 1);
              }
              else if (this.enemies[j] instanceof EffectManager) {
                this.enemies[j].setPart(this.beamGun, 0);
              }
            }
          }
          // Player slots 0..3 line up with gunImages, gunPositions and weaponReady of the same
          // index.
          this.playerShip.attachItem(this.frontGun, 0);
          this.playerShip.attachItem(this.turretGun, 1);
          this.playerShip.attachItems(this.sideGuns, 2);
          this.playerShip.attachItem(this.hullGun, 3);
          // Only slot 0 starts ready and active; the others unlock through pickups in handleKey.
          this.weaponReady = new boolean[4];
          for (int k = 0; k < this.weaponReady.length; ++k) {
            this.weaponReady[k] = false;
            this.playerShip.setStageFlag(k, false);
          }
          this.weaponReady[0] = true;
          this.playerShip.setStageFlag(0, true);
          this.activeWeapon = 0;
          ++this.loadStage;
          break;
        }
        case 12: {
          // Stage 12 builds the lock gauge, sets the font (proportional, bold, small), builds the
          // skybox and takes the baseline for the HUD counter.
          this.radarBar = new GaugeSprite(TextureBank2.damageBarTexture, 0, 0, 32, 32, 250, 50, 0, 0, 0, 64);
          this.graphics.setFont(Font.getFont(64, 1, 8));
          final Figure figure = new Figure(Resources.loadResource("/RA/res/skybox.mbac"));
          figure.setTexture(TextureBank2.skyTexture);
          this.skybox = new FigureSpriteNode(figure);
          this.lastAmmoCount = StageController.remainingCount;
          // When playerSideFlag is false, each AiRacer is advanced once and then suspended until
          // the intro ends.
          if (!this.playerSideFlag && this.enemies != null) {
            for (int l = 0; l < this.enemies.length; ++l) {
              if (this.enemies[l] instanceof AiRacer) {
                this.enemies[l].update(1L, true);
                ((AiRacer)this.enemies[l]).setSuspended(true);
              }
            }
          }
          ++this.loadStage;
          break;
        }
        case 13: {
          // Stage 13 starts the game music only when it is switched on in Config.
          if (Config.musicOn) {
            (this.music = new MusicPlayer3()).playMusic("/RA/res/music_game.mid");
          }
          ++this.loadStage;
          break;
        }
      }
    }
    catch (Exception ex2) {
      // The step's increment is skipped on failure, so the next call retries the same stage.
      ex2.printStackTrace();
      return;
    }
    // After stage 13 the loader is marked ready, the clock is seeded so the first delta is near 0,
    // and tickCounter 10 makes the first frame a tick frame.
    if (this.loadStage == 14) {
      System.gc();
      this.ready = true;
      this.lastFrameTime = System.currentTimeMillis();
      this.previousFrameTime = this.lastFrameTime;
      // Reset so a later round can run the loader again from stage 0.
      this.loadStage = 0;
      this.tickCounter = 10;
    }
  }

  /**
   * True once every loader stage has run; handleKey ignores calls until then.
   */
  public final boolean isDone() {
    return this.ready;
  }

  /**
   * Runs one frame: takes the time delta, renders the 3D scene, draws the HUD for the current
   * phase, then applies keys. While paused it only draws the pause bars and reads resume or exit
   * keys. Once gameOver is set it renders but reads only end-screen keys, so play logic stops in
   * both cases.
   */
  public final void handleKey(int keys) {
    if (!this.ready) {
      return;
    }
    this.previousFrameTime = this.lastFrameTime;
    this.lastFrameTime = System.currentTimeMillis();
    if (this.paused) {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
      this.graphics.fillRect(0, 0, this.screenWidth, 25);
      // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so exit sits bottom-left and play
      // bottom-right.
      this.graphics.drawImage(this.exitImage, 5, this.screenHeight - 7, 36);
      this.graphics.drawImage(this.playImage, this.screenWidth - 5, this.screenHeight - 7, 40);
      // frameDelta is not recomputed while paused, so the cooldown grows by the last play delta
      // each frame.
      this.cooldownTimer += (int)this.frameDelta;
      if ((keys & 0x82000) != 0x0 && this.cooldownTimer > 300) {
        this.paused = !this.paused;
        this.cooldownTimer = 0;
      }
      else if ((keys & 0x44000) != 0x0 && this.cooldownTimer > 300) {
        // previousScreen must be a PlanetScene here; the mode passed depends on retreatFlag.
        if (this.retreatFlag) {
          ((PlanetScene)this.previousScreen).setMode(41);
        }
        else {
          ((PlanetScene)this.previousScreen).setMode(46);
        }
        this.navigator.setScreen(this.previousScreen);
      }
      return;
    }
    this.tickFlag = false;
    if (++this.tickCounter >= 10) {
      this.tickCounter = 0;
      this.tickFlag = true;
    }
    // For example, frames 16 ms apart give 16; a 900 ms stall reuses the last accepted delta
    // instead.
    this.frameDelta = this.lastFrameTime - this.previousFrameTime;
    // after a long stall reuse the previous frame's delta
    if (this.frameDelta > 500L) {
      this.frameDelta = this.lastDelta;
    }
    this.lastDelta = this.frameDelta;
    this.cooldownTimer += (int)this.frameDelta;
    try {
      this.graphics.setColor(this.skyColor);
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // The intro orbits its own camera; in play the player rig moves the camera and the stage
      // advances.
      if (this.inMenu) {
        this.stageController.moveCamera(this.camera, this.frameDelta);
        this.camera.update(this.frameDelta);
      }
      else {
        this.playerShip.updateCamera(this.frameDelta);
        this.stageController.update(this.frameDelta);
      }
      // The skybox is drawn and flushed first, so the scene, enemies, weapon effects, the player
      // rig and the lock gauge draw over it.
      this.graphics3D.bind(this.graphics);
      this.skybox.render(this.camera, this.graphics3D, this.effect);
      this.graphics3D.flush();
      this.stageController.renderScene(this.camera, this.graphics3D, this.effect, this.frameDelta);
      if (this.enemies != null) {
        for (int i = 0; i < this.enemies.length; ++i) {
          this.enemies[i].update(this.frameDelta, this.tickFlag);
          this.enemies[i].render(this.camera, this.graphics3D, this.effect);
        }
      }
      this.weapons[0].render(this.camera, this.graphics3D, this.effect);
      this.weapons[0].update(this.frameDelta);
      ((SparkEmitter)this.weapons[11]).model.updateShots(this.frameDelta);
      ((SparkEmitter)this.weapons[11]).model.listener.render(this.camera, this.graphics3D, this.effect);
      this.playerShip.renderStage(this.frameDelta, this.activeWeapon, this.camera, this.graphics3D, this.effect);
      // The lock gauge shows only while a lock is held.
      if (this.lockProgress > 0.0f && this.lockedTarget >= 0) {
        this.radarBar.update(this.frameDelta);
        this.radarBar.render(this.camera, this.graphics3D, this.effect);
      }
      this.graphics3D.flush();
      this.graphics3D.release(this.graphics);
    }
    catch (Exception ex) {
      // Release runs on failure too, so the 2D HUD below can still draw this frame.
      this.graphics3D.release(this.graphics);
      ex.printStackTrace();
    }
    // The 2D pass draws the intro bars and briefing, one of the end screens, or the play overlay.
    if (this.inMenu) {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
      this.graphics.fillRect(0, 0, this.screenWidth, 25);
      this.graphics.drawImage(this.playImage, this.screenWidth / 2 - 7, this.screenHeight - 7, 36);
      this.hud.paint(this.graphics, (int)this.frameDelta);
    }
    else {
      if (this.gameOver) {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, this.screenHeight - 25, this.screenWidth, 25);
        if (this.gameWon) {
          this.hud.paint(this.graphics, (int)this.frameDelta);
          this.summaryBox.paint(this.graphics, (int)this.frameDelta);
          this.graphics.drawImage(this.playImage, this.screenWidth - 5, this.screenHeight - 7, 40);
        }
        else {
          // The lost screen shows the crack twice, the second copy rotated.
          this.graphics.drawImage(this.crackImages[0], this.screenWidth / 2 + 20, this.screenHeight / 2 - 20, 3);
          this.graphics.drawImage(this.crackImages[1], this.screenWidth / 2 - 20, this.screenHeight / 2 + 30, 3);
          this.hud.paint(this.graphics, (int)this.frameDelta);
          this.graphics.drawImage(this.exitImage, 5, this.screenHeight - 7, 36);
          this.graphics.drawImage(this.playImage, this.screenWidth - 5, this.screenHeight - 7, 40);
        }
      }
      else {
        if (this.activeWeapon >= 0) {
          // The weapon image is anchored bottom-right and moves with the rig's bob offset.
          this.graphics.drawImage(this.gunImages[this.activeWeapon], this.screenWidth, this.screenHeight + 3 + this.playerShip.getBobOffset(), 40);
        }
        // A red frame shows while hit sway runs or while the rig's health is 10 or less.
        if (this.vibrateFlag || this.playerShip.getStageSize() <= 10) {
          this.graphics.setColor(255, 0, 0);
          this.graphics.drawRect(0, 0, this.screenWidth - 1, this.screenHeight - 1);
        }
        this.graphics.setColor(0);
        // A black disc is the background for the health arc drawn over it.
        this.graphics.fillArc(this.radarSize[0], this.screenHeight - this.radarSize[1], this.radarSize[2], this.radarSize[2], 0, 360);
        // Colour bands: below 33 red, below 66 yellow, otherwise green.
        if (this.playerShip.getStageSize() < 33) {
          this.graphics.setColor(255, 0, 0);
        }
        else if (this.playerShip.getStageSize() < 66) {
          this.graphics.setColor(255, 255, 0);
        }
        else {
          this.graphics.setColor(0, 255, 0);
        }
        // The arc starts at -90 degrees and spans 3.6 degrees per unit, so 100 fills the circle
        // and 50 draws half.
        this.graphics.fillArc(this.radarSize[0], this.screenHeight - this.radarSize[1], this.radarSize[2], this.radarSize[2], -90, (int)(3.6f * this.playerShip.getStageSize()));
        // Ammo text turns red when the active slot's value is 0.
        if (this.playerShip.getStageValue(this.activeWeapon) == 0) {
          this.graphics.setColor(255, 0, 0);
        }
        else {
          this.graphics.setColor(0, 255, 0);
        }
        this.graphics.drawString(this.playerShip.formatIndex(this.activeWeapon), this.gunPositions[this.activeWeapon][0], this.gunPositions[this.activeWeapon][1] + this.playerShip.getBobOffset(), 0);
        // Shows time left of 60000 ms: elapsed 15500 leaves 44500, drawn as 00:44; elapsed 52000
        // leaves 8000, drawn as 00:08.
        if (this.elapsedTime > 0 && this.elapsedTime < 60000 && !this.gameOver) {
          final int minutes = (60000 - this.elapsedTime) / 60000;
          final int seconds = (60000 - this.elapsedTime) % 60000 / 1000;
          if (seconds < 10) {
            this.graphics.drawString(new StringBuffer().append("0").append(minutes).append(":0").append(seconds).toString(), 3, 0, 0);
          }
          else {
            this.graphics.drawString(new StringBuffer().append("0").append(minutes).append(":").append(seconds).toString(), 3, 0, 0);
          }
        }
        else {
          this.graphics.drawString("00:00", 3, 0, 0);
        }
        // The counter text is rebuilt only when the count changes, and the alert timer restarts so
        // it blinks again.
        if (StageController.remainingCount != this.lastAmmoCount) {
          this.hud.setText(this.graphics, new StringBuffer().append(Config.texts.getText(GameText.counterTexts[this.stageIndex])).append(": ").append(0 - StageController.remainingCount).append(" / ").append(0).toString(), false);
          this.alertTimer = 0;
          this.lastAmmoCount = StageController.remainingCount;
        }
        this.graphics.drawImage(this.mapHealthImage, 0, this.screenHeight, 36);
        this.graphics.drawImage(this.crosshairImage, (this.screenWidth >> 1) - 2, (this.screenHeight >> 1) + 3, 3);
        if (this.enemies != null) {
          this.drawRadar();
        }
        if (this.enemies != null) {
          // Within 3000 ms of the last hit the lock holds; a fresh hit from getObjectValue
          // retargets and sets progress, so state 3 of count 4 gives 0.75. After that the lock
          // clears.
          if (this.reloadTimer <= 3000) {
            final int objectValue;
            if ((objectValue = this.playerShip.getObjectValue(this.activeWeapon)) >= 0) {
              this.lockedTarget = objectValue;
              this.reloadTimer = 0;
              this.lockProgress = this.enemies[objectValue].getState() / (float)this.enemies[objectValue].getCount();
            }
            if (this.lockedTarget >= 0) {
              // The gauge follows the locked enemy, raised by its renderDistance.
              this.targetPos = this.enemies[this.lockedTarget].transformVector(this.targetPos);
              this.radarBar.setPosition((int)this.targetPos.x, (int)this.targetPos.y + this.enemies[this.lockedTarget].renderDistance, (int)this.targetPos.z);
            }
          }
          else {
            this.reloadTimer = 0;
            this.lockProgress = 0.0f;
            this.lockedTarget = -1;
          }
          this.radarBar.setProgress(this.lockProgress);
        }
      }
      if (this.playerShip.isTargetFinished()) {
        this.ammoLabel.paint(this.graphics, (int)this.frameDelta);
      }
      // For 7000 ms after a text change the HUD shows except in the first 200 ms of each second:
      // hidden at 1150, shown at 1300. After that the timer is held at 7000 and this paint stops.
      if (this.alertTimer < 7000) {
        this.graphics.setColor(-7168);
        // blink the message
        if (this.alertTimer % 1000 > 200) {
          this.hud.paint(this.graphics, (int)this.frameDelta);
        }
      }
      else {
        this.alertTimer = 7000;
      }
      // A pickup message stays for 3000 ms; for pickups 5..8 that equal the active slot plus 5 the
      // ammo text is redrawn in yellow. Then the log clears.
      if (this.selectedTarget >= 0) {
        if (this.phaseTimer <= 3000) {
          this.hud.paint(this.graphics, (int)this.frameDelta);
          if (this.selectedTarget >= 5 && this.selectedTarget <= 8 && this.selectedTarget == this.activeWeapon + 5) {
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString(this.playerShip.formatIndex(this.activeWeapon), this.gunPositions[this.activeWeapon][0], this.gunPositions[this.activeWeapon][1] + this.playerShip.getBobOffset(), 0);
          }
        }
        else {
          this.phaseTimer = 0;
          this.selectedTarget = -1;
          this.messageLog = "";
        }
      }
    }
    // In the intro only the fire mask acts: it switches to the play camera, wakes suspended racers
    // and shows the start text. If this throws, inMenu stays true and the intro keeps running.
    if (this.inMenu) {
      if ((keys & 0x300) != 0x0 && this.cooldownTimer > 300) {
        this.cooldownTimer = 0;
        try {
          (this.camera = new CameraView(this.screenWidth, this.screenHeight)).setFieldOfView(576);
          this.camera.setMaxDepth(30000);
          this.camera.setClipRange(100, 32000);
          this.stageController.setCameraTarget(this.camera);
          this.playerShip.setRenderState(this.camera);
          if (!this.playerSideFlag && this.enemies != null) {
            for (int j = 0; j < this.enemies.length; ++j) {
              if (this.enemies[j] instanceof AiRacer) {
                ((AiRacer)this.enemies[j]).setSuspended(false);
              }
            }
          }
          this.hud.setText(this.graphics, Config.texts.getText(GameText.startTexts[this.stageIndex][this.levelIndex]), false);
          this.inMenu = false;
        }
        catch (Exception ex2) {}
      }
      return;
    }
    // Timers advance only in play or on the end screen, since the intro has already returned
    // above.
    if (this.selectedTarget >= 0 || this.gameOver) {
      this.phaseTimer += (int)this.frameDelta;
    }
    if (this.alertTimer < 7000) {
      this.alertTimer += (int)this.frameDelta;
    }
    if (this.lockProgress > 0.0f) {
      this.reloadTimer += (int)this.frameDelta;
    }
    this.blinkCounter = (this.blinkCounter + 1 & 0xF);
    // End-screen keys take effect only after 3000 ms.
    if (this.gameOver) {
      if ((keys & 0x2000) != 0x0 && this.phaseTimer > 3000) {
        if (!this.retreatFlag) {
          if (this.gameWon) {
            this.navigator.quit3();
            return;
          }
          else {
            this.navigator.quit3();
            return;
          }
        }
        else {
          ((PlanetScene)this.previousScreen).setMode(41);
          this.navigator.setScreen(this.previousScreen);
        }
      }
      if ((keys & 0x4000) != 0x0 && this.phaseTimer > 3000) {
        if (this.retreatFlag) {
          ((PlanetScene)this.previousScreen).setMode(41);
        }
        else {
          ((PlanetScene)this.previousScreen).setMode(46);
        }
        this.navigator.quit3();
      }
      return;
    }
    // The play clock runs only while the round is live.
    this.elapsedTime += (int)this.frameDelta;
    // 0x400 held turns up/down into forward/backward movement
    if ((keys & 0x4) != 0x0 && (keys & 0x400) == 0x0) {
      this.playerShip.fall(this.frameDelta);
    }
    if ((keys & 0x20) != 0x0 && (keys & 0x400) == 0x0) {
      this.playerShip.rise(this.frameDelta);
    }
    if ((keys & 0x2) != 0x0) {
      this.playerShip.turnRight(this.frameDelta);
      this.controlsDirty = true;
    }
    if ((keys & 0x40) != 0x0) {
      this.playerShip.turnLeft(this.frameDelta);
      this.controlsDirty = true;
    }
    if ((keys & 0x4000) != 0x0 || ((keys & 0x4) != 0x0 && (keys & 0x400) != 0x0)) {
      this.playerShip.moveBackward(this.frameDelta);
      this.controlsDirty = true;
    }
    if ((keys & 0x2000) != 0x0 || ((keys & 0x20) != 0x0 && (keys & 0x400) != 0x0)) {
      this.playerShip.moveForward(this.frameDelta);
      this.controlsDirty = true;
    }
    // Fire uses the active slot; when it is empty the best loaded slot is chosen instead and
    // nothing fires this frame.
    if ((keys & 0x300) != 0x0) {
      if (this.playerShip.getStageValue(this.activeWeapon) == 0) {
        this.selectWeapon(true);
      }
      else {
        this.playerShip.startStage(this.activeWeapon, this.frameDelta);
      }
    }
    // Steps to the next ready slot, waiting out the 300 ms cooldown.
    if ((keys & 0x8000) != 0x0 && this.cooldownTimer > 300) {
      this.cooldownTimer = 0;
      this.selectWeapon(false);
    }
    // Flips toggleFlag, with the same 300 ms cooldown.
    if ((keys & 0x1000) != 0x0 && this.cooldownTimer > 300) {
      this.cooldownTimer = 0;
      this.toggleFlag = !this.toggleFlag;
    }
    // Pausing returns at once, so the pickup, health and win checks are skipped for this frame.
    if ((keys & 0xC0000) != 0x0 && this.cooldownTimer > 300) {
      this.paused = !this.paused;
      this.cooldownTimer = 0;
      return;
    }
    // 0x24 is 0x4 | 0x20, so with neither key held the fall state resets.
    if ((keys & 0x24) == 0x0) {
      this.playerShip.resetFall();
    }
    final int findTarget;
    // Only a non-negative result counts as a pickup.
    if ((findTarget = this.playerShip.findTarget()) >= 0) {
      this.selectedTarget = findTarget;
      final int bonus;
      // For example, pickup 5 appends " +50" to its message, while pickups 0 to 3 get no bonus
      // text.
      switch (this.selectedTarget) {
        case 4:
          bonus = 25;
          break;
        case 5:
          bonus = 50;
          break;
        case 6:
          bonus = 30;
          break;
        case 7:
          bonus = 20;
          break;
        case 8:
          bonus = 5;
          break;
        default:
          bonus = -1;
          break;
      }
      if (bonus != -1) {
        this.bonusText = new StringBuffer().append(" +").append(bonus).toString();
      }
      else {
        this.bonusText = "";
      }
      // The reference comparison with the literal works because the log is reset only to that same
      // literal.
      if (this.messageLog == "") {
        this.messageLog = new StringBuffer().append(Config.texts.getText(GameText.pickupTexts[this.selectedTarget])).append(this.bonusText).toString();
      }
      else {
        this.messageLog = new StringBuffer().append(this.messageLog).append("\n").append(Config.texts.getText(GameText.pickupTexts[this.selectedTarget])).append(this.bonusText).toString();
      }
      this.hud.setText(this.graphics, this.messageLog, false);
      // Pickups 0..3 are weapon slots: when the rig's ready state differs from the recorded one,
      // play switches to that slot and records it as ready.
      if (findTarget < 4 && this.playerShip.isStageReady(findTarget) != this.weaponReady[findTarget]) {
        this.activeWeapon = findTarget;
        this.weaponReady[findTarget] = true;
      }
      this.phaseTimer = 0;
    }
    if (this.tickFlag) {
      this.stageController.updateRemainingCount();
    }
    // A drop in health starts sway and vibration; otherwise, with vibration enabled, vibrate(0)
    // stops it each frame.
    if (this.playerShip.getStageSize() < this.lastHealth) {
      this.vibrateFlag = true;
    }
    else if (Config.vibrationEnabled) {
      Config.display.vibrate(0);
    }
    this.lastHealth = this.playerShip.getStageSize();
    if (this.vibrateFlag) {
      // Sway continues for as long as updateSway returns true.
      this.vibrateFlag = this.playerShip.updateSway(this.frameDelta);
      if (Config.vibrationEnabled) {
        Config.display.vibrate(110);
      }
    }
    if (this.controlsDirty) {
      this.playerShip.bob();
      this.controlsDirty = false;
    }
    // Win and loss are checked on tick frames only, so at most every tenth frame.
    if (this.tickFlag) {
      // Ends the round with gameWon false on level completion, an empty stage in the rig, or more
      // than 60000 ms of play.
      if ((this.stageController.isLevelComplete() || this.playerShip.isStageEmpty() || this.elapsedTime > 60000) && !this.gameOver) {
        // Running past 60000 ms shows a fixed message instead of text 111.
        if (this.elapsedTime > 60000) {
          this.hud.setText(this.graphics, "DEMOZEIT ABGELAUFEN!", false);
        }
        else {
          this.hud.setText(this.graphics, Config.texts.getText(111), false);
        }
        this.gameOver = true;
        this.gameWon = false;
        this.phaseTimer = 0;
        this.playerShip.setStagePaused(false);
        return;
      }
      if (this.stageController.isStageCleared() && !this.gameOver) {
        // The time bonus is the unused part of the par time in whole seconds, never negative. For
        // example, par 90000 and elapsed 45000 give +45. With a start value of 100 and multiplier
        // 1, the score is 100 + 45 + 0 = 145. A multiplier below 1 never lowers startScore.
        final int max = Math.max(StageController.positionTable[this.levelIndex][this.stageIndex] - this.elapsedTime, 0);
        final int startScore = (int)(StageController.startPositions[this.levelIndex][this.stageIndex] * Math.max(this.damageMultiplier, 1.0f));
        this.score = startScore + max / 1000 + this.penaltyScore;
        // The labels go in the HUD box and the numbers in summaryBox as a right-hand column; the
        // SOS line and its penalty value appear only when penaltyScore is nonzero.
        this.hud.setText(this.graphics, new StringBuffer().append(Config.texts.getText(110).toUpperCase()).append("\n\n").append(Config.texts.getText(121).toUpperCase()).append("\n").append(Config.texts.getText(41).toUpperCase()).append("\n").append(Config.texts.getText(68).toUpperCase()).append("\n").append("\n").append(Config.texts.getText(122).toUpperCase()).append("\n").append(Config.texts.getText(126).toUpperCase()).append("\n").append(Config.texts.getText(125).toUpperCase()).append("\n").append((this.penaltyScore != 0) ? new StringBuffer().append("SOS-").append(Config.texts.getText(36).toUpperCase()).append("\n").toString() : "").append("--------------\n").append(Config.texts.getText(69).toUpperCase()).toString(), false);
        this.summaryBox.setText(this.graphics, new StringBuffer().append("\n\n").append(StageController.startPositions[this.levelIndex][this.stageIndex]).append("\n").append((int)(this.damageMultiplier * 100.0f)).append("%").append("\n").append("+ ").append(startScore).append("\n").append("\n").append(TimeFormat.formatDuration(StageController.positionTable[this.levelIndex][this.stageIndex])).append("\n").append(TimeFormat.formatDuration(this.elapsedTime)).append("\n").append((this.penaltyScore != 0) ? new StringBuffer().append("+ ").append(this.penaltyScore).append("\n").toString() : "").append("+ ").append((max == 0) ? "0" : new StringBuffer().append("").append(max / 1000).toString()).append("\n").append("-------\n").append("= ").append(this.score).toString(), false);
        this.gameOver = true;
        this.gameWon = true;
        this.phaseTimer = 0;
        this.playerShip.setStagePaused(false);
      }
    }
  }

  // The multiplier, retreat and penalty arguments are not used; fixed values are set instead.
  public final void setup(final int levelIndex, final boolean playerSideFlag, final float damageMultiplier, final boolean twoPlayerFlag, final boolean retreatFlag, final int penaltyScore, final byte b) {
    // Must run before loader stage 0, which reads twoPlayerFlag, easyFlag and playerSideFlag;
    // later stages and the HUD use levelIndex and stageIndex.
    this.levelIndex = levelIndex;
    this.playerSideFlag = playerSideFlag;
    this.damageMultiplier = 1.0f;
    this.twoPlayerFlag = twoPlayerFlag;
    this.retreatFlag = false;
    this.penaltyScore = 0;
    this.easyFlag = true;
    // stageIndex is 0 when playerSideFlag is set and 1 otherwise; it picks rows in the text and
    // score tables.
    this.stageIndex = (playerSideFlag ? 0 : 1);
  }

  /**
   * Score set when the stage is cleared; 0 before that and after resetState.
   */
  public final int getScore() {
    return this.score;
  }

  /**
   * With pickBest true, chooses the highest ready slot with ammo, keeping the current one if none
   * has any; otherwise it cycles forward to the next ready slot.
   */
  private void selectWeapon(final boolean pickBest) {
    if (pickBest) {
      // pick the highest ready weapon that still has ammo
      for (int i = 3; i >= 0; --i) {
        if (this.playerShip.isStageReady(i) && this.playerShip.getStageValue(i) > 0) {
          this.activeWeapon = i;
          break;
        }
      }
      return;
    }
    int activeWeapon = this.activeWeapon;
    // With four slots, the fifth try is the starting slot again, so tries > 4 means no slot
    // became ready and the choice is kept. For example, from 1 with {0, 1} ready,
    // it tries 2 and 3, then picks 0.
    int tries = 0;
    do {
      ++tries;
      if (++activeWeapon >= 4) {
        activeWeapon = 0;
      }
    } while (!this.playerShip.isStageReady(activeWeapon) && tries <= 4);
    if (tries <= 4) {
      this.activeWeapon = activeWeapon;
    }
  }

  /**
   * Plots each active unit on the radar disc relative to the camera, skipping Trooper units unless
   * playerSideFlag is set; AlliedUnit instances draw blue and the rest red.
   */
  private void drawRadar() {
    for (int i = 0; i < this.enemies.length; ++i) {
      if (this.enemies[i].isActive() && (this.playerSideFlag || !(this.enemies[i] instanceof Trooper))) {
        this.targetPos = this.enemies[i].transformVector(this.targetPos);
        this.radarPoint.set((int)this.targetPos.x, (int)this.targetPos.y, (int)this.targetPos.z);
        // The camera transform is reread for each unit before the position is taken into view
        // space.
        this.viewCamera.fromAffineTrans(this.camera.transform);
        this.targetPos = this.viewCamera.transformPointTranslated(this.targetPos);
        this.radarPoint.x = (int)this.targetPos.x;
        this.radarPoint.z = (int)this.targetPos.z;
        // Shifting right by 9 divides by 512, so a unit 5120 units to the side lands 10 px from
        // the radar centre.
        this.radarPoint.x >>= 9;
        this.radarPoint.z >>= 9;
        int drawRed = 1;
        if (this.enemies[i] instanceof AlliedUnit) {
          drawRed = 0;
        }
        // outside the radar radius the point is clamped to the rim
        if (Util3D.sqrt(this.radarPoint.x * this.radarPoint.x + this.radarPoint.z * this.radarPoint.z) > this.radarX[3]) {
          // unit() scales the vector to length 4096, the library's fixed-point 1.0, and dividing
          // by radarX[2] gives a rim distance of about 18 px with 216 or 14 px with 276. z is
          // negated here because it is added below, where inside points subtract it.
          this.radarPoint.set(this.radarPoint.x, 0, -this.radarPoint.z);
          this.radarPoint.unit();
          this.radarPoint.x /= this.radarX[2];
          this.radarPoint.z /= this.radarX[2];
          if (drawRed != 0) {
            this.graphics.drawImage(this.pointRedImage, this.radarX[0] + this.radarPoint.x, this.screenHeight - this.radarX[1] + this.radarPoint.z, 0);
          }
          else {
            this.graphics.drawImage(this.pointBlueImage, this.radarX[0] + this.radarPoint.x, this.screenHeight - this.radarX[1] + this.radarPoint.z, 0);
            // Ready allies flash yellow on frames where blinkCounter is 0, 3, 6, 9, 12 or 15.
            if (this.enemies[i].isReady() && this.blinkCounter % 3 == 0) {
              this.graphics.drawImage(this.pointYellowImage, this.radarX[0] + this.radarPoint.x, this.screenHeight - this.radarX[1] + this.radarPoint.z, 0);
            }
          }
        }
        else if (drawRed != 0) {
          // Points inside the radius are centred with anchor 3, while rim points use anchor 0,
          // their top-left corner.
          this.graphics.drawImage(this.point3RedImage, this.radarX[0] + this.radarPoint.x, this.screenHeight - this.radarX[1] - this.radarPoint.z, 3);
        }
        else {
          this.graphics.drawImage(this.point3BlueImage, this.radarX[0] + this.radarPoint.x, this.screenHeight - this.radarX[1] - this.radarPoint.z, 3);
          if (this.enemies[i].isReady() && this.blinkCounter % 3 == 0) {
            this.graphics.drawImage(this.point5YellowImage, this.radarX[0] + this.radarPoint.x, this.screenHeight - this.radarX[1] - this.radarPoint.z, 3);
          }
        }
      }
    }
  }
}
