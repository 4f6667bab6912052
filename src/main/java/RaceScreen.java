/*
 * Runs a whole race session from a frame loop. start builds the level, cameras, three opponents,
 * lap trackers, replay recorders and a three-page pause menu. update is then called once per frame
 * with the pressed-key bits, and stop releases everything and starts another music track when
 * music is on. Inside update, a countdown gates a fixed 50 ms simulation, after which the phase
 * field moves from racing (0) through standings (2), an optional cup-result dialog (3) and a
 * looping replay (1), each step taken on the key bit 256. Points, places and unlock counters are
 * shared through GameState's static fields, which computeRank and showPositionMessage read and
 * write, and start must run before update because update dereferences the objects start creates.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Runs one race: a four-second countdown, fixed-step simulation of the player and three opponents,
 * the finish and result screens, and a looping replay. Racer slot 0 is always the player, and
 * slots 1 to 3 pair with opponents[0..2]. racers, replayTracks, positions and GameState.rankNameIds all
 * follow that layout.
 */
public final class RaceScreen extends Lifecycle {
   /**
    * Set true as the last step of start and false as the last step of stop; while false, update
    * skips all simulation, input handling and drawing after the screen clear.
    */
   private boolean running;
   /**
    * Set together with menuOpen by the key bit 16384. While true, neither the simulation nor the
    * countdown advances, and the intro cannot be dismissed. Only start and clearPaused set it back
    * to false.
    */
   private boolean paused;
   /**
    * True from start until the key bit 256 is pressed while not paused. Until then the countdown
    * is held at 4000 ms, the race HUD is hidden and the play soft key is drawn.
    */
   private boolean introPending;
   /**
    * Camera the 3D pass draws through: the chase TrackView during the race, replaced on every
    * replay frame by the camera LevelLoader.createSimulation returns for the player's x and z.
    */
   private CameraBase renderer;
   /**
    * Chase camera built once in start and aimed at Race.playerBody; entering the replay points
    * renderer back at it.
    */
   private CameraBase worldRenderer;
   /**
    * One ParticleSystem handed to each opponent's init and to the player's applyInput, then
    * advanced once per 50 ms step.
    */
   private ParticleSystem track;
   /**
    * Timestamp of this frame; previousTimeMillis holds the one before, and their difference
    * becomes frameDeltaMillis, which every timer in this class is reduced by.
    */
   private long lastTimeMillis;
   private long previousTimeMillis;
   private long frameDeltaMillis;
   /**
    * Race clock in ms, advanced only in phase 0 after the countdown. Racers tick against it, and
    * it also bounds the replay loop.
    */
   private long raceTimeMillis;
   /**
    * Milliseconds of frame time not yet used by a 50 ms simulation step; they carry into the next
    * frame so that no time is lost between frames.
    */
   private long lapTimeAccumulator;
   /**
    * Playback clock of the replay, advanced by the frame delta and wrapped to 0 once it passes
    * raceTimeMillis.
    */
   private long replayTimeMillis;
   private Tickable[] racers;
   /**
    * While the player is in first place, this falls by 50 per frame, not by elapsed ms. Once it is
    * negative the opponents get their burst top speed and it reloads with a random 0 to 11999.
    */
   private long nextRandomEventTimer;
   private Random random = new Random();
   /**
    * Player position, refreshed from Race.playerBody each frame by passing this vector back into
    * getPosition.
    */
   private Vector3D playerPosition;
   /**
    * Indexed by the last second of the countdown it is shown in: [3] above 3000 ms down to [0] in
    * the final second.
    */
   private Image[] countdownImages;
   /**
    * Starts at 4000 and falls by the frame delta once the intro is dismissed and while not paused.
    * Each 1000 ms band above 0 shows one image, and the race simulation runs only once the value
    * is below 0.
    */
   private long countdownMillis;
   /**
    * Blink timer shared by the wrong-way sign and the replay label. Each image is drawn while the
    * timer is negative, and the timer is pushed back to a positive value once it sinks below a
    * threshold, so the image flashes.
    */
   private long hintTimer;
   private Image pauseButtonImage;
   private Image playButtonImage;
   private Image wrongWayImage;
   private Image replayImage;
   private Image goldRankImage;
   private Image silverRankImage;
   private Image bronzeRankImage;
   private Image finishImage;
   /**
    * Debounce for held keys: each accepted press sets it to 1000 ms (200 ms for menu moves), and
    * the key handlers act only while it is below 0.
    */
   private long inputCooldownMillis;
   /**
    * Player speed in world units per millisecond, measured every fifth race frame from the
    * distance travelled; smoothedSpeed eases toward it for the speedometer.
    */
   private float currentSpeed;
   private float smoothedSpeed;
   /**
    * Frames left until the next speed sample. It is reset to 4 at each sample, so a sample is
    * taken every fifth frame.
    */
   private int sampleCounter;
   /**
    * Milliseconds added up since the last speed sample; the sampled distance is divided by it.
    */
   private int sampleElapsed;
   /**
    * Player x at the last speed sample. During a sample it briefly holds the x displacement
    * instead, and the side panels shift by the distance from it.
    */
   private int lastX;
   private int lastZ;
   /**
    * During the race this is true while the measured speed exceeds 0.1; in the replay it comes
    * from the player track's isEnded. It gates the side-panel shift and is recorded into the
    * player's replay track.
    */
   private boolean skidding;
   private TexturedQuad environment;
   private HudOverlay2 skidMarks;
   /**
    * Falls by the frame delta during the race; throttle and brake take effect only while it is
    * negative.
    */
   private int penaltyTimer;
   private Opponent[] opponents;
   /**
    * Per-slot getStateA values copied each simulated frame and used to place the markers on the
    * lap progress bar.
    */
   private int[] positions;
   /**
    * One pose recorder per racer slot, filled during the race and played back in phase 1.
    */
   private PoseTrack[] replayTracks;
   /**
    * Sixteen-float scratch buffer for car transforms going into and coming out of the replay
    * tracks. A value of -10000 at index 10 marks an interpolated result with no pose, and that
    * frame's transform is then skipped.
    */
   private float[] matrixBuffer = null;
   private AffineTrans transform = null;
   /**
    * 0 racing, 2 standings, 3 cup-result dialog, 1 replay; after the player finishes, the key bit
    * 256 moves between them.
    */
   private int phase;
   /**
    * Static cup-result dialog. showPositionMessage builds it only while it is null and stop clears
    * it, so within one race it keeps its first text.
    */
   private static TextPanel overlayDialog;
   /**
    * Milliseconds the finish image stays up after the player finishes, before the ranking HUD
    * replaces it.
    */
   private long finishTimer;
   /**
    * Pause menu with three pages: page 0 is the main list, and pages 1 and 2 are reached through
    * its IndexedCallback entries.
    */
   private DrawMode menu;
   private boolean menuOpen = false;
   private Quad transition;
   private Image topBarImage;
   private Image bottomBarImage;
   /**
    * One flag per countdown cue (three low beeps, one high beep, then the race music), so each cue
    * sounds at most once per race.
    */
   private boolean[] beepPlayed;
   /**
    * When its resultState equals 1, update returns right after clearing the screen and taking the
    * time.
    */
   private InputForm gameState;
   private long frameCount;

   // Counts the opponents whose points over the last three races reach the player's.
   private int computeRank() {
      int rank = 0;
      // Player points for the current track and the two before it, each looked up through the
      // stored finishing index (place minus one, written after each finish). trackIndex must
      // therefore be at least 2.
      int playerPoints = GameState.points[GameState.playerIndices[GameState.trackIndex]] + GameState.points[GameState.playerIndices[GameState.trackIndex - 1]] + GameState.points[GameState.playerIndices[GameState.trackIndex - 2]];
      int opponent = 0;

      while (opponent < 3) {
         int opponentPoints;
         // rivalIndices holds 12 tracks per opponent, so opponent k's entry for track t sits at t
         // + 12k. A tie counts against the player: a player total of 20 against opponents with 20,
         // 15 and 12 gives rank 1.
         if ((opponentPoints = GameState.points[GameState.rivalIndices[GameState.trackIndex + 12 * opponent]] + GameState.points[GameState.rivalIndices[GameState.trackIndex + 12 * opponent - 1]] + GameState.points[GameState.rivalIndices[GameState.trackIndex + 12 * opponent - 2]]) < playerPoints) {
            opponent++;
         } else {
            rank++;
            opponent++;
         }
      }

      // 0 to 3, read by showPositionMessage and by the phase 3 medal drawing as gold, silver,
      // bronze or no medal.
      return rank;
   }

