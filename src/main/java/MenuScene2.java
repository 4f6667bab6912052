/*
 * Runs a car showroom screen. start() builds the player's car, two cameras, a floor quad, a fade
 * overlay, interface images and a two-entry menu. update(keys) is then called every frame to
 * animate, draw and read input. A phase number drives the fades: switching cars fades to opaque,
 * reloads the race objects for the new car id, then fades back, while leaving fades to opaque
 * before handing control to another screen. The static accessors let the menu's action objects,
 * which receive this scene, close the menu and mark the scene as leaving.
 */
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Image;

public final class MenuScene2 extends Lifecycle {
	/**
	 * update does nothing until start sets this, and nothing again after stop clears it.
	 */
	private boolean active;
	/**
	 * 0 is idle and accepts car switches, 2 is fading in before a car switch, 3 reloads the car, 1
	 * is fading back out, 4 is leaving from the options menu, and 5 is leaving via key 0x4000.
	 */
	private short phase = 0;
	/**
	 * now and lastTime are the wall-clock milliseconds of the last two frames and elapsed is their
	 * difference; cooldown counts down by elapsed.
	 */
	private long elapsed, cooldown, now, lastTime;
	private CameraBase scene;
	private CameraBase backScene;
	private Vector3D camPos;
	/**
	 * The car's Y at setup, used as the centre of the per-frame camera bob.
	 */
	private int camBaseY;
	/**
	 * Twice the negated base height, used to shift the lower camera's eye to match its negated
	 * anchor.
	 */
	private int camOffsetY;
	private Quad ground;
	private FadeOverlay transition;
	private String title;
	/**
	 * True only while playerCarId is below unlockCount; it gates the play icon and opening the
	 * menu, and otherwise the lock icon is shown.
	 */
	private boolean canPlay;
	private Image scrollIcon, backIcon, playIcon, lockIcon, topBar,
			bottomBar;
	private DrawMode menu;
	/**
	 * While true, the arrow keys drive the menu instead of switching cars, and the soft key icons
	 * are hidden.
	 */
	private boolean optionsOpen;
	private boolean finished = false;
	/**
	 * Milliseconds left to show the two hint strings: 2000 for a locked car, counted down only on
	 * frames that draw them.
	 */
	private long hintTimer;

