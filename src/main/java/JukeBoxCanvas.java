/*
 * Runs a jukebox-style game showcase on a full-screen MIDP GameCanvas: an intro of three fading
 * logos, a carousel that slides one game's screenshot, logo and caption in and out, pause and buy
 * menus, a buy screen that opens a shop page, and a two-picture demo. Each frame, renderFrame
 * measures the elapsed time, advances the state machine held in state, draws into the offscreen
 * buffer and flushes it. Input reaches a frame as one bit mask that pollKeys builds from the
 * GameCanvas key states and pendingKeys, which keyPressed and keyReleased maintain. Slide
 * positions come from Tween objects built over animationKeys. A shared one-pixel-high fade row,
 * drawn over every screen line, fades pictures in from and out to white.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class JukeBoxCanvas extends GameCanvas
{

	/**
	 * Receives the startGame, quit and platformRequest calls made from the menus.
	 */
	private O2JukeBoxMIDlet midlet;
	private int height, width;
	private Graphics graphics;
	/**
	 * selectedIndex is the entry the user has chosen and indexes categoryCodes; shownIndex only
	 * catches up once a slide has loaded that entry's images, so checks on the visible entry use
	 * shownIndex.
	 */
	private int selectedIndex, shownIndex;
	private Image screenshot, logo, logoSmall, text, background, arrowLeft, arrowRight, menuText, menuText2, menuBar2, menuBar, menuSelector, menuSelector2;
	private Image studioLogo, splashScreen, operatorLogo, buyImage, buyBackground, button2, button, airGamer, overlay, demo1, demo2;
	/**
	 * At most one is set in state 1; while either is set, carousel input and the arrows are
	 * suppressed.
	 */
	private boolean slidingOut, slidingIn;
	/**
	 * slideDirection holds the animationKeys row for the slide-in that follows a slide-out (1
	 * after a right press, 3 after a left press). slideTimer counts milliseconds since the current
	 * slide phase began. The x entries 0, 1 and 2 feed the screenshot, logo and caption.
	 */
	private int slideDirection, slideTimer, xPositions[], yPositions[];
	/**
	 * Milliseconds left before input is accepted again; renderFrame subtracts each frame's elapsed
	 * time and every handled key resets it to 200, so a held key acts at most about every 200 ms,
	 * and keys are ignored for the first 200 ms.
	 */
	private long inputCooldown = 200;

	// state: 0 -- intro
	// state: 1 -- slide, main menu
	// state: 2 -- backgroundmenu
	// state: 3 -- buygamemenu
	// state: 4 -- buygamemenu, without background
	// state: 5 -- buy screen, opened from the main menu
	// state: 6 -- demo gameplay
	private int state;
	/**
	 * frameDelta is nowMillis minus previousMillis, the wall-clock time since the previous
	 * renderFrame call, and every timer below advances by it.
	 */
	private long nowMillis, previousMillis, frameDelta;
	/**
	 * blinkTimer cycles down from 1000 to 0 and wraps, setting the blink and arrow phase;
	 * introTime counts milliseconds into the intro or the demo.
	 */
	private long blinkTimer, introTime;

	/**
	 * Codes spliced into resource names as jukebox_<code>_...; index 0 is empty, and the carousel
	 * wraps between 1 and 5, so it cycles only the five coded entries.
	 */
	private static final String[] categoryCodes =
	{
			"",
			"PR",
			"GOF",
			"RA",
			"BT",
			"HS"
	};

	// Keyframes as triples of time, X and Y
	private static final int[][] animationKeys =
	{
			{
					0, 36, 50, 200,
					46, 50, 500, -180, 50,
			},
			{
					0, 250, 50, 300,
					26, 50, 500, 36, 50,
			},
			{
					0, 36, 50, 200,
					26, 50, 500, 250, 50,
			},
			{
					0, -180, 50, 300,
					46, 50, 500, 36, 50,
			},
			{
					0, 36, 50, 125,
					41, 50, 375,
					31, 50, 500, 36, 50
			}, };

	// Tweens for all Slides (and arrows); these hold interpolated
	// values during updates.
	private Tween currentTween, arrowTween;

	/**
	 * One screen-wide row of identical ARGB pixels; drawing it once per line covers the screen
	 * without allocating a full-screen array each frame.
	 */
	private int[] fadeRow;
	/**
	 * Last computed fade pixel: alpha in the top byte, white 0xFFFFFF in the rest.
	 */
	private int fadeColor;
	/**
	 * Highlighted item in the menus of states 2 and 3, clamped to 0..1 and 0..2 respectively.
	 */
	private int menuIndex;

	// input
	private int keyStates, pendingKeys;

	/**
	 * Sizes the canvas to the full screen, loads the first entry's images and the shared artwork,
	 * and starts in the intro. An image that fails to load is only printed and its field stays
	 * null.
	 */
	JukeBoxCanvas(O2JukeBoxMIDlet midlet)
	{
		// false keeps key events flowing to keyPressed and keyReleased, which the soft and number
		// keys rely on, alongside getKeyStates polling.
		super(false);

		// --- Init ---
		this.midlet = midlet;

		// Called before width and height are read, so both are taken in full-screen mode; the
		// overlay and fadeRow are sized from them.
		setFullScreenMode(true);
		this.graphics = getGraphics(); // Get graphics context for drawing
		width = getWidth();
		height = getHeight();
		selectedIndex = 1;
		shownIndex = 1;
		slidingIn = false;
		slidingOut = false;
		// Three slots, one per carousel element, starting off screen at x -180.
		xPositions = new int[3];
		yPositions = new int[3];
		for (int i = 0; i < xPositions.length; ++i)
		{
			xPositions[i] = -180;
			yPositions[i] = 50;
		}

		fadeRow = new int[width];

		// Load images
		try
		{
			// With the initial index 1 this loads entry 1's screenshot, logo, small logo and
			// caption.
			screenshot = Image.createImage("/content_W850/jukebox_"
					+ categoryCodes[selectedIndex] + "_screenshot.png");
			logo = Image.createImage("/content_W850/jukebox_"
					+ categoryCodes[selectedIndex] + "_Logo.png");
			logoSmall = Image.createImage("/content_W850/jukebox_"
					+ categoryCodes[selectedIndex] + "_Logo_small.png");
			text = Image.createImage("/content_W850/jukebox_"
					+ categoryCodes[selectedIndex] + "_text.png");
			menuText = Image.createImage("/content_W850/menu_text.png");
			menuText2 = Image.createImage("/content_W850/menu_text2.png");
			menuBar = Image.createImage("/content_W850/menu_bar.png");
			menuBar2 = Image.createImage("/content_W850/menu_bar2.png");
			menuSelector = Image.createImage("/content_W850/menu_selector.png");
			menuSelector2 = Image
					.createImage("/content_W850/menu_selector2.png");

			background = Image.createImage("/content_W850/jukebox_background.png");
			arrowLeft = Image.createImage("/content_W850/pfeil_links.png");
			arrowRight = Image.createImage("/content_W850/pfeil_rechts.png");

			studioLogo = Image.createImage("/content_W850/jukebox_fishlabs_logo.png");
			splashScreen = Image.createImage("/content_W850/splashscreen.png");
			operatorLogo = Image.createImage("/content_W850/jukebox_O2_logo.png");

			button2 = Image.createImage("/content_W850/jukebox_button2.png");
			button = Image.createImage("/content_W850/jukebox_button.png");

			airGamer = Image.createImage("/content_W850/jukebox_airgamer.png");

			// Built after width and height are known; both menus reuse the same dimming image.
			createOverlay();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Init time
		blinkTimer = 0;
		frameDelta = 0;
		previousMillis = System.currentTimeMillis();
		nowMillis = previousMillis;

		// Row 4 of animationKeys moves x 36 → 41 → 31 → 36 over 500 ms; renderFrame samples it
		// with blinkTimer so the arrows sway.
		arrowTween = new Tween(animationKeys, 4, 500, true);

		// Init state to intro
		state = 0;
		// introTime starts at 0, so the intro timeline in renderFrame begins with its first logo.
		introTime = 0;
	}

	/**
	 * Builds a screen-sized, half-transparent black image once and keeps it; later calls do
	 * nothing while overlay is set.
	 */
	private void createOverlay()
	{
		if (overlay == null)
		{
			int[] overlayData = new int[width * height];
			int alpha = 128;
			// 128 shifted into the top byte gives 0x80000000: black at about 50% opacity.
			alpha <<= 24;
			alpha |= 0x000000;
			for (int i = overlayData.length - 1; i >= 0; --i)
				overlayData[i] = alpha;

			// processAlpha true keeps the per-pixel alpha, so the image dims what lies under it
			// instead of covering it.
			overlay = Image.createRGBImage(overlayData, width, height, true);
		}
	}

	/**
	 * Opens the buy screen (mode 1) or the demo pictures (any other mode) of a game.
	 */
	public final void showGame(int index, int mode)
	{
		// The state switches before the images load, so a failed load still leaves the canvas in
		// state 5 or 6; drawDemo turns missing demo pictures into an immediate jump to the buy
		// screen.
		if (mode == 1)
			state = 5;
		else
			state = 6;

		// 500 starts the blink cycle at its midpoint, so the button shows on the next frame.
		blinkTimer = 500;

		// Both indices are set together because no slide runs to bring shownIndex up to date.
		selectedIndex = index;
		shownIndex = index;

		try
		{
			if (mode == 1)
			{
				buyImage = Image.createImage("/content_W850/jukebox_"
						+ categoryCodes[selectedIndex] + "_buy2.png");
				buyBackground = Image.createImage("/content_W850/jukebox_Buy_Background1.png");
			}
			else
			{
				demo1 = Image.createImage("/content_W850/jukebox_"
						+ categoryCodes[selectedIndex] + "_demo1.jpg");
				demo2 = Image.createImage("/content_W850/jukebox_"
						+ categoryCodes[selectedIndex] + "_demo2.jpg");
				// Restarts the timeline that drawDemo advances.
				introTime = 0;
			}
		}
		catch (Exception e)
		{
			System.out.println("unable to load: /content_W850/buy_game"
					+ selectedIndex + ".png");
			e.printStackTrace();
		}
	}

	/**
	 * Maps entry indices 1 to 5 to their shop pages and asks the platform to open one; any other
	 * option does nothing, and a failing request is only printed.
	 */
	private void openShopPage(int option)
	{
		try
		{
			switch (option)
			{
				case 1:
					midlet.platformRequest("http://games.shop.example/games/details?article=1384341&cat=30416");
					break;
				case 2:
					midlet.platformRequest("http://games.shop.example/games/details?article=1384339&cat=30416");
					break;
				case 3:
					midlet.platformRequest("http://games.shop.example/games/details?article=1384330&cat=30416");
					break;
				case 4:
					midlet.platformRequest("http://games.shop.example/games/details?article=1394241&cat=30416");
					break;
				case 5:
					midlet.platformRequest("http://games.shop.example/games/details?article=1384340&cat=30416");
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Plays two pictures on a timeline: the first fades in over 0–500 ms and out over 8500–9000,
	 * the second fades in over 9000–9500 and out over 17500–18000, then the buy screen of state 4
	 * takes over.
	 */
	private void drawDemo()
	{
		introTime += frameDelta;

		// FIRE skips to the fade-out of the picture on screen: a press at introTime 3000 jumps to
		// 8500. Presses during a fade match neither range and are ignored.
		if ((keyStates & FIRE_PRESSED) != 0 && inputCooldown < 0)
		{
			inputCooldown = 200;
			if (introTime > 500 && introTime < 8500)
				introTime = 8500;
			else if (introTime > 9500 && introTime < 17500)
				introTime = 17500;
		}

		// Also taken when either demo picture is missing; load failures here are swallowed and the
		// state still changes.
		if (introTime >= 18000 || demo1 == null || demo2 == null)
		{
			try
			{
				buyImage = Image.createImage("/content_W850/jukebox_"
						+ categoryCodes[selectedIndex] + "_buy1.png");
				buyBackground = Image.createImage("/content_W850/jukebox_Buy_Background1.png");
				logo = Image.createImage("/content_W850/jukebox_"
						+ categoryCodes[selectedIndex] + "_Logo.png");
				logoSmall = Image.createImage("/content_W850/jukebox_"
						+ categoryCodes[selectedIndex] + "_Logo_small.png");
			}
			catch (Exception e)
			{}
			// State 4 shows the _buy1 image just loaded, where showGame's buy screen uses _buy2.
			state = 4;
			return;
		}

		if (introTime < 9000)
		{
			if (introTime < 500)
			{
				// Fade-in: alpha falls from 255 to 0 over 500 ms; at introTime 250 it is (int)(255
				// - 0.5 * 255) = 127, giving 0x7FFFFFFF.
				fadeColor = (int) (255f - introTime / 500f * 255f); // alpha
				fadeColor <<= 24;
				fadeColor |= 0x00ffffff;
				for (int i = 0; i < width; ++i)
					fadeRow[i] = fadeColor;
			}

			if (introTime > 8500)
			{
				// Fade-out: alpha rises from 0 at 8500 to 255 at 9000; at 8750 it is 127.
				fadeColor = (int) (((introTime - 8500) / 500f) * 0xff); // alpha
				fadeColor <<= 24;
				fadeColor |= 0x00ffffff;
				for (int i = 0; i < width; ++i)
					fadeRow[i] = fadeColor;
			}

			// The white fill hides the background drawn by renderFrame and matches the white fade
			// around the centred picture.
			graphics.setColor(0x00ffffff);
			graphics.fillRect(0, 0, width, height);

			graphics.drawImage(demo1, (width - demo1.getWidth()) / 2, (height - demo1.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			if (introTime < 9500)
			{
				fadeColor = (int) (255f - (introTime - 9000) / 500f * 255f); // alpha
				fadeColor <<= 24;
				fadeColor |= 0x00ffffff;
				for (int i = 0; i < width; ++i)
					fadeRow[i] = fadeColor;
			}

			if (introTime > 17500)
			{
				fadeColor = (int) (((introTime - 17500) / 500f) * 0xff); // alpha
				fadeColor <<= 24;
				fadeColor |= 0x00ffffff;
				for (int i = 0; i < width; ++i)
					fadeRow[i] = fadeColor;
			}

			graphics.setColor(0x00ffffff);
			graphics.fillRect(0, 0, width, height);

			graphics.drawImage(demo2, (width - demo2.getWidth()) / 2, (height - demo2.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}

		// The same row is drawn at every y, washing the whole screen with the current fade colour.
		for (int i = 0; i < height; ++i)
			graphics.drawRGB(fadeRow, 0, width, 0, i, width, 1, true);
	}

	// -------------------------------------------------------------------------------

	/**
	 * The actual drawing
	 */
	final synchronized void renderFrame()
	{
		// Calculate time since last update
		previousMillis = nowMillis;
		// Measured once, first, so every state in this frame uses the same elapsed time; the first
		// frame's delta counts from construction.
		nowMillis = System.currentTimeMillis();
		frameDelta = nowMillis - previousMillis;

		// May go negative; handlers only act while it is below 0.
		inputCooldown -= frameDelta;

		// ----------- background ------------
		graphics.drawImage(background, 0, 0, 0);

		// --------- maincontent --------------
		stateSwitch: switch (state)
		{
		// intro
			case 0:
			{
				graphics.setColor(0x00ffffff);
				graphics.fillRect(0, 0, width, height);
				// Intro timeline: first logo 0–2000 ms, studio logo 2000–4000, splash 4000–6000,
				// each fading in over its first 500 ms and out over its last 500; at 6000 the
				// carousel begins.
				introTime += frameDelta;

				if (introTime < 6000)
				{
					if (introTime < 2000)
					{
						// operator logo
						if (introTime < 500)
						{
							// At introTime 100 alpha is (int)(255 - 0.2 * 255) = 204, so the logo
							// is still mostly washed out.
							fadeColor = (int) (255f - introTime / 500f * 255f); // alpha
							fadeColor <<= 24;
							fadeColor |= 0x00ffffff;
							for (int i = 0; i < width; ++i)
								fadeRow[i] = fadeColor;
						}

						if (introTime > 1500)
						{
							// At introTime 1900 alpha is (int)(0.8 * 255) = 204, nearly white just
							// before the studio logo.
							fadeColor = (int) (((introTime - 1500) / 500f) * 0xff); // alpha
							fadeColor <<= 24;
							fadeColor |= 0x00ffffff;
							for (int i = 0; i < width; ++i)
								fadeRow[i] = fadeColor;
						}

						graphics.drawImage(operatorLogo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
					}
					else if (introTime < 4000)
					{
						// studio logo
						if (introTime < 2500)
						{
							// Same fade as the first logo, offset by 2000 ms.
							fadeColor = (int) (255f - (introTime - 2000) / 500f * 255f); // alpha
							fadeColor <<= 24;
							fadeColor |= 0x00ffffff;
							for (int i = 0; i < width; ++i)
								fadeRow[i] = fadeColor;
						}

						if (introTime > 3500)
						{
							fadeColor = (int) (((introTime - 3500) / 500f) * 0xff); // alpha
							fadeColor <<= 24;
							fadeColor |= 0x00ffffff;
							for (int i = 0; i < width; ++i)
								fadeRow[i] = fadeColor;
						}

						graphics.drawImage(studioLogo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
					}
					else
					{
						// splash screen
						if (introTime < 4500)
						{
							// Same fade, offset by 4000 ms.
							fadeColor = (int) (255f - (introTime - 4000) / 500f * 255f); // alpha
							fadeColor <<= 24;
							fadeColor |= 0x00ffffff;
							for (int i = 0; i < width; ++i)
								fadeRow[i] = fadeColor;
						}

						if (introTime > 5500)
						{
							fadeColor = (int) (((introTime - 5500) / 500f) * 0xff); // alpha
							fadeColor <<= 24;
							fadeColor |= 0x00ffffff;
							for (int i = 0; i < width; ++i)
								fadeRow[i] = fadeColor;
						}

						graphics.drawImage(splashScreen, 0, 0, 0);
					}

					// Drawn after the picture so the fade covers it.
					for (int i = 0; i < height; ++i)
						graphics.drawRGB(fadeRow, 0, width, 0, i, width, 1, true);
				}
				else
				{
					// intro finished, slide in the first game
					slidingOut = false;
					slidingIn = true;

					if (currentTween != null)
						currentTween.stop();

					// Row 3 moves x from -180 through 46 to the resting 36, bringing the first
					// entry in from the left.
					currentTween = new Tween(animationKeys, 3, 500, true);
					slideTimer = 0;
					state = 1;
				}
			}
				break;

			// slide, main menu
			case 1:
			{
				// Decrements and wraps into 0..1000: 30 ms left with a 50 ms frame gives -20 +
				// 1000 = 980.
				blinkTimer -= frameDelta;
				blinkTimer += blinkTimer < 0 ? 1000 : 0;

				// input
				// triggers slide to new screenshot
				if (!slidingIn && !slidingOut)
				{
					// Right advances and wraps 5 to 1, slides out with row 0 (x 36 → 46 → -180,
					// leaving to the left) and later slides in with row 1 (x 250 → 26 → 36,
					// entering from the right); left mirrors this with rows 2 and 3.
					if ((keyStates & RIGHT_PRESSED) != 0 && inputCooldown < 0)
					{
						inputCooldown = 200;
						selectedIndex += 1;
						if (selectedIndex > categoryCodes.length - 1)
							selectedIndex = 1;
						currentTween = new Tween(animationKeys, 0, 500, true);
						slideDirection = 1;
						slideTimer = 0;
						slidingOut = true;
					}

					if ((keyStates & LEFT_PRESSED) != 0 && inputCooldown < 0)
					{
						inputCooldown = 200;
						selectedIndex -= 1;
						if (selectedIndex < 1)
							selectedIndex = categoryCodes.length - 1;
						currentTween = new Tween(animationKeys, 2, 500, true);
						slideDirection = 3;
						slideTimer = 0;
						slidingOut = true;
					}

					if ((keyStates & FIRE_PRESSED) != 0 && inputCooldown < 0)
					{
						inputCooldown = 200;
						// Index 0 asks the platform for a shop category page; any other index
						// starts that game through the MIDlet. The break then leaves the state
						// switch, so nothing more is drawn this frame.
						if(selectedIndex == 0)
						{
							try
							{
								midlet.platformRequest("http://games.shop.example/games/showCategory?cat=22128");
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
							midlet.startGame(selectedIndex);
						break;
					}

					// right soft key
					if ((keyStates & 0x2000) != 0 && inputCooldown < 0)
					{
						inputCooldown = 200;
						// Opens the pause menu with its first item highlighted.
						state = 2;
						menuIndex = 0;
					}

					// left soft key
					if ((keyStates & 0x4000) != 0 && inputCooldown < 0)
					{
						inputCooldown = 200;
						// Opens the buy screen of state 5 for the selected entry and skips drawing
						// this frame.
						showGame(selectedIndex, 1);
						break;
					}

					// key 3
					if ((keyStates & 0x10000) != 0 && inputCooldown < 0)
					{
						inputCooldown = 200;
						// Number key 3 only requests a garbage collection.
						System.gc();
					}
				}

				// All three elements share one tween sampled at slideTimer, slideTimer - 100 and
				// slideTimer - 200, each for 500 ms, so they move in a staggered wave that ends at
				// 700 ms; at slideTimer 300 the screenshot is at tween time 300, the logo at 200
				// and the caption at 100.
				if (slidingOut)
				{
					slideTimer += frameDelta;

					// Switch from slideout to slidein
					if (slideTimer > 700)
					{
						// The new entry's images load only now, once all three elements are off
						// screen, so the old entry stays visible during the slide-out.
						try
						{
							screenshot = Image.createImage("/content_W850/jukebox_"
									+ categoryCodes[selectedIndex]
									+ "_screenshot.png");
							logo = Image.createImage("/content_W850/jukebox_"
									+ categoryCodes[selectedIndex]
									+ "_Logo.png");
							logoSmall = Image.createImage("/content_W850/jukebox_"
									+ categoryCodes[selectedIndex]
									+ "_Logo_small.png");
							text = Image.createImage("/content_W850/jukebox_"
									+ categoryCodes[selectedIndex] + "_text.png");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						slidingOut = false;
						slidingIn = true;

						if (currentTween != null)
							currentTween.stop();

						// slideDirection picks the entry row: 1 enters from the right, 3 from the
						// left.
						currentTween = new Tween(animationKeys, slideDirection,
								500, true);
						slideTimer = 0;
						// The shown entry switches together with the images; the airGamer test
						// below keys on it.
						shownIndex = selectedIndex;
					}
					else
					{
						// Each element stops updating once its own 500 ms window ends and keeps
						// its last sampled position.
						if (slideTimer <= 500)
						{
							currentTween.update(slideTimer);
							xPositions[0] = currentTween.values[0];
							yPositions[0] = currentTween.values[1];
						}

						if (slideTimer > 100 && slideTimer <= 600)
						{
							currentTween.update(slideTimer - 100);
							xPositions[1] = currentTween.values[0];
							yPositions[1] = currentTween.values[1];
						}

						if (slideTimer > 200)
						{
							currentTween.update(slideTimer - 200);
							xPositions[2] = currentTween.values[0];
							yPositions[2] = currentTween.values[1];
						}

					}
				}

				// Same staggered sampling as the slide-out; after 700 ms every element snaps to x
				// 36, y 50.
				if (slidingIn)
				{
					slideTimer += frameDelta;
					if (slideTimer > 700)
					{
						slidingIn = false;

						if (currentTween != null)
							currentTween.stop();

						// Snapping replaces the last sampled values, so the idle layout is exact.
						for (int i = 0; i < xPositions.length; ++i)
						{
							xPositions[i] = 36;
							yPositions[i] = 50;
						}
					}
					else
					{
						if (slideTimer <= 500)
						{
							currentTween.update(slideTimer);
							xPositions[0] = currentTween.values[0];
							yPositions[0] = currentTween.values[1];
						}

						if (slideTimer > 100 && slideTimer <= 600)
						{
							currentTween.update(slideTimer - 100);
							xPositions[1] = currentTween.values[0];
							yPositions[1] = currentTween.values[1];
						}

						if (slideTimer > 200)
						{
							currentTween.update(slideTimer - 200);
							xPositions[2] = currentTween.values[0];
							yPositions[2] = currentTween.values[1];
						}

					}
				}

				// --- effects ---
				graphics.drawImage(screenshot, xPositions[0], yPositions[1], 0);
				// The logo is centred horizontally on the screenshot and vertically on
				// yPositions[1]; the caption sits 5 pixels below the bottom of a screenshot whose
				// top is y 50.
				graphics.drawImage(logo, xPositions[1] + (screenshot.getWidth() >> 1)
						- (logo.getWidth() >> 1), yPositions[1] - (logo.getHeight() >> 1), 0);
				graphics.drawImage(text, xPositions[2] + (screenshot.getWidth() >> 1)
						- (text.getWidth() >> 1), 50 + screenshot.getHeight() + 5, 0);
				// Drawn in the screenshot's bottom-right corner, only for shown entries 1 and 2.
				if(shownIndex == 1 || shownIndex == 2)
					graphics.drawImage(airGamer, xPositions[1] + screenshot.getWidth() - airGamer.getWidth(), yPositions[1]+screenshot.getHeight() - airGamer.getHeight(), 0);
				// ---------------

				// --- arrows ---
				if (!slidingIn && !slidingOut)
				{
					// The left arrow samples the tween at blinkTimer and the right one at 1000 -
					// blinkTimer, so they sway in opposite phase; the left sits two arrow widths
					// left of the tween x, the right one arrow width past the screenshot's width.
					arrowTween.update(blinkTimer);
					graphics.drawImage(arrowLeft, arrowTween.values[0]
							- (arrowLeft.getWidth() << 1), (height >> 1)
							- (arrowLeft.getHeight() >> 1), 0);
					arrowTween.update(1000 - blinkTimer);
					graphics.drawImage(arrowRight, arrowTween.values[0]
							+ screenshot.getWidth() + arrowRight.getWidth(),
							(height >> 1) - (arrowRight.getHeight() >> 1), 0);
	
					// Shown for half of each 1000 ms blink cycle.
					if (blinkTimer < 500)
						graphics.drawImage(button2, (width >> 1)
								- (button2.getWidth() >> 1),
								(height >> 1) - (button2.getHeight() >> 1), 0);
				}
			}
				break;

			// backgroundmenu
			case 2:
			{
				// Up and down clamp menuIndex to 0..1 rather than wrapping.
				if ((keyStates & UP_PRESSED) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					menuIndex--;
					if (menuIndex < 0)
						menuIndex = 0;
				}

				if ((keyStates & DOWN_PRESSED) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					menuIndex++;
					if (menuIndex > 1)
						menuIndex = 1;
				}

				if ((keyStates & FIRE_PRESSED) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					// Resume only changes state and drawing continues this frame; quit needs the
					// labelled break, since a plain break would leave only this inner switch and
					// go on drawing.
					switch (menuIndex)
					{
						case 0:
							state = 1;
							break;
						case 1:
							midlet.quit();
							break stateSwitch;
					}
				}

				// The carousel is drawn at rest, screenshot at 36, 50, with the caption 11 pixels
				// higher than in state 1, then dimmed by the overlay.
				graphics.drawImage(screenshot, 36, 50, 0);
				graphics.drawImage(logo, 36 + (screenshot.getWidth() >> 1)
						- (logo.getWidth() >> 1), yPositions[1] - (logo.getHeight() >> 1), 0);
				graphics.drawImage(text, 36 + (screenshot.getWidth() >> 1)
						- (text.getWidth() >> 1), 39 + screenshot.getHeight()
						+ 5, 0);
				// dimm
				graphics.drawImage(overlay, 0, 0, 0);

				// menu
				graphics.drawImage(menuBar2, 0, (height >> 1)
						- (menuBar2.getHeight() >> 1), 0);
				// State is still 2 unless FIRE just chose resume, and then this last menu frame
				// uses the second selector image; the selector moves 9 pixels per item from 5
				// below the bar's top.
				if (state == 2)
					graphics.drawImage(menuSelector, 0, (height >> 1)
							- (menuBar2.getHeight() >> 1) + 5 + 9 * menuIndex, 0);
				else
					graphics.drawImage(menuSelector2, 0, (height >> 1)
							- (menuBar2.getHeight() >> 1) + 5 + 9 * menuIndex, 0);

				graphics.drawImage(menuText2, (width >> 1)
						- (menuText2.getWidth() >> 1), (height >> 1)
						- (menuText2.getHeight() >> 1), 0);
			}
				break;

			// buygamemenu
			case 3:
			{
				// Three items clamped to 0..2: back to the carousel, buy screen, quit.
				if ((keyStates & UP_PRESSED) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					menuIndex--;
					if (menuIndex < 0)
						menuIndex = 0;
				}

				if ((keyStates & DOWN_PRESSED) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					menuIndex++;
					if (menuIndex > 2)
						menuIndex = 2;
				}

				if ((keyStates & FIRE_PRESSED) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					switch (menuIndex)
					{
						// Reloads the selected entry's images, as drawDemo replaced the logo
						// images, then slides the entry in from the left with row 3.
						case 0:
							try
							{
								screenshot = Image.createImage("/content_W850/jukebox_"
										+ categoryCodes[selectedIndex]
										+ "_screenshot.png");
								logo = Image.createImage("/content_W850/jukebox_"
										+ categoryCodes[selectedIndex]
										+ "_Logo.png");
								logoSmall = Image.createImage("/content_W850/jukebox_"
										+ categoryCodes[selectedIndex]
										+ "_Logo_small.png");
								text = Image.createImage("/content_W850/jukebox_"
										+ categoryCodes[selectedIndex]
										+ "_text.png");
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							slidingOut = false;
							slidingIn = true;

							if (currentTween != null)
								currentTween.stop();

							currentTween = new Tween(animationKeys, 3, 500,
									true);
							slideTimer = 0;
							state = 1;
							break;
						case 1:
							state = 4;
							break;
						case 2:
							midlet.quit();
							break stateSwitch;
					}
				}

				// The small logo is placed 10 pixels from the right edge and centred vertically on
				// y 60, all under the dimming overlay.
				graphics.drawImage(buyBackground, 0, 0, 0);
				graphics.drawImage(buyImage, (width >> 1)
						- (buyImage.getWidth() >> 1), 140, 0);
				
				graphics.drawImage(logoSmall, width - logoSmall.getWidth() - 10, 60
						- (logoSmall.getHeight() >> 1), 0);

				// dimm
				graphics.drawImage(overlay, 0, 0, 0);

				// menu
				graphics.drawImage(menuBar, 0, (height >> 1)
						- (menuBar.getHeight() >> 1), 0);
				// As in state 2, the second selector appears only on the frame where FIRE changed
				// the state.
				if (state == 3)
					graphics.drawImage(menuSelector, 0, (height >> 1)
							- (menuBar.getHeight() >> 1) + 5 + 9 * menuIndex, 0);
				else
					graphics.drawImage(menuSelector2, 0, (height >> 1)
							- (menuBar.getHeight() >> 1) + 5 + 9 * menuIndex, 0);

				graphics.drawImage(menuText, (width >> 1)
						- (menuText.getWidth() >> 1), (height >> 1)
						- (menuText.getHeight() >> 1), 0);
			}
				break;

			// buygamemenu, without background
			case 4:
			{
				// Buy screen reached after the demo: FIRE opens the entry's shop page and skips
				// drawing this frame, and the right soft key opens the three-item menu of state 3.
				blinkTimer -= frameDelta;
				blinkTimer += blinkTimer < 0 ? 1000 : 0;

				if ((keyStates & FIRE_PRESSED) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					openShopPage(selectedIndex);
					break;
				}

				// right soft key
				if ((keyStates & 0x2000) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					state = 3;
					menuIndex = 0;
				}

				graphics.drawImage(buyBackground, 0, 0, 0);
				graphics.drawImage(buyImage, (width >> 1)
						- (buyImage.getWidth() >> 1), 140, 0);
				graphics.drawImage(logoSmall, width - logoSmall.getWidth() - 10, 60
						- (logoSmall.getHeight() >> 1), 0);
				if (blinkTimer < 500)
					graphics.drawImage(button, (width >> 1)
							- (button.getWidth() >> 1), 270, 0);
			}
				break;

			// buy screen, opened from the main menu
			case 5:
			{
				// Buy screen reached from the carousel's left soft key; here the right soft key
				// goes straight back to the carousel without a slide.
				blinkTimer -= frameDelta;
				blinkTimer += blinkTimer < 0 ? 1000 : 0;

				if ((keyStates & FIRE_PRESSED) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					openShopPage(selectedIndex);
					break;
				}

				// right soft key
				if ((keyStates & 0x2000) != 0 && inputCooldown < 0)
				{
					inputCooldown = 200;
					state = 1;
				}

				graphics.drawImage(buyBackground, 0, 0, 0);
				graphics.drawImage(buyImage, (width >> 1)
						- (buyImage.getWidth() >> 1), 140, 0);
				graphics.drawImage(logoSmall, width - logoSmall.getWidth() - 10, 60
						- (logoSmall.getHeight() >> 1), 0);
				// Blinks at y 270 for half of each cycle.
				if (blinkTimer < 500)
					graphics.drawImage(button, (width >> 1)
							- (button.getWidth() >> 1), 270, 0);
			}
				break;
			// demogameplay
			case 6:
				// drawDemo draws over the background and handles its own input and its exit to
				// state 4.
				drawDemo();
				break;
		}

		// Flush offscreen graphics if visible.
		if (isShown())
			flushGraphics();
	}

	// -------------------------------------------------------------------------------

	protected final void hideNotify()
	{
	}

	protected final void showNotify()
	{
	}

	/**
	 * Releases all images and tweens
	 */
	final void releaseResources()
	{
		// Dropping the references lets the images be collected; renderFrame must not run
		// afterwards, since it draws these fields and reads xPositions.
		demo1 = null;
		demo2 = null;
		logoSmall = null;

		fadeRow = null;

		overlay = null;
		screenshot = null;
		logo = null;
		text = null;
		background = null;
		arrowLeft = null;
		arrowRight = null;
		menuText = null;
		menuText2 = null;
		menuBar2 = null;
		menuBar = null;
		menuSelector = null;
		menuSelector2 = null;

		studioLogo = null;
		splashScreen = null;
		operatorLogo = null;

		buyImage = null;
		buyBackground = null;

		button2 = null;
		button = null;

		airGamer = null;

		xPositions = null;
		yPositions = null;

		// Each tween is stopped before its reference is dropped.
		if (currentTween != null)
			currentTween.stop();
		currentTween = null;
		if (arrowTween != null)
			arrowTween.stop();
		arrowTween = null;

		airGamer = null;
	}

	public final void keyRepeated(int keyCode)
	{
		// A repeat sets the same bit again, so a held key keeps its bit set until keyReleased.
		keyPressed(keyCode);
	}

	/**
	 * renderFrame reads only this snapshot, so pollKeys has to run before each frame; both methods
	 * are synchronized on the canvas, so keyStates cannot change while a frame is being drawn.
	 */
	final synchronized void pollKeys()
	{
		// Combine the game keys with the pending soft and number keys.
		keyStates = getKeyStates() | pendingKeys;
	}

	/**
	 * Keys map to bits from 0x2000 upward, above the GameCanvas game-action bits, which end at
	 * GAME_D_PRESSED (0x1000), so both fit in one mask.
	 */
	public final void keyPressed(int key)
	{
		// Save pressed soft and number keys.
		if (key == -7) // right soft key
		{
			// -7 and -6 are the codes this canvas treats as the right and left soft keys.
			pendingKeys = pendingKeys | 0x2000;
		}

		if (key == -6) // left soft key
		{
			pendingKeys = pendingKeys | 0x4000;
		}

		if (key == KEY_NUM1)
		{
			pendingKeys = pendingKeys | 0x8000;
		}

		if (key == KEY_NUM3)
		{
			pendingKeys = pendingKeys | 0x10000;
		}

		if (key == KEY_NUM0)
		{
			pendingKeys = pendingKeys | 0x20000;
		}

		if (key == -11)
		{
			pendingKeys = pendingKeys | 0x40000;
		}

		if (key == -8)
		{
			pendingKeys = pendingKeys | 0x80000;
		}

		if (key == -13)
		{
			pendingKeys = pendingKeys | 0x100000;
		}

		if (key == -14)
		{
			pendingKeys = pendingKeys | 0x200000;
		}

		if (key == KEY_NUM7)
		{
			pendingKeys = pendingKeys | 0x400000;
		}

		if (key == KEY_NUM9)
		{
			pendingKeys = pendingKeys | 0x800000;
		}
	}

	/**
	 * Clears the bit that keyPressed set for the same code; unlisted codes leave pendingKeys
	 * unchanged.
	 */
	public final void keyReleased(int key)
	{
		// Clear released keys.

		if (key == -7) // right soft key
		{
			pendingKeys = pendingKeys & ~0x2000;
		}

		if (key == -6) // left soft key
		{
			pendingKeys = pendingKeys & ~0x4000;
		}

		if (key == KEY_NUM1)
		{
			pendingKeys = pendingKeys & ~0x8000;
		}

		if (key == KEY_NUM3)
		{
			pendingKeys = pendingKeys & ~0x10000;
		}

		if (key == KEY_NUM0)
		{
			pendingKeys = pendingKeys & ~0x20000;
		}

		if (key == -11)
		{
			pendingKeys = pendingKeys & ~0x40000;
		}

		if (key == -8)
		{
			pendingKeys = pendingKeys & ~0x80000;
		}

		if (key == -13)
		{
			pendingKeys = pendingKeys & ~0x100000;
		}

		if (key == -14)
		{
			pendingKeys = pendingKeys & ~0x200000;
		}

		if (key == KEY_NUM7)
		{
			pendingKeys = pendingKeys & ~0x400000;
		}

		if (key == KEY_NUM9)
		{
			pendingKeys = pendingKeys & ~0x800000;
		}
	}

}