   /**
    * Turns computeRank into unlock progress, a medal tally and a result dialog. Each medal raises
    * GameState.unlockCount to a value tied to the cup, lists the rank names it newly covers, and
    * counts the medal in cupResults; rank 3 only shows a plain message.
    */
   private void showPositionMessage() {
      short unlocks;
      String message;
      String header;
      StringBuffer buffer;
      switch (this.computeRank()) {
         case 0 /* GOLD */:
            // Gold first lifts unlockedTrack to at least trackIndex + 3, then takes unlocks as
            // unlockedTrack * 2 / 3. For trackIndex 5 with unlockedTrack at 8 or less,
            // unlockedTrack becomes 8 and unlocks becomes 16 / 3 = 5.
            unlocks = (short)(((GameState.unlockedTrack = (short)Math.max(GameState.unlockedTrack, GameState.trackIndex + 3)) << 1) / 3);
            // The dialog is built only once per race; later calls still update the counters below
            // but keep the first text.
            if (overlayDialog == null) {
               // Track group 6 shows a fixed message instead of a list of unlocks.
               if (GameState.trackGroup == 6) {
                  message = GameState.strings.getString(44);
               } else {
                  header = GameState.strings.getString(41);
                  // The gain over the stored unlockCount decides how many newly covered rank names
                  // are listed after the header, each on its own line: one or two names, otherwise
                  // a dash.
                  switch (unlocks - GameState.unlockCount) {
                  case 1:
                     buffer = new StringBuffer();
                     message = buffer.append(header).append("\n").append(GameState.rankNames[unlocks - 1]).toString();
                     break;
                  case 2:
                     buffer = new StringBuffer();
                     message = buffer.append(header).append("\n").append(GameState.rankNames[unlocks - 2]).append("\n").append(GameState.rankNames[unlocks - 1]).toString();
                     break;
                  default:
                     buffer = new StringBuffer();
                     message = buffer.append(header).append("\n-").toString();
                  }
               }

               overlayDialog = new TextPanel(GameState.graphics, message, 10, 30, 30, GameState.screenWidth, GameState.screenHeight);
               overlayDialog.setContainer((StateMachine)null);
            }

            // Stored only after the message is built, so the difference above is measured against
            // the old value.
            GameState.unlockCount = unlocks;
            // Medal tally. With trackIndex at the last race of a cup, gold counts into the cup's
            // first slot, silver into the second and bronze into the third; for trackIndex 5 these
            // are slots 3, 4 and 5.
            GameState.cupResults[GameState.trackIndex - 2]++;
            break;
         case 1 /* SILVER */:
            // Silver never lowers unlockCount and leaves unlockedTrack alone: for trackIndex 5 it
            // is max(old, 16 / 3) = max(old, 5).
            unlocks = (short)Math.max(GameState.unlockCount, ((GameState.trackIndex + 3) << 1) / 3);
            if (overlayDialog == null) {
               if (GameState.trackGroup == 6) {
                  message = GameState.strings.getString(43);
               } else {
                  header = GameState.strings.getString(40);
                  switch (unlocks - GameState.unlockCount) {
                  case 1:
                     buffer = new StringBuffer();
                     message = buffer.append(header).append("\n").append(GameState.rankNames[unlocks - 1]).toString();
                     break;
                  case 2:
                     buffer = new StringBuffer();
                     message = buffer.append(header).append("\n").append(GameState.rankNames[unlocks - 2]).append("\n").append(GameState.rankNames[unlocks - 1]).toString();
                     break;
                  default:
                     buffer = new StringBuffer();
                     message = buffer.append(header).append("\n-").toString();
                  }
               }

               overlayDialog = new TextPanel(GameState.graphics, message, 10, 30, 30, GameState.screenWidth, GameState.screenHeight);
               overlayDialog.setContainer((StateMachine)null);
            }

            GameState.unlockCount = unlocks;
            GameState.cupResults[GameState.trackIndex - 1]++;
            break;
         case 2 /* BRONZE */:
            // Bronze covers one name fewer: for trackIndex 5 it is max(old, 4), and only a gain of
            // exactly one lists a name.
            unlocks = (short)Math.max(GameState.unlockCount, ((GameState.trackIndex + 3) << 1) / 3 - 1);
            if (overlayDialog == null) {
               if (GameState.trackGroup == 6) {
                  message = GameState.strings.getString(42);
               } else {
                  header = GameState.strings.getString(39);
                  switch (unlocks - GameState.unlockCount) {
                  case 1:
                     buffer = new StringBuffer();
                     message = buffer.append(header).append("\n").append(GameState.rankNames[unlocks - 1]).toString();
                     break;
                  default:
                     buffer = new StringBuffer();
                     message = buffer.append(header).append("\n-").toString();
                  }
               }

               overlayDialog = new TextPanel(GameState.graphics, message, 10, 30, 30, GameState.screenWidth, GameState.screenHeight);
               overlayDialog.setContainer((StateMachine)null);
            }

            GameState.unlockCount = unlocks;
            GameState.cupResults[GameState.trackIndex]++;
            break;
         // No medal: unlockCount and cupResults stay unchanged.
         case 3:
            if (overlayDialog == null) {
               message = GameState.strings.getString(46);
               overlayDialog = new TextPanel(GameState.graphics, message, 10, 30, 30, GameState.screenWidth, GameState.screenHeight);
               overlayDialog.setContainer((StateMachine)null);
            }
            break;
         default:
            break;
      }

   }