	@Override
	public final void start() {
		// Both timestamps are set to the present, so the first update measures elapsed from here.
		elapsed = 0L;
		now = lastTime = System.currentTimeMillis();
		phase = 0;
		new Vector3D();
		title = GameState.strings.getString(36)
				.toUpperCase();
		// A car whose id is at or above unlockCount cannot be played and gets a 2000 ms hint;
		// update repeats this test in phase 3 after each car switch.
		if (GameState.playerCarId < GameState.unlockCount) {
			canPlay = true;
			hintTimer = 0;
		} else {
			canPlay = false;
			hintTimer = 2000;
		}

		try {
			Race.init(false);
			// The car is placed and its wheels are settled once before the cameras read its
			// position.
			Race.player.placeRotatedX(0, 0, 0, 0, 0);
			Race.player.updateWheels(50L, 0);
			Race.player.reset();

			// create scenes and objects
			scene = new FollowCamera(GameState.screenWidth, GameState.screenHeight);
			scene.setPerspective(10, 8192, 400);
			((FollowCamera) scene).target = Race.playerBody;
			((FollowCamera) scene)
					.setAnchor(Race.player.getPosition());
			// The second camera aims at the same body but is anchored at the car position with Y
			// negated, and camOffsetY is twice that negated Y, e.g. car Y 40 gives anchor Y -40
			// and offset -80.
			backScene = new FollowCamera(GameState.screenWidth, GameState.screenHeight);
			((FollowCamera) backScene)
					.resetUp();
			backScene.setPerspective(10, 8192, 400);
			((FollowCamera) backScene).target = Race.playerBody;
			// camPos is rewritten every frame in update to bob both camera anchors.
			camPos = Race.player.getPosition();
			camBaseY = camPos.y;
			camPos.y = -camPos.y;
			camOffsetY = camPos.y;
			camOffsetY <<= 1;
			((FollowCamera) backScene).setAnchor(camPos);
			ground = new Quad(7829367, 0, 0, GameState.screenWidth, GameState.screenHeight, GameState.screenWidth,
					GameState.screenHeight, 96);

			transition = new FadeOverlay(GameState.screenWidth, GameState.screenHeight);

			scrollIcon = ImageLoader.load(
					"/BurningTires/content/interface/soft_scroll_h.png");
			backIcon = ImageLoader.load(
					"/BurningTires/content/interface/soft_back.png");
			playIcon = ImageLoader.load(
					"/BurningTires/content/interface/soft_play.png");
			lockIcon = ImageLoader.load(
					"/BurningTires/content/interface/schloss.png");
			topBar = ImageLoader.load(
					"/BurningTires/content/interface/balken_oben.png");
			bottomBar = ImageLoader.load(
					"/BurningTires/content/interface/balken_unten.png");
			// resize interface elements
			switch (GameState.displayMode) {
			case 0:
				topBar = ImageLoader.loadScaled(
						"/BurningTires/content/interface/balken_oben.png",
						GameState.screenWidth, topBar.getHeight());
				bottomBar = ImageLoader.loadScaled(
						"/BurningTires/content/interface/balken_unten.png",
						GameState.screenWidth, bottomBar.getHeight());
				break;
			case 1:
			case 2:
				topBar = ImageLoader.loadScaled(
						"/BurningTires/content/interface/balken_oben.png",
						GameState.screenHeight, topBar.getHeight());
				bottomBar = ImageLoader.loadScaled(
						"/BurningTires/content/interface/balken_unten.png",
						GameState.screenHeight, bottomBar.getHeight());
			default:
				break;
			}
		} catch (Exception e) {
			// A failed load only prints the trace; the menu below is still built.
			e.printStackTrace();
		}
		menu = new DrawMode();

		// The single page holds the back-key image label, whose MenuActivator receives this scene,
		// and a container with entries for strings 27 and 26, passing false and true respectively
		// to SettingToggleAction.
		StateMachine root = new StateMachine();
		ImageLabel bgImage = new ImageLabel(GameState.graphics,
				"/BurningTires/content/interface/soft_back.png",
				5, GameState.screenHeight - 19, (short) 0, new MenuActivator(this));

		root.addChild(bgImage);
		MenuContainer container = new MenuContainer(GameState.menuFont,
				10, GameState.screenWidth, GameState.screenHeight, GameState.graphics);
		container
				.appendChild(new ButtonItem(GameState.strings, 27, GameState.graphics,
						new SettingToggleAction(this, false)));
		container
				.appendChild(new ButtonItem(GameState.strings, 26, GameState.graphics,
						new SettingToggleAction(this, true)));
		root.addChild(container);
		menu.addPage(root);
		menu.init();

		optionsOpen = false;
		// Keys are ignored for the first 1000 ms after entry.
		cooldown = 1000;
		GameState.raceStarted = false;
		active = true;
	}

	@Override
	public final void stop() {
		// Once active is false, update does nothing, so start must run again before this scene
		// draws.
		Race.clear();
		scene = null;
		backScene = null;
		playIcon = backIcon = scrollIcon = null;
		ground = null;
		lockIcon = bottomBar = topBar = null;
		System.gc();
		active = false;
	}

