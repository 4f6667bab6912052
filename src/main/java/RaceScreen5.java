/*
 * Runs one race as a state machine that setValue advances each frame, using the bitmask of held
 * keys. setValue updates the rider, stage and camera, then draws the 3D scene and the overlay for
 * the current state. start must run first: it loads the images, stage file, rider, chase camera,
 * mine manager, music and three menu screens. stop releases them and switches back to menu music.
 * The states are 1 intro fly-in, 2 countdown, 3 racing, 4 finished and 5 overlay menu, and the
 * static helpers at the end let the task objects built in start change private fields.
 */
import javax.microedition.lcdui.Image;

public final class RaceScreen5 extends Behavior
{
  /**
   * Static, so it is shared by all instances; previousState holds the state to return to when the
   * state-5 overlay closes.
   */
  private static short state;
  private static short previousState;
  private long stateStartTime;
  /**
   * Passed to StageLoader.render each frame; start sets it from the difficulty (1 gives 2, 2 gives
   * 5, 3 gives 1000) and leaves it as it is for any other value.
   */
  private int pauseLength = 5;

  /**
   * Counts the intro down from 3000 ms in state 1, then serves in state 5 as overlay progress
   * between 0 and 3000; savedRemainingTime keeps the value from before a pause.
   */
  private long remainingTime;
  private long savedRemainingTime;
  private long goTimer;
  private Image[] countdownImages;
  private Image buttonImage;
  private Image softPlayImage;
  private boolean active4;
  private long raceTime;
  /**
   * Key debounce in ms: each frame subtracts the frame time, and each accepted press resets it to
   * 200.
   */
  private long cooldown = 200L;
  /**
   * Field-of-view value for the boost effect, clamped to 500..768 once boosting starts; its
   * initial 20000 lies above that range.
   */
  private int cameraSpeed = 20000;
  private long currentTime;
  private long lastTime;
  private long frameDelta;
  private Scene scene;
  private ChaseCamera4 sceneRenderer;
  private PlayerRider rider;
  private ModelRenderer modelRenderer;
  /**
   * Set to 1 when the finish menu opens, which blocks reopening it and stops the record check.
   */
  private int finishedFlag;
  private MineManager hud;
  private ScreenManager3 menu;
  /**
   * Sub-step of state 5: 0 raises progress, 1 slides the menu graphics in, 2 takes menu input, 3
   * slides them out, 4 lowers progress, and 5 waits for the stripe transition.
   */
  private byte phase;
  /**
   * Vertical pixel shift of the menu graphics while they slide; 0 means they are fully shown.
   */
  private int offset;
  private int stage;
  private ScrollStripes trackRenderer;
  private int lastKeys;
  private boolean keysChanged;
  private boolean newRecord;
  private int hCounter;
  private TextLabel softKeyCommand;