   /**
    * Resets each per-race field, loads the level for GameState.trackIndex, and builds the cameras,
    * opponents, trackers, replay recorders and pause menu. It sets running last, so update only
    * ever sees a fully built race.
    */
   public final void start() {
      this.frameCount = 0L;
      // Track group 3 or above marks the tutorial as done.
      if (GameState.trackGroup > 2) {
         GameState.tutorialDone = true;
      }

      this.phase = 0;
      this.paused = false;
      this.introPending = true;
      this.gameState = new InputForm();
      this.lapTimeAccumulator = 0L;
      this.raceTimeMillis = 0L;
      this.frameDeltaMillis = 0L;
      this.lastZ = 0;
      this.lastX = 0;
      this.sampleElapsed = 0;
      this.sampleCounter = 0;
      this.currentSpeed = 0.0F;
      this.smoothedSpeed = 0.0F;
      this.hintTimer = 0L;
      this.countdownMillis = 4000L;
      // Both stamps are equal, so the first update measures a zero delta.
      this.lastTimeMillis = System.currentTimeMillis();
      this.previousTimeMillis = this.lastTimeMillis;
      this.penaltyTimer = 0;
      // New flags each race, so the countdown sounds play again.
      this.beepPlayed = new boolean[5];
      // The previous level is unloaded before loading. Level files are numbered from 1, so
      // trackIndex 0 loads 1.wb1.
      LevelLoader.unload();
      LevelLoader.load("/BurningTires/content/level/" + (GameState.trackIndex + 1) + ".wb1", false);
      GameState.resetSession();
      Race.init(false);
      if (GameState.vibrationOn) {
         VehicleController.vibrateEnabled = true;
      }

      GameState.setMode(LevelLoader.mode);
      this.playerPosition = new Vector3D();
      this.countdownImages = new Image[4];

      // A failure while loading any image is caught without a report, and the loads after it are
      // skipped.
      try {
         this.countdownImages[0] = ImageLoader.load("/BurningTires/content/interface/countdown_go.png");
         this.countdownImages[1] = ImageLoader.load("/BurningTires/content/interface/countdown1.png");
         this.countdownImages[2] = ImageLoader.load("/BurningTires/content/interface/countdown2.png");
         this.countdownImages[3] = ImageLoader.load("/BurningTires/content/interface/countdown3.png");
         this.pauseButtonImage = ImageLoader.load("/BurningTires/content/interface/soft_pause.png");
         this.playButtonImage = ImageLoader.load("/BurningTires/content/interface/soft_play.png");
         this.wrongWayImage = ImageLoader.load("/BurningTires/content/interface/wrongway.png");
         this.replayImage = ImageLoader.load("/BurningTires/content/interface/replay.png");
         this.topBarImage = ImageLoader.load("/BurningTires/content/interface/balken_oben.png");
         this.bottomBarImage = ImageLoader.load("/BurningTires/content/interface/balken_unten.png");
         this.goldRankImage = ImageLoader.load("/BurningTires/content/interface/rank/t_gold.png");
         this.silverRankImage = ImageLoader.load("/BurningTires/content/interface/rank/t_silver.png");
         this.bronzeRankImage = ImageLoader.load("/BurningTires/content/interface/rank/t_bronze.png");
         this.finishImage = ImageLoader.load("/BurningTires/content/interface/rank/finish.png");
         // Bars are stretched along the side they run on: screen width in mode 0, screen height in
         // modes 1 and 2, where they are later drawn rotated.
         switch (GameState.displayMode) {
         case 0:
            this.topBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png", GameState.screenWidth, this.topBarImage.getHeight());
            this.bottomBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png", GameState.screenWidth, this.bottomBarImage.getHeight());
            break;
         case 1:
         case 2:
            this.topBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_oben.png", GameState.screenHeight, this.topBarImage.getHeight());
            this.bottomBarImage = ImageLoader.loadScaled("/BurningTires/content/interface/balken_unten.png", GameState.screenHeight, this.bottomBarImage.getHeight());
            break;
         default:
            break;
         }
      } catch (Exception e) {
      }

      // renderer and worldRenderer start as the same chase camera.
      this.renderer = this.worldRenderer = new TrackView(GameState.screenWidth, GameState.screenHeight);
      this.worldRenderer.setPerspective(100, 8192, 768);
      ((TrackView)this.worldRenderer).setTarget(Race.playerBody);
      // The aim offset is the player's position with z doubled. The camera offset is the player's
      // position with z lowered by 200 and y raised by 150.
      Vector3D offset = Race.player.getPosition();
      offset.z <<= 1;
      ((TrackView)this.worldRenderer).setTargetOffset(offset);
      Vector3D eyeBase = Race.player.getPosition();
      eyeBase.z -= 200;
      eyeBase.y += 150;
      ((TrackView)this.worldRenderer).setCameraOffset(eyeBase);
      // When the level supplies a pose, the camera starts 1000 past it on each axis.
      if (LevelLoader.cameraPose != null) {
         ((TrackView)this.worldRenderer).setPosition((int)LevelLoader.cameraPose[0] + 1000, (int)LevelLoader.cameraPose[1] + 1000, (int)LevelLoader.cameraPose[2] + 1000);
      }
      Vector3D unusedBase = Race.player.getPosition();
      unusedBase.z += 100;
      unusedBase.y += 100;
      this.track = new ParticleSystem();
      this.track.setGrid(LevelLoader.effect);
      // The first opponent id rises by one per cup of three tracks: tracks 0 to 2 start at 0, and
      // track 9 and up start at 3.
      this.opponents = new Opponent[3];
      byte opponentId;
      if (GameState.trackIndex < 3) {
         opponentId = 0;
      } else if (GameState.trackIndex < 6) {
         opponentId = 1;
      } else if (GameState.trackIndex < 9) {
         opponentId = 2;
      } else {
         opponentId = 3;
      }

      // Slot 0 of the name table is the player's car.
      GameState.rankNameIds[0] = (byte)GameState.playerCarId;

      // Opponents get consecutive ids, skipping the player's own car
      for (int index = 0; index < this.opponents.length; ++index) {
         // Example: a starting opponentId of 1 and playerCarId 2 give ids 1, 3 and 4. One check
         // per slot is enough because the ids only rise.
         if (GameState.playerCarId == opponentId) {
            ++opponentId;
         }

         this.opponents[index] = new Opponent();
         this.opponents[index].init(opponentId, this.track);
         GameState.rankNameIds[index + 1] = opponentId;
         ++opponentId;
      }

      // The player joins the shared particle system first, then resetAll runs once for all cars.
      Race.player.applyInput(this.track);
      this.track.resetAll();
      // Fixed starting offsets for the three opponents, used whatever pose the level supplies.
      this.opponents[0].setPosition(-253, -190, 1024);
      this.opponents[1].setPosition(-517, 198, 1024);
      this.opponents[2].setPosition(-766, -195, 1024);
      this.positions = new int[4];
      if (LevelLoader.cameraPose != null) {
         // The pose angle in degrees becomes an angle with 4096 per turn, negated: 90 gives -1024.
         // Without a pose, a fixed spot and angle 1024 are used.
         Race.player.placeRotatedY((int)LevelLoader.cameraPose[0] - 1029, (int)LevelLoader.cameraPose[1] + 50, (int)LevelLoader.cameraPose[2] + 192, -((int)(LevelLoader.cameraPose[3] / 360.0F * 4096.0F)));
      } else {
         Race.player.placeRotatedY(7572, 400, 8358, 1024);
      }

      // reset runs after placement and before LevelLoader.setup binds the body and the controller.
      Race.player.reset();
      LevelLoader.setup(Race.playerBody, Race.player);
      this.environment = new TexturedQuad(LevelLoader.getModels()[0], Race.playerBody, LevelLoader.effect);
      this.racers = new Tickable[4];
      // Slot 0 tracks laps for the player; slots 1 to 3 each follow their opponent over the same
      // checkpoints.
      this.racers[0] = new LapTracker(LevelLoader.checkpoints, 1);

      for (int index = 1; index < this.racers.length; ++index) {
         this.racers[index] = new TargetTracker(LevelLoader.checkpoints, 1, this.opponents[index - 1]);
      }

      // Must come after the opponents are created, since it reads each opponent's car transform.
      this.initReplayTracks();
      this.skidding = false;
      HudOverlay.computeLapTime();
      this.skidMarks = new HudOverlay2(GameState.screenWidth, GameState.screenHeight, false);
      // Any playing music is stopped, so the countdown cues start from silence.
      if (GameState.musicPlayer.isPlaying()) {
         GameState.musicPlayer.stopAll();
      }

      this.menuOpen = false;
      // Page 0 links to pages 1 and 2 through IndexedCallback and also holds the vibration and
      // music toggles and two actions. Pages 1 and 2 differ only in their first entry, ResumeTask
      // versus ContinueTask, and both link back to page 0.
      this.menu = new DrawMode();
      StateMachine mainPage = new StateMachine();
      MenuContainer mainItems;
      (mainItems = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).appendChild(new ButtonItem(GameState.strings, 5, GameState.graphics, new IndexedCallback(this.menu, 1)));
      // The current setting decides which of the two string ids is passed first to the toggle.
      if (GameState.vibrationOn) {
         mainItems.appendChild(new TextMenuItem(GameState.strings, 9, 10, GameState.graphics, new PauseToggle2(this)));
      } else {
         mainItems.appendChild(new TextMenuItem(GameState.strings, 10, 9, GameState.graphics, new PauseToggle2(this)));
      }

      if (GameState.musicOn) {
         mainItems.appendChild(new TextMenuItem(GameState.strings, 6, 7, GameState.graphics, new MusicToggleAction(this)));
      } else {
         mainItems.appendChild(new TextMenuItem(GameState.strings, 7, 6, GameState.graphics, new MusicToggleAction(this)));
      }

      mainItems.appendChild(new ButtonItem(GameState.strings, 57, GameState.graphics, new IndexedCallback(this.menu, 2)));
      mainItems.appendChild(new ButtonItem(GameState.strings, 56, GameState.graphics, new LeaveRaceTask(this)));
      mainItems.appendChild(new ButtonItem(GameState.strings, 55, GameState.graphics, new StateResetTask(this)));
      mainPage.addChild(mainItems);
      this.menu.addPage(mainPage);
      StateMachine firstSubPage = new StateMachine();
      MenuContainer firstSubItems;
      (firstSubItems = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).appendChild(new ButtonItem(GameState.strings, 63, GameState.graphics, new ResumeTask(this)));
      firstSubItems.appendChild(new ButtonItem(GameState.strings, 64, GameState.graphics, new IndexedCallback(this.menu, 0)));
      // Entries built with NoopTask and a false flag; from track group 3 on, three more such
      // entries are added.
      firstSubItems.appendChild(new ButtonItem(GameState.strings, 62, GameState.graphics, new NoopTask(this), false));
      if (GameState.trackGroup > 2) {
         firstSubItems.appendChild(new ButtonItem(GameState.strings, 67, GameState.graphics, new NoopTask(this), false));
         firstSubItems.appendChild(new ButtonItem(GameState.strings, 66, GameState.graphics, new NoopTask(this), false));
         firstSubItems.appendChild(new ButtonItem(GameState.strings, 65, GameState.graphics, new NoopTask(this), false));
      }

      firstSubPage.addChild(firstSubItems);
      this.menu.addPage(firstSubPage);
      StateMachine secondSubPage = new StateMachine();
      MenuContainer secondSubItems;
      (secondSubItems = new MenuContainer(GameState.menuFont, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).appendChild(new ButtonItem(GameState.strings, 63, GameState.graphics, new ContinueTask(this)));
      secondSubItems.appendChild(new ButtonItem(GameState.strings, 64, GameState.graphics, new IndexedCallback(this.menu, 0)));
      secondSubItems.appendChild(new ButtonItem(GameState.strings, 62, GameState.graphics, new NoopTask(this), false));
      if (GameState.trackGroup > 2) {
         secondSubItems.appendChild(new ButtonItem(GameState.strings, 67, GameState.graphics, new NoopTask(this), false));
         secondSubItems.appendChild(new ButtonItem(GameState.strings, 66, GameState.graphics, new NoopTask(this), false));
         secondSubItems.appendChild(new ButtonItem(GameState.strings, 65, GameState.graphics, new NoopTask(this), false));
      }

      secondSubPage.addChild(secondSubItems);
      this.menu.addPage(secondSubPage);
      this.menu.init();
      // Finish image time in ms, counted down after the player finishes.
      this.finishTimer = 2000L;
      // Full-screen quad rendered behind the menu whenever the menu is open.
      this.transition = new Quad(0, 0, 0, GameState.screenWidth, GameState.screenHeight, GameState.screenWidth, GameState.screenHeight, 0.8F);
      this.running = true;
   }

   /**
    * Creates one PoseTrack per slot, clears it, and seeds its rotation from the car's current
    * transform written into matrixBuffer. The opponents must already exist when this runs.
    */
   private void initReplayTracks() {
      this.matrixBuffer = new float[16];
      this.transform = new AffineTrans();
      new Vector3D();
      this.replayTracks = new PoseTrack[4];

      for (int index = 0; index < this.replayTracks.length; ++index) {
         this.replayTracks[index] = new PoseTrack(250L, 300000L);
         this.replayTracks[index].reset((byte[])null);
      }

      // Slot 0 takes the player's transform; slots 1 to 3 take each opponent car's, keeping the
      // racer slot layout.
      this.replayTracks[0].setRotation(Race.player.transformVector(this.matrixBuffer));

      for (int index = 1; index < this.replayTracks.length; ++index) {
         this.replayTracks[index].setRotation(this.opponents[index - 1].car.transformVector(this.matrixBuffer));
      }

      this.replayTimeMillis = 0L;
   }

   /**
    * Releases the opponents before Race.clear and LevelLoader.unload, frees each replay track, and
    * drops the static dialog so the next race builds its own. It then starts the speed_spirit
    * track when music is on, asks for garbage collection, and sets running to false last.
    */
   public final void stop() {
      // The null checks skip the release loops when there is nothing to release.
      if (this.opponents != null) {
         for (int index = 0; index < this.opponents.length; ++index) {
            this.opponents[index].release();
         }
      }

      this.opponents = null;
      Race.clear();
      LevelLoader.unload();
      this.positions = null;
      this.gameState = null;
      this.worldRenderer = null;
      this.track = null;
      this.racers = null;
      this.playerPosition = null;
      this.countdownImages = null;
      if (this.replayTracks != null) {
         for (int index = 0; index < this.replayTracks.length; ++index) {
            this.replayTracks[index].release();
            this.replayTracks[index] = null;
         }
      }

      this.replayTracks = null;
      this.matrixBuffer = null;
      this.transform = null;
      this.skidding = false;
      this.skidMarks = null;
      this.beepPlayed = null;
      this.replayImage = null;
      this.pauseButtonImage = null;
      this.playButtonImage = null;
      this.wrongWayImage = null;
      overlayDialog = null;
      this.goldRankImage = null;
      this.silverRankImage = null;
      this.bronzeRankImage = null;
      this.finishImage = null;
      this.menu = null;
      this.transition = null;
      if (GameState.musicPlayer.isPlaying()) {
         GameState.musicPlayer.stopAll();
      }

      // Music restarts only when the player has music switched on.
      if (!GameState.musicPlayer.isPlaying() && GameState.musicOn) {
         GameState.musicPath = "/BurningTires/content/sound/speed_spirit.mid";
         GameState.musicPlayer.playMusic(GameState.musicPath);
      }

      GameState.resetSession();
      this.bottomBarImage = null;
      this.topBarImage = null;
      System.gc();
      this.running = false;
   }

   /**
    * Race order: a finished racer beats an unfinished one, and two finished racers compare
    * getTimeValue, lower first. Otherwise a higher getStateC wins, then a higher getStateA, then a
    * lower getStateB. When every value is equal the method returns false, so neither of two
    * identical racers is ahead.
    */
   private boolean isRacerAhead(Tickable first, Tickable second) {
      if (first.isStateB() && !second.isStateB()) {
         return true;
      } else if (!first.isStateB() && second.isStateB()) {
         return false;
      } else if (first.isStateB() && second.isStateB()) {
         return first.getTimeValue() < second.getTimeValue() ? true : false;
      } else if (first.getStateC() > second.getStateC()) {
         return true;
      } else if (first.getStateC() < second.getStateC()) {
         return false;
      } else if (first.getStateA() > second.getStateA()) {
         return true;
      } else if (first.getStateA() < second.getStateA()) {
         return false;
      } else {
         return first.getStateB() < second.getStateB() ? true : false;
      }
   }

   /**
    * Runs one frame. It takes the delta, advances the simulation or replay, handles keys and
    * samples speed, then draws the 3D scene, the phase's HUD, the countdown, hints, soft keys and
    * menu, in that order on the shared Graphics.
    */
   public final void update(int keys) {
      ++this.frameCount;
      // The whole screen is cleared to the background first, and the 3D and 2D passes draw over
      // it.
      GameState.graphics.setColor(GameState.backgroundColor);
      GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      this.previousTimeMillis = this.lastTimeMillis;
      this.lastTimeMillis = System.currentTimeMillis();
      this.frameDeltaMillis = this.lastTimeMillis - this.previousTimeMillis;
      if (this.paused) {
         this.previousTimeMillis = this.lastTimeMillis;
      }

      // Nothing else runs this frame, not even input.
      if (this.gameState.resultState == 1) {
         return;
      }

      if (this.running) {
         // Before the countdown drops below 0, or while paused, the else branch only animates the
         // camera and the cars on the grid.
         if (!this.paused && this.countdownMillis < 0L) {
            // The clock stops once the race is left for the standings or the replay, so the
            // replay loops at the recorded length.
            if (this.phase == 0) {
               this.raceTimeMillis += this.frameDeltaMillis;
            }

            // Ticks take the race clock, not the frame delta.
            for (int index = 0; index < this.racers.length; ++index) {
               if (!this.racers[index].isStateB()) {
                  this.racers[index].tick(this.raceTimeMillis);
               }
            }

            int racer;
            // While the player races, only slot 0 is re-ranked: setStateA(1), then one reset() for
            // each opponent isRacerAhead puts in front. After the finish, each slot is re-ranked
            // against all three others.
            if (!this.racers[0].isStateB()) {
               this.racers[0].setStateA(1);

               for (racer = 1; racer < this.racers.length; ++racer) {
                  if (this.isRacerAhead(this.racers[racer], this.racers[0])) {
                     this.racers[0].reset();
                  }
               }
            } else {
               for (racer = 0; racer < this.racers.length; ++racer) {
                  this.racers[racer].setStateA(1);

                  for (int other = 0; other < this.racers.length; ++other) {
                     if (racer != other && this.isRacerAhead(this.racers[other], this.racers[racer])) {
                        this.racers[racer].reset();
                     }
                  }
               }
            }

            // The opponents' top speed depends on the cup and on the player's place
            switch (GameState.trackIndex) {
            case 0:
            case 1:
            case 2:
               // getStateD equal to 1 is read as the player leading. The burst speed is set only
               // when the timer has run out, then the timer waits a random time, and the speed
               // keeps its last value in between. Example for tracks 0 to 2: leading gives 29.5 at
               // intervals, third or lower gives 19.5, otherwise 24.5.
               if (this.racers[0].getStateD() == 1) {
                  if (this.nextRandomEventTimer < 0L) {
                     AiDriver.topSpeed = 29.5F;
                     this.nextRandomEventTimer = (long)this.random.nextInt(12000);
                  } else {
                     this.nextRandomEventTimer -= 50L;
                  }
               } else if (this.racers[0].getStateD() >= 3) {
                  AiDriver.topSpeed = 19.5F;
               } else {
                  AiDriver.topSpeed = 24.5F;
               }
               break;
            // Each later cup adds 0.5 to all three speeds.
            case 3:
            case 4:
            case 5:
               if (this.racers[0].getStateD() == 1) {
                  if (this.nextRandomEventTimer < 0L) {
                     AiDriver.topSpeed = 30.0F;
                     this.nextRandomEventTimer = (long)this.random.nextInt(12000);
                  } else {
                     this.nextRandomEventTimer -= 50L;
                  }
               } else if (this.racers[0].getStateD() >= 3) {
                  AiDriver.topSpeed = 20.0F;
               } else {
                  AiDriver.topSpeed = 25.0F;
               }
               break;
            case 6:
            case 7:
            case 8:
               if (this.racers[0].getStateD() == 1) {
                  if (this.nextRandomEventTimer < 0L) {
                     AiDriver.topSpeed = 30.5F;
                     this.nextRandomEventTimer = (long)this.random.nextInt(12000);
                  } else {
                     this.nextRandomEventTimer -= 50L;
                  }
               } else if (this.racers[0].getStateD() >= 3) {
                  AiDriver.topSpeed = 20.5F;
               } else {
                  AiDriver.topSpeed = 25.5F;
               }
               break;
            case 9:
            case 10:
            case 11:
               if (this.racers[0].getStateD() == 1) {
                  if (this.nextRandomEventTimer < 0L) {
                     AiDriver.topSpeed = 31.0F;
                     this.nextRandomEventTimer = (long)this.random.nextInt(12000);
                  } else {
                     this.nextRandomEventTimer -= 50L;
                  }
               } else if (this.racers[0].getStateD() >= 3) {
                  AiDriver.topSpeed = 21.0F;
               } else {
                  AiDriver.topSpeed = 26.0F;
               }
               break;
            default:
               break;
            }

            for (racer = 0; racer < this.racers.length; ++racer) {
               this.positions[racer] = this.racers[racer].getStateA();
            }

            if (this.phase == 0) {
               // Simulation runs in fixed 50 ms steps, at most 7 per frame
               int steps = Math.min(Math.max((int)(this.frameDeltaMillis + this.lapTimeAccumulator) / 50, 0), 7);
               // Example: a 130 ms frame with 0 carried gives 2 steps and carries 30. A following
               // 40 ms frame gives 1 step and carries 20. After a 1000 ms stall, 7 steps run and
               // 650 ms carry over to later frames.
               this.lapTimeAccumulator += this.frameDeltaMillis - (long)(steps * 50);
               this.penaltyTimer = (int)((long)this.penaltyTimer - this.frameDeltaMillis);

               for (int step = 0; step < steps; ++step) {
                  // Controls apply only before the player finishes. Throttle wins over brake when
                  // both are held, and both wait for the penalty timer and for
                  // VehicleController.finished to be false.
                  if (!this.racers[0].isStateB()) {
                     if ((keys & GameState.keyLeft) != 0) {
                        Race.player.steerLeft(50L);
                     }

                     if ((keys & GameState.keyRight) != 0) {
                        Race.player.steerRight(50L);
                     }

                     if (!VehicleController.finished) {
                        if ((keys & GameState.keyUp) != 0 || (keys & GameState.keyUpAlt) != 0 || (keys & GameState.keyUpExtra) != 0) {
                           if (this.penaltyTimer < 0) {
                              Race.player.updateThrottle(50L);
                           }
                        } else if (((keys & GameState.keyDown) != 0 || (keys & GameState.keyDownAlt) != 0 || (keys & GameState.keyDownExtra) != 0) && this.penaltyTimer < 0) {
                           Race.player.brake(50L);
                        }
                     }
                  }

                  // The HUD helper takes the gear progress before the player's step.
                  this.skidMarks.update(Race.player.getGearProgress());
                  Race.player.update(50L);

                  // Each opponent advances one 50 ms step; those whose tracker reports a finish
                  // get stopDriving first.
                  for (int index = 1; index < this.racers.length; ++index) {
                     if (this.racers[index].isStateB()) {
                        this.opponents[index - 1].car.stopDriving();
                     }

                     this.opponents[index - 1].car.drive();
                     this.opponents[index - 1].car.update(50L);
                  }

                  // The shared particle system and the chase camera move on the same 50 ms step as
                  // the cars.
                  this.track.update(50L);
                  this.worldRenderer.updateCamera(0L);
                  // Side panels are only updated in difficulty 2. While skidding is set, they
                  // shift by the player's displacement since the last speed sample.
                  if (GameState.difficulty == 2) {
                     if (this.skidding) {
                        int deltaX = this.playerPosition.x - this.lastX;
                        int deltaZ = this.playerPosition.z - this.lastZ;
                        GameState.leftPanel.shift(deltaX, deltaZ);
                        GameState.rightPanel.shift(deltaX, deltaZ);
                     }

                     GameState.leftPanel.update();
                     GameState.rightPanel.update();
                  }

                  // After the finish, each step is recorded and the player is driven by drive();
                  // before it, recordIfDue lets each track choose its samples. Opponent records
                  // pass zero speed and heading and a false flag, plus their tracker's rate.
                  if (this.racers[0].isStateB()) {
                     Race.player.drive();
                     this.replayTracks[0].record(Race.player.transformVector(this.matrixBuffer), this.raceTimeMillis, Race.player.getSpeedValue(), Race.player.getHeading(), this.skidding, ((LapTracker)this.racers[0]).getSpeed());

                     for (int index = 1; index < this.replayTracks.length; ++index) {
                        this.replayTracks[index].record(this.opponents[index - 1].car.transformVector(this.matrixBuffer), this.raceTimeMillis, 0, 0, false, ((TargetTracker)this.racers[index]).getRate());
                     }
                  } else {
                     this.replayTracks[0].recordIfDue(Race.player.transformVector(this.matrixBuffer), this.raceTimeMillis, Race.player.getSpeedValue(), Race.player.getHeading(), this.skidding, ((LapTracker)this.racers[0]).getSpeed());

                     for (int index = 1; index < this.replayTracks.length; ++index) {
                        this.replayTracks[index].recordIfDue(this.opponents[index - 1].car.transformVector(this.matrixBuffer), this.raceTimeMillis, 0, 0, false, ((TargetTracker)this.racers[index]).getRate());
                     }
                  }
               }

               // Level animation gets the whole frame delta once per frame, not once per step.
               LevelLoader.update(this.frameDeltaMillis);
               // Places are written each frame after the finish as place minus one, in the layout
               // computeRank reads: playerIndices[t] and rivalIndices[12k + t].
               if (this.racers[0].isStateB()) {
                  GameState.playerIndices[GameState.trackIndex] = (byte)(this.racers[0].getStateD() - 1);

                  for (int opponent = 0; opponent < 3; ++opponent) {
                     GameState.rivalIndices[12 * opponent + GameState.trackIndex] = (byte)(this.racers[opponent + 1].getStateD() - 1);
                  }

                  VehicleController.vibrateEnabled = false;
               }
            } else if (this.phase == 1) {
               GameState.leftPanel.update();
               GameState.rightPanel.update();
               LevelLoader.update(this.frameDeltaMillis);
               this.matrixBuffer = this.replayTracks[0].interpolate(this.matrixBuffer, this.replayTimeMillis);
               if (this.matrixBuffer[10] != -10000.0F) {
                  // Rotation floats are scaled by 4096 into fixed point, so 4096 stands for 1.0,
                  // filled column by column; translation entries are copied unscaled. Example: 0.5
                  // becomes 2048.
                  this.transform.m00 = (int)(this.matrixBuffer[0] * 4096.0F);
                  this.transform.m10 = (int)(this.matrixBuffer[1] * 4096.0F);
                  this.transform.m20 = (int)(this.matrixBuffer[2] * 4096.0F);
                  this.transform.m01 = (int)(this.matrixBuffer[3] * 4096.0F);
                  this.transform.m11 = (int)(this.matrixBuffer[4] * 4096.0F);
                  this.transform.m21 = (int)(this.matrixBuffer[5] * 4096.0F);
                  this.transform.m02 = (int)(this.matrixBuffer[6] * 4096.0F);
                  this.transform.m12 = (int)(this.matrixBuffer[7] * 4096.0F);
                  this.transform.m22 = (int)(this.matrixBuffer[8] * 4096.0F);
                  this.transform.m03 = (int)this.matrixBuffer[9];
                  this.transform.m13 = (int)this.matrixBuffer[10];
                  this.transform.m23 = (int)this.matrixBuffer[11];
                  Race.playerBody.setTransform(this.transform);
               }

               // Wheel animation uses the recorded rate and step size; during playback, skidding
               // follows the player track's isEnded.
               float rate = this.replayTracks[0].getRate();
               int stepSize = this.replayTracks[0].getStepSize();
               this.skidding = this.replayTracks[0].isEnded();
               Race.player.updateWheels(50L, stepSize);
               Race.player.setWheelSpeeds(rate);
               this.playerPosition = Race.playerBody.getPosition(this.playerPosition);
               // A new camera at the player's x and z replaces renderer on every replay frame.
               this.renderer = LevelLoader.createSimulation(this.playerPosition.x, this.playerPosition.z);
               this.renderer.updateCamera(0L);

               // Opponents use the same conversion, and each opponent car is reset after its model
               // takes the pose.
               for (int index = 1; index < this.replayTracks.length; ++index) {
                  this.matrixBuffer = this.replayTracks[index].interpolate(this.matrixBuffer, this.replayTimeMillis);
                  if (this.matrixBuffer[10] != -10000.0F) {
                     this.transform.m00 = (int)(this.matrixBuffer[0] * 4096.0F);
                     this.transform.m10 = (int)(this.matrixBuffer[1] * 4096.0F);
                     this.transform.m20 = (int)(this.matrixBuffer[2] * 4096.0F);
                     this.transform.m01 = (int)(this.matrixBuffer[3] * 4096.0F);
                     this.transform.m11 = (int)(this.matrixBuffer[4] * 4096.0F);
                     this.transform.m21 = (int)(this.matrixBuffer[5] * 4096.0F);
                     this.transform.m02 = (int)(this.matrixBuffer[6] * 4096.0F);
                     this.transform.m12 = (int)(this.matrixBuffer[7] * 4096.0F);
                     this.transform.m22 = (int)(this.matrixBuffer[8] * 4096.0F);
                     this.transform.m03 = (int)this.matrixBuffer[9];
                     this.transform.m13 = (int)this.matrixBuffer[10];
                     this.transform.m23 = (int)this.matrixBuffer[11];
                     this.opponents[index - 1].model.setTransform(this.transform);
                  }

                  this.opponents[index - 1].car.reset();
               }

               // Loop: a 95000 ms race replays from 0 to 95000 ms, then each track rewinds and
               // playback restarts at 0.
               this.replayTimeMillis += this.frameDeltaMillis;
               if (this.replayTimeMillis > this.raceTimeMillis) {
                  this.replayTimeMillis = 0L;

                  for (int index = 0; index < this.replayTracks.length; ++index) {
                     this.replayTracks[index].rewind();
                  }
               }

               // While skidding is set, the panels shift by the movement since the last replay
               // frame, and lastX and lastZ then take the new position.
               if (this.skidding) {
                  int deltaX = this.playerPosition.x - this.lastX;
                  int deltaZ = this.playerPosition.z - this.lastZ;
                  GameState.leftPanel.shift(deltaX, deltaZ);
                  GameState.rightPanel.shift(deltaX, deltaZ);
                  this.lastX = this.playerPosition.x;
                  this.lastZ = this.playerPosition.z;
               }
            }
         } else {
            // During the countdown or a pause, the camera and the cars' staging animation still
            // run on the frame delta.
            this.worldRenderer.updateCamera(0L);
            Race.player.updateStage(this.frameDeltaMillis);

            for (int index = 0; index < this.opponents.length; ++index) {
               this.opponents[index].car.updateStage(this.frameDeltaMillis);
            }
         }

         // The cooldown keeps falling during a pause, so the menu keys stay usable.
         this.inputCooldownMillis -= this.frameDeltaMillis;
         // This key never closes the menu; menuOpen is cleared only by closeMenu or by a new
         // start.
         if ((keys & 16384) != 0 && this.inputCooldownMillis < 0L) {
            this.inputCooldownMillis = 1000L;
            if (!this.paused) {
               this.paused = true;
               this.menuOpen = true;
            }
         }

         // The key bit 256 first dismisses the intro. After the player finishes, and with the menu
         // closed, it steps through the phases.
         if ((keys & 256) != 0 && this.inputCooldownMillis < 0L) {
            if (this.introPending && !this.paused) {
               this.introPending = false;
               this.inputCooldownMillis = 1000L;
            } else if (this.racers[0].isStateB() && !this.menuOpen) {
               // Leaving the replay stores the best time (0 means none yet), saves, and picks the
               // next screen.
               if (this.phase == 1) {
                  // Track 11 is the last track, so finishing it always returns to screens[1].
                  if (GameState.trackIndex == 11) {
                     if (GameState.lapTimes[GameState.trackIndex] == 0L || GameState.lapTimes[GameState.trackIndex] > this.racers[0].getTimeValue()) {
                        GameState.lapTimes[GameState.trackIndex] = this.racers[0].getTimeValue();
                     }

                     GameState.saveProgress();
                     GameState.screenManager.setScreen(GameState.screens[1]);
                  } else {
                     if (GameState.lapTimes[GameState.trackIndex] == 0L || GameState.lapTimes[GameState.trackIndex] > this.racers[0].getTimeValue()) {
                        GameState.lapTimes[GameState.trackIndex] = this.racers[0].getTimeValue();
                     }

                     // Track groups below 3 save and quit the MIDlet instead of moving on to the
                     // next track.
                     if (GameState.trackGroup < 3) {
                        GameState.saveProgress();
                        ((O2JukeBoxMIDlet)GameState.midlet).quit();
                        return;
                     }

                     // Otherwise the next track is selected and saved, and reaching (trackGroup -
                     // 2) * 3 returns to screens[1]. Example: group 4 allows indices up to 5, so
                     // finishing track 5 ends there, while finishing track 4 leads to screens[4].
                     ++GameState.trackIndex;
                     GameState.saveProgress();
                     if (GameState.trackIndex >= (GameState.trackGroup - 2) * 3) {
                        GameState.screenManager.setScreen(GameState.screens[1]);
                     } else {
                        GameState.screenManager.setScreen(GameState.screens[4]);
                     }
                  }

                  this.inputCooldownMillis = 1000L;
                  return;
               }

               // Order after the finish: at a cup end, phase 0 builds the result dialog, saves and
               // moves to 2 (standings), then to 3 (dialog), then to 1. Other races go from 0 to 2
               // to 1, and groups below 3 go straight to the replay.
               if (GameState.trackGroup > 2) {
                  // The last race of a cup shows the cup result before the replay
                  if ((GameState.trackIndex + 1) % 3 == 0) {
                     if (this.phase == 0) {
                        this.showPositionMessage();
                        this.phase = 2;
                        GameState.saveProgress();
                     } else if (this.phase == 2) {
                        this.phase = 3;
                     } else {
                        // Entering the replay rewinds each track, so playback starts at the first
                        // sample, and returns the camera to worldRenderer.
                        for (int index = 0; index < this.replayTracks.length; ++index) {
                           this.replayTracks[index].rewind();
                        }

                        this.phase = 1;
                        this.renderer = this.worldRenderer;
                     }
                  } else if (this.phase == 0) {
                     this.phase = 2;
                  } else {
                     for (int index = 0; index < this.replayTracks.length; ++index) {
                        this.replayTracks[index].rewind();
                     }

                     this.phase = 1;
                     this.renderer = this.worldRenderer;
                  }
               } else {
                  for (int index = 0; index < this.replayTracks.length; ++index) {
                     this.replayTracks[index].rewind();
                  }

                  this.phase = 1;
                  this.renderer = this.worldRenderer;
               }

               this.inputCooldownMillis = 1000L;
               return;
            }
         }

         if (this.menuOpen) {
            // A move sets a 200 ms cooldown, as in the main menu, so one press moves the selection once.
            if ((keys & GameState.keyDown) != 0 && this.inputCooldownMillis < 0L) {
               this.menu.selectNext();
               this.inputCooldownMillis = 200L;
            }

            if ((keys & GameState.keyUp) != 0 && this.inputCooldownMillis < 0L) {
               this.menu.selectPrevious();
               this.inputCooldownMillis = 200L;
            }
         }

         // Dialog scrolling sets no cooldown, so a held key scrolls on every frame.
         if (this.phase == 3) {
            if ((keys & GameState.keyDown) != 0 && this.inputCooldownMillis < 0L && overlayDialog != null) {
               overlayDialog.scrollDown();
            }

            if ((keys & GameState.keyUp) != 0 && this.inputCooldownMillis < 0L && overlayDialog != null) {
               overlayDialog.scrollUp();
            }
         }

         this.playerPosition = Race.playerBody.getPosition(this.playerPosition);
         if (this.phase == 0) {
            // Speed is sampled every fifth frame from the distance travelled
            this.sampleElapsed = (int)((long)this.sampleElapsed + this.frameDeltaMillis);
            --this.sampleCounter;
            if (this.sampleCounter < 0) {
               this.sampleCounter = 4;
               // lastX and lastZ briefly hold old minus new. Example: old (100, 0) and new (40,
               // 80) give (60, -80), a length of 100, which over a 250 ms sample is 0.4 per ms;
               // the sign does not matter to the length.
               this.lastX -= this.playerPosition.x;
               this.lastZ -= this.playerPosition.z;
               this.currentSpeed = (float)Math.sqrt((float)(this.lastX * this.lastX + this.lastZ * this.lastZ)) / (float)this.sampleElapsed;
               this.lastX = this.playerPosition.x;
               this.lastZ = this.playerPosition.z;
               this.sampleElapsed = 0;
            }

            if (this.currentSpeed > 0.1F) {
               this.skidding = true;
            } else {
               this.skidding = false;
            }
         }

         // 3D pass: level, flush, player, opponents, then the side panels when the level mode is
         // not 1 and difficulty is 2, then the environment quad. Any exception ends the pass
         // without a report, and the 2D HUD still draws.
         try {
            GameState.renderer3d.bind(GameState.graphics);
            LevelLoader.render(this.renderer, GameState.renderer3d, GameState.effect);
            GameState.renderer3d.flush();
            Race.player.render(this.renderer, GameState.renderer3d, GameState.effect);

            for (int index = 0; index < this.opponents.length; ++index) {
               this.opponents[index].car.render(this.renderer, GameState.renderer3d, GameState.effect);
            }

            if (LevelLoader.mode != 1 && GameState.difficulty == 2) {
               GameState.leftPanel.render(this.renderer, GameState.renderer3d, GameState.effect);
               GameState.rightPanel.render(this.renderer, GameState.renderer3d, GameState.effect);
            }

            this.environment.render(this.renderer, GameState.renderer3d, GameState.effect);
            GameState.renderer3d.flush();
            GameState.renderer3d.release(GameState.graphics);
         } catch (Exception e) {
         }

         if (this.phase == 0) {
            // After the finish, the finish image shows for finishTimer ms and then the ranking
            // HUD; before the intro is dismissed, the race HUD stays hidden.
            if (this.racers[0].isStateB()) {
               if (this.finishTimer > 0L) {
                  AnchoredPainter.drawAnchoredImage(this.finishImage, 0, 0, 16773120);
                  this.finishTimer -= this.frameDeltaMillis;
               } else {
                  HudOverlay.drawRankingHud();
               }
            } else if (!this.introPending) {
               HudOverlay.drawLap(((LapTracker)this.racers[0]).lapsDone, ((LapTracker)this.racers[0]).lapsTotal);
               HudOverlay.drawRankBadge(((LapTracker)this.racers[0]).stage - 1);
               // Race time as mm:ss:hh
               long time;
               // Example: 83456 ms gives minutes 1, seconds 23 and hundredths 45, shown as
               // 01:23:45. Minutes wrap at 100.
               int minutes = (int)((time = this.raceTimeMillis) / 60000L) % 100;
               int seconds = (int)time / 1000 - minutes * 60;
               int hundredths = (int)((time - (long)(minutes * 60000) - (long)(seconds * 1000)) / 10L);
               StringBuffer timeBuffer = (new StringBuffer()).append("");
               String timeText = timeBuffer.append(minutes / 10).append("").append(minutes % 10).append(":").append(seconds / 10).append("").append(seconds % 10).append(":").append(hundredths / 10).append("").append(hundredths % 10).toString();
               Console.selectIndex(1);

               // Mode 0 draws the clock 55 px from the right edge; modes 1 and 2 use centred and
               // right-aligned Console calls near the other screen edge.
               switch (GameState.displayMode) {
               case 0:
                  Console.drawText(timeText, GameState.screenWidth - 55, 0);
                  break;
               case 1:
                  Console.drawTextCentered(timeText, GameState.screenWidth + Console.getCurrentOffset(), GameState.screenHeight - 59);
                  break;
               case 2:
                  Console.drawTextRight(timeText, 0, 59);
                  break;
               default:
                  break;
               }

               StringBuffer lapBuffer = (new StringBuffer()).append("");
               // Lap time is built from HudOverlay.lapTime's three parts, each shown as two
               // digits.
               String lapText = lapBuffer.append(HudOverlay.lapTime[0] / 10).append("").append(HudOverlay.lapTime[0] % 10).append(":").append(HudOverlay.lapTime[1] / 10).append("").append(HudOverlay.lapTime[1] % 10).append(":").append(HudOverlay.lapTime[2] / 10).append("").append(HudOverlay.lapTime[2] % 10).toString();
               Console.selectIndex(2);

               switch (GameState.displayMode) {
               case 0:
                  Console.drawText(lapText, GameState.screenWidth - 55, 10);
                  break;
               case 1:
                  Console.drawTextCentered(lapText, GameState.screenWidth + Console.getCurrentOffset() - 10, GameState.screenHeight - 59);
                  break;
               case 2:
                  Console.drawTextRight(lapText, 10, 59);
                  break;
               default:
                  break;
               }

               // Each frame closes a quarter of the gap to the current speed. Example: from 0 with
               // a current speed of 0.4, it shows 0.1, then 0.175.
               this.smoothedSpeed = this.currentSpeed + (this.smoothedSpeed - this.currentSpeed) * 0.75F;
               this.skidMarks.draw(GameState.graphics);
               // The shown speed is the smoothed per-millisecond value times 60, passed with the
               // gear index.
               HudOverlay.drawSpeed((int)(this.smoothedSpeed * 60.0F), Race.player.getGearIndex());

               // Progress bar, one segment per lap
               for (int lap = 0; lap < ((LapTracker)this.racers[0]).lapsTotal; ++lap) {
                  GameState.graphics.setColor(8947848);
                  switch (GameState.displayMode) {
                  case 0:
                     // Each lap segment is 64 / lapsTotal wide, starting 70 px inside the right
                     // edge: 3 laps give three 21 px segments. Mode 2 stacks the segments upward
                     // from y 70.
                     GameState.graphics.fillRect(GameState.screenWidth - 70 + lap * (64 / ((LapTracker)this.racers[0]).lapsTotal), 25, 64 / ((LapTracker)this.racers[0]).lapsTotal, 4);
                     GameState.graphics.setColor(0);
                     GameState.graphics.drawRect(GameState.screenWidth - 70 + lap * (64 / ((LapTracker)this.racers[0]).lapsTotal), 25, 64 / ((LapTracker)this.racers[0]).lapsTotal, 4);
                     break;
                  case 1:
                     GameState.graphics.fillRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + lap * (64 / ((LapTracker)this.racers[0]).lapsTotal), 4, 64 / ((LapTracker)this.racers[0]).lapsTotal);
                     GameState.graphics.setColor(0);
                     GameState.graphics.drawRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + lap * (64 / ((LapTracker)this.racers[0]).lapsTotal), 4, 64 / ((LapTracker)this.racers[0]).lapsTotal);
                     GameState.graphics.setColor(16711680);
                     break;
                  case 2:
                     GameState.graphics.fillRect(25, 70 - (lap + 1) * (64 / ((LapTracker)this.racers[0]).lapsTotal), 4, 64 / ((LapTracker)this.racers[0]).lapsTotal);
                     GameState.graphics.setColor(0);
                     GameState.graphics.drawRect(25, 70 - (lap + 1) * (64 / ((LapTracker)this.racers[0]).lapsTotal), 4, 64 / ((LapTracker)this.racers[0]).lapsTotal);
                     GameState.graphics.setColor(16711680);
                     break;
                  default:
                     break;
                  }
               }

               // Opponent markers on the progress bar
               for (int opponent = 1; opponent < this.racers.length; ++opponent) {
                  GameState.graphics.setColor(255);
                  switch (GameState.displayMode) {
                  case 0:
                     // Marker offset = (round - 1) * (60 / totalRounds) + 60 * position /
                     // pointCount / totalRounds. Example: 3 rounds, round 2, position 50 of 100
                     // points gives 20 + 10 = 30 px. pointCount and totalRounds must be nonzero.
                     GameState.graphics.fillRect(GameState.screenWidth - 70 + (((TargetTracker)this.racers[opponent]).round - 1) * (60 / ((TargetTracker)this.racers[opponent]).totalRounds) + 60 * this.positions[opponent] / LevelLoader.cameraPath.getPointCount() / ((TargetTracker)this.racers[opponent]).totalRounds, 25, 4, 4);
                     break;
                  case 1:
                     GameState.graphics.fillRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + (((TargetTracker)this.racers[opponent]).round - 1) * (60 / ((TargetTracker)this.racers[opponent]).totalRounds) + 60 * this.positions[opponent] / LevelLoader.cameraPath.getPointCount() / ((TargetTracker)this.racers[opponent]).totalRounds, 4, 4);
                     break;
                  case 2:
                     GameState.graphics.fillRect(25, 70 - ((((TargetTracker)this.racers[opponent]).round - 1) * (60 / ((TargetTracker)this.racers[opponent]).totalRounds) + 60 * this.positions[opponent] / LevelLoader.cameraPath.getPointCount() / ((TargetTracker)this.racers[opponent]).totalRounds), 4, 4);
                     break;
                  default:
                     break;
                  }
               }

               // The player's marker is drawn after the opponents', so it sits on top when they
               // overlap.
               GameState.graphics.setColor(16711680);
               switch (GameState.displayMode) {
               case 0:
                  GameState.graphics.fillRect(GameState.screenWidth - 70 + (((LapTracker)this.racers[0]).lapsDone - 1) * (60 / ((LapTracker)this.racers[0]).lapsTotal) + 60 * this.positions[0] / LevelLoader.cameraPath.getPointCount() / ((LapTracker)this.racers[0]).lapsTotal, 25, 4, 4);
                  break;
               case 1:
                  GameState.graphics.fillRect(GameState.screenWidth - 29, GameState.screenHeight - 70 + (((LapTracker)this.racers[0]).lapsDone - 1) * (60 / ((LapTracker)this.racers[0]).lapsTotal) + 60 * this.positions[0] / LevelLoader.cameraPath.getPointCount() / ((LapTracker)this.racers[0]).lapsTotal, 4, 4);
                  break;
               case 2:
                  GameState.graphics.fillRect(25, 70 - ((((LapTracker)this.racers[0]).lapsDone - 1) * (60 / ((LapTracker)this.racers[0]).lapsTotal) + 60 * this.positions[0] / LevelLoader.cameraPath.getPointCount() / ((LapTracker)this.racers[0]).lapsTotal), 4, 4);
                  break;
               default:
                  break;
               }
            }
         } else if (this.phase == 2) {
            // Phase 2 adds only the standings list over the scene.
            HudOverlay.drawRankings();
         } else if (this.phase == 3) {
            if (overlayDialog != null) {
               overlayDialog.draw();
            }

            // The medal is recomputed each frame from the stored points, drawn over the dialog.
            switch (this.computeRank()) {
               case 0 /* GOLD */:
                  AnchoredPainter.drawAnchoredImage(this.goldRankImage, 5, 5, 5591040);
                  break;
               case 1 /* SILVER */:
                  AnchoredPainter.drawAnchoredImage(this.silverRankImage, 5, 5, 5591040);
                  break;
               case 2 /* BRONZE */:
                  AnchoredPainter.drawAnchoredImage(this.bronzeRankImage, 5, 5, 5591040);
                  break;
               default:
                  break;
            }
         } else {
            // Replay label blinks: hidden while hintTimer runs from 500 down to 0, shown from 0 to
            // -500, then reset to 500.
            if (this.hintTimer < 0L) {
               Console.selectIndex(1);
               switch (GameState.displayMode) {
               case 0:
                  GameState.graphics.drawImage(this.replayImage, GameState.screenWidth - this.replayImage.getWidth() - 10, 10, 0);
                  break;
               case 1:
                  GameState.graphics.drawRegion(this.replayImage, 0, 0, this.replayImage.getWidth(), this.replayImage.getHeight(), 5, GameState.screenWidth - this.replayImage.getHeight() - 10, GameState.screenHeight - this.replayImage.getWidth() - 10, 0);
                  break;
               case 2:
                  GameState.graphics.drawRegion(this.replayImage, 0, 0, this.replayImage.getWidth(), this.replayImage.getHeight(), 6, 10, 10, 0);
                  break;
               default:
                  break;
               }
            }

            if (this.hintTimer < -500L) {
               this.hintTimer = 500L;
            }

            this.hintTimer -= this.frameDeltaMillis;
         }

