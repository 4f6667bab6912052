/*
 * Runs one game level on the MascotCapsule 3D renderer and the MIDP 2D canvas. The caller first
 * passes the level options to setConfig, then calls loadStep repeatedly until isReady is true,
 * then calls update once per frame with a key bit mask, and calls release when leaving. loadStep
 * builds the screen in fourteen steps and draws a progress screen for each one. update works as a
 * small state machine over the paused, intro, playing and finished flags. In every state except
 * paused it calls drawScene, which renders the 3D scene and then the matching 2D overlay. Most
 * countdowns are millisecond timers that grow by frameDelta and are compared against the limits
 * declared at the top of the class.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Keeps every per-level object in fields so that the loading steps, the per-frame update and the
 * draw helpers can share them; release drops them all again.
 */
public final class DepotScreen extends Screen
{
    ////////////////////////////////////////////////////////////

    final static int TIME_SLICE			= 300;
    /**
     * Cap for alertTimer; while alertTimer is below 7000 ms, drawHud blinks the status text, and
     * once it reaches the cap drawHud pins it there.
     */
    final static int TARGET_LIMIT		= 7000;
    /**
     * drawHud shows the status text only when alertTimer % 1000 is above 200, so the text is
     * hidden for the first 200 ms of every second.
     */
    final static int BLINK_LIMIT		= 200;
    /**
     * Once radarTimer passes 3000 ms without a new target being found, drawTargetBar clears the
     * target and its bar.
     */
    final static int RADAR_LIMIT		= 3000;
    /**
     * Pickup messages stay on screen for this many ms, and the end-of-level screen ignores keys
     * until messageTimer has passed this value.
     */
    final static int MESSAGE_LIMIT	= 3000;
    /**
     * stage.tick and the end-of-level checks run on one frame in ten; loadStep seeds frameCounter
     * with this value so the first frame after loading is a tick.
     */
    final static int FRAME_LIMIT		= 10;

    /**
     * 2 when the screen is 240 wide, 1 when it is 128 wide, 0 otherwise; it chooses the image
     * scaling and the HUD layout. It is static, so each new instance overwrites it.
     */
    private static short sizeClass;    // To identify the size class

    ////////////////////////////////////////////////////////////
    // Graphics
    ////////////////////////////////////////////////////////////

    private Graphics3D renderer3d;
    /**
     * 2D target for every drawing call; renderer3d is bound to it only while drawScene renders the
     * 3D part.
     */
    private Graphics graphics;
    private int width, height;
	/**
	 * Used to switch screens when the player leaves the level, retries it or quits.
	 */
	private ScreenManager2 navigator;
	/**
	 * Cast to PlanetScreen and given a state code (41 or 46) before navigator switches back to it.
	 */
	private Screen parent;

    ////////////////////////////////////////////////////////////
    // Game timing
    ////////////////////////////////////////////////////////////
		
	private long lastTime, previousTime, frameDelta, lastDelta;
	/**
	 * accumulator counts ms since a debounced key last took effect; toggles only fire once it
	 * exceeds TIME_SLICE (300 ms), and they then reset it to 0.
	 */
	private int accumulator, messageTimer, radarTimer;
	/**
	 * elapsedTime only advances during active play, and the final score is based on it.
	 */
	private int alertTimer, elapsedTime;
	
	////////////////////////////////////////////////////////////
	// Interface
    ////////////////////////////////////////////////////////////
	
	private TextBox3 textPanel, scorePanel, hudPanel;
	
	/**
	 * Two crack overlays for the loss screen; the second is the first rotated with MIDP transform
	 * 5 (TRANS_ROT90).
	 */
	private Image[] crackImages;
	private Image crosshairImage;
	/**
	 * Indexed by selectedWeapon (0 to 3) and drawn at the bottom right.
	 */
	private Image[] gunImages;
	private Image logoImage;
	private Image mapHealthImage;
	/**
	 * The point1 images mark actors pinned to the radar edge, the point3/point5 images mark actors
	 * inside the radar; red means hostile, blue friendly, yellow is the blink overlay.
	 */
	private Image pointRedImage, pointBlueImage, pointYellowImage;
    private Image point3RedImage, point3BlueImage, point5YellowImage;
    private Image playImage, exitImage;
	
	/**
	 * While this is set, update only draws the pause bars and polls the resume and exit keys.
	 */
	private boolean paused;

    ////////////////////////////////////////////////////////////
    // Game state
    ////////////////////////////////////////////////////////////
	
	public  int score;
    /**
     * Set by any movement key; update calls weaponSet.updateMovement once that frame and clears
     * it.
     */
    private boolean dirty;
	/**
	 * Snapshot of Stage.lastSurvivors; drawRadar posts a new counter message when the two differ.
	 */
	private int lastTargetCount;
	/**
	 * blinkCounter wraps from 15 to 0 every 16 frames; frameCounter counts frames up to
	 * FRAME_LIMIT.
	 */
	private int blinkCounter, frameCounter;
	/**
	 * True on one frame in FRAME_LIMIT; it gates stage.tick, the actor tick argument and the
	 * win/loss checks.
	 */
	private boolean tick;
	/**
	 * Flipped by key bit 0x1000 after the usual debounce.
	 */
	private boolean flagToggle;

	/**
	 * Index of the last pickup returned by pollPickup, or -1 when no pickup message is showing.
	 */
	private int lastHitIndex;
	private String bonusText;
	/**
	 * Set when health drops; it then stays set until weaponSet.updateHurtEffect reports that the
	 * hurt effect is over.
	 */
	private boolean lowHealthWarning;
	/**
	 * Health from the previous frame, used to spot damage.
	 */
	private int lastHealth;

	/**
	 * Health fraction of the current target, from 0 to 1; it drives the bar fade, and radarTimer
	 * only advances while it is above zero.
	 */
	private float chargeRatio;
	private int targetIndex;
	/**
	 * [0] and [1] give the radar centre as an offset from the left and bottom edges, [2] is the
	 * divisor that scales a unit vector to the radar edge, and [3] is the radar radius in radar
	 * units.
	 */
	private int markerPosition[];
	/**
	 * Health disc x position, its distance from the bottom edge, and its diameter.
	 */
	private int hudGeometry[];

	private int backgroundColor;
	/**
	 * Ammo text position for each of the four weapon slots.
	 */
	private int labelPositions[][];
	private int selectedWeapon;
	/**
	 * Marks the slots whose first pickup has already caused an automatic switch to that weapon.
	 */
	private boolean weaponUsed[];

	/**
	 * finished ends play; won then picks between the score screen and the loss screen.
	 */
	private boolean finished, won;
	/**
	 * Newline-joined text of pickups collected within the current message window.
	 */
	private String killLog;

	private MusicPlayer music;
	private int loadStep, level;
	/**
	 * Picks difficultyIndex (0 for easy, 1 otherwise), the weapon target lists and whether hidden
	 * actors show on the radar.
	 */
	private boolean easyMode;
	private int difficultyIndex;
	/**
	 * Scales the base score; values below 1 count as 1 in the score, but the score panel prints
	 * the raw percentage.
	 */
	private float damageMultiplier;
	private boolean darkTheme;
	private boolean fromMenu;
	private int bonusPoints;
	private boolean hardMode;
	
	////////////////////////////////////////////////////////////
	// Weapons
	////////////////////////////////////////////////////////////
	
	public Weapon enemyA;
	/**
	 * Created in load step 7. enemyA, enemyB, the turrets pair and enemyC become the player's
	 * slots 0 to 3; the other weapons are handed to actors in step 11.
	 */
	public Weapon enemyB;
	public Weapon turrets[];
	public Weapon enemyC;
	public Weapon enemyD;
	public Weapon enemyE;
	public Weapon sideDrones[];
	public Weapon enemyF;
	public Weapon sideShooters[];
	public Weapon boss;

    ////////////////////////////////////////////////////////////
    // 3D objects
    ////////////////////////////////////////////////////////////

