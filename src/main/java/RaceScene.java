/*
 * Runs one two-player race over a Bluetooth session, driven by one setValue call per frame with an
 * input bitmask. start opens a BluetoothServer (side 0) or BluetoothClient (side 1) and queues the
 * local pilot under message key 4. setValue exchanges messages and applies the peer's transform
 * (key 1), setup data (key 4) and rider state (key 5) to the opponent. It waits until the link
 * connects, then calls setupRace. After that it steps phase: 6 waiting, 1 camera intro, 2
 * on-screen countdown, 3 racing through stepRace, 4 finished, 7 restart. stepRace sends the local
 * transform and state back each frame, and stop releases everything.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;

import java.util.Enumeration;

import javax.microedition.lcdui.Image;

public final class RaceScene extends Behavior
{
	/**
	 * 0 hosts and sends its planet choice, 1 joins and takes the planet from the peer; the side
	 * also decides which lateral start offset each rider gets.
	 */
	int playerSide;
	/**
	 * Milliseconds left in phase 2; it starts at 4000 and each 1000 ms band picks one countdown
	 * image.
	 */
	private long goCountdownMs;
	/**
	 * Armed by setPlayerSide and consumed the first time the peer reports ready, which moves phase
	 * to 1.
	 */
	private boolean pendingStart;
	/**
	 * False until setupRace has built the race; while false, setValue only polls the link and
	 * draws the waiting screen.
	 */
	private boolean raceStarted;
	/**
	 * Counts down from 1000 in drawHud and wraps, animating the three waiting dots once per
	 * second.
	 */
	private long barTimerMs;
	/**
	 * Mask from the last frame that ran to the end of setValue; a difference sets inputChanged,
	 * which is passed to the steering calls.
	 */
	private int lastInputMask;
	/**
	 * Static, so it survives from one start/stop pair to the next; the value 7 tells start and
	 * stop to keep the existing session instead of opening or closing one.
	 */
	private static short phase;
	private boolean antigravPending;
	private long deltaMs;
	private long lastTimeMs;
	/**
	 * Pilot index received from the peer under key 4, used to load the opponent's model.
	 */
	private int opponentIndex;
	private ByteStreamBase session;
	private int frameIndex;
	/**
	 * Milliseconds left in the phase 1 camera sweep, from 3000 down to below zero.
	 */
	private long countdownMs;
	private long prevTimeMs;
	private boolean inputChanged;
	/**
	 * Field-of-view value that setValue adjusts while boosting and clamps to 500..768 from the
	 * first adjustment on.
	 */
	private int cameraZoom = 20000;
	/**
	 * Debounce for button actions: each accepted press sets it to 200, and a press only counts
	 * once it has fallen below zero.
	 */
	private long actionCooldownMs = 200L;
	/**
	 * Passed to StageLoader.render; start sets it from the difficulty.
	 */
	private int lapCount = 5;
	private ChaseCamera4 camera;
	private Scene renderView; 
	/**
	 * Player's maxSpeed captured in setupRace, restored by stepRace when the player is not
	 * trailing.
	 */
	private float baseSpeed;
	private PlayerRider player;
	private PlayerRider opponent;
	private PlayerRider[] riders;
	private ModelRenderer viewport;
	private Indicator leftGauge;
	private Indicator rightGauge;
	private Image[] countdownImages;
	private Image softPlayImage;
	private Image softPlayTemplate;
	private Indicator penaltyIndicator;
	private MineManager trickController;
	private ParticleEffect powerUpBanner;
	private PlanetLabels trailRenderer;

	static
	{
		int[] intArray = {10,6,4,3,2,1,0,0,0,0,0};
	}

	/**
	 * Prepares a new match. The gauges are built and the waiting screen is drawn and flushed
	 * before any session work, so the screen shows while the link is being set up.
	 */
	public final void start()
	{
		raceStarted = false;
		barTimerMs = 1000L;
		trailRenderer = new PlanetLabels();

		powerUpBanner = null;
		antigravPending = false;
		leftGauge = new Indicator(SaveGame.graphics, SaveGame.strings, 64, 10, 10, SaveGame.screenWidth / 2, SaveGame.screenWidth, SaveGame.screenHeight);
		rightGauge = new Indicator(SaveGame.graphics, SaveGame.strings, 63, 10, 10, SaveGame.screenWidth / 2, SaveGame.screenWidth, SaveGame.screenHeight);
		leftGauge.setListener((SlotScheduler)null);
		rightGauge.setListener((SlotScheduler)null);
		this.drawHud();
		SaveGame.canvas.flushGraphics();

		// After a restart (phase 7) the previous session stays open. Otherwise a new one is
		// created and phase becomes 6, the waiting phase.
		if(phase != 7)
		{
			session = null;
			int[] initData;
			// The host also sends planetIndex, so the client races on the host's planet; the
			// client sends only its pilot.
			if(playerSide == 0) 
			{
				initData = new int[] {SaveGame.pilotIndex, SaveGame.planetIndex};

				session = new BluetoothServer();
			} 
			else 
			{				
				initData = new int[] {SaveGame.pilotIndex};
				
				session = new BluetoothClient();
			}			

			session.start();
			// Outgoing is cleared so key 4 is the only entry, and ready marks the message for the
			// next exchange.
			session.message.outgoing.clear();
			session.message.outgoing.put(new Byte((byte)4), initData);
			session.message.ready = true;
			phase = 6;
		}

		session.message.dirty = false;
		frameIndex = 0;

		// Difficulty 3 gives 1000, 2 gives 5 and 1 gives 2; any other value keeps the previous
		// lapCount, 5 on a fresh instance.
		GlobalState.lives = SaveGame.difficulty;
		switch(SaveGame.difficulty)
		{
		case 3:
			lapCount = 1000;
			break;
		case 2:
			lapCount = 5;
			break;
		case 1:
			lapCount = 2;
			break;
		}

		Hud.init();

		countdownMs = 3000L;
		goCountdownMs = 0L;
		
		// Index 0 holds the "go" image and 1..3 the digits, so phase 2 can pick the image by the
		// seconds left.
		countdownImages = new Image[4];
		
		// Load failures are swallowed and leave null entries. softPlayImage is the template with
		// sprite transform 3, which is a 180-degree rotation.
		try
		{
			countdownImages[0] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown_go.png");
			countdownImages[1] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown1.png");
			countdownImages[2] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown2.png");
			countdownImages[3] = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/countdown3.png");
			
			softPlayTemplate = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
			softPlayImage = Image.createImage(softPlayTemplate, 0, 0, softPlayTemplate.getWidth(), softPlayTemplate.getHeight(), 3);
			
			ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_pause.png");
		}
		catch(Exception e){}

		// active is the flag setValue uses to keep zooming the camera back after a boost ends.
		super.active = false;
	}

	/**
	 * Also called on restart, so pendingStart is re-armed and phase moves to 1 again once the peer
	 * is ready.
	 */
	public final void setPlayerSide(int side)
	{
		playerSide = side;
		pendingStart = true;
	}
	
	/**
	 * Called from setValue once the session reports connected. Planet 0 and planet 1 both load
	 * "01.prt", 10 loads "10.prt", and any other index is zero-padded, e.g. 3 gives "03.prt".
	 */
	private void setupRace()
	{
		StageLoader.release();
		
		if (SaveGame.planetIndex == 0) 
		{
			StageLoader.load(SaveGame.levelPath + "01.prt", false);
		}
		else if (SaveGame.planetIndex == 10) 
		{
			StageLoader.load(SaveGame.levelPath + "10.prt", false);
		}
		else
		{
			StageLoader.load(SaveGame.levelPath + "0" + SaveGame.planetIndex + ".prt", false);
		}

		// riders[0] is always the local player and riders[1] the opponent; updatePlacements,
		// stepRace and the HUD index by that order.
		riders = new PlayerRider[2];

		riders[0] = new PlayerRider();// player
		player = riders[0];

		// The host puts itself at 200 and the opponent at -200, and the client does the reverse,
		// so both devices place the host at 200 and the client at -200.
		if (playerSide == 0) 
		{
			player.load("rider_" + SaveGame.pilotIndex + "_setup", false, 0, 200, 190, 302, SaveGame.pilotIndex, true, false);
		} 
		else 
		{
			player.load("rider_" + SaveGame.pilotIndex + "_setup", false, 0, -200, 190, 302, SaveGame.pilotIndex, true, false);			
		}

		player.setGrid(1);

		riders[1] = new PlayerRider();
		opponent = riders[1];

		if (playerSide == 0) 
		{
			opponent.load("rider_" + opponentIndex + "_setup", false, 0, -200, 190, 302, SaveGame.pilotIndex, true, true);
		} 
		else 
		{
			opponent.load("rider_" + opponentIndex + "_setup", false, 0, 200, 190, 302, SaveGame.pilotIndex, true, true);
		}

		opponent.setGrid(1);
		// The opponent is moved by network state in setValue rather than by AI.
		opponent.aiControlled = false;

		// Each rider gets the whole array plus its own index so its antigrav and highlight can see
		// the other rider; update(0) settles the starting pose without advancing time.
		for (int i = 0; i < riders.length; i++) 
		{
			riders[i].antigrav.setVehicles(riders, i);
			riders[i].highlight.setVehicles(riders, i);
			riders[i].update(0L);
			if (i != 0) 
			{
				riders[i].attachView(player.position, i);
			}
		}

		camera = new ChaseCamera4(SaveGame.screenWidth, SaveGame.screenHeight, StageLoader.profile, -413, SaveGame.cameraHeight, player.body);
		camera.setClipping(10, 20000, 619);
		camera.updateCamera(player.position, player.lane, player.speed, 0, 0.0F, 0.0F, false);
		camera.update(0L);

		ChaseCamera4.viewDistance = player.maxSpeed;
		renderView = camera;

		trickController = new MineManager();
		trickController.setNearRange(1000, (int)StageLoader.profile.getTotalLength());
		trickController.setFarRange(2000, (int)StageLoader.profile.getTotalLength());
		trickController.setSpacing(400, (int)StageLoader.profile.getTotalLength());
		for (int i = 0; i < riders.length; i++) 
		{
			trickController.addVehicle(riders[i]);
		}
		
		if (SaveGame.musicOn) 
		{
			SaveGame.musicPlayer.stopAll();	

			// Odd planet indexes play ingame.mid and even ones play ingame2.mid.
			if(SaveGame.planetIndex%2 == 1)
			{
				SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame.mid";
			}
			else
			{
				SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame2.mid";
			}			
			
			SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
		}		

		viewport = new ModelRenderer(0, 0, 0, SaveGame.screenWidth, SaveGame.screenHeight, SaveGame.screenWidth, SaveGame.screenHeight, 50);
		
		// Both timestamps are set to now, so the first delta in setValue is measured from this
		// point and does not include loading time.
		deltaMs = 0L;
		lastTimeMs = (prevTimeMs = System.currentTimeMillis());
		
		// Sends key 3 = true as the only outgoing entry. raceStarted is set last, so setValue
		// switches to the race branch only after everything above exists.
		Message msg = session.message;
		msg.outgoing.clear();
		msg = session.message;
		msg.outgoing.put(new Byte((byte)3), new Boolean(true));
		msg = session.message;
		msg.ready = true;
		baseSpeed = player.maxSpeed;
		raceStarted = true;
	}

	/**
	 * trailRenderer is dereferenced without a check, so start must have run before stop. riders is
	 * checked because setupRace may never have run.
	 */
	public final void stop()
	{
		SaveGame.lineHeight = SaveGame.screenHeight >> 2;
		powerUpBanner = null;
		softPlayImage = null;
		softPlayTemplate = null;
		penaltyIndicator = null;
		if (trickController != null)
		{
			trickController.reset();
		}
		
		trickController = null;
		leftGauge = null;
		rightGauge = null;
		trailRenderer.dispose();
		trailRenderer = null;
		Hud.release();
		if (riders != null) 
		{
			for (int i = 0; i < riders.length; i++) {
				riders[i].release();
				riders[i] = null;
			}
		}
		
		riders = null;		
		countdownImages = null;	
		viewport = null;
		StageLoader.release();
		
		if(SaveGame.musicOn)
		{
			SaveGame.musicPlayer.stopAll();
			SaveGame.musicPath = "/Planet_Riders_3D/content/sound/menu.mid";
			SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
		}
		
		// On restart (phase 7) the session is kept for the next start; otherwise it is stopped and
		// dropped.
		if(phase != 7)
		{
			if (session != null)
			{
				session.stop();
			}
			session = null;
		}
		
		System.gc();
		raceStarted = false;
	}

	/**
	 * Riders past position 3.0 count as finished, and the first unfinished place is 1 plus their
	 * number. Each unfinished rider starts at that place and gains one for every unfinished rider
	 * ahead of it. For example, with none finished and positions 1.2 and 1.5, both start at 1 and
	 * rider 0 becomes 2. Finished riders keep their slot.
	 */
	private void updatePlacements()
	{
		short place = 1;
		for(int i = 0; i < riders.length; i++)
		{
			if(riders[i].position > 3.0F)
			{
				place++;
			}
		}

		for(int i = 0; i < riders.length; i++)
		{
			if(riders[i].position < 3.0F)
			{
				riders[i].gridSlot = place;
			}
		}

		for(int i = 0; i < riders.length; i++)
		{
			if(riders[i].position < 3.0F)
			{
				for(int j = i + 1; j < riders.length; j++)
				{
					if(riders[j].position < 3.0F)
					{
						if(riders[i].position < riders[j].position)
						{
							riders[i].gridSlot++;
						}
						else
						{
							riders[j].gridSlot++;
						}
					}
				}
			}
		}
	}

	/**
	 * One frame: time step, message exchange, applying the peer's data, then either the waiting
	 * screen or a step of the phase machine plus drawing.
	 */
	public final void setValue(int inputMask)
	{
		inputChanged = false;
		if(lastInputMask != inputMask)
		{
			inputChanged = true;
		}

		// deltaMs is the wall time since the previous call, and the cooldown shrinks by it.
		prevTimeMs = lastTimeMs;
		lastTimeMs = System.currentTimeMillis();
		deltaMs = lastTimeMs - prevTimeMs;
		actionCooldownMs -= deltaMs;
		session.exchange();
		if(!session.message.values.isEmpty())
		{
			Enumeration keys = session.message.values.keys();
			
			while(keys.hasMoreElements())
			{
				byte key = ((Byte)keys.nextElement()).byteValue();
				// 1: opponent transform, 4: initial rider/stage data, 5: opponent state
				switch(key)
				{
				// Twelve ints rebuild the opponent's AffineTrans, and its translation column
				// becomes the opponent's location; shorter arrays are ignored.
				case 1:
					int[] transformData = (int[])session.message.values.get(new Byte(key));
					if(transformData == null || transformData.length < 12)
					{
						break;
					}
					AffineTrans transform = new AffineTrans(transformData);
					opponent.body.setMatrix(transform);
					opponent.location.x = transform.m03;
					opponent.location.y = transform.m13;
					opponent.location.z = transform.m23;
					break;
				// The client needs two entries (pilot, planet) and the host one. A negative pilot
				// or a planet outside 0..10 discards the message.
				case 4:
					int[] initData = (int[])session.message.values.get(new Byte(key));
					if(initData == null || initData.length < (playerSide == 1 ? 2 : 1))
					{
						break;
					}
					if(initData[0] < 0)
					{
						break;
					}
					if(playerSide == 1 && (initData[1] < 0 || initData[1] > 10))
					{
						break;
					}
					
					for(int i = 0; i < initData.length; i++)
					{
						System.out.println(new StringBuffer().append("BT: initData (").append(i).append(") :").append(initData[i]).toString());
					}

					opponentIndex = initData[0];
					if(playerSide == 1)
					{
						SaveGame.planetIndex = initData[1];
					}

					// Planets above 5 use pilot models 6 and up, so for planet 7 an opponent index
					// of 2 becomes 8; the local pilot is shifted the same way.
					if(SaveGame.planetIndex > 5 && opponentIndex < 6)
					{
						opponentIndex += 6;
					}

					if(SaveGame.planetIndex > 5 && SaveGame.pilotIndex < 6)
					{
						SaveGame.pilotIndex += 6;
					}
					
					break;
				// Fourteen floats: 0–1 positions, 2–3 lanes, 4–6 body coordinates, 7 speed, 8–10
				// normal, 11 action code, 12 dead flag, 13 antigrav flag. Codes 1–4 replay the
				// same trickController calls stepRace makes for the local player.
				case 5:
					float[] state = (float[])session.message.values.get(new Byte(key));
					if(state == null || state.length < 14)
					{
						break;
					}
					opponent.prevPosition = state[0];
					opponent.position = state[1];
					opponent.prevLane = (int)state[2];
					opponent.lane = (int)state[3];
					opponent.vehicle.body.setX((int)state[4]);
					opponent.vehicle.body.setY((int)state[5]);
					opponent.vehicle.body.setZ((int)state[6]);
					opponent.speed = state[7];
					opponent.normal.x = (int)state[8];
					opponent.normal.y = (int)state[9];
					opponent.normal.z = (int)state[10];
					switch((int)state[11])
					{
					case 1: 
						trickController.fireWeapon(opponent, 0);
						break;
					case 2: 
						trickController.dropMine(opponent, 1);
						break;
					case 3: 
						trickController.fireSecondaryWeapon(opponent, 0);
						break;
					case 4:
						trickController.applyItem(opponent, true);
					}

					opponent.dead = state[12] == 1.0F;
					// Only a rising edge of the antigrav flag marks the camera rig dirty;
					// antigravPending then lets stepRace spawn the banner.
					if(!antigravPending && state[13] == 1.0F && ((Hovercraft)opponent).cameraRig != null)
					{
						((Hovercraft)opponent).cameraRig.dirty = true;
					}

					antigravPending = state[13] == 1.0F;
					if(opponent.dead && ((Hovercraft)opponent).cameraRig != null)
					{
						((Hovercraft)opponent).cameraRig.follow(opponent.location, opponent.body.getTranslationX(), opponent.body.getTranslationY(), opponent.body.getTranslationZ());
					}
				}
			}
		}

		// Values are cleared so each received entry is applied once.
		session.message.values.clear();
		// Waiting: a finished session returns to screen 2 with a message, and a connected one
		// builds the race. Otherwise the waiting screen is drawn, and bit 0x4000 cancels to screen
		// 2.
		if(!raceStarted)
		{
			if(session.isDone())
			{
				SaveGame.drawMessage(SaveGame.strings.getString(59));
				SaveGame.screenManager.setScreen(SaveGame.screens[2]);
				return;
			}
			if(session.isConnected())
			{
				setupRace();
				return;
			}

			drawHud();
			SaveGame.graphics.drawImage(softPlayImage, 5, SaveGame.screenHeight - 5, 36);
			if((inputMask & 0x4000) != 0 && actionCooldownMs < 0L)
			{
				actionCooldownMs = 200L;
				SaveGame.screenManager.setScreen(SaveGame.screens[2]);
			}

			actionCooldownMs -= deltaMs;
			return;
		}

		// Outside the waiting phase, a dropped link ends the match and returns to screen 2.
		if(phase != 6 && !session.isLinkAlive())
		{
			SaveGame.drawMessage(SaveGame.strings.getString(59));
			SaveGame.screenManager.setScreen(SaveGame.screens[2]);
			return;
		}

		if(session.isPeerReady() && pendingStart)
		{
			pendingStart = false;
			phase = 1;
		}

		// The peer asked for a rematch: phase 7 keeps the session, and screen 6 is shown.
		if(session.isRestartRequested())
		{
			phase = 7;
			session.message.pending = false;
			setPlayerSide(playerSide);
			SaveGame.screenManager.setScreen(SaveGame.screens[6]);
			return;
		}

		player.wasHit = false;
		GlobalState.paused = false;
		// Simulation and camera only advance while GlobalState.musicEnabled is set; drawing below
		// happens either way.
		if(GlobalState.musicEnabled)
		{
			if(phase != 6)
			{
				player.update(deltaMs);
				StageLoader.update(deltaMs);
			}

			switch(phase)
			{
			// progress runs from 1 to 0. The view height is -413 + 1239·progress, so at
			// countdownMs 1500 it is about 206, ending at -413. The lane is offset by progress
			// times half the stage's rollValue.
			case 1:
				if(countdownMs < 0L)
				{
					phase = 2;
					camera.setViewHeight(-413);
					goCountdownMs = 4000L;
					camera.updateCamera(player.position, player.lane, player.speed, 0, 0.0F, 0.0F, true);
					opponent.setStarted(true);
				}
				else
				{
					float progress = countdownMs / 3000.0F;
					int lane = (int)((float)player.lane + progress * (float)(StageLoader.profile.rollValue >> 1));
					camera.setViewHeight((int)((float)-413 - progress * (float)-1239));
					camera.updateCamera(player.position, lane, player.speed, 0, 0.0F, 0.0F, true);
					countdownMs -= deltaMs;
					opponent.update(0L);
				}
				break;
			// After 4000 ms the placements are computed once and racing begins.
			case 2:
				goCountdownMs -= deltaMs;
				if(goCountdownMs < 0L)
				{
					updatePlacements();
					phase = 3;
				}
				break;
			case 3:
				stepRace(inputMask);
				break;
			// Finished: the player brakes. Bit 0x2000 or 256 sends key 6 at once through an extra
			// exchange, because setValue returns straight away to screen 6.
			case 4:
				player.boosting = false;
				player.brake(deltaMs);
				boolean restarted = false;
				if(((inputMask & 0x2000) != 0 || (inputMask & 256) != 0) && actionCooldownMs < 0L)
				{
					actionCooldownMs = 200L;
					phase = 7;
					session.message.outgoing.clear();
					session.message.outgoing.put(new Byte((byte)6), new Boolean(true));
					session.message.ready = true;
					session.exchange();
					setPlayerSide(playerSide);
					SaveGame.screenManager.setScreen(SaveGame.screens[6]);
					restarted = true;
				}

				if(restarted)
				{
					return;
				}
			}

			// Zoom grows in proportion to this frame's speed gain (speed minus last frame's
			// weight), e.g. 600 with a gain of 0.1 gives 630, clamped to 500..768. After the boost
			// it shrinks 2.5% per frame until it reaches 500, which clears active.
			if(player.boosting)
			{
				super.active = true;
				cameraZoom = (int)((float)cameraZoom + (float)cameraZoom * ((player.speed - weight) / 2.0F));
				if(cameraZoom < 500)
				{
					cameraZoom = 500;
				}
				else if(cameraZoom > 768)
				{
					cameraZoom = 768;
				}

				camera.setFov(cameraZoom);
			}
			else if(!player.boosting && super.active)
			{
				cameraZoom = (int)((float)cameraZoom - (float)cameraZoom * 0.025F);
				if(cameraZoom <= 500)
				{
					cameraZoom = 500;
					super.active = false;
				}
				else if(cameraZoom > 768)
				{
					cameraZoom = 768;
				}

				camera.setFov(cameraZoom);
			}

			// weight keeps this frame's speed as the baseline for next frame's gain.
			weight = player.speed;
			camera.update(deltaMs);
		}

		SaveGame.graphics.setColor(0);
		SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
		if(phase != 6)
		{
			renderScene();
		}

		if(phase == 1)
		{
			Hud.setProgress(1.0F - (float)countdownMs / 3000.0F);
		}

		// More than 3000 ms left shows image 3, more than 2000 image 2, more than 1000 image 1,
		// and more than 0 the "go" image, each centred with halved sizes.
		if(phase == 2)
		{
			if(goCountdownMs > 3000L)
			{
				SaveGame.graphics.drawImage(countdownImages[3],(SaveGame.screenWidth >> 1) - (countdownImages[3].getWidth() >> 1),(SaveGame.screenHeight >> 1) - (countdownImages[3].getHeight() >> 1), 0);
			}
			else if(goCountdownMs > 2000L)
			{
				SaveGame.graphics.drawImage(countdownImages[2],(SaveGame.screenWidth >> 1) - (countdownImages[2].getWidth() >> 1),(SaveGame.screenHeight >> 1) - (countdownImages[2].getHeight() >> 1), 0);
			}
			else if(goCountdownMs > 1000L)
			{
				SaveGame.graphics.drawImage(countdownImages[1],(SaveGame.screenWidth >> 1) - (countdownImages[1].getWidth() >> 1),(SaveGame.screenHeight >> 1) - (countdownImages[1].getHeight() >> 1), 0);
			}
			else if(goCountdownMs > 0L)
			{
				SaveGame.graphics.drawImage(countdownImages[0],(SaveGame.screenWidth >> 1) - (countdownImages[0].getWidth() >> 1),(SaveGame.screenHeight >> 1) - (countdownImages[0].getHeight() >> 1), 0);
			}

			Hud.setProgress(1.0F);
		}

		if(phase == 3)
		{
			// The lap shown is the whole part of position plus one, never below 1, out of 3.
			Hud.drawStatus(player.speed, player.maxSpeed, ((Hovercraft)player).health, player.maxHealth, riders[0].gridSlot, riders.length,Math.max((int)riders[0].position, 0) + 1, 3, player, deltaMs, -1);
			Hud.drawRacers(riders, false, false, deltaMs);
			trailRenderer.drawOne(opponent, player, renderView);
		}

		SaveGame.graphics.setColor(0xff0000);
		// The result screen appears once the player has braked to a stop; penaltyIndicator was
		// created in stepRace when the race ended.
		if(phase == 4 && player.speed <= 0.0F)
		{
			Hud.setProgress(1.0F);

			try
			{
				SaveGame.graphics3D.bind(SaveGame.graphics);
				viewport.render(SaveGame.graphics3D, SaveGame.effect3D);
				SaveGame.graphics3D.flush();
				SaveGame.graphics3D.release(SaveGame.graphics);
			}
			catch(Exception e){}

			penaltyIndicator.draw();
			if(softPlayTemplate != null)
			{
				AnchorGraphics.drawAnchoredImage(softPlayTemplate,ImageLoader2.scaleWidth(5), 5, 0xAAA000);
			}
		}

		if(phase == 6)
		{
			drawHud();
		}

		if((inputMask & 0x4000) != 0 && actionCooldownMs < 0L)
		{
			actionCooldownMs = 200L;
			SaveGame.screenManager.setScreen(SaveGame.screens[2]);
			return;
		}

		if(player.wasHit && SaveGame.sfxOn)
		{
			GlobalState.display.vibrate(100);
		}

		// Early returns skip this, so after them the next frame compares against an older mask.
		lastInputMask = inputMask;
	}

	/**
	 * A press fires at most one action, checked in order retired, ready, finishedLap, crashed. The
	 * code 1–4 is sent to the peer, which replays the matching call on its copy of this rider.
	 */
	private void stepRace(int input) {
		int weaponAction = 0;
		if(((input & 256) != 0 || (input & 8388608) != 0) && actionCooldownMs < 0L)
		{
			actionCooldownMs = 200L;
			if(player.retired)
			{
				trickController.fireWeapon(player, 0);
				weaponAction = 1;
			}
			else if(player.ready)
			{
				trickController.dropMine(player, 0);
				weaponAction = 2;
			}
			else if(player.finishedLap)
			{
				trickController.fireSecondaryWeapon(player, 0);
				weaponAction = 3;
			}
			else if(player.crashed)
			{
				trickController.applyItem(player, true);
				weaponAction = 4;
			}
		}

		// Each frame either brakes or accelerates; both steering calls run if both bits are set.
		if((input & 0x400000) != 0 || (input & 64) != 0)
		{
			player.brake(deltaMs);
		}
		else
		{
			player.accelerate(deltaMs);
		}

		if((input & 32) != 0)
		{
			player.steerRight(deltaMs, inputChanged);
		}

		if((input & 4) != 0)
		{
			player.steerLeft(deltaMs, inputChanged);
		}

		for(int i = 1; i < riders.length; i++)
		{
			riders[i].update(deltaMs);
			riders[i].attachView(player.position, i);
		}

		trickController.update(deltaMs);
		// steerLocked is cleared only after trickController.update, so it lasts for that one
		// update.
		for(int i = 1; i < riders.length; i++)
		{
			riders[i].steerLocked = false;
		}

		camera.updateCamera(player.position, player.lane, player.speed, 0, 0.0F, 0.0F, false);
		updatePlacements();

		// The player is checked first, so if both riders reach 3 in the same frame the player's
		// message (string 57) is shown.
		if((int)riders[0].position >= 3.0F)
		{
			phase = 4;
			penaltyIndicator = new Indicator(SaveGame.graphics, SaveGame.strings, 57, 20, 20, 20, SaveGame.screenWidth, SaveGame.screenHeight);
			penaltyIndicator.setListener((SlotScheduler)null);
		}
		else if((int)riders[1].position >= 3.0F)
		{
			phase = 4;
			penaltyIndicator = new Indicator(SaveGame.graphics, SaveGame.strings, 56, 20, 20, 20, SaveGame.screenWidth, SaveGame.screenHeight);
			penaltyIndicator.setListener((SlotScheduler)null);
		}

		// Catch-up with hysteresis: trailing by more than 0.05 raises maxSpeed 5% above base; a
		// gap under 0.01 restores it; in between the current value stays. accel is always a
		// twentieth of maxSpeed.
		if(opponent.position - player.position > 0.05)
		{
			player.maxSpeed = baseSpeed * 1.05F;
			((Hovercraft)player).accel = player.maxSpeed / 20.0F;
		}
		else if(opponent.position - player.position < 0.01)
		{
			player.maxSpeed = baseSpeed;
			((Hovercraft)player).accel = player.maxSpeed / 20.0F;
		}

		// A new antigrav signal is dropped while a banner is still showing, so only one exists at
		// a time.
		if(antigravPending && powerUpBanner != null)
		{
			antigravPending = false;
		}

		if(antigravPending)
		{
			antigravPending = false;
			powerUpBanner = new ParticleEffect(TextureLoader.loadTexture("all_antigravs"), 95, 225, 127, 255, 10, 10, 5, 200);
			powerUpBanner.setPosition(opponent.location.x, opponent.location.y, opponent.location.z);
		}

		if(powerUpBanner != null)
		{
			powerUpBanner.setPosition(opponent.location.x, opponent.location.y, opponent.location.z);
			powerUpBanner.update(deltaMs);
			if(!powerUpBanner.isActive())
			{
				powerUpBanner = null;
			}
		}
		
		// Key 1 gets a 12-int array that transform.get fills in place; writeState adds the rest,
		// including weaponAction. The second exchange sends this frame's data right away.
		Message msg = session.message;
		msg.outgoing.clear();
		msg = session.message;
		AffineTrans transform = player.body.getTransform();
		msg.outgoing.put(new Byte((byte)1), new int[12]);
		transform.get((int[])msg.outgoing.get(new Byte((byte)1)));
		msg.writeState(player.prevPosition, player.position, player.prevLane, player.lane, player.vehicle.body.getPosition().x, player.speed, player.normal, weaponAction, player.boosting, player.powerUp != null);
		msg.ready = true;
		session.exchange();
	}

	/**
	 * Riders, mines and the banner are drawn only when GlobalState.difficulty is above 3;
	 * GlobalState.running switches riders to the secondary effect. On error the context is still
	 * flushed and released, so graphics3D is not left bound.
	 */
	private void renderScene()
	{
		try
		{
			SaveGame.graphics3D.bind(SaveGame.graphics);
			StageLoader.render(renderView, SaveGame.graphics3D, SaveGame.effect3D, lapCount, player.segment);
			SaveGame.graphics3D.flush();
			if(GlobalState.difficulty > 3)
			{
				if(trickController.mines != null)
				{
					for(int i = 0; i < trickController.mines.length; i++)
					{
						if(trickController.mines[i] != null && trickController.mines[i].isActive())
						{
							trickController.mines[i].render(renderView, SaveGame.graphics3D, SaveGame.effect3D);
						}
					}
				}

				if(GlobalState.running)
				{
					player.render(renderView, SaveGame.graphics3D, SaveGame.secondaryEffect);
				}
				else
				{
					player.render(renderView, SaveGame.graphics3D, SaveGame.effect3D);
				}

				if(GlobalState.running)
				{
					opponent.render(renderView, SaveGame.graphics3D, SaveGame.secondaryEffect);
				}
				else
				{
					opponent.render(renderView, SaveGame.graphics3D, SaveGame.effect3D);
				}

				if(powerUpBanner != null)
				{
					powerUpBanner.render(renderView, SaveGame.graphics3D, SaveGame.effect3D);
				}
			}

			SaveGame.graphics3D.flush();
			SaveGame.graphics3D.release(SaveGame.graphics);
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SaveGame.graphics3D.flush();
			SaveGame.graphics3D.release(SaveGame.graphics);
		}
	}

	/**
	 * Waiting screen: the player's gauge depends on the side. The three dark slots sit in the
	 * middle third, each a ninth of the width, e.g. at x 84, 110 and 136 on a 240-pixel screen.
	 */
	private void drawHud()
	{
		SaveGame.graphics.setColor(0);
		SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
		barTimerMs -= this.deltaMs;
		if(barTimerMs < 0L)
		{
			barTimerMs = 1000L;
		}

		TextManager.selectItem(0);

		if(playerSide == 1)
		{
			rightGauge.draw();
		}
		else
		{
			leftGauge.draw();
		}

		SaveGame.graphics.setColor(0);

		int slot;
		for (slot = 0; slot < 3; slot++) 
		{
			SaveGame.graphics.fillRect((SaveGame.screenWidth / 3) + 4 + ((SaveGame.screenWidth / 9) * slot), SaveGame.lineHeight - 2,(SaveGame.screenWidth / 9) - 4, 4);
		}

		// highlight one of the three waiting dots, cycling once per second
		SaveGame.graphics.setColor(0x0CF4CB);
		// More than 666 ms left lights slot 0, more than 333 slot 1, otherwise slot 2.
		slot = 2;
		if(barTimerMs > 666L)
		{
			slot = 0;
		}
		else if(barTimerMs > 333L)
		{
		    slot = 1;
		}

		SaveGame.graphics.fillRect((SaveGame.screenWidth / 3) + 5 + ((SaveGame.screenWidth / 9) * slot), SaveGame.lineHeight - 1,(SaveGame.screenWidth / 9) - 5, 3);
		// Any session error text is shown near the bottom edge.
		if(session != null)
		{
			if(session.errorMessage != null)
			{
				TextManager.drawText(session.errorMessage, 0, SaveGame.screenHeight - 20);
			}
		}
	}
}