         // The countdown stays at 4000 until the intro is dismissed and stops during a pause.
         if (!this.introPending) {
            if (!this.paused) {
               this.countdownMillis -= this.frameDeltaMillis;
            }

            // Bands: above 3000 shows image 3, above 2000 image 2, above 1000 image 1, above 0
            // image 0. The first three play a low beep and the last a high one, each once and only
            // with music on.
            if (this.countdownMillis > 3000L) {
               if (!this.beepPlayed[0] && GameState.musicOn) {
                  this.beepPlayed[0] = true;
                  GameState.musicPlayer.stopAll();
                  GameState.musicPlayer.playOnce("/BurningTires/content/sound/beep_low.mid");
               }

               switch (GameState.displayMode) {
               case 0:
                  // Mode 0 centres the image. Modes 1 and 2 rotate it with MIDP Sprite transforms
                  // 5 and 6 (90 and 270 degrees), so width and height swap when centring.
                  GameState.graphics.drawImage(this.countdownImages[3], (GameState.screenWidth >> 1) - (this.countdownImages[3].getWidth() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[3].getHeight() >> 1), 0);
                  break;
               case 1:
                  GameState.graphics.drawRegion(this.countdownImages[3], 0, 0, this.countdownImages[3].getWidth(), this.countdownImages[3].getHeight(), 5, (GameState.screenWidth >> 1) - (this.countdownImages[3].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[3].getWidth() >> 1), 0);
                  break;
               case 2:
                  GameState.graphics.drawRegion(this.countdownImages[3], 0, 0, this.countdownImages[3].getWidth(), this.countdownImages[3].getHeight(), 6, (GameState.screenWidth >> 1) - (this.countdownImages[3].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[3].getWidth() >> 1), 0);
                  break;
               default:
                  break;
               }
            } else if (this.countdownMillis > 2000L) {
               if (!this.beepPlayed[1] && GameState.musicOn) {
                  this.beepPlayed[1] = true;
                  GameState.musicPlayer.stopAll();
                  GameState.musicPlayer.playOnce("/BurningTires/content/sound/beep_low.mid");
               }

               switch (GameState.displayMode) {
               case 0:
                  GameState.graphics.drawImage(this.countdownImages[2], (GameState.screenWidth >> 1) - (this.countdownImages[2].getWidth() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[2].getHeight() >> 1), 0);
                  break;
               case 1:
                  GameState.graphics.drawRegion(this.countdownImages[2], 0, 0, this.countdownImages[2].getWidth(), this.countdownImages[2].getHeight(), 5, (GameState.screenWidth >> 1) - (this.countdownImages[2].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[2].getWidth() >> 1), 0);
                  break;
               case 2:
                  GameState.graphics.drawRegion(this.countdownImages[2], 0, 0, this.countdownImages[2].getWidth(), this.countdownImages[2].getHeight(), 6, (GameState.screenWidth >> 1) - (this.countdownImages[2].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[2].getWidth() >> 1), 0);
                  break;
               default:
                  break;
               }
            } else if (this.countdownMillis > 1000L) {
               if (!this.beepPlayed[2] && GameState.musicOn) {
                  this.beepPlayed[2] = true;
                  GameState.musicPlayer.stopAll();
                  GameState.musicPlayer.playOnce("/BurningTires/content/sound/beep_low.mid");
               }

               switch (GameState.displayMode) {
               case 0:
                  GameState.graphics.drawImage(this.countdownImages[1], (GameState.screenWidth >> 1) - (this.countdownImages[1].getWidth() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[1].getHeight() >> 1), 0);
                  break;
               case 1:
                  GameState.graphics.drawRegion(this.countdownImages[1], 0, 0, this.countdownImages[1].getWidth(), this.countdownImages[1].getHeight(), 5, (GameState.screenWidth >> 1) - (this.countdownImages[1].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[1].getWidth() >> 1), 0);
                  break;
               case 2:
                  GameState.graphics.drawRegion(this.countdownImages[1], 0, 0, this.countdownImages[1].getWidth(), this.countdownImages[1].getHeight(), 6, (GameState.screenWidth >> 1) - (this.countdownImages[1].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[1].getWidth() >> 1), 0);
                  break;
               default:
                  break;
               }
            } else if (this.countdownMillis > 0L) {
               if (!this.beepPlayed[3] && GameState.musicOn) {
                  this.beepPlayed[3] = true;
                  GameState.musicPlayer.stopAll();
                  GameState.musicPlayer.playOnce("/BurningTires/content/sound/beep_high.mid");
               }

               switch (GameState.displayMode) {
               case 0:
                  GameState.graphics.drawImage(this.countdownImages[0], (GameState.screenWidth >> 1) - (this.countdownImages[0].getWidth() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[0].getHeight() >> 1), 0);
                  break;
               case 1:
                  GameState.graphics.drawRegion(this.countdownImages[0], 0, 0, this.countdownImages[0].getWidth(), this.countdownImages[0].getHeight(), 5, (GameState.screenWidth >> 1) - (this.countdownImages[0].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[0].getWidth() >> 1), 0);
                  break;
               case 2:
                  GameState.graphics.drawRegion(this.countdownImages[0], 0, 0, this.countdownImages[0].getWidth(), this.countdownImages[0].getHeight(), 6, (GameState.screenWidth >> 1) - (this.countdownImages[0].getHeight() >> 1), (GameState.screenHeight >> 1) - (this.countdownImages[0].getWidth() >> 1), 0);
                  break;
               default:
                  break;
               }
            } else if (this.countdownMillis > -1000L && !this.beepPlayed[4] && GameState.musicOn) {
               this.beepPlayed[4] = true;
               GameState.musicPlayer.stopAll();
               GameState.musicPath = "/BurningTires/content/sound/ingame.mid";
               GameState.musicPlayer.playMusic(GameState.musicPath);
            }
         }