	private boolean ready, intro;

	/**
	 * Effect3D shared by every render call of the scene.
	 */
	private Effect3D effect3d;
	private Camera camera;
	private Stage stage;
	
	private Player weaponSet;
	/**
	 * Actors from the stage; null if loading never reached them, and each loop checks for that.
	 */
	private Actor actors[];
	/**
	 * Effect nodes for the weapons; only effects[0] and effects[11] are used directly after
	 * loading.
	 */
	private SceneNode effects[];
	private Skybox skybox;
	private Path path;
	
	/**
	 * Scratch objects reused every frame by the radar and the target bar so that they allocate
	 * nothing per frame.
	 */
	private Vector3 tmpPoint;
	private Vector3D tmpVector;
	private Transform3D projector;
	
	/**
	 * Health bar shown above the current target; its fade is set from chargeRatio.
	 */
	public  FadingSprite targetBar;

    ////////////////////////////////////////////////////////////
    // Graphics init
    ////////////////////////////////////////////////////////////

	public DepotScreen(ScreenManager2 manager, Graphics3D graphics3d, Graphics g, int w, int h, Screen parent2)
	{
		// Only stores references here; all heavy loading is left to loadStep.
		navigator = manager;
		renderer3d = graphics3d;
		graphics = g;
		this.width = w;
        this.height = h;
		parent = parent2;

        // Example: width 240 gives class 2, width 128 gives class 1, width 176 gives class 0,
        // which takes the "Big" layout branches.
        sizeClass = this.width == 240 ? (short)2 : this.width == 128 ? (short)1 : (short)0;

        // Defaults in case setConfig is not called before loading.
        easyMode = true;
        damageMultiplier = 1.0f;
        level = 0;
        try
        {
        	// The logo is loaded here because loadStep draws it on every loading call. If loading
        	// fails, the stack trace is printed and resetState is not called.
        	logoImage = ImageLoader2.load("/RA/menu_logo.png");
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	return;
        }
        this.resetState();
    }

    /**
     * Puts the per-run state back to the start of a level: intro view, score zero, no selected
     * weapon and no messages. Load step 0 calls it again, so every load starts from this state.
     */
    private void resetState()
    {
        ready = false;
        intro = true;

        bonusText = "";
        elapsedTime = 0;
        // Zeroing the times means frameDelta stays 0 until loading finishes and seeds lastTime.
        frameDelta = previousTime = lastTime = lastDelta = 0;

        flagToggle = false;
        // -1 means no pickup message is showing and no weapon is selected until load step 11 picks
        // slot 0.
        lastHitIndex = selectedWeapon = -1;
        alertTimer = 0;

        finished = won = false;
        killLog = "";
        tick = true;

        paused = false;
        score = 0;

        effect3d = null;
        actors = null;
    }

    ////////////////////////////////////////////////////////////
    // Graphics release
    ////////////////////////////////////////////////////////////

   public final void release()
    {
        // Clearing ready makes update return at once if it is called after release.
        paused = ready = false;

        effect3d = null;
        camera = null;
        // stage is dereferenced without a check, so release expects loading to have got past step
        // 2.
        stage.release();
        stage = null;
        weaponSet = null;
        actors = null;
        effects = null;
        skybox = null;
        targetBar = null;
        path = null;
        enemyA = enemyB = null;
        turrets = null;
        enemyC = enemyD = enemyE = null;
        sideDrones = null;
        enemyF = null;
        sideShooters = null;
        boss = null;
        textPanel = scorePanel = hudPanel = null;
        // Frees the shared textures that Resources.load set up in load step 0.
        Resources.release();

        crackImages = null;
        crosshairImage = null;
        gunImages = null;
        mapHealthImage = null;
        pointRedImage = pointBlueImage = pointYellowImage = point5YellowImage = null;
        point3RedImage = point3BlueImage = null;
        playImage = exitImage = null;
        tmpPoint = null;
        tmpVector = null;
        projector = null;
        effect3d = null;
        enemyA = enemyB = null;
        turrets = null;
        enemyC = enemyD = enemyE = null;
        sideDrones = null;
        enemyF = null;
        sideShooters = null;
        boss = null;
        // The player is only created when music was enabled, so stopAll only runs in that case.
        if(music != null)
            MusicPlayer.stopAll();
        music = null;
        // Asks the VM to reclaim the released images and models before the next screen loads.
        System.gc();
    }

    ////////////////////////////////////////////////////////////
    // Graphics steps
    ////////////////////////////////////////////////////////////