	@Override
	public final void update(int keys) {
		lastTime = now;
		now = System.currentTimeMillis();
		elapsed = now - lastTime;

		if (active) {
			// Input is gated on cooldown dropping below zero; each accepted press resets it to
			// 1000 ms, or to 200 ms in the gearbox menu.
			cooldown -= elapsed;

			// reload the showroom once the screen is covered
			if (phase == 2 && transition.isOpaque())
				phase = 3;
			// Phase 3 lasts one frame: it rebuilds the race for the new playerCarId, recomputes
			// the lock state and fades out as phase 1. Phase 1 returns to 0 once the overlay is
			// fully transparent, which re-enables car switching.
			if (phase == 3) {
				Race.clear();
				Race.init(false);
				Race.player.placeRotatedX(0, 0, 0, 0, 0);
				Race.player.updateWheels(50L, 0);
				Race.player.reset();
				if (GameState.playerCarId < GameState.unlockCount) {
					canPlay = true;
					hintTimer = 0;
				} else {
					canPlay = false;
					hintTimer = 2000;
				}
				Race.player.updateStage(0L);
				phase = 1;
				transition.fadeOut();
			}
			if (phase == 1 && transition.isTransparent())
				phase = 0;

			scene.updateCamera(elapsed);

			// The backdrop is the upper third in a lighter grey, then a band two thirds high from
			// one third down, e.g. a height of 240 gives rows 0 to 79 and 80 to 239.
			GameState.graphics.setColor(3355443);
			GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight / 3);
			GameState.graphics.setColor(2236962);
			GameState.graphics.fillRect(0, GameState.screenHeight / 3, GameState.screenWidth,
					(GameState.screenHeight << 1) / 3);

			Race.player.update(elapsed);

			// draw 3d
			try {
				GameState.renderer3d.bind(GameState.graphics);
				// Util3D.sin takes 4096 per full turn and returns values scaled by 4096, so now<<2
				// completes a cycle every 1024 ms; >>5 yields ±128, and minus 64 rocks the car's
				// angle between -192 and 64.
				Race.player.placeRotatedX(0, 0, 0,
						(Util3D.sin(
								-(int) (now << 2) + 800) >> 5)
								- 64, 0);
				Race.player.updateWheels(elapsed, 0);

				// sin>>8 spans ±16, and minus 16 gives a bob between 0 and -32 around the negated
				// base height for the lower camera.
				camPos.y = -camBaseY
						+ ((Util3D
								.sin(-(int) (now << 2)) >> 8)
								- 16);
				((FollowCamera) backScene)
						.setAnchor(camPos);
				((FollowCamera) backScene)
						.setPosition(Util3D.sin(-(int) now)
								>> 3,
								-100 + camOffsetY,
								Util3D.cos(-(int) now)
										>> 3);
				// The lower camera orbits at radius 512 (4096>>3) once per 4096 ms, the opposite
				// way round from the main camera, and it is updated with zero time after its pose
				// is set.
				backScene.updateCamera(0L);

				// The lower view is drawn first with the floor quad over it and flushed, so the
				// main camera's car drawn next lands on top.
				Race.player.render(backScene, GameState.renderer3d, GameState.effect);
				ground.render(GameState.renderer3d, GameState.effect);
				GameState.renderer3d.flush();

				camPos.y = camBaseY
						+ (Util3D.sin(-(int) (now << 2)) >> 8)
						- 16;
				((FollowCamera) scene)
						.setAnchor(camPos);
				((FollowCamera) scene)
						.setPosition(Util3D.sin((int) now) >> 3,
								100,
								Util3D.cos((int) now) >> 3);
				scene.updateCamera(0L);

				Race.player.render(scene, GameState.renderer3d, GameState.effect);
				// The fade overlay is drawn in the 3D pass, so it covers only the 3D scene; the
				// bars, text and icons drawn afterwards stay visible during fades.
				transition.render(GameState.renderer3d, GameState.effect);
				GameState.renderer3d.flush();

				GameState.renderer3d.release(GameState.graphics);
			} catch (Exception e) {
			}

			// draw interface
			Console.selectIndex(2);
			// The title's width in font 2 centres the title and sizes its frame in every display
			// mode.
			int width = Console.getTextWidth(title);
			GameState.graphics.setColor(16777215);
			// Transforms 5 and 6 are the MIDP Sprite TRANS_ROT90 and TRANS_ROT270. Anchors 36, 33
			// and 40 are BOTTOM combined with LEFT, HCENTER and RIGHT, and 0 is treated as
			// top-left.
			switch (GameState.displayMode) {
			case 0: // unrotated
				GameState.graphics.drawImage(topBar, 0, 0,
						0);
				GameState.graphics.drawImage(bottomBar, 0,
						GameState.screenHeight - bottomBar.getHeight(),
						0);

				// The title and its grey frame are hidden while leaving from the menu.
				if (phase != 4) {
					Console.drawText(title,
							(GameState.screenWidth >> 1)
									- (width >> 1),
							(GameState.panelSize >> 1) + 5
									- (Console.getCurrentOffset()
											>> 1));
					GameState.graphics.setColor(8947848);
					GameState.graphics.drawRoundRect(
							(GameState.screenWidth >> 1)
									- (width >> 1)
									- 3,
							(GameState.panelSize >> 1) + 7
									- (Console.getCurrentOffset()
											>> 1),
							width + 4,
							Console.getCurrentOffset(), 2, 2);
				}
				// The soft key icons show only while the menu is closed. The play icon shows only
				// for an unlocked car; otherwise the lock icon is centred on the screen.
				if (!optionsOpen) {
					GameState.graphics.drawImage(backIcon, 5, GameState.screenHeight - 5,
							36);
					GameState.graphics.drawImage(scrollIcon,
							GameState.screenWidth >> 1, GameState.screenHeight - 5,
							33);
					if (canPlay) {
						GameState.graphics.drawImage(playIcon,
								GameState.screenWidth - 5, GameState.screenHeight - 5,
								40);
					} else {
						GameState.graphics.drawImage(lockIcon,
								(GameState.screenWidth >> 1)
										- (lockIcon
												.getWidth()
												>> 1),
								(GameState.screenHeight >> 1)
										- (lockIcon
												.getHeight()
												>> 1),
								0);
					}
					Console.selectIndex(1);
					// The current car's rank name is drawn in font 1, 48 pixels above the bottom
					// edge.
					Console.drawText(
							GameState.rankNames[GameState.playerCarId],
							10,
							GameState.screenHeight
									- 24
									- 24);
				}
				break;
			case 1: // rotated by 90 degrees
				GameState.graphics.drawRegion(topBar, 0, 0,
						topBar.getWidth(),
						topBar.getHeight(), 5,
						GameState.screenWidth - topBar.getHeight(), 0,
						0);
				GameState.graphics.drawRegion(bottomBar, 0, 0,
						bottomBar.getWidth(),
						bottomBar.getHeight(), 5, 0,
						0, 0);

				if (phase != 4) {
					Console.drawTextCentered(title,
							GameState.screenWidth - (GameState.panelSize >> 1) - 5
									+ Console.getCurrentOffset(),
							(GameState.screenHeight >> 1) - (width >> 1));
					GameState.graphics.setColor(8947848);
					GameState.graphics.drawRoundRect(
							GameState.screenWidth - (GameState.panelSize >> 1) - 8
									- (Console.getCurrentOffset()
											>> 1),
							(GameState.screenHeight >> 1) - (width >> 1)
									- 3,
							Console.getCurrentOffset(),
							width + 4, 2, 2);
				}
				if (!optionsOpen) {
					GameState.graphics.drawRegion(backIcon, 0, 0,
							backIcon.getWidth(),
							backIcon.getHeight(), 5, 5,
							GameState.screenHeight - 5, 36);
					GameState.graphics.drawRegion(scrollIcon, 0, 0,
							scrollIcon.getWidth(),
							scrollIcon.getHeight(), 5,
							GameState.screenWidth >> 1, GameState.screenHeight - 5,
							33);
					if (canPlay) {
						GameState.graphics.drawRegion(playIcon, 0, 0,
								playIcon.getWidth(),
								playIcon.getHeight(), 5,
								GameState.screenWidth - 5, GameState.screenHeight - 5,
								40);
					} else {
						GameState.graphics.drawRegion(lockIcon, 0, 0,
								lockIcon.getWidth(),
								lockIcon.getHeight(), 5,
								(GameState.screenWidth >> 1)
										- (lockIcon
												.getWidth()
												>> 1),
								(GameState.screenHeight >> 1)
										- (lockIcon
												.getHeight()
												>> 1),
								0);
					}
					Console.selectIndex(1);
					Console.drawTextCentered(GameState.rankNames[GameState.playerCarId],
							48 + Console.getCurrentOffset(),
							10);
				}
				break;
			case 2: // rotated by 270 degrees
				GameState.graphics.drawRegion(topBar, 0, 0,
						topBar.getWidth(),
						topBar.getHeight(), 6, 0, 0,
						0);
				GameState.graphics.drawRegion(bottomBar, 0, 0,
						bottomBar.getWidth(),
						bottomBar.getHeight(), 6,
						GameState.screenWidth - bottomBar.getHeight(), 0,
						0);

				if (phase != 4) {
					Console.drawTextRight(title,
							(GameState.panelSize >> 1) + 5
									- (Console.getCurrentOffset()
											>> 1),
							(GameState.screenHeight >> 1) + (width >> 1));
					GameState.graphics.setColor(8947848);
					GameState.graphics.drawRoundRect(
							(GameState.panelSize >> 1) + 7
									- (Console.getCurrentOffset()
											>> 1),
							(GameState.screenHeight >> 1) + (width >> 1)
									- width - 3,
							Console.getCurrentOffset(),
							width + 4, 2, 2);
				}
				if (!optionsOpen) {
					GameState.graphics.drawRegion(backIcon, 0, 0,
							backIcon.getWidth(),
							backIcon.getHeight(), 6, 5,
							GameState.screenHeight - 5, 36);
					GameState.graphics.drawRegion(scrollIcon, 0, 0,
							scrollIcon.getWidth(),
							scrollIcon.getHeight(), 6,
							GameState.screenWidth >> 1, GameState.screenHeight - 5,
							33);
					if (canPlay) {
						GameState.graphics.drawRegion(playIcon, 0, 0,
								playIcon.getWidth(),
								playIcon.getHeight(), 6,
								GameState.screenWidth - 5, GameState.screenHeight - 5,
								40);
					} else {
						GameState.graphics.drawRegion(lockIcon, 0, 0,
								lockIcon.getWidth(),
								lockIcon.getHeight(), 6,
								(GameState.screenWidth >> 1)
										- (lockIcon
												.getWidth()
												>> 1),
								(GameState.screenHeight >> 1)
										- (lockIcon
												.getHeight()
												>> 1),
								0);
					}
					Console.selectIndex(1);
					Console.drawTextRight(GameState.rankNames[GameState.playerCarId],
							GameState.screenWidth
									- 24
									- 24,
							GameState.screenHeight - 10);
				}
			// Case 2 runs into default, which does nothing more.
			default:
				break;
			}

			// draw menu or hints
			if (optionsOpen && phase != 4)
				menu.draw();
			else if (hintTimer > 0) {
				// The hints show only when the menu is closed or leaving, half a line above and
				// below the anchor.
				AnchoredPainter.drawAnchoredString(GameState.strings.getString(37), 0,
						-(Console.getCurrentOffset() >> 1),
						0xFFF000);
				AnchoredPainter.drawAnchoredString(GameState.strings.getString(38), 0,
						+(Console.getCurrentOffset() >> 1),
						0xFFF000);
				hintTimer -= elapsed;
			}

			// handle input
			if (optionsOpen) {
				// In the menu, each accepted move or activation resets cooldown to 200 ms.
				if ((keys & GameState.keyUp) != 0 && cooldown < 0) {
					menu.selectPrevious();
					cooldown = 200; // prevent accidental click
				}
				if ((keys & GameState.keyDown) != 0 && cooldown < 0) {
					menu.selectNext();
					cooldown = 200; // prevent accidental click
				}
				if ((keys & 0x100) != 0 && cooldown < 0) {
					menu.activate();
					cooldown = 200;
				}
				// This key does not reset cooldown, so it acts on every frame it is held after
				// cooldown expires.
				if ((keys & 0x4000) != 0 && cooldown < 0)
					menu.selectDirection((short) 0);

				// handle select
				if (phase == 4 && transition.isOpaque()) {
					GameState.releaseKeys();
					if (GameState.startRequested == 0)
						GameState.screenManager.setScreen(GameState.screens[0]);
					else if (GameState.startRequested == 1)
						GameState.screenManager.setScreen(GameState.screens[5]);
				}

			} else {
				// Cars switch only in phase 0, and the ids wrap over seven cars: left from 0 gives
				// 6, and right from 6 gives 0. The fade-in then leads to the reload in phase 3.
				if ((keys & GameState.keyLeft) != 0 && cooldown < 0
						&& phase == 0) {
					cooldown = 1000; // prevent accidental click
					phase = 2;
					if (--GameState.playerCarId < 0)
						GameState.playerCarId = 6;
					transition.fadeIn();
				}
				if ((keys & GameState.keyRight) != 0 && cooldown < 0
						&& phase == 0) {
					cooldown = 1000;
					phase = 2;
					if (++GameState.playerCarId >= 7)
						GameState.playerCarId = 0;
					transition.fadeIn();
				}

				// The menu opens only for an unlocked car, and the 200 ms cooldown stops the
				// opening press from also activating an entry.
				if (((keys & 0x100) != 0 || (keys & 0x2000) != 0) && cooldown < 0
						&& canPlay) {
					optionsOpen = true;
					menu.setPage(1);
					cooldown = 200; // so the press that opens the menu picks no entry
				}

				// This press starts the leave fade as phase 5.
				if ((keys & 0x4000) != 0 && cooldown < 0) {
					phase = 5;
					transition.fadeIn();
				}

				// handle select
				if (phase == 5 && transition.isOpaque()) {

					GameState.releaseKeys();
					// With startRequested 1, a RaceStage in mode 0 sends play to screen 4 and any
					// other mode to screen 1; with startRequested 0 it goes to screen 4.
					if (GameState.startRequested == 1) {
						if (((RaceStage) GameState.screens[5]).mode == 0)
							GameState.screenManager.setScreen(GameState.screens[4]);
						else
							GameState.screenManager.setScreen(GameState.screens[1]);
					} else if (GameState.startRequested == 0)
						GameState.screenManager.setScreen(GameState.screens[4]);

				}
			}
		}
	}

	// inner class accessor
	static short markDone(MenuScene2 scene, short value) {
		// The argument is ignored; the phase always becomes 4, and 4 is returned.
		scene.phase = 4;
		return 4;
	}

	// inner class accessor
	static FadeOverlay getTransition(MenuScene2 scene) {
		// This gives the menu's action objects the overlay this scene renders and polls.
		return scene.transition;
	}

	// inner class accessor
	static boolean resetOptions(MenuScene2 scene, boolean value) {
		// This closes the menu regardless of the argument and always returns false.
		scene.optionsOpen = false;
		return false;
	}

}