         // The wrong-way sign blinks 400 ms on and 400 ms off while the player is off course and
         // not finished. It shares hintTimer with the replay label.
         if (!Race.player.isOnCourse() && !this.racers[0].isStateB()) {
            this.hintTimer -= this.frameDeltaMillis;
            if (this.hintTimer < 0L) {
               switch (GameState.displayMode) {
               case 0:
                  GameState.graphics.drawImage(this.wrongWayImage, (GameState.screenWidth >> 1) - (this.wrongWayImage.getWidth() >> 1), 0, 0);
                  break;
               case 1:
                  GameState.graphics.drawRegion(this.wrongWayImage, 0, 0, this.wrongWayImage.getWidth(), this.wrongWayImage.getHeight(), 5, GameState.screenWidth - this.wrongWayImage.getHeight(), (GameState.screenHeight >> 1) - (this.wrongWayImage.getWidth() >> 1), 0);
                  break;
               case 2:
                  GameState.graphics.drawRegion(this.wrongWayImage, 0, 0, this.wrongWayImage.getWidth(), this.wrongWayImage.getHeight(), 6, 0, (GameState.screenHeight >> 1) - (this.wrongWayImage.getWidth() >> 1), 0);
                  break;
               default:
                  break;
               }
            }

            if (this.hintTimer < -400L) {
               this.hintTimer = 400L;
            }
         }