    public final void loadStep()
    {
    	// Each call draws the progress screen and then carries out exactly one loading step,
    	// advancing loadStep so that the next call does the following step.
    	try
    	{
	        graphics.setColor(0x000000);
	        graphics.fillRect(0, 0, width, height);
	        graphics.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
	
	        // Draws a black box (the colour is still black from the clear above) over the logo
	        // that slides down by 28/13 px per step: at step 0 it covers the logo centre, and by
	        // step 13 its top has moved 28 px lower.
	        graphics.fillRect(width / 2 - 23, height / 2 - 14 + (int)((1.0f / 13.0f) * loadStep * 28.0f), 47, 29);
	        graphics.setColor(0xFFFFC202);
	        // The percentage is computed before the step runs. Example: loadStep 6 gives
	        // (int)(6/13*100) = 46%; the last step shows 100%.
	        graphics.drawString((int)((float)loadStep / (float)13 * 100.0f) + "%", width / 2 - 10, height / 2 + 38,
					0);
	
	        ((GameCanvas)(GameApp.canvas)).flushGraphics();
	        ((Canvas)(GameApp.canvas)).serviceRepaints();
	
	        // Flushing and servicing repaints first makes the progress frame visible before a
	        // possibly slow step starts.
	        switch(loadStep)
	        {
	            case 0:
	                this.resetState();
	                // Step 0 resets the state and loads every 2D image and layout table, so later
	                // steps and the HUD code can rely on them.
	                effect3d = new Effect3D(null, 0, true, null);
	
	                tmpPoint = new Vector3();
	                tmpVector = new Vector3D();
	                projector = new Transform3D();
	
	                // Must come before steps 8, 9 and 12, which read Resources.textures and the
	                // other shared textures.
	                Resources.load(darkTheme, easyMode, hardMode);
	
	                // Background fill behind the 3D scene; the light grey is used with the dark
	                // theme, the dark grey otherwise.
	                backgroundColor = darkTheme ? 0xFFCAD2DA : 0xFF3D3F42;
	
	                pointRedImage = ImageLoader2.load("/RA/res/point1_red.png");
	                pointBlueImage = ImageLoader2.load("/RA/res/point1_blue.png");
	                pointYellowImage = ImageLoader2.load("/RA/res/point1_yellow.png");
	                point3RedImage = ImageLoader2.load("/RA/res/point3_red.png");
	                point3BlueImage = ImageLoader2.load("/RA/res/point3_blue.png");
	                point5YellowImage = ImageLoader2.load("/RA/res/point3_yellow.png");
	                point5YellowImage = ImageLoader2.load("/RA/res/point5_yellow.png");
	
	                crackImages = new Image[2];
	                crackImages[0] = ImageLoader2.load("/RA/res/crack.png");
	                // Builds the second crack image from the first instead of loading another
	                // file.
	                crackImages[1] = Image.createImage(crackImages[0], 0, 0, crackImages[0].getWidth(),
	                        crackImages[0].getHeight(), 5);
	
	                crosshairImage = ImageLoader2.load("/RA/res/crosshair.png");
	                playImage = ImageLoader2.load("/RA/res/play.png");
	                exitImage = ImageLoader2.load("/RA/res/exit.png");
	
	                gunImages = new Image[4];
	
	                // Small
	                if(sizeClass == 1)
	                {
	                    // On 128-wide screens shorter than 160 px, the HUD images are scaled to
	                    // width by 160; otherwise the small variants are loaded.
	                    if (height < 160)
	                    {
	                        mapHealthImage = ImageLoader2.loadScaled("/RA/res/map_health.png", width, 160);
	                        gunImages[0] = ImageLoader2.loadScaled("/RA/res/gun1.png", width, 160);
	                        gunImages[1] = ImageLoader2.loadScaled("/RA/res/gun2.png", width, 160);
	                        gunImages[2] = ImageLoader2.loadScaled("/RA/res/gun3.png", width, 160);
	                        gunImages[3] = ImageLoader2.loadScaled("/RA/res/gun4.png", width, 160);
	                    }
	                    else
	                    {
	                        mapHealthImage = ImageLoader2.loadSmall("/RA/res/map_health.png");
	                        gunImages[0] = ImageLoader2.loadSmall("/RA/res/gun1.png");
	                        gunImages[1] = ImageLoader2.loadSmall("/RA/res/gun2.png");
	                        gunImages[2] = ImageLoader2.loadSmall("/RA/res/gun3.png");
	                        gunImages[3] = ImageLoader2.loadSmall("/RA/res/gun4.png");
	                    }
	                }
	                // Big
	                else
	                {
	                    mapHealthImage = ImageLoader2.load("/RA/res/map_health.png");
	                    gunImages[0] = ImageLoader2.load("/RA/res/gun1.png");
	                    gunImages[1] = ImageLoader2.load("/RA/res/gun2.png");
	                    gunImages[2] = ImageLoader2.load("/RA/res/gun3.png");
	                    gunImages[3] = ImageLoader2.load("/RA/res/gun4.png");
	                }
	
	                // Layout tables for the radar, the health disc and the ammo labels, chosen by
	                // size class.
	                markerPosition = new int[4];
	                hudGeometry = new int[3];
	                labelPositions = new int[4][2];
	
	                // Small
	                if(sizeClass == 1)
	                {
	                    markerPosition[0] = 23;
	                    markerPosition[1] = 23;
	                    // 22 + 23 + 231 = 276; drawMapMarkers divides a unit vector by this to
	                    // reach the edge of a radius-15 radar.
	                    markerPosition[2] = 22 + markerPosition[0] + 231;
	                    markerPosition[3] = 15;
	
	                    hudGeometry[0] = 4;
	                    hudGeometry[1] = 43;
	                    hudGeometry[2] = 39;
	
	                    // Example: on a 128-wide screen the slot 0 ammo label starts at x = 128 -
	                    // 37 = 91.
	                    labelPositions[0][0] = width - 9 * 4 - 1;
	                    labelPositions[0][1] = height - 13;
	                    labelPositions[1][0] = width - 7 * 3;
	                    labelPositions[1][1] = height - 15;
	                    labelPositions[2][0] = width - 26;
	                    labelPositions[2][1] = height - 13;
	                    labelPositions[3][0] = width - 22;
	                    labelPositions[3][1] = height - 20;
	                }
	                // Big
	                else
	                {
	                    markerPosition[0] = 31;
	                    markerPosition[1] = 32;
	                    // 22 + 31 + 163 = 216, the edge divisor matching the radius-20 radar of
	                    // the larger layouts.
	                    markerPosition[2] = 22 + markerPosition[0] + 163;
	                    markerPosition[3] = 20;
	
	                    hudGeometry[0] = 5;
	                    hudGeometry[1] = 59;
	                    hudGeometry[2] = 53;
	
	                    if(sizeClass == 2)
	                    {
	                        // Example: on a 240-wide screen the slot 0 label starts at x = 240 -
	                        // 51 = 189.
	                        labelPositions[0][0] = width - 9 * 6 + 3;
	                        labelPositions[0][1] = height - 19;
	                        labelPositions[1][0] = width - 29;
	                        labelPositions[1][1] = height - 21;
	                        labelPositions[2][0] = width - 35;
	                        labelPositions[2][1] = height - 18;
	                        labelPositions[3][0] = width - 9 * 3 - 3;
	                        labelPositions[3][1] = height - 27;
	                    }
	                    else
	                    {
	                        labelPositions[0][0] = width - 7 * 7;
	                        labelPositions[0][1] = height - 18;
	                        labelPositions[1][0] = width - 29;
	                        labelPositions[1][1] = height - 20;
	                        labelPositions[2][0] = width - 34;
	                        labelPositions[2][1] = height - 17;
	                        labelPositions[3][0] = width - 29;
	                        labelPositions[3][1] = height - 26;
	                    }
	                }
	
	                // Each case ends by advancing loadStep; if an exception is thrown before that,
	                // the step is retried on the next call.
	                loadStep++;
	                break;
	
	            case 1:
	                // Main message panel, used for the intro, mission, counter, pickup and end
	                // texts; the other two panels are built from it.
	                textPanel = new TextBox3(10, 10, width - 10);
	                textPanel.anchor = 3;
	                textPanel.background = 0xFF373737;
	                textPanel.setColor(0xFF798B99);
	                textPanel.border = 1;
	
	                hudPanel = new TextBox3(textPanel, 10, 10, width - 10);
	                // Text shown whenever weaponSet reports an alert.
	                hudPanel.setText(graphics, GameApp.texts.getString(109), false);
	
	                // Right-hand column of numbers for the score screen, placed at a scaled
	                // distance of 70 from the right edge.
	                scorePanel = new TextBox3(textPanel, width - ImageLoader2.scale(70), 10, width - 10);
	                scorePanel.alignment = 0;
	                scorePanel.border = 0;
	                scorePanel.background = 0x373737;
	
	                // The intro text is looked up by difficulty, then level, then entry 0.
	                textPanel.setText(graphics, GameApp.texts.getString(TextIds.introTexts[difficultyIndex][level][0]), false);
	                loadStep++;
	                break;
	
	            case 2:
	                path = new Path(500.0f, 100, 4);
	                // The stage needs path, so path must be built first.
	                stage = new LevelStage(level, path, easyMode, damageMultiplier);
	                loadStep++;
	                break;
	
	            case 3:
	            // Steps 3 to 5 each call loadNext once. If it reports completion, loading jumps
	            // straight to step 6; otherwise the counter advances anyway, so after three calls
	            // loading moves on even if loadNext never returned true.
	            case 4:
	            case 5:
	                loadStep++;
	                if(stage.loadNext()) {
	                    actors = stage.getActors();
	                    loadStep = 6;
	
	                }
	                break;
	
	            case 6:
	                // Camera used during the intro; update replaces it with an OrbitCamera when
	                // play starts.
	                camera = new OrbitCamera2(width, height);
	                camera.setType(576);
	                ((Camera)camera).distance = 30000;
	                camera.setDepthRange(100, 32000);
	                stage.setCamera(camera);
	                graphics.setColor(0x0);
	                loadStep++;
	                break;
	
	            case 7:
	                // All weapons are created in one step so that steps 8 to 11 can wire them to
	                // effects, the stage, targets and their owners.
	                enemyA = new Weapon(2, 10, 150, 10000, TIME_SLICE, 3.00f, new Vector3(12.00f, -34.00f, 540.00f), new Vector3(0.00f, 2.00f, 0.00f));
	                enemyB = new Weapon(3, 10, 60, 7000, TIME_SLICE, 1.90f, new Vector3(25.00f, -34.00f, 30.00f), new Vector3(0.00f, 2.00f, 0.00f));
	                turrets = new Weapon[2];
	                turrets[0] = new Weapon(4, 10, 40, 7000, TIME_SLICE, 1.90f, new Vector3(20.00f, -48.00f, 30.00f), new Vector3(0.00f, 2.00f, 0.00f));
	                turrets[1] = new Weapon(4, 10, 40, 7000, TIME_SLICE, 1.90f, new Vector3(45.00f, -50.00f, 30.00f), new Vector3(0.00f, 2.00f, 0.00f));
	                enemyC = new Weapon(15, 1, 10, 10000, TIME_SLICE, 1.80f, new Vector3(25.00f, -30.00f, 70.00f), new Vector3(0.00f, 2.00f, 0.00f));
	                enemyD = new Weapon(1, 25, -1, 7000, 400, 6.10f, new Vector3(-3.0f, -340.0f, 140.0f), new Vector3(0.00f, 0.00f, 0.00f));
	                enemyE = new Weapon(3, 25, -1, 7000, 900, 7.10f,  new Vector3(-3.0f, -40.0f, 700.0f), new Vector3(0.00f, 0.00f, 0.00f));
	                sideDrones = new Weapon[2];
	                sideDrones[0] = new Weapon(3, 25, -1, 7000, TIME_SLICE, 7.10f, new Vector3(-800.0f, -240.0f, 440.0f), new Vector3(0.00f, 7.00f, 0.00f));
	                sideDrones[1] = new Weapon(3, 25, -1, 7000, TIME_SLICE, 7.10f, new Vector3(800.0f, -240.0f, 440.0f), new Vector3(0.00f, -7.00f, 0.00f));
	                enemyF = new Weapon(3, 5, -1, 7000, TIME_SLICE, 5.10f, new Vector3(0.0f, -360.0f, 240.0f), new Vector3(0.00f, 0.00f, 0.00f));
	                sideShooters = new Weapon[2];
	                sideShooters[0] = new Weapon(2, 25, -1, 7000, TIME_SLICE, 7.10f, new Vector3(-250.0f, -360.0f, 240.0f), new Vector3(0.00f, 0.00f, 0.00f));
	                sideShooters[1] = new Weapon(2, 25, -1, 7000, TIME_SLICE, 7.10f, new Vector3(250.0f, -360.0f, 240.0f), new Vector3(0.00f, 0.00f, 0.00f));
	                boss = new Weapon(10, 1, -1, 10000, TIME_SLICE, 4.8f, new Vector3(0.0f, -1000.0f, -500.0f), new Vector3(-17.00f, 0.00f, 0.00f));
	                loadStep++;
	                break;
	
	            case 8:
	                // Slots 1 and 2 are left unfilled.
	                effects = new SceneNode[15];

	                effects[0] = new ModelEffect(enemyA, Resources.textures[1], "/RA/res/laser1.mbac", TIME_SLICE);
	                effects[3] = new TexturedMesh(enemyB, Resources.textures[1], 64 * 3, 128 * 2 - 32, 224, 256 - 1, 80);
	                effects[4] = new TexturedMesh(turrets[0], Resources.textures[1], 96, 96, 255 / 2, 127, 40);
	                effects[5] = new TexturedMesh(turrets[1], Resources.textures[1], 96, 96, 255 / 2, 127, 40);
	                effects[6] = new ParticleEmitter(enemyC, Resources.textures[1], 0, 224, 32, 255, 30, 60, Resources.sparkTexture);
	                effects[7] = new ModelEffect(enemyD, Resources.textures[1], "/RA/res/laser.mbac", TIME_SLICE);
	                effects[8] = new ModelEffect(enemyE, Resources.textures[1], "/RA/res/laser_blue.mbac", TIME_SLICE);
	                effects[9] = new ModelEffect(sideDrones[0], Resources.textures[1], "/RA/res/laser_blue.mbac", TIME_SLICE);
	                effects[10] = new ModelEffect(sideDrones[1], Resources.textures[1], "/RA/res/laser_blue.mbac", TIME_SLICE);
	                effects[11] = new ParticleEmitter(boss, Resources.textures[1], 0, 224, 32, 255, 180, 300, Resources.sparkTexture);
	                effects[12] = new ModelEffect(sideShooters[0], Resources.textures[1], "/RA/res/laser.mbac", TIME_SLICE);
	                effects[13] = new ModelEffect(sideShooters[1], Resources.textures[1], "/RA/res/laser.mbac", TIME_SLICE);
	                effects[14] = new ModelEffect(enemyF, Resources.textures[1], "", TIME_SLICE);
	
	                // Every other effect is added as a child of effects[0], and the return value
	                // of addChild is stored back into effects[0]; drawScene renders and updates
	                // the whole set through that single node.
	                for(int i = 1; i < effects.length; i++) {
	                    effects[0] = effects[0].addChild(effects[i]);
	                }
	                loadStep++;
	                break;
	
	            case 9:
	                // The player needs the path and the camera from the earlier steps.
	                weaponSet = new Player(path, camera);
	                weaponSet.setStage(stage);
	
	                // Each weapon needs the stage before it is used in play.
	                enemyA.stage = stage;
	                enemyB.stage = stage;
	                turrets[0].stage = stage;
	                turrets[1].stage = stage;
	                enemyC.stage = stage;
	                enemyD.stage = stage;
	                enemyE.stage = stage;
	                sideDrones[0].stage = stage;
	                sideDrones[1].stage = stage;
	                boss.stage = stage;
	                enemyF.stage = stage;
	                sideShooters[0].stage = stage;
	                sideShooters[1].stage = stage;
	
	                // The impact and burst effects are single shared instances, one for each group
	                // of weapons that uses it.
	                ImpactEffect impact = new ImpactEffect(Resources.textures[1], 64 * 3, 65, 254, 128 - 2, 10, 10, 15, 200);
	                ParticleBurstEffect burst = new ParticleBurstEffect(); 
	                enemyA.hitEffect = burst;
	                enemyB.hitEffect = burst;
	                turrets[0].hitEffect = burst;
	                enemyC.hitEffect = impact;
	                boss.hitEffect = impact;
	                loadStep++;
	                break;
	
	            case 10:
	                // In easy mode the actor-held weapons get the path, and the player weapons are
	                // given every stage target. Otherwise the actor-held weapons target the
	                // primary list and the player weapons the secondary list.
	                if(easyMode)
	                {
	                    enemyD.setPath(path);
	                    enemyE.setPath(path);
	                    sideDrones[0].setPath(path);
	                    sideDrones[1].setPath(path);
	                    boss.setPath(path);
	                    enemyF.setPath(path);
	                    sideShooters[0].setPath(path);
	                    sideShooters[1].setPath(path);
	
	                    enemyA.targets = stage.getAllTargets();
	                    enemyB.targets = stage.getAllTargets();
	                    turrets[0].targets = stage.getAllTargets();
	                    enemyC.targets = stage.getAllTargets();
	                }
	                else
	                {
	                    enemyD.targets = stage.getPrimaryTargets();
	                    enemyE.targets = stage.getSecondaryTargets();
	                    sideDrones[0].targets = stage.getPrimaryTargets();
	                    sideDrones[1].targets = stage.getPrimaryTargets();
	                    boss.targets = stage.getPrimaryTargets();
	                    enemyF.targets = stage.getPrimaryTargets();
	                    sideShooters[0].targets = stage.getPrimaryTargets();
	                    sideShooters[1].targets = stage.getPrimaryTargets();
	 
	                    enemyA.targets = stage.getSecondaryTargets();
	                    enemyB.targets = stage.getSecondaryTargets();
	                    turrets[0].targets = stage.getSecondaryTargets();
	                    enemyC.targets = stage.getSecondaryTargets();
	                }
	                loadStep++;
	                break;
	
	            case 11:
	                // Hands weapons to actors by type. The checks run in order, so an actor
	                // matching more than one type gets the first matching branch; types not listed
	                // get no weapon.
	                if(actors != null)
	                {
	                    for(int i = 0; i < actors.length; i++)
	                    {
	                        if(actors[i] instanceof TwinLaserActor)
	                            actors[i].setWeapons(sideShooters, 0);
	                        else if(actors[i] instanceof ShooterActor)
	                            actors[i].setWeapon(enemyF, 0);
	                        else if((actors[i] instanceof LaserActor) ||
	                                (actors[i] instanceof GuardActor)) {
	                            actors[i].setWeapon(enemyD, 0);
	                        }
	                        else if(actors[i] instanceof BossActor)
	                        {
	                            actors[i].setWeapons(sideDrones, 0);
	                            actors[i].setWeapon(boss, 1);
	                        }
	                        else
	                        {
	                            if(actors[i] instanceof BlueLaserActor)
	                                actors[i].setWeapon(enemyE, 0);
	                        }
	                    }
	                }

	                // The turret pair shares slot 2, which is why it is passed as an array.
	                weaponSet.setWeapon(enemyA, 0);
	                weaponSet.setWeapon(enemyB, 1);
	                weaponSet.setWeapons(turrets, 2);
	                weaponSet.setWeapon(enemyC, 3);
	
	                // Only slot 0 starts enabled and marked as used, so picking up slot 0 later
	                // never forces a switch.
	                weaponUsed = new boolean[4];
	                for (int i = 0; i < weaponUsed.length; i++)
	                {
	                    weaponUsed[i] = false;
	                    weaponSet.setWeaponEnabled(i, false);
	                }
	                weaponUsed[0] = true;
	                weaponSet.setWeaponEnabled(0, true);
	                selectedWeapon = 0;
	                loadStep++;
	                break;
	
	            case 12:
	                // The target bar is created here but is only drawn once a target has been
	                // found.
	                targetBar = new FadingSprite(Resources.barTexture, 0, 0, 32, 32, 250, 50, 0, 0, 0, 256 / 4);
	
	                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

	                Figure figure;
	                figure = new Figure(ImageLoader2.loadData("/RA/res/skybox.mbac"));
	                figure.setTexture(Resources.skyboxTexture);
	                skybox = new Skybox(figure);
	
	                // Seeding the snapshot stops the first HUD frame from posting a counter
	                // message.
	                lastTargetCount = Stage.lastSurvivors;
	
	                // Outside easy mode, each GuardActor gets one tick-flagged update of 1 ms and
	                // is then frozen; update unfreezes it when the intro ends.
	                if(!easyMode && actors != null) {
	                    for(int i = 0; i < actors.length; i++) {
	                        if(actors[i] instanceof GuardActor) {
	                            actors[i].update(1L, true);
	                            ((GuardActor)actors[i]).frozen = true;
	                        }
	                    }
	                }
	
	                loadStep++;
	                break;
	
	            case 13:
	                // Music only plays when it is enabled globally.
	                if(GameApp.musicEnabled)
	                {
	                    music = new MusicPlayer();
	                    music.play("/RA/res/music_game.mid");
	                }
	                loadStep++;
	                break;
	        }
    	}
    	catch(Exception ex)
    	{
    		// The exception is logged and loadStep is left as it was, so the next call tries the
    		// same step again.
    		ex.printStackTrace();
    		return;
    	}

    	// Step 13 leaves loadStep at 14. Seeding both times with the same value makes the first
    	// frameDelta small, and loadStep is reset to 0 so a later reload starts from the
    	// beginning.
    	if(loadStep == 14)
    	{
            System.gc();
            ready = true;
            lastTime = previousTime = System.currentTimeMillis();
            loadStep = 0;
            frameCounter = FRAME_LIMIT;
    	}
    }