  public final void start()
  {
    this.newRecord = false;
    this.finishedFlag = 0;
    // The difficulty is copied into GlobalState.lives, and the same value selects pauseLength.
    switch (GlobalState.lives = SaveGame.difficulty)
    {
    case 1:
      this.pauseLength = 2;
      break;
    case 2:
      this.pauseLength = 5;
      break;
    case 3:
      this.pauseLength = 1000;
      break;
    default:
      break;
    }

    Hud.init();
    state = 1;
    this.remainingTime = 3000L;
    this.goTimer = 0L;

    this.countdownImages = new Image[4];
    // A failing load is swallowed, which leaves that image and every image after it null;
    // softPlayImage is null-checked wherever it is drawn.
    try
    {
      this.countdownImages[0] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown_go.png");
      this.countdownImages[1] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown1.png");
      this.countdownImages[2] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown2.png");
      this.countdownImages[3] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown3.png");
      this.softPlayImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
      // Transform 3 is the MIDP rotate-by-180 transform, so buttonImage is softPlayImage turned
      // upside down.
      this.buttonImage = Image.createImage(this.softPlayImage, 0, 0, this.softPlayImage.getWidth(), this.softPlayImage.getHeight(), 3);
      ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_pause.png");
    }
    catch (Exception e)
    {
    }

    StageLoader.release();

    // Planet 0 loads 01.prt and planet 10 loads 10.prt; any other index n loads 0n.prt, so planet
    // 3 gives 03.prt.
    if (SaveGame.planetIndex == 0)
      StageLoader.load(SaveGame.levelPath + "01.prt", true);
    else if (SaveGame.planetIndex == 10)
      StageLoader.load(SaveGame.levelPath + "10.prt", true);
    else {
      StageLoader.load(SaveGame.levelPath + "0" + SaveGame.planetIndex + ".prt", true);
    }

    this.rider = new PlayerRider();
    this.rider.load("rider_" + SaveGame.pilotIndex + "_setup", false, 0, 0, 190, 302, SaveGame.pilotIndex, true, true);
    this.rider.setGrid(1);
    this.rider.update(0L);

    // scene and sceneRenderer point to the same ChaseCamera4, which is placed at camera height
    // -413 and then primed at the rider's starting position.
    this.scene = (this.sceneRenderer = new ChaseCamera4(SaveGame.screenWidth, SaveGame.screenHeight, StageLoader.profile, -413, SaveGame.cameraHeight, this.rider.body));
    this.sceneRenderer.setPerspective(10, 20000, 619);
    this.sceneRenderer.updateCamera(this.rider.position, this.rider.lane, this.rider.speed, 0, 0.0F, 0.0F, false);
    this.sceneRenderer.update(0L);

    this.sceneRenderer.viewDistance = this.rider.maxSpeed;

    this.hud = new MineManager();
    // Each range on the mine manager has the track's total length as its upper value.
    this.hud.setNearRange(1000, (int)StageLoader.profile.getTotalLength());
    this.hud.setFarRange(2000, (int)StageLoader.profile.getTotalLength());
    this.hud.setSpacing(400, (int)StageLoader.profile.getTotalLength());
    this.hud.addVehicle(this.rider);

    if (SaveGame.musicOn)
    {
      SaveGame.musicPlayer.stopAll();
      // Odd planets play ingame.mid and even planets play ingame2.mid.
      if (SaveGame.planetIndex % 2 == 1)
        SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame.mid";
      else {
        SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame2.mid";
      }
      SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
    }

    // Screen-sized quad drawn over the scene once the rider has stopped in state 4, and throughout
    // state 5.
    this.modelRenderer = new ModelRenderer(0, 0, 0, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.screenWidth, SaveGame.screenHeight, 50);

    this.trackRenderer = new ScrollStripes(SaveGame.screenWidth, SaveGame.screenHeight);
    this.trackRenderer.restart();

    this.phase = 0;
    // offset starts at the overlay height, so the menu graphics begin fully shifted off screen.
    if (MenuList.overlayImage != null)
      this.offset = MenuList.overlayImage.getHeight();
    else {
      this.offset = 0;
    }
    // super.active marks that a boost FOV change is in effect and still easing back.
    super.active = false;

    this.softKeyCommand = new TextLabel(SaveGame.strings, 0, SaveGame.graphics, new NoOpTask(this));

    // Screens are added in the order pause, confirm, finish; this matches setCurrent(0) for the
    // pause key and setCurrent(2) on finishing.
    this.menu = new ScreenManager3();
    SlotScheduler pauseSlots = new SlotScheduler();
    SlotScheduler confirmSlots = new SlotScheduler();
    SlotScheduler finishSlots = new SlotScheduler();

    MenuList pauseMenu = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics);
    pauseMenu.addChild(new TextLabel(SaveGame.strings, 0, SaveGame.graphics, new ValueTask(this, 1)));
    // The two string ids swap order according to the current setting, so the toggle starts on the
    // id that matches it.
    if (SaveGame.sfxOn)
      pauseMenu.addChild(new TextToggleButton(SaveGame.strings, 12, 13, SaveGame.graphics, new ToggleOption(this)));
    else {
      pauseMenu.addChild(new TextToggleButton(SaveGame.strings, 13, 12, SaveGame.graphics, new ToggleOption(this)));
    }
    if (SaveGame.musicOn)
      pauseMenu.addChild(new TextToggleButton(SaveGame.strings, 85, 86, SaveGame.graphics, new MusicToggleOption(this)));
    else {
      pauseMenu.addChild(new TextToggleButton(SaveGame.strings, 86, 85, SaveGame.graphics, new MusicToggleOption(this)));
    }
    pauseMenu.addChild(new TextLabel(SaveGame.strings, 46, SaveGame.graphics, new ValueTask(this, 0)));
    pauseMenu.addChild(new TextLabel(SaveGame.strings, 44, SaveGame.graphics, new RaceMenuTask(this)));
    pauseMenu.addChild(new TextLabel(SaveGame.strings, 45, SaveGame.graphics, new TimerResetTask(this)));
    pauseMenu.addChild(new ImageMenuItem(this.buttonImage, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new TimerResetTask(this)));