         // The play soft key appears when the player has finished or the intro is waiting; the
         // pause soft key is drawn in every state.
         switch (GameState.displayMode) {
         case 0:
            if (this.racers[0].isStateB() || this.introPending) {
               GameState.graphics.drawImage(this.playButtonImage, GameState.screenWidth >> 1, GameState.screenHeight, 33);
            }

            GameState.graphics.drawImage(this.pauseButtonImage, 0, GameState.screenHeight - this.pauseButtonImage.getHeight(), 20);
            break;
         case 1:
            if (this.racers[0].isStateB() || this.introPending) {
               GameState.graphics.drawRegion(this.playButtonImage, 0, 0, this.playButtonImage.getWidth(), this.playButtonImage.getHeight(), 5, GameState.screenWidth >> 1, GameState.screenHeight, 33);
            }

            GameState.graphics.drawRegion(this.pauseButtonImage, 0, 0, this.pauseButtonImage.getWidth(), this.pauseButtonImage.getHeight(), 5, 17, GameState.screenHeight + 2, 36);
            break;
         case 2:
            if (this.racers[0].isStateB() || this.introPending) {
               GameState.graphics.drawRegion(this.playButtonImage, 0, 0, this.playButtonImage.getWidth(), this.playButtonImage.getHeight(), 6, GameState.screenWidth >> 1, GameState.screenHeight, 33);
            }

            GameState.graphics.drawRegion(this.pauseButtonImage, 0, 0, this.pauseButtonImage.getWidth(), this.pauseButtonImage.getHeight(), 6, 17, GameState.screenHeight - 5, 36);
            break;
         default:
            break;
         }