    /**
     * Callers keep calling loadStep until this returns true.
     */
    public final boolean isReady()
    {
        return ready;
    }

    ////////////////////////////////////////////////////////////
    // Graphics update
    ////////////////////////////////////////////////////////////

    public final void update(int keyMask)
    {
        // Until loading finishes, fields such as stage and weaponSet may still be null.
        if (!ready) {
            return;
        }

        // frameDelta is only recomputed on unpaused frames, further down.
        previousTime = lastTime;
        lastTime = System.currentTimeMillis();

        // Paused?
        if(paused)
        {
        	// While paused, frameDelta keeps its last value, so the accumulator grows by that
        	// amount on each call until it passes TIME_SLICE.
        	drawControls();
            accumulator += frameDelta;

            // Resume
            if( (keyMask & 0x82000) != 0 &&
                    accumulator > TIME_SLICE)
            {
                paused = !paused;
                accumulator = 0;
            }
            // Exit
            else if(((keyMask & 0x44000) != 0) &&
                    accumulator > TIME_SLICE) {
                // Exiting hands control back to the parent with state 41 when the level was
                // started from the menu, and 46 otherwise.
                if (fromMenu) {
                	((PlanetScreen)parent).state = 41;
                    navigator.setScreen(parent);
                } else {
                	((PlanetScreen)parent).state = 46;
                    navigator.setScreen(parent);
                }
            }
            return;
        }

        // tick is true only on the frame where frameCounter reaches FRAME_LIMIT. Example: 10
        // consecutive calls produce one tick.
        tick = false;
        if(++frameCounter >= FRAME_LIMIT) {
            frameCounter = 0;
            tick = true;
        }

        // Gaps over 500 ms, such as after a stall, are replaced by the previous delta. Example: a
        // 2000 ms gap after a 40 ms frame counts as 40.
        frameDelta = lastTime - previousTime;
        if(frameDelta > 500) {
            frameDelta = lastDelta;
        }
        lastDelta = frameDelta;
        accumulator += frameDelta;

        // Drawing happens before this frame's input is handled, so the frame shows the state left
        // by the previous update.
        drawScene();

        // Intro view?
        if(intro)
        {
            // In the intro, a fire key (0x300) held past the debounce swaps in the play camera,
            // unfreezes guards and shows the mission text. If anything throws, intro stays set and
            // the next press tries again.
            if( (keyMask & 0x300) != 0 &&
                    accumulator > TIME_SLICE)
            {
                accumulator = 0;

                try
                {
                    camera = new OrbitCamera(width, height);
                    camera.setType(576);
                    ((Camera)camera).distance = 30000;
                    camera.setDepthRange(100, 32000);
                    stage.switchCamera(camera);
                    weaponSet.camera = camera;

                    if(!easyMode && actors != null) {
                        for(int i = 0; i < actors.length; i++) {
                            if(actors[i] instanceof GuardActor)
                                ((GuardActor)actors[i]).frozen = false;
                        }
                    }

                    textPanel.setText(graphics, GameApp.texts.getString(TextIds.missionTexts[difficultyIndex][level]), false);

                    intro = false;
                }
                catch(Exception ex)
                {
                }
            }
            return;
        }

        // Increase elapsed time
        if(lastHitIndex >= 0 || finished) {
            messageTimer += frameDelta;
        }
        if(alertTimer < TARGET_LIMIT) {
            alertTimer += frameDelta;
        }
        // Counts the time since the target was last confirmed; drawTargetBar resets it.
        if(chargeRatio > 0) {
            radarTimer += frameDelta;
        }
        // Wraps within 0 to 15; the radar blink tests it modulo 3.
        blinkCounter = (blinkCounter + 1) & 0x0F;

        // Finished?
        if(finished)
        {
            // Key 0x2000 continues: it returns to the menu, quits after a win, or reloads this
            // screen to retry after a loss. Key 0x4000 exits to the parent. Both are ignored until
            // MESSAGE_LIMIT has passed.
            if( (keyMask & 0x2000) != 0 &&
                    messageTimer > MESSAGE_LIMIT)
            {
                if (fromMenu) {
                	((PlanetScreen)parent).state = 41;
                    navigator.setScreen(parent);
                }
                else
                {
                    if(won) {
                        navigator.quit2();
                        return;
                    }
                    // Retry level
                    else {
                        navigator.setScreen(this);
                    }
                }
            }

            if( (keyMask & 0x4000) != 0 &&
                    messageTimer > MESSAGE_LIMIT)
            {
                if (fromMenu) {
                	((PlanetScreen)parent).state = 41;
                    navigator.setScreen(parent);
                }
                else {
                	((PlanetScreen)parent).state = 46;
                    navigator.setScreen(parent);
                }
            }
            return;
        }

        // Only time spent in active play counts towards the score.
        elapsedTime += frameDelta;

        // With modifier bit 0x400 held, the left and right keys strafe instead of turning.
        if( (keyMask & 0x4) != 0 &&
                (keyMask & 0x400) == 0) {
            weaponSet.turnLeft(frameDelta);
        }
        if( (keyMask & 0x20) != 0 &&
                (keyMask & 0x400) == 0) {
            weaponSet.turnRight(frameDelta);
        }
        if( (keyMask & 0x2) != 0)
        {
            weaponSet.moveForward(frameDelta);
            dirty = true;
        }
        if( (keyMask & 0x40) != 0)
        {
            weaponSet.moveBackward(frameDelta);
            dirty = true;
        }
        if( (keyMask & 0x4000) != 0 ||
                ((keyMask & 0x4) != 0 &&
                        (keyMask & 0x400) != 0) )
        {
            weaponSet.strafeLeft(frameDelta);
            dirty = true;
        }
        if( (keyMask & 0x2000) != 0 ||
                ((keyMask & 0x20) != 0 &&
                        (keyMask & 0x400) != 0) )
        {
            weaponSet.strafeRight(frameDelta);
            dirty = true;
        }

        // With an empty selected weapon, pressing fire switches to the highest slot that still has
        // ammo instead of firing on this frame.
        if( (keyMask & 0x300) != 0)
        {
            if(weaponSet.getAmmo(selectedWeapon) == 0)
                selectWeapon(true);
            else
                weaponSet.fire(selectedWeapon, frameDelta);
        }
        // Cycles to the next owned weapon, debounced by TIME_SLICE.
        if( ((keyMask & 0x8000) != 0) && accumulator > TIME_SLICE)
        {
            accumulator = 0;
            selectWeapon(false);
        }

        if( (keyMask & 0x1000) != 0 && accumulator > TIME_SLICE)
        {
            accumulator = 0;
            flagToggle = !flagToggle;
        }

        // Pausing returns at once, so pickups, stage ticks and end checks are skipped on this
        // frame.
        if( ((keyMask & 0xc0000) != 0) && accumulator > TIME_SLICE)
        {
            paused = !paused;
            accumulator = 0;
            return;
        }

        // 0x24 combines the left (0x4) and right (0x20) bits; movement stops when neither is held.
        if ((keyMask & 0x24) == 0) {
            weaponSet.stopMoving();
        }

        onWeaponHit();

        if(tick)
        {
            // The stage advances once every FRAME_LIMIT frames rather than on every frame.
            stage.tick();
        }

        // A health drop starts the hurt warning. Otherwise vibrate(0) stops any running vibration.
        if( weaponSet.getHealth() < lastHealth ) {
            lowHealthWarning = true;
        } else {
            if ( GameApp.vibrationEnabled ) {
                GameApp.display.vibrate(0);
            }
        }
        lastHealth = weaponSet.getHealth();


        if (lowHealthWarning) {
            // updateHurtEffect returns whether the hurt effect is still running, which keeps the
            // warning and the vibration going.
            lowHealthWarning = weaponSet.updateHurtEffect(frameDelta);
            if ( GameApp.vibrationEnabled ) {
                GameApp.display.vibrate(110);
            }
        }

        // Applies all of this frame's movement with a single update call.
        if(dirty)
        {
            weaponSet.updateMovement();
            dirty = false;
        }

        if(tick)
        {
            // A loss is checked before a win, and both checks only run on tick frames.
            if( (stage.isLost() || weaponSet.isDead()) && !finished)
            {
                textPanel.setText(graphics, GameApp.texts.getString(111), false);

                finished = true;
                won = false;
                messageTimer = 0;
                weaponSet.setActive(false);
            }
            else if( stage.isWon() && !finished)
            {
                // Score = base × max(multiplier, 1) + whole seconds left + bonus. Example: limit
                // 120000, elapsed 90500, base 1000, multiplier 1.5, bonus 0 gives 1500 + 29 + 0 =
                // 1529.
                int maxTime = Math.max(Stage.timeLimits[level][difficultyIndex] - elapsedTime, 0);
                int maxScore = (int)(Stage.baseScores[level][difficultyIndex] * Math.max(damageMultiplier, 1.0f));

                score =  (int)maxScore +
							(maxTime / 1000) +
							bonusPoints;
	
				// The label lines line up with the rows of scorePanel below: heading, blank line,
				// base/multiplier/product rows, blank, time limit/elapsed rows, optional bonus
				// row, time points, divider and total.
				textPanel.setText(graphics, GameApp.texts.getString(110).toUpperCase() + "\n\n" +
									GameApp.texts.getString(121).toUpperCase() + "\n" +
									GameApp.texts.getString(41).toUpperCase() + "\n" +
									GameApp.texts.getString(68).toUpperCase() + "\n" +
									"\n" +
									GameApp.texts.getString(122).toUpperCase() + "\n" +
									GameApp.texts.getString(126).toUpperCase() + "\n" +
									GameApp.texts.getString(125).toUpperCase() + "\n" +
									(bonusPoints != 0 ?
									"SOS-" + GameApp.texts.getString(36).toUpperCase() + "\n" :
									"") +
									"--------------\n" +
									GameApp.texts.getString(69).toUpperCase(), false);
	
				// The leading newlines skip the heading and the blank row so that each number sits
				// beside its label.
				scorePanel.setText(graphics, "\n\n" +
										Stage.baseScores[level][difficultyIndex] +
										"\n" + (int) (damageMultiplier * 100) + "%" +
										"\n" + "+ " + (int) (maxScore) +
										"\n" +
										"\n" + TimeFormat.formatDuration(Stage.timeLimits[level][difficultyIndex]) +
										"\n" + TimeFormat.formatDuration(elapsedTime) +
										"\n" +
										(bonusPoints != 0 ? "+ " + bonusPoints + "\n" : "") +
										"+ " + (maxTime == 0 ? "0" : maxTime / 1000 + "") +
										"\n" + "-------" +
										"\n" + "= " + score, false);
				
				finished = true;
				won = true;
				messageTimer = 0;
				weaponSet.setActive(false);
			}
        }
    }

