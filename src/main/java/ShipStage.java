/*
 * Builds and runs one 3D combat stage. The constructor picks scenery from the stage type, builds
 * the player's ship and its weapon emitters from the player's loadout, and may spawn enemies,
 * turrets, a shield and pickup triggers. It then attaches particle effects and links the scene
 * nodes of player, enemies and turrets to each other. During play, render draws the layers in a
 * fixed order and advances enemies and turrets, while update advances only the particle chains;
 * units report back through onEnemyDestroyed and onTurretDestroyed. reset rebuilds the player side
 * and the effects in place, and dispose releases everything and clears the figure catalog.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class ShipStage {
	/**
	 * Player ship wrapper, rebuilt by initActors on construction and on each reset; its inner
	 * scene node is what linkCollisions connects to enemies and turrets.
	 */
	private PlayerShip world;
	/**
	 * Environment for most emitters; weapon type 3 and the kill-marker emitters use skyBackground
	 * instead.
	 */
	private Renderable environment;
	private Renderable skyBackground;
	/**
	 * Starts as the enemy array length minus spawnedEnemies and is lowered by onEnemyDestroyed.
	 */
	private int remainingEnemies;
	private int remainingTurrets;
	/**
	 * Kills counted since the last reportKills, which passes them to GameState2 and zeroes this.
	 */
	private int killsSinceReport;
	public int spawnCounter;
	/**
	 * Types 3, 4, 9 and 10 use the rotating stage model and one Decoration; 5 and 23 have no stage
	 * model and an empty figure; every other type gets random decorations.
	 */
	private int stageType;
	public InputHandler input;
	public InputHandler extraInput;
	/**
	 * Chain of weapon-shot particle nodes, started as a NoopEffect in initActors; each add result
	 * is reassigned so the chain keeps growing.
	 */
	private Component2 effects;
	/**
	 * trailEffects holds enemy trails and kill markers, markerEffects holds turret markers; both
	 * are rebuilt by initEffects.
	 */
	private Component2 trailEffects;
	private Component2 markerEffects;
	/**
	 * Left null for stage types 5 and 23, which render never draws a stage model for.
	 */
	private FigureNode3 stageModel;
	private Component2 mainFigure;
	private Shield shield;
	private WaypointPath bounds;
	private WaypointPath altBounds;
	private WaypointPath thirdBounds;
	private GameObject[] enemies;
	private GameObject[] turrets;
	private ConditionTrigger[] pickups;
	/**
	 * Indexed by unit type and sized to Catalog.ids; createUnit sets the front flag for
	 * forward-facing units and the back flag otherwise, so a unit type must be a valid index.
	 */
	private boolean[] frontSpawned;
	private boolean[] backSpawned;
	/**
	 * Units created but deactivated at start (enemy 3 of mission 0), which remainingEnemies leaves
	 * out.
	 */
	private int spawnedEnemies;
	private Component2 overlay;
	private static final BoundingSphere BOUNDING_SPHERE_1 = new BoundingSphere(
		0, 0, 0, 0, 0, 0, 300000);
	private static final int[][] TRACK_1_BOUNDS =
		{ { -1000, 0, 2600 }, { -1000, 0, 0 }, { -1000, 0, -2600 }, { -1000, 0, -5200 } };
	private static final int[][] TRACK_2_BOUNDS =
		{ { -1100, 200, 1100 }, { -951, 161, -1500 }, { -823, 115, -4100 } };
	public ShipStage() {
		this(8);
	}

	public ShipStage(int stageType) {
		this.stageType = stageType;
		// With no player ship the constructor stops here, leaving every other field unset.
		if (GameState2.getPlayer() == null) {
			System.out.println("No ship available");
			return;
		}
		environment = new TrailEffect();
		skyBackground = new SkyBackground(
			Catalog.getTexture(0), 160, 224, 192, 255, 10, 30, 15, 500);
		// Sized to the catalog so createUnit and initSpawns can index them directly by unit type.
		frontSpawned = new boolean[Catalog.ids.length];
		backSpawned = new boolean[Catalog.ids.length];
		if (stageType != 4 && stageType != 3 && stageType != 10 && stageType != 9) {
			if (stageType != 23 && stageType != 5) {
				addRandomParts();
			} else {
				mainFigure = Component2.EMPTY;
			}
		} else {
			stageModel = new FigureNode3(Catalog.getFigure(9991));
			Decoration.resetSpawns();
			// variant 0..8 indexes nine regions for types 4 and 10; for 3 and 9 only variant 0
			// picks regionJ, so regionK comes up eight times in nine.
			int variant = GameGlobals.random.nextInt(9);
			if (stageType == 4 || stageType == 10) {
				mainFigure = new Decoration(
					new int[][] { Decoration.regionA,
						Decoration.regionB, Decoration.regionD,
						Decoration.regionH, Decoration.regionN,
						Decoration.regionO, Decoration.regionP,
						Decoration.regionQ, Decoration.regionR }[variant], 1, true);
			} else {
				mainFigure = new Decoration(variant == 0
					? Decoration.regionJ : Decoration.regionK, 1, true);
			}
		}
		// Must run before the spawn code, because initSpawns places its turret relative to
		// world.figure.
		initActors();
		// Stage type 8 spawns only when the area is 12 (through initSpawns); types 3 and 4 get one
		// turret; every other type gets no units.
		if (stageType != 8 || GameState2.getStage().getArea() == 12) {
			if (stageType == 8) {
				if (GameState2.getStage().getArea() == 12) {
					initSpawns();
				}
			} else {
				switch (stageType) {
				case 3:
				case 4:
					if (GameState2.getStage() != null) {
						// The turret is placed at (300, -500, 7000), given this path as its
						// animation and then detached from it.
						WaypointPath path = new WaypointPath(
							new int[] { 0, 0, 120000, 0, 0, 220000 });
						turrets = new GameObject[1];
						turrets[0] = createUnit(
							0, 0, 0xC, false, null);
						((RiderController) turrets[turrets.length - 1]).setPosition(
							300, -500, 7000);
						((RiderController) turrets[turrets.length - 1])
							.setAnimation(path);
						((RiderController) turrets[turrets.length - 1]).detachPath();
					}
					break;
				}
			}
		}
		// initEffects reads enemies and turrets, and linkCollisions needs those plus the ship, so
		// both run after all units exist.
		initEffects();
		linkCollisions();
		world.setListener(bounds);
		// For example, area 12 mission 0 creates 10 enemies with spawnedEnemies at 1, so
		// remainingEnemies starts at 9.
		remainingTurrets = turrets != null ? turrets.length : 0;
		remainingEnemies = enemies != null
			? enemies.length - spawnedEnemies : 0;
		killsSinceReport = 0;
	}

	private void addRandomParts() {
		try {
			stageModel = new FigureNode3(Catalog.getFigure(9991));
			Decoration.resetSpawns();
			// In area 12 mission 0 a regionJ decoration comes first; regionG is then added in
			// every case.
			if (GameState2.getStage() != null && GameState2.getStage().getArea() == 12) {
				switch (GameState2.getStage().getMission()) {
				case 0:
					mainFigure = new Decoration(
						Decoration.regionJ, 2, false);
					break;
				}
			}
			if (mainFigure == null) {
				mainFigure = new Decoration(Decoration.regionG);
			} else {
				mainFigure = mainFigure.add(new Decoration(
					Decoration.regionG));
			}
			// pick a random number of distinct extra regions
			int[][] regions = new int[GameGlobals.random
				.nextInt(7)][];
			// nextInt(7) gives 0 to 6 extra regions; 0 leaves only the base decorations.
			for (int i = 0; i < regions.length; i++) {
				boolean selected = false;
				// Redraws until the region is not one already chosen in this call; the check
				// compares array references, not contents.
				while (!selected) {
					int type = GameGlobals.random.nextInt(12);
					// Draws 0 to 10 map in order to F, E, C, A, B, D, N, O, P, Q, R, and 11 falls
					// through to regionH.
					int[] region = type == 0 ? Decoration.regionF
						: (type == 1 ? Decoration.regionE
							: (type == 2 ? Decoration.regionC
								: (type == 3
									? Decoration.regionA
									: (type == 4
										? Decoration.regionB
										: (type == 5
											? Decoration.regionD
											: (type == 6
												? Decoration.regionN
												: (type == 7
													? Decoration.regionO
													: (type == 8
														? Decoration.regionP
														: (type == 9
															? Decoration.regionQ
															: (type == 10
																? Decoration.regionR
																: Decoration.regionH))))))))));
					boolean isDuplicate = false;
					for (int j = 0; j < i; j++) {
						if (regions[j] == region) {
							isDuplicate = true;
							break;
						}
					}
					if (!isDuplicate) {
						selected = true;
						regions[i] = region;
						mainFigure = mainFigure
							.add(new Decoration(regions[i]));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the decorations added so far are kept; only a still-null figure becomes
			// the empty component, so render can still call it.
			if (mainFigure == null) {
				mainFigure = Component2.EMPTY;
			}
		}
	}

	private void initActors() {
		try {
			// The player's attack base indexes defaultSlots to choose the ship's figure, action
			// table and loop category.
			int shipType = Catalog.defaultSlots[GameState2.getPlayer()
				.getAttackBase()];
			Figure model = Catalog.getFigure(shipType);
			ActionTable motion = Catalog.getActionTable(shipType);
			AnimatedActor mainCamera = new RotatingFigure(
				model, motion, 1000);
			mainCamera.play();
			mainCamera.setLoop(Catalog.getAnimationCategory(shipType));
			// Counts slots that are used, non-null and active; this count sizes the ship's scene
			// node and matches the slots the weapon loop below visits.
			int effectSlots = 0;
			Card[] loadout = GameState2.getPlayer()
				.getSlots();
			for (int i = 0; i < loadout.length; i++) {
				if (GameState2.getPlayer()
					.getSlotUsed()[i]
					&& loadout[i] != null
					&& loadout[i].isActive()) {
					effectSlots++;
				}
			}
			SceneNode world = new SceneNode(800.0F,
				GameState2.getPlayer().getDefenseBase(),
				effectSlots);
			world.setMax(GameState2
				.getPlayer().getBonusDefense());
			this.world = new PlayerShip(world);
			this.world.setStage(this);
			this.world.setMainCamera(mainCamera);
			// One x, y, z triple, so the explosion gets bounds.length / 3 = 1 piece.
			int[] bounds = { 0, 0, 0 };
			ExplosionEffect explosion = new ExplosionEffect(
				bounds.length / 3, Catalog.getFigure(100000),
				Catalog.getActionTable(100000));
			this.world.setExplosion(explosion);
			effects = new NoopEffect();
			// Counts only weapons actually built; types other than 0, 3 and 12 hit continue and
			// take no index, so ship slots stay compact.
			int slotIndex = 0;
			if (loadout != null) {
				for (int i = 0; i < loadout.length; i++) {
					if (GameState2.getPlayer().getSlotUsed()[i]
						&& loadout[i] != null
						&& loadout[i].isActive()) {
						int weaponType = loadout[i].getType();
						int shotCount = loadout[i].getShotCount();
						int speed = loadout[i].getSpeed();
						int range = loadout[i].getRange();
						int power = loadout[i].getPower();
						Emitter[] emitters = null;
						Component2[] nodes = null;
						Renderable target = environment;
						switch (weaponType) {
						case 0:
							// Type 0 fires twin streams offset 200 units left and right, each with
							// half the shots; for example shotCount 5 gives 2 per side and drops
							// the odd shot.
							emitters = new Emitter[2];
							emitters[0] = new Emitter(shotCount / 2, 10, -1,
								range, speed, power,
								new Vector3f(200.0F, 0.0F, 0.0F), new Vector3f());
							emitters[1] = new Emitter(shotCount / 2, 10, -1,
								range, speed, power,
								new Vector3f(-200.0F, 0.0F, 0.0F), new Vector3f());
							nodes = new Component2[2];
							nodes[0] = new ParticleNode(emitters[0], -16711912);
							nodes[1] = new ParticleNode(emitters[1], -16711912);
							break;
						case 3: {
							// Type 3 puts all shots in one emitter drawn as a homing sprite, with
							// skyBackground as its environment.
							emitters = new Emitter[1];
							emitters[0] = new Emitter(shotCount, 1, -1,
								range, speed, power, new Vector3f(), new Vector3f());
							Component2[] sprites = new Component2[1];
							sprites[0] = new ImageSprite(Catalog.getTexture(0),
								225, 193, 254, 222, 220, 220, 0, 0, 0, 64);
							nodes = new Component2[1];
							nodes[0] = new HomingSprite(emitters[0], sprites[0], 7, true);
							target = skyBackground;
							break;
						}
						case 12: {
							// Type 12 builds eight single-shot emitters with fixed ranges 1000 to
							// 2400, speeds 100 to 800 and their own offsets; the card's shot
							// count, speed, range and power are not used.
							emitters = new Emitter[8];
							emitters[0] = new Emitter(1, 1, -1, 1000, 100, 16.0F,
								new Vector3f(300.0F, 30.0F, 200.0F), new Vector3f());
							emitters[1] = new Emitter(1, 1, -1, 1200, 200, 15.0F,
								new Vector3f(-300.0F, 10.0F, 300.0F), new Vector3f());
							emitters[2] = new Emitter(1, 1, -1, 1400, 300, 14.0F,
								new Vector3f(260.0F, 50.0F, 250.0F), new Vector3f());
							emitters[3] = new Emitter(1, 1, -1, 1600, 400, 13.0F,
								new Vector3f(-260.0F, -40.0F, 200.0F), new Vector3f());
							emitters[4] = new Emitter(1, 1, -1, 1800, 500, 12.0F,
								new Vector3f(-320.0F, -50.0F, 300.0F), new Vector3f());
							emitters[5] = new Emitter(1, 1, -1, 2000, 600, 13.0F,
								new Vector3f(320.0F, -20.0F, 280.0F), new Vector3f());
							emitters[6] = new Emitter(1, 1, -1, 2200, 700, 14.0F,
								new Vector3f(-280.0F, -80.0F, 260.0F), new Vector3f());
							emitters[7] = new Emitter(1, 1, -1, 2400, 800, 15.0F,
								new Vector3f(280.0F, 70.0F, 280.0F), new Vector3f());
							Component2[] sprites = new Component2[8];
							nodes = new Component2[8];
							for (int j = 0; j < sprites.length; j++) {
								sprites[j] = new ImageSprite(Catalog.getTexture(0),
									225, 193, 254, 222, 300, 300, 0, 0, 0, 64);
								nodes[j] = new HomingSprite(emitters[j], sprites[j], 1, false);
								((HomingSprite) nodes[j]).seekerMotion.setWidth(20);
							}
							break;
						}
						default:
							continue;
						}
						// Each emitter gets the stage and its environment before the group is
						// handed to the ship under the compact slotIndex.
						for (int j = 0; j < emitters.length; j++) {
							emitters[j].setStage(this);
							emitters[j].setEnvironment(target);
						}
						for (int j = 0; j < nodes.length; j++) {
							effects = effects.add(nodes[j]);
						}
						this.world.addEmitters(emitters, slotIndex);
						slotIndex++;
					}
				}
			}
			FigureNode2 leftGun = new FigureNode2(Catalog.getFigure(7780),
				30000);
			this.world.setLeftGun(leftGun);
			FigureNode2 rightGun = new FigureNode2(Catalog.getFigure(7781),
				30000);
			this.world.setRightGun(rightGun);
		} catch (Exception e) {
			// An exception stops the build at that point and is only printed, so later steps such
			// as the guns are not set.
			e.printStackTrace();
		}
	}

	private void initSpawns() {
		int mission = GameState2.getStage().getMission();
		switch (mission) {
		case 0:
			// Nine coordinates, read below through getPoint(1) and getPoint(2); the shield anchors
			// on point 1 and units spawn around point 2.
			bounds = new WaypointPath(
				new int[] { 1000, 1000, 90000, 10000, 80000, 80000, 30000,
					70000, 340000 });
			shield = new Shield(
				0, bounds.getPoint(1));
			enemies = new GameObject[10];
			// Enemies 0 to 2 are type-1 riders scattered around point 2 and start faded out.
			for (int i = 0; i < 3; i++) {
				enemies[i] = createUnit(
					0, 0, 1, true, bounds.getPoint(2));
				enemies[i].fadeOut();
			}
			// Enemy 3 is a type-20 track object moved to (20000, 60000, 350000), deactivated and
			// counted in spawnedEnemies.
			enemies[3] = createUnit(
				0, 1, 20, true, bounds.getPoint(2));
			((TrackObject) enemies[3]).setPosition(
				20000, 60000, 350000);
			enemies[3].deactivate(false);
			spawnedEnemies++;
			// Enemies 4 to 9 are seekers mounted on enemy 3: each position is enemy 3's transform
			// plus entry i - 4 of a point table, so these tables need six entries.
			for (int i = 4; i < 10; i++) {
				// Type 21 when enemy 3 reports type 20, otherwise 3; this also selects which point
				// and normal tables apply.
				int type = enemies[3].getType() == 20 ? 21 : 3;
				frontSpawned[type] = true;
				FigureNode2 body = new FigureNode2(
					Catalog.getFigure(type), 2000);
				// Second SceneNode value is 60, raised by 60 plus 5 per level when the player is
				// not alive; for example level 4 gives 60 + 60 + 20 = 140.
				int flightTime = 60;
				if (!GameState2.isAlive()) {
					flightTime += 60 + GameState2.getLevel() * 5;
				}
				SceneNode unitWorld = new SceneNode(
					1500.0F, flightTime, 1);
				Vector3f unitPosition = new Vector3f();
				unitPosition = enemies[3].node
					.fillTransform(unitPosition);
				if (type == 21) {
					unitPosition.x += TrackObject.bodyPoints[i - 4][0];
					unitPosition.y += TrackObject.bodyPoints[i - 4][1];
					unitPosition.z += TrackObject.bodyPoints[i - 4][2];
				} else {
					unitPosition.x += TrackObject.anchorPoints[i - 4][0];
					unitPosition.y += TrackObject.anchorPoints[i - 4][1];
					unitPosition.z += TrackObject.anchorPoints[i - 4][2];
				}
				Vector3f axis = type == 21
					? TrackObject.groundNormals[i - 4]
					: TrackObject.sideNormals[i - 4];
				enemies[i] = new SeekerWeapon(type,
					true, unitWorld, body,
					(int) unitPosition.x, (int) unitPosition.y,
					(int) unitPosition.z, axis);
				enemies[i].setEffect(new ExplosionEffect(
					1, Catalog.getFigure(100000), Catalog.getActionTable(100000)));
				enemies[i].setListener(this);
				enemies[i].fadeOut();
				enemies[i].node.fillGauge(60);
			}
			// A single turret starts offset by (1000, -1000, 3000) from the player figure and
			// animates along bounds.copy().
			turrets = new GameObject[1];
			for (int i = 0; i < turrets.length; i++) {
				turrets[i] = createUnit(0, 0, 0,
					false, null);
				((RiderController) turrets[i]).setPosition(
					world.figure.getX() + 1000,
					world.figure.getY() - 1000,
					world.figure.getZ() + 3000);
				turrets[i].setAnimation(bounds.copy());
			}
			// Only mission 0 creates input; without it isKeyHeld returns false.
			input = new InputHandler(0, 0, this);
			break;
		default:
			break;
		}
		// Missions other than 0 leave pickups null, which reset checks for and callers of
		// getPickups must allow.
		pickups = null;
		switch (mission) {
		case 0:
			pickups = new ConditionTrigger[16];
			pickups[0] = new ConditionTrigger(
				199, 0, 5, 2000);
			pickups[1] = new ConditionTrigger(
				200, 1, 6, 0);
			pickups[2] = new ConditionTrigger(
				201, 1, 6, 1);
			pickups[3] = new ConditionTrigger(
				202, 1, 5, 25000);
			pickups[4] = new ConditionTrigger(
				203, 1, 0, 0);
			pickups[5] = new ConditionTrigger(
				204, 1, 0, 1);
			pickups[6] = new ConditionTrigger(
				205, 1, 6, 5);
			pickups[7] = new ConditionTrigger(
				206, 1, 6, 11);
			pickups[8] = new ConditionTrigger(
				207, 1, 6, 7);
			pickups[9] = new ConditionTrigger(
				208, 1, 6, 8);
			pickups[10] = new ConditionTrigger(
				211, 1, 6, 4);
			pickups[11] = new ConditionTrigger(
				212, 1, 6, 6);
			pickups[12] = new ConditionTrigger(
				213, 1, 6, 9);
			pickups[13] = new ConditionTrigger(
				214, 1, 6, 12);
			pickups[14] = new ConditionTrigger(
				209, 0, 7, 0);
			pickups[15] = new ConditionTrigger(
				210, 1, 6, 14);
			break;
		}
	}

	private void initEffects() {
		trailEffects = new NoopEffect();
		markerEffects = new NoopEffect();
		// For example, level 9 gives 9 / 4 = 2, plus 1 when not alive, so the trail emitter's
		// first argument is 2 + 3 = 5.
		int effectDensity = GameState2.getLevel() / 4;
		if (!GameState2.isAlive()) {
			effectDensity++;
		}
		if (enemies != null) {
			Emitter trailEffect = new Emitter(
				2 + effectDensity, 20, -1, 3000, 500,
				16.0F, null, null);
			trailEffect.setStage(this);
			trailEffect.setEnvironment(environment);
			ParticleNode trailParticles = new ParticleNode(
				trailEffect, -65536);
			trailEffects = trailEffects.add(trailParticles);
			// Every enemy except type 8 shares the one trail emitter; type-21 enemies also get
			// their own kill-marker emitter in the sky environment, drawn by a SpriteModel in the
			// same chain.
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i].getType() != 8) {
					enemies[i].render(trailEffect, 0);
				}
				if (enemies[i].getType() == 21) {
					Emitter killmarker = new Emitter(
						15 + effectDensity, 1,
						-1, 4000, 2000, 10.0F, null,
						new Vector3f());
					killmarker.setStage(this);
					killmarker.setEnvironment(skyBackground);
					SpriteModel killmarkerTrail = new SpriteModel(
						killmarker, Catalog.getTexture(0),
						SpriteModel.presetTable);
					trailEffects = trailEffects.add(killmarkerTrail);
					enemies[i].render(killmarker, 0);
				}
			}
		}
		// All turrets share one marker emitter, built like the enemy trail but with its second
		// argument at 30 instead of 20.
		if (turrets != null) {
			Emitter markerEffect = new Emitter(
				2 + effectDensity, 30, -1, 3000, 500,
				16.0F, null, null);
			markerEffect.setStage(this);
			markerEffect.setEnvironment(environment);
			ParticleNode markerParticles = new ParticleNode(
				markerEffect, -16711912);
			markerEffects = markerEffects.add(markerParticles);
			for (int i = 0; i < turrets.length; i++) {
				turrets[i].render(markerEffect, 0);
			}
		}
	}

	private void linkCollisions() {
		// Enemy nodes first get the player's node as their only child, the player gets all enemy
		// nodes as children, and turret nodes become the player's parents.
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].node.setChildren(
					new SceneNode[] { world.world });
			}
		}
		if (enemies != null) {
			SceneNode[] enemyBodies = new SceneNode[enemies.length];
			for (int i = 0; i < enemyBodies.length; i++) {
				enemyBodies[i] = enemies[i].node;
			}
			world.world.setChildren(enemyBodies);
		}
		if (turrets != null) {
			SceneNode[] turretBodies = new SceneNode[turrets.length];
			for (int i = 0; i < turretBodies.length; i++) {
				turretBodies[i] = turrets[i].node;
			}
			world.world.setParents(turretBodies);
		}
		// With both groups present, each enemy is given the player followed by every turret node
		// as children, and each turret gets all enemy nodes as children.
		if (enemies != null && turrets != null) {
			SceneNode[] secondary = new SceneNode[turrets.length + 1];
			secondary[0] = world.world;
			for (int i = 1; i < secondary.length; i++) {
				secondary[i] = turrets[i - 1].node;
			}
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].node.setChildren(secondary);
			}
		}
		if (enemies != null && turrets != null) {
			SceneNode[] enemyBodies = new SceneNode[enemies.length];
			for (int i = 0; i < enemyBodies.length; i++) {
				enemyBodies[i] = enemies[i].node;
			}
			for (int i = 0; i < turrets.length; i++) {
				turrets[i].node.setChildren(enemyBodies);
			}
		}
	}

	private GameObject createUnit(int worldId,
			int anchorId, int unitType, boolean faceForward, Waypoint spawnHint) {
		// Records that this unit type has been spawned in this facing; unitType must index the
		// flag arrays sized to Catalog.ids.
		if (faceForward) {
			frontSpawned[unitType] = true;
		} else {
			backSpawned[unitType] = true;
		}
		int baseX = spawnHint != null ?
			spawnHint.x : 0;
		int baseY = spawnHint != null ?
			spawnHint.y : 0;
		int baseZ = spawnHint != null ?
			spawnHint.z : 0;
		// Each offset lies in -32000..31999; the reduced-spread case below divides by 10, giving
		// -3200..3199.
		int randomX = GameGlobals.random.nextInt(64000) - 32000;
		int randomY = GameGlobals.random.nextInt(64000) - 32000;
		int randomZ = GameGlobals.random.nextInt(64000) - 32000;
		// some stages keep units close to the spawn point
		boolean enforceMinSpawnDistance = false;
		// Reduced spread applies when the player is not alive and the stage area is 0 or 3;
		// otherwise when alive on current stage 5, or when the stage type is 3 or 4.
		if (!GameState2.isAlive() && GameState2.getStage() != null) {
			if (GameState2.getStage().getArea() == 3 || GameState2.getStage()
				.getArea() == 0) {
				enforceMinSpawnDistance = true;
			}
		} else {
			if (GameState2.isAlive() && GameState2.getCurrentStage() == 5
				|| stageType == 4 || stageType == 3) {
				enforceMinSpawnDistance = true;
			}
		}
		if (enforceMinSpawnDistance) {
			randomX /= 10;
			randomY /= 10;
			randomZ /= 10;
		}
		int spawnX = baseX + randomX;
		int spawnY = baseY + randomY;
		int spawnZ = baseZ + randomZ;
		GameObject unit = null;
		ExplosionEffect explosion = null;
		int powerScale = 1;
		AnimatedActor animator = new AnimatedActor(Catalog.getFigure(unitType),
			Catalog.getActionTable(unitType), Catalog.scores[unitType]);
		animator.play();
		animator.setLoop(Catalog.getAnimationCategory(unitType));
		if (GameState2.getStage() != null) {
			// For example, a budget at 60% of maxBudget gives 0.6 / 0.25 = 2.4, truncated to 2;
			// anything under a quarter clamps to 1.
			powerScale = Math.max(
				1, (int) (GameState2.getStage().getBudget() / (EncounterGenerator.maxBudget / 4.0F)));
		}
		// Hit points scale by powerScale and add 20 per level; for example base 100, scale 2 and
		// level 3 give 260.
		SceneNode unitWorld = new SceneNode(Catalog.costs[unitType],
			Catalog.hitPoints[unitType] * powerScale + GameState2.getLevel() * 20, 1);
		// Only anchor ids 0, 1 and 6 construct a unit.
		switch (anchorId) {
		case 0:
			unit = new RiderController(unitType,
				faceForward, unitWorld, animator, spawnX, spawnY,
				spawnZ);
			explosion = new ExplosionEffect(
				1, Catalog.getFigure(100000), Catalog.getActionTable(100000));
			break;
		case 1:
			// Track objects get three collision boxes around the spawn point, with a different set
			// for each facing, and a three-piece explosion whose nine offsets are three x, y, z
			// triples, plus a secondary model.
			unit = new TrackObject(
				unitType, faceForward, unitWorld, animator, spawnX, spawnY,
				spawnZ);
			Checkpoint[] checkpoints;
			if (faceForward) {
				checkpoints = new Checkpoint[3];
				checkpoints[0] = new CollisionBox(
					spawnX, spawnY, spawnZ, 0, -101, 968, 2665, 1387, 6908);
				checkpoints[1] = new CollisionBox(
					spawnX, spawnY, spawnZ, 0, 821, -602, 7191, 960, 7379);
				checkpoints[2] = new CollisionBox(
					spawnX, spawnY, spawnZ, 0, -953, -63, 5440, 606, 6222);
			} else {
				checkpoints = new Checkpoint[3];
				checkpoints[0] = new CollisionBox(
					spawnX, spawnY, spawnZ, 0, 1803, -3935, 4672, 3030, 4840);
				checkpoints[1] = new CollisionBox(
					spawnX, spawnY, spawnZ, 0, 1189, 2261, 1871, 3030, 7734);
				checkpoints[2] = new CollisionBox(
					spawnX, spawnY, spawnZ, 0, -1477, -3249, 656, 3793, 2397);
			}
			((TrackObject) unit).setCheckpoints(
				checkpoints);
			explosion = new ExplosionEffect(
				3, Catalog.getFigure(100000), Catalog.getActionTable(100000));
			explosion.setOffsets(new int[] { 0, 0, 8700, 2112, 862, 317, -2112,
				862, 317 });
			explosion.setSecondaryModel(Catalog.getFigure(100002),
				Catalog.getActionTable(100002));
			break;
		case 6:
			// Anchor 6 uses a third of the spawn x and z but the unrandomised base y, and sets no
			// explosion.
			unit = new RiderController(
				unitType, faceForward, unitWorld, animator, spawnX / 3, baseY, spawnZ / 3);
			break;
		default:
			break;
		}
		unit.setListener(this);
		unit.setEffect(explosion);
		return unit;
	}

	public final PlayerShip getScene() {
		return world;
	}

	public final GameObject[] getEnemies() {
		return enemies;
	}

	public final GameObject[] getTurrets() {
		return turrets;
	}

	public final WaypointPath getBounds() {
		return bounds;
	}

	/**
	 * Called by units; each kill lowers the remaining count and raises the unreported total.
	 */
	public final void onEnemyDestroyed() {
		remainingEnemies--;
		killsSinceReport++;
	}

	public final void reportKills() {
		// Without a current stage the total is kept rather than cleared and is added on a later
		// call.
		if (GameState2.getStage() != null) {
			GameState2
				.addKills(killsSinceReport);
			killsSinceReport = 0;
		}
	}

	public final void onTurretDestroyed() {
		remainingTurrets--;
	}

	public final int getRemainingEnemies() {
		return remainingEnemies;
	}

	public final int getRemainingTurrets() {
		return remainingTurrets;
	}

	public final ConditionTrigger[] getPickups() {
		return pickups;
	}

	public final int getFixedIndex() {
		return 0;
	}

	public final boolean checkBarrier(
		Vector3f position, boolean input) {
		// Only area 12 mission 0 creates a shield; every other stage returns false.
		if (shield != null) {
			return shield.check(position, input);
		}
		return false;
	}

	public final void render(Camera2 renderer,
			Graphics3D graphics, Effect3D effect3D, long deltaTime) {
		// Types 3, 4, 9 and 10 advance the stage model's rotation by deltaTime each frame; other
		// types draw it static, except 5 and 23, which have none.
		if (stageType == 4 || stageType == 3 || stageType == 10
				|| stageType == 9) {
			stageModel.setRotation(0, 0, 1);
			stageModel.update(deltaTime);
			stageModel.drawTransformed(
				renderer, graphics, effect3D);
		} else {
			if (stageType != 23 && stageType != 5) {
				stageModel.render(renderer, graphics, effect3D);
			}
		}
		// The flushes split the stage model, the decorations and the remaining layers into
		// separate 3D batches.
		GameGlobals.graphics3D.flush();
		mainFigure.render(renderer, graphics, effect3D);
		GameGlobals.graphics3D.flush();
		if (shield != null) {
			shield.draw(renderer, graphics, effect3D, deltaTime);
		}
		effects.render(
			renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
		trailEffects.render(
			renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
		markerEffects.render(
			renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
		// Units are updated inside render, so their animation advances only when render is called;
		// update does not touch them.
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].update(deltaTime);
				enemies[i].render(
					renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
			}
		}
		if (stageType == 23) {
			GameGlobals.graphics3D.flush();
		}
		if (turrets != null) {
			for (int i = 0; i < turrets.length; i++) {
				turrets[i].update(deltaTime);
				turrets[i].render(
					renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
			}
		}
	}

	public final void renderFrozen(Camera2 renderer,
			Graphics3D graphics, Effect3D effect3D, long deltaTime) {
		// Draws the same layers as render without advancing the units or the stage model's
		// rotation, and passes a delta of 0 to the shield.
		if (stageModel != null) {
			stageModel.render(renderer, graphics, effect3D);
		}
		GameGlobals.graphics3D.flush();
		mainFigure.render(renderer, graphics, effect3D);
		GameGlobals.graphics3D.flush();
		if (shield != null) {
			shield.draw(renderer,
				graphics, effect3D, 0L);
		}
		effects.render(
			renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
		trailEffects.render(
			renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
		markerEffects.render(
			renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].render(
					renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
			}
		}
		if (turrets != null) {
			for (int i = 0; i < turrets.length; i++) {
				turrets[i].render(
					renderer, GameGlobals.graphics3D, GameGlobals.effect3D);
			}
		}
	}

	public final void update(long time) {
		// Advances only the three particle chains.
		effects.update(
			time);
		trailEffects.update(time);
		markerEffects.update(time);
	}

	public final boolean isKeyHeld(int keyCode) {
		if (input != null) {
			return input.isKeyHeld(keyCode);
		}
		return false;
	}

	public final boolean isAltKeyHeld(int keyCode) {
		return false;
	}

	public final void reset() {
		if (bounds != null) {
			bounds.reset();
		}
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].reset();
			}
		}
		if (turrets != null) {
			for (int i = 0; i < turrets.length; i++) {
				turrets[i].reset();
			}
		}
		// Rebuilds the ship first, then the effects and links: initEffects reattaches emitters to
		// the reset units and linkCollisions needs the new ship's node.
		initActors();
		initEffects();
		linkCollisions();
		if (pickups != null) {
			for (int i = 0; i < pickups.length; i++) {
				pickups[i].reset();
			}
		}
		world.setListener(bounds);
		if (shield != null) {
			// The shield is replaced by a fresh one at the same anchor instead of being reset.
			shield = new Shield(
				0, shield.getAnchor());
		}
		remainingTurrets = turrets != null ? turrets.length : 0;
		remainingEnemies = enemies != null
			? enemies.length - spawnedEnemies : 0;
		killsSinceReport = 0;
	}

	public final void dispose() {
		// Releases owned components before dropping their references; after this the instance
		// holds no scene to render.
		if (shield != null) {
			shield.dispose();
		}
		shield = null;
		overlay = null;
		environment = null;
		skyBackground = null;
		if (effects != null) {
			effects.release();
		}
		effects = null;
		if (trailEffects != null) {
			trailEffects.release();
		}
		trailEffects = null;
		if (markerEffects != null) {
			markerEffects.release();
		}
		markerEffects = null;
		if (stageModel != null) {
			stageModel.release();
		}
		stageModel = null;
		if (mainFigure != null) {
			mainFigure.release();
		}
		mainFigure = null;
		world = null;
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].release();
			}
		}
		enemies = null;
		if (turrets != null) {
			for (int i = 0; i < turrets.length; i++) {
				turrets[i].release();
			}
		}
		turrets = null;
		if (bounds != null) {
			bounds.clear();
		}
		bounds = null;
		altBounds = null;
		thirdBounds = null;
		pickups = null;
		frontSpawned = null;
		backSpawned = null;
		input = null;
		extraInput = null;
		// Clears the shared figure catalog and requests garbage collection, so the next stage
		// loads its figures through Catalog again.
		Catalog.disposeFigures();
		java.lang.System.gc();
	}
}