         // Menu overlay: the full-screen quad goes through the 3D renderer, then the two bars are
         // drawn, then the menu items.
         if (this.menuOpen) {
            try {
               GameState.renderer3d.bind(GameState.graphics);
               this.transition.render(GameState.renderer3d, GameState.effect);
               GameState.renderer3d.flush();
               GameState.renderer3d.release(GameState.graphics);
            } catch (Exception e) {
            }

            GameState.graphics.setColor(16777215);
            switch (GameState.displayMode) {
            case 0:
               GameState.graphics.drawImage(this.topBarImage, 0, 0, 0);
               GameState.graphics.drawImage(this.bottomBarImage, 0, GameState.screenHeight - this.bottomBarImage.getHeight(), 0);
               break;
            case 1:
               GameState.graphics.drawRegion(this.topBarImage, 0, 0, this.topBarImage.getWidth(), this.topBarImage.getHeight(), 5, GameState.screenWidth - this.topBarImage.getHeight(), 0, 0);
               GameState.graphics.drawRegion(this.bottomBarImage, 0, 0, this.bottomBarImage.getWidth(), this.bottomBarImage.getHeight(), 5, 0, 0, 0);
               break;
            case 2:
               GameState.graphics.drawRegion(this.topBarImage, 0, 0, this.topBarImage.getWidth(), this.topBarImage.getHeight(), 6, 0, 0, 0);
               GameState.graphics.drawRegion(this.bottomBarImage, 0, 0, this.bottomBarImage.getWidth(), this.bottomBarImage.getHeight(), 6, GameState.screenWidth - this.bottomBarImage.getHeight(), 0, 0);
               break;
            default:
               break;
            }

            this.menu.draw();
         }