    /**
     * Clears the screen, updates and renders the 3D scene, then draws the 2D overlay for the
     * current state.
     */
    private void drawScene()
    {
        // Draw ambient
    	try
    	{
	        // The background fill replaces whatever the previous frame drew.
	        graphics.setColor(backgroundColor);
	        graphics.fillRect(0, 0, width, height);
	
	        // Update 3D components
	        if(intro)
	        {
	            // During the intro the stage steers the camera; in play the player and the stage
	            // advance instead.
	            stage.updateCamera(camera, frameDelta);
	            camera.update(frameDelta);
	        }
	        else
	        {
	            weaponSet.update(frameDelta);
	            stage.update(frameDelta);
	        }

	        // Render scene
	        renderer3d.bind(graphics);

	        // The skybox is flushed on its own first so that the stage and the actors render over
	        // it.
	        skybox.render(camera, renderer3d, effect3d);

	        renderer3d.flush();
	
	        // Render stage
	        stage.render(camera, renderer3d, effect3d, frameDelta);
	
	        // Render actors
	        if(actors != null)
	        {
	            for(int i = 0; i < actors.length; i++)
	            {
	                // Actors are updated inside the render loop, and receive tick so they can run
	                // their slower logic on tick frames only.
	                actors[i].update(frameDelta, tick);
	                actors[i].render(camera, renderer3d, effect3d);
	            }
	        }

	        // Render effects
	        effects[0].render(camera, renderer3d, effect3d);
	        // The emitter of effects[11] and its hit effect are updated and drawn directly, in
	        // addition to the effects[0] pass.
	        effects[0].update(frameDelta);
	        ((ParticleEmitter)effects[11]).emitter.update(frameDelta);
	        ((ParticleEmitter)effects[11]).emitter.hitEffect.render(camera, renderer3d, effect3d);
	
	        weaponSet.render(frameDelta, selectedWeapon, camera, renderer3d, effect3d);
	
	        // The bar is only drawn while a target's health ratio is above zero and a target index
	        // is set.
	        if(chargeRatio > 0 && targetIndex >= 0)
	        {
	            targetBar.update(frameDelta);
	            targetBar.render(camera, renderer3d, effect3d);
	        }

	        renderer3d.flush();

	        // Finish
	        renderer3d.release(graphics);
    	}
    	catch(Exception ex)
    	{
            // The renderer is released on failure too, so the 2D calls below can still draw.
            renderer3d.release(graphics);
            ex.printStackTrace();
    	}

    	// Draw 2D overlay
    	// Draw intro menu bar
        if(intro)
        {
            // The intro shows black bars at the top and bottom, the play icon and the intro text,
            // and skips the HUD.
            graphics.setColor(0x0);
            graphics.fillRect(0, height - 25, width, 25);
            graphics.fillRect(0, 0, width, 25);
            graphics.drawImage(playImage, width / 2 - 7, height - 7, Graphics.BOTTOM | Graphics.LEFT);

            textPanel.draw(graphics, (int) frameDelta);
            return;
        }
        else if(finished)
        {
            graphics.setColor(0x0);
            graphics.fillRect(0, height - 25, width, 25);
            // A win shows both panels; a loss shows the crack overlays and both the exit and play
            // icons.
            if(won) {
                textPanel.draw(graphics, (int) frameDelta);
                scorePanel.draw(graphics, (int) frameDelta);
                graphics.drawImage(playImage, width - 5, height - 7, Graphics.BOTTOM | Graphics.RIGHT);
            }
            else
            {
                graphics.drawImage(crackImages[0], width / 2 + 20, height / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(crackImages[1], width / 2 - 20, height / 2 + 30, Graphics.HCENTER | Graphics.VCENTER);
                textPanel.draw(graphics, (int) frameDelta);
                graphics.drawImage(exitImage, 5, height - 7, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(playImage, width - 5, height - 7, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        else
        {
            // Draw HUD
            drawRadar();

            // Draw radar
            drawMapMarkers();
            drawTargetBar();
        }

        // drawHud runs in play and on the end screen, but not during the intro, which returns
        // above.
        drawHud();
    }

    ////////////////////////////////////////////////////////////
    // Initialize
    ////////////////////////////////////////////////////////////

    public final void setConfig(int level2, boolean easyMode2, float damageMultiplier2, boolean dark, boolean fromMenu2, int bonusPoints2, byte hardcore)
    {
        // Has to be called before loading begins, because load step 0 reads these values.
        level = level2;
        easyMode = easyMode2;
        damageMultiplier = damageMultiplier2;
        darkTheme = dark;
        fromMenu = fromMenu2;
        bonusPoints = bonusPoints2;
        // hardMode is true only for the codes 0 and 1; it is passed on to Resources.load.
        hardMode = hardcore == 0 || hardcore == 1;
        // difficultyIndex is the row index into TextIds and Stage tables.
        difficultyIndex = easyMode2 ? 0 : 1;
    }

    ////////////////////////////////////////////////////////////
    // Miscellaneous
    ////////////////////////////////////////////////////////////

    private void selectWeapon(boolean first)
    {
	    // With first set, it picks the highest slot (3 down to 0) that has a weapon with ammo; if
	    // none qualifies, the selection is left unchanged.
	    if (first)
	    {
	        for (int i = 3; i >= 0; i--)
	        {
	            if(weaponSet.hasWeapon(i) && weaponSet.getAmmo(i) > 0)
	            {
	                this.selectedWeapon = i;
	                break;
	            }
	        }
	        return;
	    }
	
	    // Otherwise it steps forward with wraparound to the next owned slot. Example: slot 2
	    // selected with only slots 0 and 2 owned; slot 3 is skipped and slot 0 is chosen with
	    // counter 2.
	    int nextIndex = this.selectedWeapon;
	    int counter = 0;
	
	    do
	    {
	        counter++;
	        if (++nextIndex >= 4)
	            nextIndex = 0;
	
	    } while (!weaponSet.hasWeapon(nextIndex) && counter <= 4);
	
	    // counter reaches 5 only when no slot holds a weapon, and then the selection is kept.
	    if (counter <= 4)
	    {
	        this.selectedWeapon = nextIndex;
	    }
	}

    /**
     * Turns a pickup reported by the player into a message line, and switches to a weapon the
     * first time its slot is picked up.
     */
    private void onWeaponHit()
    {
        int hitIndex;
        // pollPickup gives a negative value when nothing was picked up this frame.
        if ((hitIndex = weaponSet.pollPickup()) >= 0) // Check if hit
        {
            int bonus = -1;
            lastHitIndex = hitIndex;

            // Bonuses
            if(lastHitIndex == 4 || lastHitIndex == 5 || lastHitIndex == 6 ||
                    lastHitIndex == 7 || lastHitIndex == 8) {
                // Pickup indices 4 to 8 carry a bonus figure that is appended to the message: 25,
                // 50, 30, 20 and 5.
                switch(lastHitIndex)
                {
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
                }
            }

            if(bonus != -1)
                bonusText = " +" + bonus;
            else
                bonusText = "";

            // The first pickup in a message window starts the log; later ones are added on new
            // lines until drawHud clears it.
            if(killLog == "")
                killLog = GameApp.texts.getString(TextIds.pickupTexts[lastHitIndex]) + bonusText;
            else
                killLog += "\n" + GameApp.texts.getString(TextIds.pickupTexts[lastHitIndex]) + bonusText;
            textPanel.setText(graphics, killLog, false);

            // Switch to a newly acquired weapon
            if(hitIndex < 4 && weaponSet.hasWeapon(hitIndex) != weaponUsed[hitIndex])
            {
                selectedWeapon = hitIndex;
                weaponUsed[selectedWeapon] = true;
            }
            // Restarting the timer keeps the log visible for MESSAGE_LIMIT after the latest
            // pickup.
            messageTimer = 0;
        }
    }

    private void drawRadar()
    {
        float percent = 0;

        if(selectedWeapon >= 0)
        {
            // The gun image is anchored to the bottom-right corner and moves with the bob offset.
            graphics.drawImage(gunImages[selectedWeapon], width, height + 3 + weaponSet.getBobOffset(),
                    Graphics.RIGHT | Graphics.BOTTOM);
        }

        // A red frame around the screen signals damage, or health of 10 or less.
        if (lowHealthWarning || weaponSet.getHealth() <= 10)
        {
            graphics.setColor(0xff, 0x00, 0x00);
            graphics.drawRect(0, 0, width - 1, height - 1);
        }

        graphics.setColor(0x0);
        // The black full circle is the background for the health arc drawn next.
        graphics.fillArc(hudGeometry[0], height - hudGeometry[1], hudGeometry[2], hudGeometry[2], 0, 360);

        if(weaponSet.getHealth() < 33)
            graphics.setColor(0xFF, 0x00, 0x00);
        else if(weaponSet.getHealth() < 66)
            graphics.setColor(0xFF, 0xFF, 0x00);
        else
            graphics.setColor(0x00, 0xFF, 0x00);

        // The arc starts at -90 degrees and spans 3.6 degrees per health point. Example: health 50
        // gives 180 degrees, drawn in yellow because 50 is below 66.
        graphics.fillArc(hudGeometry[0], height - hudGeometry[1], hudGeometry[2], hudGeometry[2], -90,
                (int) (3.6f * weaponSet.getHealth()));

        //  Draw ammo of the selected gun
        if(weaponSet.getAmmo(selectedWeapon) == 0)
            graphics.setColor(0xFF, 0x00, 0x00);
        else
            graphics.setColor(0x00, 0xFF, 0x00);
        // labelPositions is indexed by selectedWeapon, which is 0 to 3 once loading is done.
        graphics.drawString(weaponSet.getAmmoText(selectedWeapon), labelPositions[selectedWeapon][0],
                labelPositions[selectedWeapon][1] + weaponSet.getBobOffset(), 0);

        // Draw status text
        if(Stage.lastSurvivors != lastTargetCount)
        {
            // Shows how many of Stage.reserveCount are gone, and resets alertTimer so the text
            // blinks for TARGET_LIMIT ms.
            textPanel.setText(graphics, GameApp.texts.getString(TextIds.counterTexts[difficultyIndex]) + ": " + (Stage.reserveCount - Stage.lastSurvivors) +
                    " / " + Stage.reserveCount, false);
            alertTimer = 0;
            lastTargetCount = Stage.lastSurvivors;
        }

        // Draw side maps
        graphics.drawImage(mapHealthImage, 0, height, Graphics.LEFT | Graphics.BOTTOM);

        // Draw crosshair
        graphics.drawImage(crosshairImage, (width >> 1) - 2, (height >> 1) + 3, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Draw a marker for every visible actor on the radar
    private void drawMapMarkers()
    {
        // Actors that are dead are skipped, and HiddenActors are skipped outside easy mode.
        for(int i = 0; actors != null && i < actors.length; i++)
        {
            if(actors[i].isAlive() && (easyMode || !(actors[i] instanceof HiddenActor)))
            {
                tmpPoint = actors[i].getPosition(tmpPoint);
                // Only x and z matter below; the y value set here is not used after the view
                // transform.
                tmpVector.set((int)tmpPoint.x, (int)tmpPoint.y, (int)tmpPoint.z);

                // Transform into view space and scale down to radar size
                projector.set(camera.viewMatrix);
                tmpPoint = projector.transform(tmpPoint);
                tmpVector.x = (int)tmpPoint.x;
                tmpVector.z = (int)tmpPoint.z;
                // Shifting right by 9 divides by 512 to reach radar units. Example: a view-space x
                // of 10240 becomes 20.
                tmpVector.x >>= 9;
                tmpVector.z >>= 9;

                boolean hostile = true;
                if(actors[i] instanceof FriendlyActor) {
                    hostile = false;
                }

                // Markers farther than the radar radius (15 or 20) are pinned to its edge.
                if(Util3D.sqrt(tmpVector.x * tmpVector.x + tmpVector.z * tmpVector.z) > markerPosition[3])
                {
                    // Out of range: pin the marker to the radar edge
                    tmpVector.set(tmpVector.x, 0, -tmpVector.z);
                    // unit() scales the vector to the library's fixed-point length of 4096, and
                    // dividing by markerPosition[2] brings it to the edge. Example: 4096 / 216 =
                    // 18 for radius 20, and 4096 / 276 = 14 for radius 15.
                    tmpVector.unit();
                    tmpVector.x /= markerPosition[2];
                    tmpVector.z /= markerPosition[2];

                    if(hostile)
                    {
                        // Edge markers use a top-left anchor and +z because z was negated above;
                        // in-range markers use a centre anchor and -z.
                        graphics.drawImage(pointRedImage, markerPosition[0] + tmpVector.x,
                                height - markerPosition[1] + tmpVector.z, 0);
                    }
                    else
                    {
                        graphics.drawImage(pointBlueImage, markerPosition[0] + tmpVector.x,
                                height - markerPosition[1] + tmpVector.z, 0);
                        // Signalling friendly markers get a yellow overlay on every third frame,
                        // based on blinkCounter.
                        if(actors[i].isSignaling() && blinkCounter % 3 == 0)
                        {
                            graphics.drawImage(pointYellowImage, markerPosition[0] + tmpVector.x,
                                    height - markerPosition[1] + tmpVector.z, 0);
                        }
                    }
                }
                else if(hostile)
                {
                    graphics.drawImage(point3RedImage, markerPosition[0] + tmpVector.x,
                            height - markerPosition[1] - tmpVector.z, Graphics.HCENTER | Graphics.VCENTER);
                }
                else
                {
                    graphics.drawImage(point3BlueImage, markerPosition[0] + tmpVector.x,
                            height - markerPosition[1] - tmpVector.z, Graphics.HCENTER | Graphics.VCENTER);
                    if(actors[i].isSignaling() && blinkCounter % 3 == 0)
                    {
                        graphics.drawImage(point5YellowImage, markerPosition[0] + tmpVector.x,
                                height - markerPosition[1] - tmpVector.z, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
    }

    /**
     * Draws the text overlays that sit on top of the radar HUD: the alert panel, the blinking
     * status text and pickup messages.
     */
    private void drawHud()
    {
        if(weaponSet.isAlerted()) {
            hudPanel.draw(graphics, (int) frameDelta);
        }

        if(alertTimer < TARGET_LIMIT)
        {
        	graphics.setColor(0xFFFFE400);
            // Example: alertTimer 1350 gives 1350 % 1000 = 350, which is above 200, so the text
            // shows.
            if(alertTimer % (BLINK_LIMIT * 5) > BLINK_LIMIT) {
                textPanel.draw(graphics, (int) frameDelta);
            }
        }
        else {
            // Clamping keeps alertTimer from growing without bound while nothing new is posted.
            alertTimer = TARGET_LIMIT;
        }

        // Weapon hit?
        if(lastHitIndex >= 0)
        {
            if(messageTimer <= MESSAGE_LIMIT)
            {
                textPanel.draw(graphics, (int) frameDelta);

                // Pickups 5 to 8 correspond to the ammo of slots 0 to 3. Example: pickup 6 while
                // slot 1 is selected redraws that ammo text in yellow.
                if(lastHitIndex >= 5 && lastHitIndex <= 8)
                {
                    // Highlight the ammo of the selected gun
                    if(lastHitIndex == selectedWeapon + 5)
                    {
                        graphics.setColor(0xFF, 0xFF, 0x00);
                        graphics.drawString(weaponSet.getAmmoText(selectedWeapon), labelPositions[selectedWeapon][0],
                                labelPositions[selectedWeapon][1] + weaponSet.getBobOffset(), 0);
                    }
                }
            }
            else
            {
                // Once the message time is over, the pickup state is cleared so that the next
                // pickup starts a new log.
                messageTimer = 0;
                lastHitIndex = -1;
                killLog = "";
            }
        }
    }

    // Draw target bar above currently targeted enemies
    private void drawTargetBar()
    {
        if(actors == null) {
            return;
         }

        int target;

        // While a target is being found, radarTimer keeps getting reset. After the last sighting
        // the bar stays for RADAR_LIMIT ms, and is then cleared.
        if (radarTimer <= RADAR_LIMIT)
        {
            if ((target = weaponSet.findTarget(selectedWeapon)) >= 0)
            {
                targetIndex = target;
                radarTimer = 0;

                // Example: a target with 30 of 120 health gives a ratio of 0.25.
                chargeRatio = (float) actors[target].getHealth() /
                        (float) actors[target].getMaxHealth();
            }

            if(targetIndex >= 0)
            {
                tmpPoint = actors[targetIndex].getPosition(tmpPoint);
                // The bar is placed barOffset units above the target's position, measured along y.
                targetBar.setPosition((int)tmpPoint.x, (int)tmpPoint.y + actors[targetIndex].barOffset,
                        (int)tmpPoint.z);
            }
        }
        else
        {
            radarTimer = 0;
            chargeRatio = 0;
            targetIndex = -1;
        }

        // Called every frame, so the fade always follows the current ratio, including 0 after a
        // reset.
        targetBar.setFade(chargeRatio);
    }

    /**
     * Pause overlay: black bars at the top and bottom, with exit on the left and play on the
     * right.
     */
    private void drawControls()
    {
        graphics.setColor(0x0);
        graphics.fillRect(0, height - 25, width, 25);
        graphics.fillRect(0, 0, width, 25);
        graphics.drawImage(exitImage, 5, height - 7, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(playImage, width - 5, height - 7, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