    // Each slot scheduler pairs an image item with its menu list; the finish screen holds only its
    // list.
    pauseSlots.add(new ImageMenuItem(this.buttonImage, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new TimerResetTask(this)));
    pauseSlots.add(pauseMenu);

    MenuList confirmMenu = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics);
    confirmMenu.addChild(new TextLabel(SaveGame.strings, 32, SaveGame.graphics, new MenuActionHandler(this)));
    confirmMenu.addChild(new TextLabel(SaveGame.strings, 33, SaveGame.graphics, new ModeSwitchTask(this)));
    confirmMenu.addChild(this.softKeyCommand);
    confirmMenu.addChild(new ImageMenuItem(this.buttonImage, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ModeSwitchTask(this)));

    confirmSlots.add(new ImageMenuItem(this.buttonImage, ImageLoader2.scaleWidth(5), 5, 10063872, (short)0, new ModeSwitchTask(this)));
    confirmSlots.add(confirmMenu);

    MenuList finishMenu = new MenuList(13, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.graphics);
    finishMenu.addChild(new TextLabel(SaveGame.strings, 0, SaveGame.graphics, new ValueTask(this, 1)));
    finishMenu.addChild(new TextLabel(SaveGame.strings, 46, SaveGame.graphics, new ValueTask(this, 0)));
    finishMenu.addChild(new TextLabel(SaveGame.strings, 44, SaveGame.graphics, new RaceMenuTask(this)));
    finishSlots.add(finishMenu);

    this.menu.addScreen(pauseSlots);
    this.menu.addScreen(confirmSlots);
    this.menu.addScreen(finishSlots);

    this.menu.enterFirst();

    this.raceTime = 0L;
    this.frameDelta = 0L;
    this.currentTime = System.currentTimeMillis();
    // Both timestamps start equal, so the first setValue measures its frame time from start.
    this.lastTime = (this.currentTime = this.currentTime);
    this.active4 = true;
  }

  public final void stop()
  {
    this.softKeyCommand = null;
    this.buttonImage = null;
    this.softPlayImage = null;
    this.hud.reset();
    this.hud = null;
    Hud.release();

    if (this.rider != null) {
      this.rider.release();
      this.rider = null;
    }
    this.countdownImages = null;
    this.modelRenderer = null;
    this.trackRenderer = null;
    this.menu = null;
    StageLoader.release();
    if (SaveGame.musicOn) {
      SaveGame.musicPlayer.stopAll();
      SaveGame.musicPath = "/Planet_Riders_3D/content/sound/menu.mid";
      SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
    }
    System.gc();
    // With active4 false, setValue returns at once until start runs again.
    this.active4 = false;
  }

  /**
   * Simulation runs first, then drawing, then the pause-key and vibration checks, so a pause press
   * changes the state only from the next frame.
   */
  public final void setValue(int keys)
  {
    if (!this.active4)
      return;
    // keysChanged tells the steering calls whether the held keys differ from the previous frame.
    this.keysChanged = false;
    if (this.lastKeys != keys) {
      this.keysChanged = true;
    }
    // Cleared before the rider updates, so the vibration check at the end reflects only this
    // frame.
    this.rider.wasHit = false;
    this.lastTime = this.currentTime;
    this.currentTime = System.currentTimeMillis();
    this.frameDelta = (this.currentTime - this.lastTime);
    this.cooldown -= this.frameDelta;

    // The simulation block runs only while GlobalState.musicEnabled is true; the drawing below
    // runs either way.
    if (GlobalState.musicEnabled)
    {
      boolean finished = false;
      // State 5 freezes the rider and the stage while the overlay is open.
      if (state != 5) {
        this.rider.update(this.frameDelta);
        StageLoader.update(this.frameDelta);
      }
      switch (state)
      {
      case 1:
        // intro fly-in; fire skips it
        if ((this.cooldown < 0L) && ((keys & 0x100) != 0))
        {
          this.cooldown = 200L;
          // A negative remainingTime ends the intro on this same pass.
          this.remainingTime = -1L;
        }
        if (this.remainingTime < 0L)
        {
          state = 2;
          this.sceneRenderer.setCameraHeight(-413);
          // A goTimer of 4000 ms shows images 3, 2, 1 and then go for 1000 ms each before racing
          // starts.
          this.goTimer = 4000L;
          this.sceneRenderer.updateCamera(this.rider.position, this.rider.lane, this.rider.speed, 0, 0.0F, 0.0F, true);
        }
        else {
          // f falls from 1 to 0 over the intro, which moves the lane from half the stage's
          // rollValue to 0 and the camera height from 826 to -413; remainingTime 1500 gives f 0.5
          // and height 206.
          float f = (float)this.remainingTime / 3000.0F;
          int i = (int)(f * (StageLoader.profile.rollValue >> 1));

          this.sceneRenderer.setCameraHeight((int)(-413.0F - f * -1239.0F));
          this.sceneRenderer.updateCamera(this.rider.position, i, this.rider.speed, 0, 0.0F, 0.0F, true);

          this.remainingTime -= this.frameDelta;
        }
        break;
      case 2:
        this.goTimer -= this.frameDelta;
        if (this.goTimer < 0L)
          state = 3;
        break;
      case 3:
        this.raceTime += this.frameDelta;

        // down key brakes, left/right steer
        if (((keys & 0x400000) != 0) || ((keys & 0x40) != 0))
          this.rider.brake(this.frameDelta);
        else {
          this.rider.accelerate(this.frameDelta);
        }
        if ((keys & 0x20) != 0)
          this.rider.steerRight(this.frameDelta, this.keysChanged);
        if ((keys & 0x4) != 0) {
          this.rider.steerLeft(this.frameDelta, this.keysChanged);
        }
        this.hud.update(this.frameDelta);
        this.rider.steerLocked = false;
        this.sceneRenderer.updateCamera(this.rider.position, this.rider.lane, this.rider.speed, 0, 0.0F, 0.0F, false);

        // Racing ends once the integer part of the rider's position reaches 1.
        if ((int)this.rider.position >= 1.0F)
          state = 4;
        break;
      case 4:
        this.rider.boosting = false;
        this.rider.brake(this.frameDelta);
        // After the finish the rider keeps braking, and key 0x2000 or fire opens finish screen 2
        // once the cooldown has run out.
        if (((keys & 0x2000) != 0) || ((keys & 0x100) != 0))
        {
          if ((this.cooldown < 0L) && (this.finishedFlag == 0)) {
            this.cooldown = 200L;
            previousState = state;
            this.menu.setCurrent(2);
            state = 5;
            this.stateStartTime = System.currentTimeMillis();
            this.finishedFlag = 1;
          }
        }break;
      case 5:
        float f;
        switch (this.phase)
        {
        case 0:
          // Rises by eight times the frame time, so a 50 ms frame adds 400; at 3000 it resets
          // offset to the overlay height and starts the slide-in clock.
          if (this.remainingTime < 3000L)
            this.remainingTime += (this.frameDelta << 3);
          else {
            this.phase = ((byte)(this.phase + 1));
            this.remainingTime = 3000L;
            if (MenuList.overlayImage != null)
              this.offset = MenuList.overlayImage.getHeight();
            else {
              this.offset = 0;
            }
            this.stateStartTime = System.currentTimeMillis();
          }
          break;
        case 1:
          // f runs from 0 to 1 over 500 ms and each frame scales the current offset by 1 - f, so
          // offset 40 at f 0.25 becomes 30; at f 1 the offset hits 0 and the menu takes input.
          f = (float)(this.currentTime - this.stateStartTime) / 500.0F;
          if (f > 1.0F) {
            f = 1.0F;
          }
          this.offset = ((int)((1.0F - f) * this.offset));
          if (this.offset == 0)
            this.phase = ((byte)(this.phase + 1));
          break;
        case 2:
          // The first accepted key resets the cooldown, so at most one menu action happens per
          // frame.
          if ((this.cooldown < 0L) && ((keys & 0x2) != 0))
          {
            this.cooldown = 200L;
            this.menu.pauseCurrent();
          }

          if ((this.cooldown < 0L) && ((keys & 0x40) != 0))
          {
            this.cooldown = 200L;
            this.menu.activateCurrent();
          }

          if ((this.cooldown < 0L) && ((keys & 0x2000) != 0))
          {
            this.cooldown = 200L;
            this.menu.resumeCurrent();
          }

          if ((this.cooldown < 0L) && ((keys & 0x4000) != 0))
          {
            this.cooldown = 200L;
            this.menu.dispatchKey((short)0);
          }

          if ((this.cooldown < 0L) && ((keys & 0x100) != 0))
          {
            this.cooldown = 200L;
            this.menu.resumeCurrent();
          }
          break;
        case 3:
          // offset = 5·f·offset + 1 grows each frame (offset 1 at f 0.2 gives 2) until it passes
          // the overlay height.
          f = (float)(this.currentTime - this.stateStartTime) / 500.0F;
          if (f > 1.0F) f = 1.0F;
          this.offset = ((int)(5.0F * f * this.offset) + 1);
          if (this.offset > MenuList.overlayImage.getHeight())
            this.phase = ((byte)(this.phase + 1));
          break;
        case 4:
          // Drains at eight times the frame time, then returns to the state saved on entry and
          // restores the saved intro time.
          if (this.remainingTime > 0L)
            this.remainingTime -= (this.frameDelta << 3);
          else {
            this.phase = 0;
            state = previousState;
            this.remainingTime = this.savedRemainingTime;
          }
          break;
        case 5:
          // Waits for the stripe transition to close, then switches to screens[stage]; stage 7
          // draws the level name first, and the return below skips this frame's drawing.
          if (this.trackRenderer.isClosed())
          {
            if (this.stage == 7)
              SaveGame.drawLevelName();
            SaveGame.screenManager.setScreen(SaveGame.screens[this.stage]);
            finished = true;
          }
        }

        if (finished) {
          return;
        }
        break;
      default:
        break;
      }

      if (this.rider.boosting)
      {
        super.active = true;
        // While boosting, the FOV grows by half the speed gain since the last frame: 600 with a
        // gain of 0.1 becomes 630, then it is clamped to 500..768.
        this.cameraSpeed = (int)(this.cameraSpeed + this.cameraSpeed * ((this.rider.speed - this.weight) / 2.0F));
        if (this.cameraSpeed < 500) this.cameraSpeed = 500;
        else if (this.cameraSpeed > 768) this.cameraSpeed = 768;
        this.sceneRenderer.setFov(this.cameraSpeed);
      }
      else if ((!this.rider.boosting) && (super.active))
      {
        // After a boost the FOV shrinks 2.5% per frame (768 becomes 748) until it reaches 500,
        // which ends the easing.
        this.cameraSpeed = (int)(this.cameraSpeed - this.cameraSpeed * 0.025F);
        if (this.cameraSpeed <= 500) {
          this.cameraSpeed = 500;
          super.active = false;
        } else if (this.cameraSpeed > 768) {
          this.cameraSpeed = 768;
        }
        this.sceneRenderer.setFov(this.cameraSpeed);
      }

      // weight keeps this frame's speed for next frame's gain.
      this.weight = this.rider.speed;

      this.sceneRenderer.update(this.frameDelta);
    }

    SaveGame.graphics.setColor(0);
    SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);

    RaceScreen5 screen = this;
    try {
      SaveGame.graphics3D.bind(SaveGame.graphics);
      StageLoader.render(screen.scene, SaveGame.graphics3D, SaveGame.effect3D, screen.pauseLength, screen.rider.segment);
      SaveGame.graphics3D.flush();
      // The rider is drawn only when GlobalState.difficulty exceeds 3; GlobalState.running selects
      // the secondary effect.
      if (GlobalState.difficulty > 3)
      {
        if (GlobalState.running)
          screen.rider.render(screen.scene, SaveGame.graphics3D, SaveGame.secondaryEffect);
        else {
          screen.rider.render(screen.scene, SaveGame.graphics3D, SaveGame.effect3D);
        }
      }
      SaveGame.graphics3D.flush();

      // The stripe transition is drawn over the scene only in phase 5.
      if (screen.phase == 5)
      {
        screen.trackRenderer.drawStripes(SaveGame.graphics);
        SaveGame.graphics3D.flush();
      }
      SaveGame.graphics3D.release(SaveGame.graphics);
    }
    catch (Exception e) 
    {
      // The catch also flushes and releases, so the 3D binding ends even when rendering throws.
      e.printStackTrace();
      SaveGame.graphics3D.flush();
      SaveGame.graphics3D.release(SaveGame.graphics);
    }
    screen = this;
    if (state == 1) {
      // During the intro the Hud progress rises from 0 to 1 as remainingTime falls.
      Hud.setProgress(1.0F - (float)screen.remainingTime / 3000.0F);
    }

    if (state == 2)
    {
      // Each countdown image is centred on screen; a goTimer of 2500 shows countdownImages[2].
      if (screen.goTimer > 3000L)
        SaveGame.graphics.drawImage(screen.countdownImages[3], (SaveGame.screenWidth >> 1) - (screen.countdownImages[3].getWidth() >> 1), (SaveGame.screenHeight >> 1) - (screen.countdownImages[3].getHeight() >> 1), 0);
      else if (screen.goTimer > 2000L)
        SaveGame.graphics.drawImage(screen.countdownImages[2], (SaveGame.screenWidth >> 1) - (screen.countdownImages[2].getWidth() >> 1), (SaveGame.screenHeight >> 1) - (screen.countdownImages[2].getHeight() >> 1), 0);
      else if (screen.goTimer > 1000L)
        SaveGame.graphics.drawImage(screen.countdownImages[1], (SaveGame.screenWidth >> 1) - (screen.countdownImages[1].getWidth() >> 1), (SaveGame.screenHeight >> 1) - (screen.countdownImages[1].getHeight() >> 1), 0);
      else if (screen.goTimer > 0L)
        SaveGame.graphics.drawImage(screen.countdownImages[0], (SaveGame.screenWidth >> 1) - (screen.countdownImages[0].getWidth() >> 1), (SaveGame.screenHeight >> 1) - (screen.countdownImages[0].getHeight() >> 1), 0);

      Hud.setProgress(1.0F);
    }

    if (state == 3)
    {
      // The rider must be a Hovercraft for its health to be read; best times are indexed by
      // planetIndex - 1, so planet 1 uses slot 0.
      Hud.drawStatus(screen.rider.speed, screen.rider.maxSpeed, ((Hovercraft)screen.rider).health, screen.rider.maxHealth, screen.raceTime, SaveGame.bestTimes[(SaveGame.planetIndex - 1)]);
      Hud.drawProgress(screen.rider.position, screen.raceTime, SaveGame.bestTimes[(SaveGame.planetIndex - 1)]);
    }

    SaveGame.graphics.setColor(16711680);

    if (state == 4)
    {
      Hud.drawStatus(screen.rider.speed, screen.rider.maxSpeed, ((Hovercraft)screen.rider).health, screen.rider.maxHealth, screen.raceTime, SaveGame.bestTimes[(SaveGame.planetIndex - 1)]);

      Hud.drawProgress(1.0F, screen.raceTime, SaveGame.bestTimes[(SaveGame.planetIndex - 1)]);

      // The overlay quad, the record check and the new-record text appear only once the rider has
      // braked to a stop.
      if (screen.rider.speed <= 0.0F) {
        try {
          SaveGame.graphics3D.bind(SaveGame.graphics);
          screen.modelRenderer.render(SaveGame.graphics3D, SaveGame.effect3D);
          SaveGame.graphics3D.flush();
          SaveGame.graphics3D.release(SaveGame.graphics);
        }
        catch (Exception e)
        {
        }
        TextManager.selectItem(1);
        if (screen.finishedFlag == 0) {
          // a best time of 0 means the level has no record yet
          if ((screen.raceTime < SaveGame.bestTimes[(SaveGame.planetIndex - 1)]) || (SaveGame.bestTimes[(SaveGame.planetIndex - 1)] == 0L))
          {
            // Once set, newRecord stays true for the rest of this race, so the text keeps showing
            // until the finish menu opens.
            SaveGame.bestTimes[(SaveGame.planetIndex - 1)] = screen.raceTime;
            screen.newRecord = true;
          }

          if (screen.newRecord)
          {
            String str = SaveGame.strings.getString(58);
            TextManager.drawText(str, SaveGame.screenWidth / 2 - TextManager.getTextWidth(str) / 2, ImageLoader2.scaleHeight(30));
          }

          if (screen.softPlayImage != null) {
            AnchorGraphics.drawAnchoredImage(screen.softPlayImage, ImageLoader2.scaleWidth(5), 5, 11182080);
          }
        }
      }

    }

    if (state == 5)
    {
      try
      {
        SaveGame.graphics3D.bind(SaveGame.graphics);
        screen.modelRenderer.render(SaveGame.graphics3D, SaveGame.effect3D);
        SaveGame.graphics3D.flush();
        SaveGame.graphics3D.release(SaveGame.graphics);
      }
      catch (Exception e)
      {
      }
      // Phases 0 and 4 show the Hud progress; 1, 3 and 5 draw the slider, frame and overlay
      // shifted up by offset; 2 lets the menu draw itself.
      switch (screen.phase)
      {
      case 0:
      case 4:
        Hud.setProgress(1.0F - (float)screen.remainingTime / 3000.0F);
        break;
      case 1:
      case 3:
      case 5:
        if (MenuList.sliderImage != null) {
          AnchorGraphics.drawAnchoredImage(MenuList.sliderImage, 0, -screen.offset + (13 - MenuList.sliderImage.getHeight() + 9 + 2), 12300288);
        }
        if (MenuList.frameImage != null) {
          AnchorGraphics.drawAnchoredImage(MenuList.frameImage, 0, -screen.offset + (13 - (MenuList.frameImage.getHeight() >> 1) - 2), 12300288);
        }

        if (MenuList.overlayImage != null)
          AnchorGraphics.drawAnchoredImage(MenuList.overlayImage, 0, -screen.offset, 12300288);
        break;
      case 2:
        screen.menu.update();

        if (screen.softPlayImage != null) {
          AnchorGraphics.drawAnchoredImage(screen.softPlayImage, ImageLoader2.scaleWidth(5), 5, 11182080);
        }
        break;
      }

    }

    // pause key opens the pause menu
    if (((keys & 0x4000) != 0) && 
      (this.cooldown < 0L) && (state != 5))
    {
      // Saves the current state and remaining time so that phase 4 can restore them when the pause
      // overlay closes.
      previousState = state;
      this.savedRemainingTime = this.remainingTime;
      this.cooldown = 200L;
      this.menu.setCurrent(0);
      state = 5;
      this.stateStartTime = System.currentTimeMillis();
    }

    if ((this.rider.wasHit) && 
      (SaveGame.sfxOn)) {
      // Vibrates for 100 ms when the rider was hit this frame and sound effects are on.
      GlobalState.display.vibrate(100);
    }

    // Stored for next frame's keysChanged test.
    this.lastKeys = keys;
  }

  /**
   * Static helpers that give the task objects built in start access to this screen's private
   * fields.
   */
  static int setHCounter(RaceScreen5 h, int cnt)
  {
    h.hCounter = cnt;return cnt;
  }

  static int getHCounter(RaceScreen5 h)
  {
    return h.hCounter;
  }

  static TextLabel getSoftKeyCommand(RaceScreen5 h)
  {
    return h.softKeyCommand;
  }

  static ScreenManager3 getMenu(RaceScreen5 h)
  {
    return h.menu;
  }

  static ScrollStripes getTrackRenderer(RaceScreen5 h)
  {
    return h.trackRenderer;
  }

  static int setStage(RaceScreen5 h, int stage)
  {
    h.stage = stage;return stage;
  }

  static byte setPhase(RaceScreen5 h, byte p)
  {
    // Ignores p and always sets phase 5, the stripe-transition step.
    h.phase = 5;return 5;
  }

  static int resetOffset(RaceScreen5 h, int temp)
  {
    // Ignores temp and always sets offset to 1, from which phase 3 grows it.
    h.offset = 1;return 1;
  }

  static byte advancePhase(RaceScreen5 screen)
  {
    // Post-increment: returns the phase as it was before the advance.
    return screen.phase++;
  }

  static long setStartTime(RaceScreen5 r, long time)
  {
    r.stateStartTime = time;return time;
  }

  static short getPreviousState()
  {
    // Static, so it reports the state saved by whichever instance last opened the overlay.
    return previousState;
  }
}