         // Any key accepted earlier this frame has already set the cooldown to a positive value,
         // so a menu entry cannot be activated in the same frame.
         if ((keys & 256) != 0 && this.menuOpen && this.inputCooldownMillis < 0L) {
            this.inputCooldownMillis = 1000L;
            this.menu.activate();
         }
      }
   }

   /**
    * Static access for code outside the instance; apart from start, this is the only way to
    * unpause. The value argument is ignored, and the result is always false.
    */
   static boolean clearPaused(RaceScreen screen, boolean value) {
      screen.paused = false;
      return false;
   }

   /**
    * Static access to close the menu without unpausing. The value argument is ignored, and the
    * result is always false.
    */
   static boolean closeMenu(RaceScreen screen, boolean value) {
      screen.menuOpen = false;
      return false;
   }

   /**
    * Returns the racer array itself, in the slot layout of the class.
    */
   static Tickable[] getRacers(RaceScreen screen) {
      return screen.racers;
   }

   /**
    * Race clock in ms, which stops advancing once phase leaves 0.
    */
   static long getRaceTime(RaceScreen screen) {
      return screen.raceTimeMillis;
   }

   /**
    * Builds the result dialog and applies unlocks from outside the instance; each call counts the
    * medal in cupResults again.
    */
   static void requestPositionMessage(RaceScreen screen) {
      screen.showPositionMessage();
   }
}
