/*
 * Holds the per-stage world state in static fields that every instance shares. The constructor
 * loads the common ship, trooper and gun models and derives timing values from a scale factor.
 * loadFigures fills a 52-slot table of structure models, health values and cost rows, and
 * loadStage and loadPaths then parse text into effects, obstacles, towers and a linked node graph.
 * Each frame, update moves towers and cannons and ages the hit flag, renderScene draws them, and
 * the collision and completion checks read the same arrays. The difficulty value picks the
 * scripted camera moves and which gun slots decide completion; release drops the shared references
 * and disposes the models, so it must come last.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class StageController {

	public static int currentStage = 0;
	
	/**
	 * Eight-entry tables, public and static, so other classes can read them without an instance;
	 * final fixes only the array reference, not the entries.
	 */
	public static final boolean[] activeFlags = { true, true, true, false, true, false, true, true };
	public static final boolean[] inactiveFlags = { true, false, true, true, false, true, false, true };
	public static final short[][] startPositions = { { 120, 180 }, { 200, 200 }, { 130, 150 }, { 170, 150 },
			{ 160, 140 }, { 120, 120 }, { 190, 200 }, { 200, 190 } };
	public static final int[][] positionTable = { { 200000, 200000 }, { 240000, 340000 }, { 170000, 260000 },
			{ 250000, 160000 }, { 90000, 140000 }, { 210000, 190000 }, { 250000, 210000 }, { 260000, 160000 } };
	/**
	 * Stage selector taken from the constructor's first argument; the switches in update,
	 * setupCamera, moveCamera and the completion checks branch on 0 to 7, and any other value
	 * takes each switch's default branch, which in update still swings the cannons.
	 */
	private static short difficulty;
	/**
	 * Selects between the two rule sets in isLevelComplete, isStageCleared and areAllTargetsDown,
	 * and decides whether maxHealth scales with scale or with 2 - scale.
	 */
	protected static boolean isDefenseMode;
	/**
	 * Multiplier the constructor applies to the timing values; at 1.0 each comes out as its base
	 * plus one, for example minSpeed 11 and alarmTimer 60.
	 */
	private static float scale;

	/**
	 * Three groups of four, one per cannon 0 to 2: update reads group i from index i << 2, so
	 * cannon 1 uses entries 4 to 7 (-27000, 4800, 0, -1024); the first three go to setPose in
	 * forward or swapped order and the fourth as its fifth argument.
	 */
	private static short[] cameraPresets = { -25000, 4000, -2000, -1024, -27000, 4800, 0, -1024, -24000, 3200, 3000,
			-1024 };

	/**
	 * Three-value cost rows per structure type; loadFigures stores these arrays themselves, not
	 * copies, in typeCostTable, so writing through typeCostTable changes the shared row that the
	 * next loadFigures call hands out again. lightCosts and powerDomeCosts are empty.
	 */
	private static short[] cornerCosts = { 600, 500, 600 };
	private static short[] wallCosts = { 1000, 500, 600 };
	private static short[] contCosts = { 350, 250, 600 };
	private static short[] boCosts = { 300, 200, 300 };
	private static short[] tubLCosts = { 250, 125, 125 };
	private static short[] tubCosts = { 200, 250, 200 };
	private static short[] lightCosts = {};
	private static short[] towCosts = { 600, 1000, 600 };
	private static short[] turbCosts = { 1000, 500, 500 };
	private static short[] gunBCosts = { 500, 250, 500 };
	private static short[] bunkSCosts = { 600, 500, 600 };
	private static short[] bunkMCosts = { 1600, 500, 1100 };
	private static short[] bunkBCosts = { 1200, 500, 1200 };
	private static short[] tankBCosts = { 900, 20, 600 };
	private static short[] tankTCosts = { 600, 400, 300 };
	private static short[] radarCosts = { 1000, 500, 1000 };
	private static short[] moduleCosts = { 220, 500, 220 };
	private static short[] torpCosts = { 350, 50, 600 };
	private static short[] towerSpCosts = { 250, 1000, 250 };
	private static short[] mineCosts = { 6800, 50, 4100 };
	private static short[] pumpCosts = { 700, 1300, 700 };
	private static short[] powerDomeCosts = {};
	private static short[] powerMCosts = { 150, 600, 150 };
	private static short[] powerCoreCosts = { 500, 500, 500 };
	private static short[] sciBlockCosts = { 950, 500, 750 };
	private static short[] sciCoreSCosts = { 700, 500, 3300 };
	private static short[] sciCoreLCosts = { 900, 500, 900 };
	private static short[] sciCoreRCosts = { 900, 500, 900 };
	private static short[] sciCoreBackCosts = { 2600, 500, 500 };
	private static short[] wallSCosts = { 500, 500, 500 };
	private static short[] robTankCosts = { 1100, 500, 1600 };
	private static short[] robPlaneCosts = { 500, 500, 100 };
	private static short[] robPumpCosts = { 800, 500, 600 };
	private static short[] robSegCosts = { 2000, 500, 650 };
	private static short[] robTubCosts = { 600, 150, 600 };

	private static short[] hqBoxCosts = { 1600, 1000, 1100 };
	private static short[] hqTransCosts = { 1600, 2500, 1600 };
	private static short[] hqWallCosts = { 1600, 1500, 350 };

	/**
	 * Gun and power-up models built in the constructor and also stored in gunFigures, so each of
	 * these nine objects is reachable under two names.
	 */
	private static Figure gunLFigure;
	private static Figure gunPhFigure;
	private static Figure gunPlFigure;
	private static Figure gunRFigure;
	private static Figure poUpEnFigure;
	private static Figure poUpLFigure;
	private static Figure poUpPhFigure;
	private static Figure poUpPlFigure;
	private static Figure poUpRFigure;

	/**
	 * Three parallel tables indexed by structure slot 0 to 51: loadFigures writes slot n of each
	 * for one label, and loadStage looks up rows by numbers in an entry, so a slot a stage uses
	 * must be loaded first or it yields the default entry.
	 */
	private static Figure[] figureTypes = new Figure[52];
	private static short[] typeHealth = new short[52];
	private static short[][] typeCostTable = new short[52][3];
	/**
	 * Indices 0 to 3 hold the gun models and 4 to 8 the power-up models, in the order the
	 * constructor assigns them; an 'i' entry in loadStage picks one by its first value.
	 */
	private static Figure[] gunFigures = new Figure[9];
	/**
	 * Path graph built by loadPaths; its length is the count written at the front of the path
	 * text.
	 */
	static Node[] nodes;

	private static Figure cornerFigure;
	private static Figure wallFigure;
	private static Figure contFigure;
	private static Figure boFigure;
	private static Figure tubLFigure;
	private static Figure tubFigure;
	private static Figure lightFigure;
	private static Figure towFigure;
	private static Figure turbFigure;
	private static Figure gunBFigure;
	private static Figure bunkSFigure;
	private static Figure bunkMFigure;
	private static Figure bunkBFigure;
	private static Figure rockFigure;
	private static Figure rockBFigure;
	private static Figure tankTFigure;
	private static Figure tankBFigure;
	private static Figure radarFigure;
	private static Figure moduleFigure;
	private static Figure torpFigure;
	private static Figure shipHFigure;
	private static Figure shipShFigure;
	private static Figure towerSpFigure;
	private static Figure mineFigure;
	private static Figure mineBackFigure;
	private static Figure pumpFigure;
	private static Figure powerDomeFigure;
	private static Figure powerCoreFigure;
	private static Figure powerWallFigure;
	private static Figure powerMFigure;
	private static Figure robBuildFigure;
	private static Figure robCylFigure;
	private static Figure robTankFigure;
	private static Figure robPlaneFigure;
	private static Figure robSegFigure;
	private static Figure robPumpFigure;
	private static Figure robTubFigure;
	private static Figure sciBuildFigure;
	private static Figure sciBlockFigure;
	private static Figure sciModFigure;
	private static Figure sciBrFigure;
	private static Figure sciCoreBFigure;
	private static Figure sciCoreSFigure;
	private static Figure sciCoreLFigure;
	private static Figure sciCoreRFigure;
	private static Figure sciCoreRoofFigure;
	private static Figure sciCoreBackFigure;
	private static Figure wallSFigure;
	private static Figure hqTransFigure;
	private static Figure hqCoreFigure;
	private static Figure hqBoxFigure;
	private static Figure hqWallFigure;

	/**
	 * Shared models that each construction loads again; static and package-visible, so other
	 * classes can draw them without an instance.
	 */
	static Figure shipFigure;
	static Figure shipHitFigure;
	static Figure trooperFigure;
	static Figure gunHeadFigure;

	private static ActionTable pumpActions;
	private static ActionTable boostActions;
	/**
	 * trooperActions holds five tables in the order of their files tr_walk, tr_run, tr_shoot,
	 * tr_die_01 and tr_die_02; gunExplActions holds one.
	 */
	static ActionTable[] trooperActions;
	static ActionTable[] gunExplActions;
	static float[] scaleFactors;

	/**
	 * Timing values derived from scale in the constructor, each raised to a floor when it comes
	 * out too small.
	 */
	protected static short minSpeed;
	private static short alarmTimer;
	private static short reloadTime;
	private static short repairTime;
	protected static short maxHealth;

	/**
	 * The constructor creates initialGuns and position itself; guns, units, obstacles, effects,
	 * cannons and towers are not allocated in this class's methods and must be assigned before
	 * update, renderScene, loadStage or the completion checks use them.
	 */
	protected static Gun[] initialGuns;
	protected static PairTester[] obstacles;
	protected static Gun[] guns;
	protected static Entity3D[] units;
	protected static Vec3 position;
	protected static short stage;

	protected static Effect background;
	protected static Effect[] effects;
	/**
	 * update needs at least four cannons: indices 0 to 2 swing between presets and index 3 follows
	 * the cameraSwing script; the stage-6 collapse keeps exactly these four.
	 */
	protected static Effect[] cannons;
	protected static TurretFigure[] towers;

	/**
	 * Set by checkHit when the first obstacle hit is a BoxCullFilter; cleared by clearHit or by
	 * update once hitTimer passes 2000.
	 */
	private boolean hitFlag;
	/**
	 * Accumulates dt across updates and is not restarted when checkHit sets hitFlag, so a set flag
	 * lasts anywhere up to about 2000 time units.
	 */
	private int hitTimer;
	/**
	 * Per cannon 0 to 2: true moves the cannon along x on each update, false along z; the angle
	 * checks in update flip it.
	 */
	private boolean[] turnDirection;
	/**
	 * Grows by dt / 4 per update while it is at most 2048; with dt = 40 that is 10 per call, so
	 * the first phase lasts 205 updates, ending at 2050.
	 */
	private int cameraSwing;
	/**
	 * Starts at 1.0 and is multiplied by 1.3 on each update after the swing phase, growing
	 * geometrically: 1.3, 1.69, 2.197 after three updates.
	 */
	private float shakeFactor;
	/**
	 * Scratch vector passed to Camera4.getPosition in moveCamera; being static, all instances
	 * share it.
	 */
	private static Vector3D tmpVector = new Vector3D();

	/**
	 * Stage-6 counter: holds the number of living guns among the last eight while not negative,
	 * and -1 once the collapse in update has run, which stops further counting.
	 */
	private static short aliveCount;
	/**
	 * -1 after construction; updateRemainingCount stores its count only while this holds some
	 * other value.
	 */
	public static short remainingCount;

	/**
	 * One-element arrays that start with the constructor's initial gun; getInitialGuns and
	 * getCurrentGuns return them, and areAllTargetsDown scans gunsCopy in attack mode.
	 */
	protected static Gun[] initialGunsCopy;
	protected static Gun[] gunsCopy;

	protected ResourceReader renderState;
	protected StringBuffer stageData;

	/**
	 * Stores the settings in the shared static fields, resets position and both counters, then
	 * loads the common models and action tables, so TextureStore.textures must be filled before
	 * construction. Each timing value is base * scale + 1 truncated to short, raised to a floor
	 * when it falls below a third of the base: with scale 0.2, alarmTimer is (short) 12.8 = 12,
	 * below 59 / 3, so it becomes 19.
	 */
	public StageController(int difficulty, Gun initialGun, boolean defense, float sprintScale) {
		StageController.difficulty = (short) difficulty;
		scale = sprintScale;
		StageController.isDefenseMode = defense;

		initialGuns = new Gun[1];
		initialGuns[0] = initialGun;
		position = new Vec3();
		remainingCount = -1;
		aliveCount = 0;
		
		renderState = new ResourceReader();

		minSpeed = (short) (10 * scale + 1);
		// The threshold is 10 / 3 = 3.33, so scale 0.1 gives (short) 2.0 = 2, raised to 3, while
		// scale 0.5 gives 6, which stays.
		if (minSpeed < 10.0f / 3.0f) {
			minSpeed = 3;
		}

		alarmTimer = (short) (59 * scale + 1);
		if (alarmTimer < 59.0f / 3.0f) {
			alarmTimer = 19;
		}

		reloadTime = (short) (32 * scale + 1);
		if (reloadTime < 32.0f / 3.0f) {
			reloadTime = 10;
		}

		// Here the floor, 10, lies above the 23 / 3 threshold: scale 0.3 gives (short) 7.9 = 7,
		// raised to 10, while scale 0.35 gives (short) 9.05 = 9, which is kept.
		repairTime = (short) (23 * scale + 1);
		if (repairTime < 23.0f / 3.0f) {
			repairTime = 10;
		}

		// No floor here: defense mode scales by scale and attack mode by 2 - scale, so scale 1.5
		// gives 31 in defense and 20 * 0.5 + 1 = 11 otherwise.
		maxHealth = (short) (20 * (defense ? scale : (2.0f - scale)) + 1);

		initialGunsCopy = new Gun[1];
		gunsCopy = new Gun[1];
		// Both copy arrays hold the same Gun object as initialGuns[0], not a duplicate of it.
		initialGunsCopy[0] = gunsCopy[0] = initialGuns[0];

		boostActions = new ActionTable(Resources.loadResource("/RA/res/boost.mtra"));

		shipFigure = new Figure(Resources.loadResource("/RA/res/ship.mbac"));
		shipFigure.setTexture(TextureStore.textures[1]);

		shipHitFigure = new Figure(Resources.loadResource("/RA/res/ship_h.mbac"));
		shipHitFigure.setTexture(TextureStore.textures);
		// Posed at the frame count that getNumFrames reports for action 0 of the boost table.
		shipHitFigure.setPosture(boostActions, 0, boostActions.getNumFrames(0));

		trooperFigure = new Figure(Resources.loadResource("/RA/res/trooper.mbac"));
		trooperFigure.setTexture(TextureStore.textures[1]);

		gunHeadFigure = new Figure(Resources.loadResource("/RA/res/gun_head.mbac"));
		gunHeadFigure.setTexture(TextureStore.textures);

		new ParticleBurst(TextureStore.textures[1], 192, 64, 255, 127, 5, 15, 30, 600);

		gunLFigure = new Figure(Resources.loadResource("/RA/res/gun_l.mbac"));
		gunLFigure.setTexture(TextureStore.textures[1]);
		gunPhFigure = new Figure(Resources.loadResource("/RA/res/gun_ph.mbac"));
		gunPhFigure.setTexture(TextureStore.textures[1]);
		gunPlFigure = new Figure(Resources.loadResource("/RA/res/gun_pl.mbac"));
		gunPlFigure.setTexture(TextureStore.textures[1]);
		gunRFigure = new Figure(Resources.loadResource("/RA/res/gun_r.mbac"));
		gunRFigure.setTexture(TextureStore.textures[1]);

		poUpEnFigure = new Figure(Resources.loadResource("/RA/res/po_up_en.mbac"));
		poUpEnFigure.setTexture(TextureStore.textures[1]);
		poUpLFigure = new Figure(Resources.loadResource("/RA/res/po_up_l.mbac"));
		poUpLFigure.setTexture(TextureStore.textures[1]);
		poUpPhFigure = new Figure(Resources.loadResource("/RA/res/po_up_ph.mbac"));
		poUpPhFigure.setTexture(TextureStore.textures[1]);
		poUpPlFigure = new Figure(Resources.loadResource("/RA/res/po_up_pl.mbac"));
		poUpPlFigure.setTexture(TextureStore.textures[1]);
		poUpRFigure = new Figure(Resources.loadResource("/RA/res/po_up_r.mbac"));
		poUpRFigure.setTexture(TextureStore.textures[1]);

		gunFigures[0] = gunLFigure;
		gunFigures[1] = gunPhFigure;
		gunFigures[2] = gunPlFigure;
		gunFigures[3] = gunRFigure;
		gunFigures[4] = poUpEnFigure;
		gunFigures[5] = poUpLFigure;
		gunFigures[6] = poUpPhFigure;
		gunFigures[7] = poUpPlFigure;
		gunFigures[8] = poUpRFigure;

		trooperActions = new ActionTable[5];
		trooperActions[0] = new ActionTable(Resources.loadResource("/RA/res/tr_walk.mtra"));
		trooperActions[1] = new ActionTable(Resources.loadResource("/RA/res/tr_run.mtra"));
		trooperActions[2] = new ActionTable(Resources.loadResource("/RA/res/tr_shoot.mtra"));
		trooperActions[3] = new ActionTable(Resources.loadResource("/RA/res/tr_die_01.mtra"));
		trooperActions[4] = new ActionTable(Resources.loadResource("/RA/res/tr_die_02.mtra"));

		scaleFactors = new float[2];
		scaleFactors[0] = 0.25f;
		scaleFactors[1] = 1.0f;

		new ActionTable(Resources.loadResource("/RA/res/ship_ex.mtra"));
		gunExplActions = new ActionTable[1];
		gunExplActions[0] = new ActionTable(Resources.loadResource("/RA/res/gun_expl.mtra"));

		// All three cannons start with turnDirection true, so each first moves along x.
		hitFlag = false;
		turnDirection = new boolean[] { true, true, true };
		shakeFactor = 1.0f;
		System.gc();
	}

	/**
	 * Returns false for every stage.
	 */
	public boolean isBossReady() {
		return false;
	}

	/**
	 * This and getGuns return the shared static arrays themselves, so any change a caller makes is
	 * seen by update and the completion checks.
	 */
	public final Entity3D[] getUnits() {
		return units;
	}

	public final Gun[] getGuns() {
		return guns;
	}

	public final Vec3 getPosition(Vec3 pos) {
		return position;
	}

	public final int getStage() {
		return stage;
	}

	/**
	 * Tests obstacles in array order and stops at the first whose intersects reports true; hitFlag
	 * is set only when that first match is a BoxCullFilter, which loadStage puts at index 0, so
	 * array order decides which obstacle counts. A null or empty array returns false.
	 */
	public final boolean checkHit(Vec3 pos, Vec3 target) {
		if (obstacles != null) {
			for (int i = 0; i < obstacles.length; i++) {
				if (obstacles[i].intersects(pos, target)) {
					if (obstacles[i] instanceof BoxCullFilter) {
						hitFlag = true;
					}

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as checkHit, using isBlocked and with no side effect: true at the first obstacle
	 * that blocks from to to, false for a null or empty array.
	 */
	public final boolean checkBlocked(Vec3 from, Vec3 to) {
		if (obstacles != null) {
			for (int i = 0; i < obstacles.length; i++) {
				if (obstacles[i].isBlocked(from, to)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Asks each tower near pos, in array order, to fire at the camera and returns the first result
	 * other than -1; -1 means no tower answered. towers must be non-null here.
	 */
	public final int findTargetSlot(CameraController cam, Vec3 pos) {
		int slot;
		for (int i = 0; i < towers.length; i++) {
			if (towers[i].isNear(pos)) {
				slot = towers[i].fire(cam);
				if (slot != -1) {
					return slot;
				}
			}
		}
		return -1;
	}

	/**
	 * Draws the background first, then advances each cannon by dt and draws it, then draws any
	 * towers; background and cannons must be set, while towers may be null.
	 */
	public final void renderScene(PerspectiveCamera cam, Graphics3D g3d, Effect3D effect, long dt) {
		background.render(cam, g3d, effect);

		for (int i = 0; i < cannons.length; i++) {
			cannons[i].update(dt);
			cannons[i].render(cam, g3d, effect);
		}

		if (towers != null) {
			for (int i = 0; i < towers.length; i++) {
				towers[i].render(cam, g3d, effect);
			}
		}
	}

	/**
	 * Advances towers, ages the hit flag, swings cannons 0 to 2 between their presets unless
	 * difficulty is 7, runs cannon 3's two-phase script, and on difficulty 6 watches the last
	 * eight guns. Distances scale with dt, so dt = 50 moves a swinging cannon 50 << 3 = 400 units
	 * per call.
	 */
	public final void update(long dt) {
		int i;
		if (towers != null) {
			for (i = 0; i < towers.length; i++) {
				towers[i].update(dt);
			}
		}

		hitTimer += dt;
		// With dt = 16 the flag clears on the 126th call after the last reset, since 126 * 16 =
		// 2016 is the first total above 2000.
		if (hitTimer > 2000) {
			hitTimer = 0;
			hitFlag = false;
		}

		switch (difficulty) {
		case 7:
			break;
		default:
			for (i = 0; i < 3; i++) {
				if (turnDirection[i]) {
					// Each cannon moves along x or z as its turnDirection says; the angle checks
					// below flip the direction and snap the pose back to its preset.
					cannons[i].translate((int) dt << 3, 0, 0);
				} else {
					cannons[i].translate(0, 0, (int) dt << 3);
				}

				// Past 30000 on the x angle the cannon switches to z motion and is reset with its
				// first and third presets swapped and 2048 as the fifth argument; past 30000 on y
				// it returns to x motion with the presets in order and its fourth preset, -1024 in
				// every group.
				if (cannons[i].getAngleX() > 30000) {
					turnDirection[i] = false;
					cannons[i].setPose(cameraPresets[2 + (i << 2)], cameraPresets[1 + (i << 2)],
							cameraPresets[(i << 2)], 0, 2048, 0);
				}

				if (cannons[i].getAngleY() > 30000) {
					turnDirection[i] = true;
					cannons[i].setPose(cameraPresets[(i << 2)], cameraPresets[1 + (i << 2)],
							cameraPresets[2 + (i << 2)], 0, cameraPresets[3 + (i << 2)], 0);
				}
			}
			break;
		}

		// Phase one, while cameraSwing is at most 2048: rotate gets 1024 + cameraSwing and the
		// cannon moves dt / 6 along y. Phase two moves it along x by shakeFactor * dt / 4, which
		// speeds up as shakeFactor grows by 1.3 per call, until its x angle reaches 50000.
		if (cameraSwing <= 2048) {
			cameraSwing += (int) dt / 4;
			cannons[3].rotate(0, 1024 + cameraSwing, 0);
			cannons[3].translate(0, (int) dt / 6, 0);
		} else if (cannons[3].getAngleX() < 50000) {
			shakeFactor *= 1.3f;
			cannons[3].translate((int) (shakeFactor * dt / 4.0f), 0, 0);
		}

		// The count covers the last eight slots, so guns needs at least eight entries on this
		// stage; for 20 guns it checks slots 12 to 19.
		if (difficulty == 6) {
			if (aliveCount >= 0) {
				short alive = 0;
				for (i = guns.length - 8; i < guns.length; i++) {
					if (guns[i].isAlive()) {
						alive++;
					}
				}
				aliveCount = alive;
			}

			// aliveCount starts at 0 and is recounted while it is not negative. This block fires
			// once none of the counted guns is alive, and setting it to -1 makes it run only once. It
			// removes the last obstacle and all cannons after index 3.
			if (aliveCount == 0) {
				aliveCount = -1;

				// drop the last obstacle and keep only the first four cannons
				PairTester[] obs = new PairTester[obstacles.length - 1];
				// The copies keep obstacles 0 to length - 2 and cannons 0 to 3 at their indices,
				// so the BoxCullFilter at 0 and cannon 3's script survive; obstacles needs at
				// least one entry and cannons at least four.
				for (i = 0; i < obs.length; i++) {
					obs[i] = obstacles[i];
				}
				obstacles = obs;

				Effect[] cam = new Effect[4];
				for (i = 0; i < cam.length; i++) {
					cam[i] = cannons[i];
				}
				cannons = cam;

				if (!isDefenseMode) {
					// In attack mode units 0 to 17 are set to distance 6000 and marked finished,
					// which needs at least 18 units, each an AiRacer, or the cast throws
					// ClassCastException.
					for (i = 0; i < 18; i++) {
						units[i].setDistance(6000);
						((AiRacer) units[i]).setFinished(true);
					}
				}
			}
		}
	}

	/**
	 * Places the camera once for the stage: 0 to 2 share one setup, 3 to 5 also set a pivot, and
	 * values outside 0 to 7 leave it unchanged. Every branch casts, so the camera must be a
	 * Camera4.
	 */
	public final void setupCamera(PerspectiveCamera cam) {
		switch (difficulty) {
		case 0:
		case 1:
		case 2:
			((Camera4) cam).setPosition(0, -1000, -7000);
			((Camera4) cam).setRotation(384, 0, 0);
			break;
		case 3:
			((Camera4) cam).setPivot(0, 0, -12000);
			((Camera4) cam).setPosition(0, -2000, -3000);
			((Camera4) cam).setRotation(0, 2048, 0);
			break;
		case 4:
			((Camera4) cam).setPivot(0, 500, 10000);
			((Camera4) cam).setPosition(0, 0, -17000);
			break;
		case 5:
			((Camera4) cam).setPivot(-500, 500, -9500);
			((Camera4) cam).setPosition(0, 500, -30000);
			((Camera4) cam).setRotation(128, 2048, 0);
			break;
		case 6:
			((Camera4) cam).setPosition(0, -1000, -27000);
			((Camera4) cam).setRotation(128, 0, 0);
			break;
		case 7:
			((Camera4) cam).setPosition(0, -1000, -17000);
			((Camera4) cam).setRotation(128, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Advances the scripted camera path one step per call, with every move proportional to dt.
	 * Most branches stop once a yaw, pitch or z threshold is passed; stage 7 and the last branch
	 * of stage 6 turn on every call. For stages 0 to 2 with dt = 50, rotate gets 10 per call while
	 * yaw is below 3245, and the camera moves 16 along x and -16 along z.
	 */
	public final void moveCamera(PerspectiveCamera cam, long dt) {
		switch (difficulty) {
		case 0:
		case 1:
		case 2:
			if (((Camera4) cam).getYaw() < 3245) {
				((Camera4) cam).rotate(0, (int) dt / 5, 0);
				if (((Camera4) cam).getPitch() > 50) {
					((Camera4) cam).rotate(-(int) dt / 20, 0, 0);
				}
				((Camera4) cam).translate(((int) dt / 3), 0, -(int) dt / 3);
			} else if (((Camera4) cam).getPosition(tmpVector).z > 11000) {
				((Camera4) cam).translate(0, 0, (int) dt / 2);
				((Camera4) cam).rotate(-(int) dt / 50, 0, 0);
			}
			break;
		case 3:
			if (((Camera4) cam).getYaw() > 1365) {
				((Camera4) cam).translate(((int) dt / 3), 0, -(int) dt);
				((Camera4) cam).rotate(((int) dt / 70), -(int) dt / 20, 0);
			}
			break;
		case 4:
			// Stage 4 moves dt << 1 along z while yaw is exactly 0 and z is above -8000; once
			// either fails it turns by dt / 2 until yaw reaches 2048, so a nonzero yaw at entry
			// skips the move phase.
			if (((Camera4) cam).getPosition(tmpVector).z > -8000 && ((Camera4) cam).getYaw() == 0) {
				((Camera4) cam).translate(0, 0, (int) dt << 1);
			} else if (((Camera4) cam).getYaw() < 2048) {
				((Camera4) cam).rotate(0, (int) dt / 2, 0);
			}
			break;
		case 5:
			// The three stage-5 checks are independent, so one call can move, adjust pitch and
			// turn together.
			if (((Camera4) cam).getYaw() < 2560) {
				((Camera4) cam).translate(0, 0, (int) dt << 1);
			}
			if (((Camera4) cam).getPitch() > 20) {
				((Camera4) cam).rotate(-(int) dt / 40, 0, 0);
			}
			if (((Camera4) cam).getPosition(tmpVector).z < 2000 && ((Camera4) cam).getYaw() < 2560) {
				((Camera4) cam).rotate((int) dt / 10, (int) dt / 5, 0);
			}
			break;
		case 6:
			// While z is above 7000 the camera moves dt << 1 along z; after that it moves dt / 3
			// along z while z is above 3000, dt / 10 along y while y is above 350, and turns by
			// -dt / 5 on every call.
			if (((Camera4) cam).getPosition(tmpVector).z > 7000) {
				((Camera4) cam).translate(0, 0, (int) dt << 1);
				if (((Camera4) cam).getPitch() > 0) {
					((Camera4) cam).rotate(-(int) dt / 30, 0, 0);
				}
			} else {
				if (((Camera4) cam).getPosition(tmpVector).z > 3000) {
					((Camera4) cam).translate(0, 0, (int) dt / 3);
				}
				if (((Camera4) cam).getPosition(tmpVector).y > 350) {
					((Camera4) cam).translate(0, ((int) dt / 10), 0);
				}
				((Camera4) cam).rotate(0, -(int) dt / 5, 0);
			}
			break;
		case 7:
			((Camera4) cam).rotate(0, -(int) dt / 5, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes position to the CameraView's setOffset with each coordinate truncated to int; the
	 * camera must be a CameraView.
	 */
	public final void setCameraTarget(PerspectiveCamera cam) {
		((CameraView) cam).setOffset((int) position.x, (int) position.y, (int) position.z);
	}

	public final boolean wasHit() {
		return hitFlag;
	}

	public final void clearHit() {
		hitFlag = false;
	}

	/**
	 * In attack mode stages 1, 2, 4 and 6 report completion when their key guns are dead: the last
	 * four, the seven from length - 9 to length - 3 (11 to 17 for 20 guns), the one at length - 7,
	 * or the one at index 12. In defense mode those cases have no return and fall through to the
	 * next label, whose break leads to false, so defense mode and the other stages return false.
	 */
	public final boolean isLevelComplete() {
		switch (difficulty) {
		case 0:
			break;
		case 1:
			if (!isDefenseMode) {
				int alive = 0;
				for (int i = guns.length - 1; i >= guns.length - 4; i--) {
					if (guns[i].isAlive()) {
						alive++;
					}
				}
				if (alive == 0) {
					return true;
				}

				return false;
			}
		case 2:
			if (!isDefenseMode) {
				int alive = 0;
				for (int i = guns.length - 3; i >= guns.length - 9; i--) {
					if (guns[i].isAlive()) {
						alive++;
					}
				}
				if (alive == 0) {
					return true;
				}
				return false;
			}
		case 3:
			break;
		case 4:
			if (!isDefenseMode) {
				return !guns[guns.length - 7].isAlive();
			}
		case 5:
			break;
		case 6:
			if (!isDefenseMode) {
				return !guns[12].isAlive();
			}
		case 7:
			break;
		}
		return false;
	}

	/**
	 * In defense mode, stages 1 and 2 use the same gun ranges as isLevelComplete and stages 4 and
	 * 6 check whether a single unit (length - 7, or index 13) is inactive; every other stage in 0
	 * to 7 defers to areAllTargetsDown, and values outside that range return false.
	 */
	public final boolean isStageCleared() {
		switch (difficulty) {
		case 0:
		case 3:
		case 5:
		case 7:
			return this.areAllTargetsDown();
		case 1:
			if (isDefenseMode) {
				for (int i = guns.length - 1; i >= guns.length - 4; i--) {
					if (guns[i].isAlive()) {
						return false;
					}
				}
				return true;
			}
			return this.areAllTargetsDown();
		case 2:
			if (isDefenseMode) {
				for (int i = guns.length - 3; i >= guns.length - 9; i--) {
					if (guns[i].isAlive()) {
						return false;
					}
				}
				return true;
			}
			return this.areAllTargetsDown();
		case 4:
			if (isDefenseMode) {
				return !units[units.length - 7].isActive();
			}
			return this.areAllTargetsDown();
		case 6:
			if (isDefenseMode) {
				return !units[13].isActive();
			}
			return this.areAllTargetsDown();
		default:
			return false;
		}
	}

	/**
	 * Returns false before any stage units exist. Defense mode scans units 0 to guns.length - 1,
	 * so units needs at least that many entries, and active Troopers do not keep the stage open;
	 * attack mode is true once every gun in gunsCopy is dead, which after construction means just
	 * the initial gun.
	 */
	private boolean areAllTargetsDown() {
		if (units == null) {
			return false;
		}

		int i;
		if (isDefenseMode) {
			for (i = 0; i < guns.length; i++) {
				if (units[i].isActive()) {
					if (!(units[i] instanceof Trooper)) {
						return false;
					}
				}
			}
		} else {
			for (i = 0; i < gunsCopy.length; i++) {
				if (gunsCopy[i].isAlive()) {
					return false;
				}
			}
		}
		return true;
	}

	public final Gun[] getInitialGuns() {
		return initialGunsCopy;
	}

	public final Gun[] getCurrentGuns() {
		return gunsCopy;
	}

	/**
	 * Counts living guns per stage with the same ranges as isLevelComplete, except stage 6, which
	 * counts the last nine slots here against eight in update; stages without a counting case give
	 * zero.
	 */
	public final void updateRemainingCount() {
		int i;
		int alive = 0;
		switch (difficulty) {
		case 0:
			break;
		case 1:
			for (i = guns.length - 4; i < guns.length; i++) {
				if (guns[i].isAlive()) {
					alive++;
				}
			}

			break;
		case 2:
			for (i = guns.length - 3; i >= guns.length - 9; i--) {
				if (guns[i].isAlive()) {
					alive++;
				}
			}

			break;
		case 3:
			break;
		case 4:
			alive = guns[guns.length - 7].isAlive() ? 1 : 0;

			break;
		case 5:
			break;
		case 6:
			for (i = guns.length - 9; i < guns.length; i++) {
				if (guns[i].isAlive()) {
					alive++;
				}
			}
			break;
		case 7:
			break;
		default:
			break;
		}
		// While remainingCount is -1, as the constructor leaves it, the count is dropped; any
		// other value is overwritten, a count of 0 included.
		if (remainingCount != -1) {
			remainingCount = (short) alive;
		}
	}

	/**
	 * For each recognised label, loads its model, applies textures and fills the same slot in
	 * figureTypes, typeHealth and typeCostTable; for example "radar" fills slot 17 with health
	 * 3000 and radarCosts. Labels are matched with ==, so they must be the same String objects as
	 * these literals, which Java interns; anything else is skipped, and a repeated label loads its
	 * model into the slot again.
	 */
	protected final void loadFigures(String[] idLabel) {
		for (int i = 0; i < idLabel.length; i++) {
			if (idLabel[i] == "corner") {
				cornerFigure = new Figure(Resources.loadResource("/RA/res/corner.mbac"));
				cornerFigure.setTexture(TextureStore.textures[0]);
				figureTypes[0] = cornerFigure;
				typeHealth[0] = 800;
				typeCostTable[0] = StageController.cornerCosts;
			} else if (idLabel[i] == "wall") {
				wallFigure = new Figure(Resources.loadResource("/RA/res/wall.mbac"));
				wallFigure.setTexture(TextureStore.textures[0]);
				figureTypes[1] = wallFigure;
				typeHealth[1] = 1000;
				typeCostTable[1] = StageController.wallCosts;
			} else if (idLabel[i] == "cont") {
				contFigure = new Figure(Resources.loadResource("/RA/res/cont.mbac"));
				contFigure.setTexture(TextureStore.textures[0]);
				figureTypes[2] = contFigure;
				typeHealth[2] = 500;
				typeCostTable[2] = StageController.contCosts;
			} else if (idLabel[i] == "bo") {
				boFigure = new Figure(Resources.loadResource("/RA/res/bo.mbac"));
				boFigure.setTexture(TextureStore.textures[0]);
				figureTypes[3] = boFigure;
				typeHealth[3] = 300;
				typeCostTable[3] = StageController.boCosts;
			} else if (idLabel[i] == "tub_l") {
				tubLFigure = new Figure(Resources.loadResource("/RA/res/tub_l.mbac"));
				tubLFigure.setTexture(TextureStore.textures[0]);
				figureTypes[4] = tubLFigure;
				typeHealth[4] = 350;
				typeCostTable[4] = StageController.tubLCosts;
			} else if (idLabel[i] == "tub") {
				tubFigure = new Figure(Resources.loadResource("/RA/res/tub.mbac"));
				tubFigure.setTexture(TextureStore.textures[0]);
				figureTypes[5] = tubFigure;
				typeHealth[5] = 350;
				typeCostTable[5] = StageController.tubCosts;
			} else if (idLabel[i] == "light") {
				lightFigure = new Figure(Resources.loadResource("/RA/res/light.mbac"));
				lightFigure.setTexture(TextureStore.textures[0]);
				figureTypes[6] = lightFigure;
				typeHealth[6] = 200;
				typeCostTable[6] = StageController.lightCosts;
			} else if (idLabel[i] == "tow") {
				towFigure = new Figure(Resources.loadResource("/RA/res/tow.mbac"));
				// Models given the whole texture array use Figure's array overload and can
				// reference more than one texture; the rest get entry 0 only.
				towFigure.setTexture(TextureStore.textures);
				figureTypes[7] = towFigure;
				typeHealth[7] = 700;
				typeCostTable[7] = StageController.towCosts;
			} else if (idLabel[i] == "turb") {
				turbFigure = new Figure(Resources.loadResource("/RA/res/turb.mbac"));
				turbFigure.setTexture(TextureStore.textures);
				figureTypes[8] = turbFigure;
				typeHealth[8] = 1000;
				typeCostTable[8] = StageController.turbCosts;
			} else if (idLabel[i] == "gun_b") {
				gunBFigure = new Figure(Resources.loadResource("/RA/res/gun_b.mbac"));
				gunBFigure.setTexture(TextureStore.textures[0]);
				figureTypes[9] = gunBFigure;
				typeHealth[9] = 700;
				typeCostTable[9] = StageController.gunBCosts;
			} else if (idLabel[i] == "bunk_s") {
				bunkSFigure = new Figure(Resources.loadResource("/RA/res/bunk_s.mbac"));
				bunkSFigure.setTexture(TextureStore.textures[0]);
				figureTypes[10] = bunkSFigure;
				typeHealth[10] = 800;
				typeCostTable[10] = StageController.bunkSCosts;
			} else if (idLabel[i] == "bunk_m") {
				bunkMFigure = new Figure(Resources.loadResource("/RA/res/bunk_m.mbac"));
				bunkMFigure.setTexture(TextureStore.textures[0]);
				figureTypes[11] = bunkMFigure;
				typeHealth[11] = 1500;
				typeCostTable[11] = StageController.bunkMCosts;
			} else if (idLabel[i] == "bunk_b") {
				bunkBFigure = new Figure(Resources.loadResource("/RA/res/bunk_b.mbac"));
				bunkBFigure.setTexture(TextureStore.textures[0]);
				figureTypes[12] = bunkBFigure;
				typeHealth[12] = 1500;
				typeCostTable[12] = StageController.bunkBCosts;
			} else if (idLabel[i] == "rock") {
				rockFigure = new Figure(Resources.loadResource("/RA/res/rock.mbac"));
				rockFigure.setTexture(TextureStore.textures[0]);
				figureTypes[13] = rockFigure;
				typeHealth[13] = 800;
				// Slots 13, 14, 20, 23, 27, 29, 31 to 33, 37, 40, 41, 48 and 51 get a new row
				// built here instead of a shared cost array.
				typeCostTable[13] = new short[] { 1000, 1000, 1000 };
			} else if (idLabel[i] == "rock_b") {
				rockBFigure = new Figure(Resources.loadResource("/RA/res/rock_b.mbac"));
				rockBFigure.setTexture(TextureStore.textures[0]);
				figureTypes[14] = rockBFigure;
				typeHealth[14] = 2500;
				typeCostTable[14] = new short[] { 1000, 1000, 1000 };
			} else if (idLabel[i] == "tank_t") {
				tankTFigure = new Figure(Resources.loadResource("/RA/res/tank_t.mbac"));
				tankTFigure.setTexture(TextureStore.textures);
				figureTypes[15] = tankTFigure;
				typeHealth[15] = 1000;
				typeCostTable[15] = StageController.tankTCosts;
			} else if (idLabel[i] == "tank_b") {
				tankBFigure = new Figure(Resources.loadResource("/RA/res/tank_b.mbac"));
				tankBFigure.setTexture(TextureStore.textures);
				figureTypes[16] = tankBFigure;
				typeHealth[16] = 1500;
				typeCostTable[16] = StageController.tankBCosts;
			} else if (idLabel[i] == "radar") {
				radarFigure = new Figure(Resources.loadResource("/RA/res/radar.mbac"));
				radarFigure.setTexture(TextureStore.textures[0]);
				figureTypes[17] = radarFigure;
				typeHealth[17] = 3000;
				typeCostTable[17] = StageController.radarCosts;
			} else if (idLabel[i] == "module") {
				moduleFigure = new Figure(Resources.loadResource("/RA/res/module.mbac"));
				moduleFigure.setTexture(TextureStore.textures);
				figureTypes[18] = moduleFigure;
				typeHealth[18] = 600;
				typeCostTable[18] = StageController.moduleCosts;
			} else if (idLabel[i] == "torp") {
				torpFigure = new Figure(Resources.loadResource("/RA/res/torp.mbac"));
				torpFigure.setTexture(TextureStore.textures[0]);
				figureTypes[19] = torpFigure;
				typeHealth[19] = 700;
				typeCostTable[19] = StageController.torpCosts;
			} else if (idLabel[i] == "ship_h") {
				shipHFigure = new Figure(Resources.loadResource("/RA/res/ship_h.mbac"));
				shipHFigure.setTexture(TextureStore.textures);
				figureTypes[20] = shipHFigure;
				typeHealth[20] = 5000;
				typeCostTable[20] = new short[] { 1500, 1500, 1500 };
			} else if (idLabel[i] == "tower_sp") {
				towerSpFigure = new Figure(Resources.loadResource("/RA/res/tower_sp.mbac"));
				towerSpFigure.setTexture(TextureStore.textures);
				figureTypes[21] = towerSpFigure;
				typeHealth[21] = 20000;
				typeCostTable[21] = StageController.towerSpCosts;
			} else if (idLabel[i] == "mine") {
				mineFigure = new Figure(Resources.loadResource("/RA/res/mine.mbac"));
				mineFigure.setTexture(TextureStore.textures);
				figureTypes[22] = mineFigure;
				typeHealth[22] = 24000;
				typeCostTable[22] = StageController.mineCosts;
			} else if (idLabel[i] == "mine_back") {
				mineBackFigure = new Figure(Resources.loadResource("/RA/res/mine_back.mbac"));
				mineBackFigure.setTexture(TextureStore.textures[0]);
				figureTypes[23] = mineBackFigure;
				typeHealth[23] = 20000;
				typeCostTable[23] = new short[] { 0, 0, 0 };
			} else if (idLabel[i] == "pump") {
				pumpFigure = new Figure(Resources.loadResource("/RA/res/pump.mbac"));
				pumpFigure.setTexture(TextureStore.textures);
				// The pump is the only structure here with its own action table; it is posed at
				// frame 0 of action 0.
				pumpActions = new ActionTable(Resources.loadResource("/RA/res/pump.mtra"));
				pumpFigure.setPosture(pumpActions, 0, 0);
				figureTypes[24] = pumpFigure;
				typeHealth[24] = 800;
				typeCostTable[24] = StageController.pumpCosts;
			} else if (idLabel[i] == "power_dome") {
				powerDomeFigure = new Figure(Resources.loadResource("/RA/res/power_dome.mbac"));
				powerDomeFigure.setTexture(TextureStore.textures);
				figureTypes[25] = powerDomeFigure;
				typeHealth[25] = 4000;
				typeCostTable[25] = StageController.powerDomeCosts;
			} else if (idLabel[i] == "power_core") {
				powerCoreFigure = new Figure(Resources.loadResource("/RA/res/power_core.mbac"));
				powerCoreFigure.setTexture(TextureStore.textures);
				figureTypes[26] = powerCoreFigure;
				typeHealth[26] = 800;
				typeCostTable[26] = StageController.powerCoreCosts;
			} else if (idLabel[i] == "power_wall") {
				powerWallFigure = new Figure(Resources.loadResource("/RA/res/power_wall.mbac"));
				powerWallFigure.setTexture(TextureStore.textures[0]);
				figureTypes[27] = powerWallFigure;
				typeHealth[27] = 1500;
				typeCostTable[27] = new short[] { 450, 450, 450 };
			} else if (idLabel[i] == "power_m") {
				powerMFigure = new Figure(Resources.loadResource("/RA/res/power_m.mbac"));
				powerMFigure.setTexture(TextureStore.textures);
				figureTypes[28] = powerMFigure;
				typeHealth[28] = 800;
				typeCostTable[28] = StageController.powerMCosts;
			} else if (idLabel[i] == "sci_build") {
				sciBuildFigure = new Figure(Resources.loadResource("/RA/res/sci_build.mbac"));
				sciBuildFigure.setTexture(TextureStore.textures[0]);
				figureTypes[29] = sciBuildFigure;
				typeHealth[29] = 2600;
				typeCostTable[29] = new short[] { 0, 0, 0 };
			} else if (idLabel[i] == "sci_block") {
				sciBlockFigure = new Figure(Resources.loadResource("/RA/res/sci_block.mbac"));
				sciBlockFigure.setTexture(TextureStore.textures);
				figureTypes[30] = sciBlockFigure;
				typeHealth[30] = 950;
				typeCostTable[30] = StageController.sciBlockCosts;
			} else if (idLabel[i] == "sci_mod") {
				sciModFigure = new Figure(Resources.loadResource("/RA/res/sci_mod.mbac"));
				sciModFigure.setTexture(TextureStore.textures[0]);
				figureTypes[31] = sciModFigure;
				typeHealth[31] = 2100;
				typeCostTable[31] = new short[] { 2200, 2200, 2200 };
			} else if (idLabel[i] == "sci_br") {
				sciBrFigure = new Figure(Resources.loadResource("/RA/res/sci_br.mbac"));
				sciBrFigure.setTexture(TextureStore.textures[0]);
				figureTypes[32] = sciBrFigure;
				typeHealth[32] = 1300;
				typeCostTable[32] = new short[] { 0, 0, 0 };
			} else if (idLabel[i] == "sci_core_b") {
				sciCoreBFigure = new Figure(Resources.loadResource("/RA/res/sci_core_b.mbac"));
				sciCoreBFigure.setTexture(TextureStore.textures);
				figureTypes[33] = sciCoreBFigure;
				typeHealth[33] = 700;
				typeCostTable[33] = new short[] { 800, 800, 800 };
			} else if (idLabel[i] == "sci_core_s") {
				sciCoreSFigure = new Figure(Resources.loadResource("/RA/res/sci_core_s.mbac"));
				sciCoreSFigure.setTexture(TextureStore.textures[0]);
				figureTypes[34] = sciCoreSFigure;
				typeHealth[34] = 3900;
				typeCostTable[34] = StageController.sciCoreSCosts;
			} else if (idLabel[i] == "sci_core_l") {
				sciCoreLFigure = new Figure(Resources.loadResource("/RA/res/sci_core_l.mbac"));
				sciCoreLFigure.setTexture(TextureStore.textures[0]);
				figureTypes[35] = sciCoreLFigure;
				typeHealth[35] = 1300;
				typeCostTable[35] = StageController.sciCoreLCosts;
			} else if (idLabel[i] == "sci_core_r") {
				sciCoreRFigure = new Figure(Resources.loadResource("/RA/res/sci_core_r.mbac"));
				sciCoreRFigure.setTexture(TextureStore.textures[0]);
				figureTypes[36] = sciCoreRFigure;
				typeHealth[36] = 1300;
				typeCostTable[36] = StageController.sciCoreRCosts;
			} else if (idLabel[i] == "sci_core_roof") {
				sciCoreRoofFigure = new Figure(Resources.loadResource("/RA/res/sci_core_roof.mbac"));
				sciCoreRoofFigure.setTexture(TextureStore.textures);
				figureTypes[37] = sciCoreRoofFigure;
				typeHealth[37] = 3000;
				typeCostTable[37] = new short[] { 0, 0, 0 };
			} else if (idLabel[i] == "sci_core_back") {
				sciCoreBackFigure = new Figure(Resources.loadResource("/RA/res/sci_core_back.mbac"));
				sciCoreBackFigure.setTexture(TextureStore.textures[0]);
				figureTypes[38] = sciCoreBackFigure;
				typeHealth[38] = 2600;
				typeCostTable[38] = StageController.sciCoreBackCosts;
			} else if (idLabel[i] == "wall_s") {
				wallSFigure = new Figure(Resources.loadResource("/RA/res/wall_s.mbac"));
				wallSFigure.setTexture(TextureStore.textures[0]);
				figureTypes[39] = wallSFigure;
				typeHealth[39] = 600;
				typeCostTable[39] = StageController.wallSCosts;
			} else if (idLabel[i] == "rob_build") {
				robBuildFigure = new Figure(Resources.loadResource("/RA/res/rob_build.mbac"));
				robBuildFigure.setTexture(TextureStore.textures[0]);
				figureTypes[40] = robBuildFigure;
				typeHealth[40] = 2000;
				typeCostTable[40] = new short[] { 0, 0, 0 };
			} else if (idLabel[i] == "rob_cyl") {
				robCylFigure = new Figure(Resources.loadResource("/RA/res/rob_cyl.mbac"));
				robCylFigure.setTexture(TextureStore.textures[0]);
				figureTypes[41] = robCylFigure;
				typeHealth[41] = 800;
				typeCostTable[41] = new short[] { 600, 600, 600 };
			} else if (idLabel[i] == "rob_tank") {
				robTankFigure = new Figure(Resources.loadResource("/RA/res/rob_tank.mbac"));
				robTankFigure.setTexture(TextureStore.textures);
				figureTypes[42] = robTankFigure;
				typeHealth[42] = 2000;
				typeCostTable[42] = StageController.robTankCosts;
			} else if (idLabel[i] == "rob_plane") {
				robPlaneFigure = new Figure(Resources.loadResource("/RA/res/rob_plane.mbac"));
				robPlaneFigure.setTexture(TextureStore.textures);
				figureTypes[43] = robPlaneFigure;
				typeHealth[43] = 800;
				typeCostTable[43] = StageController.robPlaneCosts;
			} else if (idLabel[i] == "rob_pump") {
				robPumpFigure = new Figure(Resources.loadResource("/RA/res/rob_pump.mbac"));
				robPumpFigure.setTexture(TextureStore.textures);
				figureTypes[44] = robPumpFigure;
				typeHealth[44] = 800;
				typeCostTable[44] = StageController.robPumpCosts;
			} else if (idLabel[i] == "rob_seg") {
				robSegFigure = new Figure(Resources.loadResource("/RA/res/rob_seg.mbac"));
				robSegFigure.setTexture(TextureStore.textures);
				figureTypes[45] = robSegFigure;
				typeHealth[45] = 2000;
				typeCostTable[45] = StageController.robSegCosts;
			} else if (idLabel[i] == "rob_tub") {
				robTubFigure = new Figure(Resources.loadResource("/RA/res/rob_tub.mbac"));
				robTubFigure.setTexture(TextureStore.textures);
				figureTypes[46] = robTubFigure;
				typeHealth[46] = 800;
				typeCostTable[46] = StageController.robTubCosts;
			} else if (idLabel[i] == "hq_trans") {
				hqTransFigure = new Figure(Resources.loadResource("/RA/res/hq_trans.mbac"));
				hqTransFigure.setTexture(TextureStore.textures);
				figureTypes[47] = hqTransFigure;
				typeHealth[47] = 20000;
				typeCostTable[47] = StageController.hqTransCosts;
			} else if (idLabel[i] == "hq_core") {
				hqCoreFigure = new Figure(Resources.loadResource("/RA/res/hq_core.mbac"));
				hqCoreFigure.setTexture(TextureStore.textures);
				figureTypes[48] = hqCoreFigure;
				typeHealth[48] = 8000;
				typeCostTable[48] = new short[] { 4400, 4400, 4400 };
			} else if (idLabel[i] == "hq_box") {
				hqBoxFigure = new Figure(Resources.loadResource("/RA/res/hq_box.mbac"));
				hqBoxFigure.setTexture(TextureStore.textures);
				figureTypes[49] = hqBoxFigure;
				typeHealth[49] = 5000;
				typeCostTable[49] = StageController.hqBoxCosts;
			} else if (idLabel[i] == "hq_wall") {
				hqWallFigure = new Figure(Resources.loadResource("/RA/res/hq_wall.mbac"));
				hqWallFigure.setTexture(TextureStore.textures);
				figureTypes[50] = hqWallFigure;
				typeHealth[50] = 20000;
				typeCostTable[50] = StageController.hqWallCosts;
			} else if (idLabel[i] == "ship_sh") {
				shipShFigure = new Figure(Resources.loadResource("/RA/res/ship_sh.mbac"));
				shipShFigure.setTexture(TextureStore.textures[0]);
				figureTypes[51] = shipShFigure;
				typeHealth[51] = 1000;
				typeCostTable[51] = new short[] { 0, 0, 0 };
			}
		}
	}

	/**
	 * Drops every shared static reference and disposes the models; since the fields are static,
	 * this ends the state of every StageController, and getUnits, getGuns, getPosition and the
	 * gun-array getters return null afterwards. nodes must already exist from loadPaths, as its
	 * loop has no null check.
	 */
	public final void release() {
		stageData = null;
		renderState = null;

		pumpActions = null;
		boostActions = null;
		trooperActions = null;
		gunExplActions = null;
		scaleFactors = null;

		obstacles = null;
		guns = null;
		units = null;
		position = null;
		initialGuns = null;

		effects = null;
		background = null;
		cannons = null;
		towers = null;
		initialGunsCopy = null;
		gunsCopy = null;

		gunLFigure.dispose();
		gunPhFigure.dispose();
		gunPlFigure.dispose();
		gunRFigure.dispose();
		poUpEnFigure.dispose();
		poUpLFigure.dispose();
		poUpPhFigure.dispose();
		poUpPlFigure.dispose();
		poUpRFigure.dispose();

		for (int i = 0; i < gunFigures.length; i++) {
			gunFigures[i].dispose();
		}

		// typeCostTable and figureTypes are both 52 long, so one loop nulls each cost row and
		// disposes each loaded slot; loadFigures must run again before loadStage reads those rows.
		for (int i = 0; i < typeCostTable.length; i++) {
			typeCostTable[i] = null;

			if (figureTypes[i] != null) {
				figureTypes[i].dispose();
			}
		}

		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = null;
		}

		// These null checks cover structures whose label never reached loadFigures, leaving the
		// field null.
		if (wallFigure != null) {
			wallFigure.dispose();
		}

		if (contFigure != null) {
			contFigure.dispose();
		}

		if (boFigure != null) {
			boFigure.dispose();
		}

		if (tubLFigure != null) {
			tubLFigure.dispose();
		}

		if (tubFigure != null) {
			tubFigure.dispose();
		}

		if (lightFigure != null) {
			lightFigure.dispose();
		}

		if (towFigure != null) {
			towFigure.dispose();
		}

		if (turbFigure != null) {
			turbFigure.dispose();
		}

		if (gunBFigure != null) {
			gunBFigure.dispose();
		}

		if (bunkSFigure != null) {
			bunkSFigure.dispose();
		}

		if (bunkMFigure != null) {
			bunkMFigure.dispose();
		}

		if (bunkBFigure != null) {
			bunkBFigure.dispose();
		}

		if (rockFigure != null) {
			rockFigure.dispose();
		}

		if (rockBFigure != null) {
			rockBFigure.dispose();
		}

		if (tankTFigure != null) {
			tankTFigure.dispose();
		}

		if (tankBFigure != null) {
			tankBFigure.dispose();
		}

		if (radarFigure != null) {
			radarFigure.dispose();
		}

		if (moduleFigure != null) {
			moduleFigure.dispose();
		}

		if (torpFigure != null) {
			torpFigure.dispose();
		}

		if (shipHFigure != null) {
			shipHFigure.dispose();
		}

		if (shipShFigure != null) {
			shipShFigure.dispose();
		}

		if (towerSpFigure != null) {
			towerSpFigure.dispose();
		}

		if (mineFigure != null) {
			mineFigure.dispose();
		}

		if (mineBackFigure != null) {
			mineBackFigure.dispose();
		}

		if (pumpFigure != null) {
			pumpFigure.dispose();
		}

		if (powerDomeFigure != null) {
			powerDomeFigure.dispose();
		}

		if (powerCoreFigure != null) {
			powerCoreFigure.dispose();
		}

		if (powerWallFigure != null) {
			powerWallFigure.dispose();
		}

		if (powerMFigure != null) {
			powerMFigure.dispose();
		}

		if (robBuildFigure != null) {
			robBuildFigure.dispose();
		}

		if (robCylFigure != null) {
			robCylFigure.dispose();
		}

		if (robTankFigure != null) {
			robTankFigure.dispose();
		}

		if (robPlaneFigure != null) {
			robPlaneFigure.dispose();
		}

		if (robSegFigure != null) {
			robSegFigure.dispose();
		}

		if (robPumpFigure != null) {
			robPumpFigure.dispose();
		}

		if (robTubFigure != null) {
			robTubFigure.dispose();
		}

		if (sciBuildFigure != null) {
			sciBuildFigure.dispose();
		}

		if (sciBlockFigure != null) {
			sciBlockFigure.dispose();
		}

		if (sciModFigure != null) {
			sciModFigure.dispose();
		}

		if (sciBrFigure != null) {
			sciBrFigure.dispose();
		}

		if (sciCoreBFigure != null) {
			sciCoreBFigure.dispose();
		}

		if (sciCoreSFigure != null) {
			sciCoreSFigure.dispose();
		}

		if (sciCoreLFigure != null) {
			sciCoreLFigure.dispose();
		}

		if (sciCoreRFigure != null) {
			sciCoreRFigure.dispose();
		}

		if (sciCoreRoofFigure != null) {
			sciCoreRoofFigure.dispose();
		}

		if (sciCoreBackFigure != null) {
			sciCoreBackFigure.dispose();
		}

		if (wallSFigure != null) {
			wallSFigure.dispose();
		}

		if (hqCoreFigure != null) {
			hqCoreFigure.dispose();
		}

		if (hqTransFigure != null) {
			hqTransFigure.dispose();
		}

		if (hqWallFigure != null) {
			hqWallFigure.dispose();
		}

		if (hqBoxFigure != null) {
			hqBoxFigure.dispose();
		}

		if (trooperFigure != null) {
			trooperFigure.dispose();
		}

		if (gunHeadFigure != null) {
			gunHeadFigure.dispose();
		}
	}

	// Entries look like "<type>,<v0>,<v1>,..._"; the type letter selects what is built.
	public final void loadStage(StringBuffer data) {
		// Parses one entry per pass: the type letter, a skipped separator, then integers split by
		// commas up to '_'. For "b,10,20,30,2,90_" values becomes 10, 20, 30, 2, 90 and the
		// obstacle is BoundingBox(10, 20, 30, typeCostTable[2], 0, 90, 0). effects, obstacles and
		// towers are filled from index 0 by separate counters, so each must be allocated large
		// enough beforehand, obstacles with one extra slot.
		StringBuffer strBuff = new StringBuffer(6);
		char first = 0;
		int i = 0;
		int k = 0;
		int k2 = 0;
		int k3 = 0;
		int k4 = 0;
		// At most eleven values per entry, or the store throws ArrayIndexOutOfBoundsException;
		// values is reused without clearing, so a short entry leaves the previous entry's later
		// values in place.
		int[] values = new int[11];
		// The only BoxCullFilter this method creates, and the kind checkHit reports through
		// hitFlag; it always takes slot 0 before any parsed entry.
		if (StageController.obstacles != null) {
			StageController.obstacles[k3++] = new BoxCullFilter(-12000.0f, 1000.0f, 12000.0f, 12000.0f, 0.0f,
					-12000.0f);
		}
		
		// An entry can only start below length - 2, so up to two characters after the final '_'
		// are ignored.
		while (i < data.length() - 2) {
			first = data.charAt(i++);
			i++;
			k = 0;
			while (data.charAt(i) != '_') {
				while ((data.charAt(i) != ',') && (data.charAt(i) != '_')) {
					strBuff.append(data.charAt(i++));
				}
				// An empty field, such as two commas in a row, makes parseInt throw
				// NumberFormatException.
				values[k++] = Integer.parseInt(strBuff.toString());
				strBuff = new StringBuffer(6);
				if (data.charAt(i) != '_') {
					i++;
				}
			}
			i++;
			// Letters without a case are parsed and then ignored. 'a' uses values[0] as a figure
			// slot and values[1] as a separate slot into typeHealth; 'c' takes the first cost in
			// the row at slot values[2].
			switch (first) {
			case 'a':
				StageController.effects[k2++] = new BurstTurret(figureTypes[values[0]], typeHealth[values[1]], values[2],
						values[3], values[4], 0, values[5], 0);
				break;
			case 'b':
				StageController.obstacles[k3++] = new BoundingBox(values[0], values[1], values[2],
						typeCostTable[values[3]], 0, values[4], 0);
				break;
			case 'c':
				StageController.obstacles[k3++] = new SpikeBlock(values[0], 0.0f, values[1], typeCostTable[values[2]][0]);
				break;
			// 'x', 'y', 'z' and 'w' each build a LaserTurret from the first five values and differ
			// only in the glow texture and the four constant arguments.
			case 'x':
				StageController.effects[k2++] = new LaserTurret(TextureStore.glowTextures[1], 224, 224, 255, 255, values[0],
						values[1], values[2], values[3], values[4], 64);
				break;
			case 'y':
				StageController.effects[k2++] = new LaserTurret(TextureStore.glowTextures[1], 96, 96, 127, 127, values[0], values[1],
						values[2], values[3], values[4], 64);
				break;
			case 'z':
				StageController.effects[k2++] = new LaserTurret(TextureStore.glowTextures[1], 192, 224, 224, 255, values[0],
						values[1], values[2], values[3], values[4], 64);
				break;
			case 'w':
				StageController.effects[k2++] = new LaserTurret(TextureStore.glowTextures[0], 128, 128, 191, 191, values[0],
						values[1], values[2], values[3], values[4], 64);
				break;
			// values[0] picks the model from gunFigures, 0 to 8, and is also passed on as the
			// third argument.
			case 'i':
				StageController.towers[k4++] = new TurretFigure(gunFigures[values[0]], 500, values[0], values[1], 0,
						values[2]);
				break;
			}
		}
	}

	// Format: "<count>&<x>,<y>,...&<node>,<linked>,...,_..."
	public static void loadPaths(StringBuffer data) {
		// Runs in three phases: the node count up to the first '&', then x,y pairs each ended by a
		// comma up to the second '&', then link lists of the form node,target,target_. For
		// "2&10,20,30,40,&0,1_" it builds Node(10, 20) and Node(30, 40) and calls link on node 0
		// with node 1. Every pair needs its trailing comma, more pairs than the count throw, and
		// every index must be below the count.
		StringBuffer strBuff = new StringBuffer(7);
		int i = 0;
		int k3 = 0;
		int[] values = new int[3];
		while (data.charAt(i) != '&') {
			strBuff.append(data.charAt(i++));
		}
		// nodes is static, so each call replaces the graph for every instance.
		nodes = new Node[Integer.parseInt(strBuff.toString())];
		i++;
		int k = 0;
		int k2 = 0;
		strBuff = new StringBuffer(7);
		while (data.charAt(i) != '&') {
			for (k2 = 0; k2 < 2; k2++) {
				while (data.charAt(i) != ',') {
					strBuff.append(data.charAt(i++));
				}
				values[k2] = Integer.parseInt(strBuff.toString());
				strBuff = new StringBuffer(7);
				i++;
			}

			nodes[k3++] = new Node(values[0], values[1]);
		}
		i++;
		// Same end rule as loadStage: up to two characters after the last '_' are ignored, and
		// each target index calls link on node k once.
		while (i < data.length() - 2) {
			while (data.charAt(i) != ',') {
				strBuff.append(data.charAt(i++));
			}
			k = Integer.parseInt(strBuff.toString());
			strBuff = new StringBuffer(7);
			i++;
			while (data.charAt(i) != '_') {
				while ((data.charAt(i) != ',') && (data.charAt(i) != '_')) {
					strBuff.append(data.charAt(i++));
				}
				nodes[k].link(nodes[Integer.parseInt(strBuff.toString())]);
				strBuff = new StringBuffer(7);
				if (data.charAt(i) != '_') {
					i++;
				}
			}
			i++;
		}
	}

}
