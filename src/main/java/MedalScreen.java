/*
 * Post-mission medal screen. initialize builds a two-page pause menu and loads one medal image per
 * category, choosing the highest tier whose bit is set in medalFlags, so setMedalFlags must come
 * first. Once the 500 ms timer runs out, a key press shows the next category still flagged, sets
 * its state bit and clears its bits. When medalFlags reaches 0, the next press moves on to the
 * next mission. State bit 2 sends keys and painting to the pause menu instead.
 */
import javax.microedition.lcdui.Image;

public final class MedalScreen extends MenuHost
{
	public final int initialize()
	{
		MenuGraphics.loadImages();
		commandMenu = new SceneList();
		SoftKey backKey = new SoftKey(null, true, 66);
		MenuPanel panel = new MenuScene();
		ItemList items = new DefaultItemList();
		// Page 0 holds the main entries; the last entry and the page 1 right key switch between
		// pages.
		items.add(new MenuItem2(new ResumeCallback(this), LanguageLoader.getString(61)));
		items.add(new MenuItem2(null, LanguageLoader.getString(2)));
		items.add(new MenuItem2(new ResetSceneTask(this), LanguageLoader.getString(62)));
		items.add(new MenuItem2(new SelectAction(commandMenu, 1), LanguageLoader.getString(5)));
		panel.setItems(items);
		panel.setRightKey(new SoftKey(new TimelineUpdateListener(this), false, 68));
		panel.setLeftKey(backKey);
		commandMenu.addScene(panel);
		panel = new MenuScene();
		items = new DefaultItemList();
		items.add(new MenuItem2(new NullCallback(this), LanguageLoader.getString(13)));
		items.add(new MenuItem2(new QuitHandler(this), LanguageLoader.getString(14)));
		items.add(new MenuItem2(new SelectAction(commandMenu, 0), LanguageLoader.getString(15)));
		panel.setItems(items);
		panel.setRightKey(new SoftKey(new SelectAction(commandMenu, 0), false, 68));
		panel.setLeftKey(backKey);
		commandMenu.addScene(panel);

		try
		{
			commanderImage = Image.createImage("/HeliStrike/contentHeliStrike/interface/display_commander.png");

			// per medal kind: 0x1.. bronze, 0x10.. silver, 0x100.. gold
			if((medalFlags & 0x100) != 0)
			{
				accuracyMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_accuracy_gold.png");
			}
			else if((medalFlags & 0x10) != 0)
			{
				accuracyMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_accuracy_silver.png");
			}
			else if((medalFlags & 1) != 0)
			{
				accuracyMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_accuracy_bronze.png");
			}

			if((medalFlags & 0x200) != 0)
			{
				agilityMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_agility_gold.png");
			}
			else if((medalFlags & 0x20) != 0)
			{
				agilityMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_agility_silver.png");
			}
			else if((medalFlags & 2) != 0)
			{
				agilityMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_agility_bronze.png");
			}

			if((medalFlags & 0x400) != 0)
			{
				missionMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_mission_gold.png");
			}
			else if((medalFlags & 0x40) != 0)
			{
				missionMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_mission_silver.png");
			}
			else if((medalFlags & 4) != 0)
			{
				missionMedal = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_mission_bronze.png");
			}

			medalBox = Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_box.png");
		}
		catch(Exception exception) { }

		SceneRenderer.setStage(Display2.currentStage);
		medalBanner = new TextBox(10, 30, Display2.width - 20, Display2.height - 30, 47);
		medalBanner.restartTyping();
		// The commander starts 120 px to the right and slides in during paint. The medal offset
		// starts at 50, and the first key press is held off for 500 ms.
		x = -120;
		y = 50;
		timerMs = 500L;

		if(Display2.musicOn && !Display2.music.isMusicPlaying()) 
		{
			Display2.music.playMusic();
		}
		return 0;
	}

	public final void unload()
	{
		commandMenu = null;
		MenuGraphics.releaseImages();
		SceneRenderer.release();
		AudioManager.release();
		medalBox = null;
		missionMedal = null;
		agilityMedal = null;
		accuracyMedal = null;
		commanderImage = null;
		return;
	}

	public final void handleKey(int key)
	{
		// While the menu is open, keys only drive commandMenu; the return keeps them from reaching
		// the medal logic.
		if((getState() & 2L) != 0L)
		{
			switch(key)
			{
			case 4:
			case 16:
			case 8192:
			case 32768:
				commandMenu.leaveCurrent();
				break;
			case 32:
			case 4096:
			case 131072:
				commandMenu.paintCurrent();
				commandMenu.tickCurrent();
				break;
			case 64:
			case 256:
			case 16384:
			case 65536:
				commandMenu.exitCurrent();
				break;
			case 262144:
				commandMenu.showCurrent();
				break;
			}
			return;
		}
		switch(key)
		{
		case 4096:
		case 131072:
			// Presses are ignored until updateCamera has run the timer below zero; the timer is
			// rearmed after each accepted press.
			if(timerMs < 0L)
			{
				if(medalFlags == 0)
				{
					// Advances lastMission through 0..8, wrapping from 8 back to 0.
					Display2.lastMission = Display2.lastMission >= 8 ? 0 : Display2.lastMission + 1;
					Display2.screenManager.setScreen(Display2.screens[3]);
				}
				else
				{
					// Shows categories in order: accuracy, then agility, then mission, each only
					// if its bits remain and its state bit is not yet set.
					if((medalFlags & 0x111) != 0 && (getState() & 4L) == 0L)
					{
						changeState(4L, 0L);
						
						if((medalFlags & 0x100) != 0)
						{
							medalBanner.setStringId(52);
						}
						else if((medalFlags & 0x10) != 0)
						{
							medalBanner.setStringId(53);
						}
						else if((medalFlags & 1) != 0)
						{
							medalBanner.setStringId(54);
						}
						
						medalBanner.restartTyping();
						// -274 is ~0x111 and clears all three accuracy tiers. -547 (~0x222) and
						// -1093 (~0x444) do the same below for agility and mission.
						medalFlags &= -274;
						y = 50;
					}
					else if((medalFlags & 0x222) != 0 && (getState() & 8L) == 0L)
					{
						changeState(8L, 0L);

						if((medalFlags & 0x200) != 0)
						{
							medalBanner.setStringId(55);
						}
						else if((medalFlags & 0x20) != 0)
						{
							medalBanner.setStringId(56);
						}
						else if((medalFlags & 2) != 0)
						{
							medalBanner.setStringId(57);
						}

						medalBanner.restartTyping();
						medalFlags &= -547;
						y = 50;
					}
					else if((medalFlags & 0x444) != 0 && (getState() & 0x10L) == 0L)
					{
						changeState(16L, 0L);
						
						if((medalFlags & 0x400) != 0)
						{
							medalBanner.setStringId(58);
						}
						else if((medalFlags & 0x40) != 0)
						{
							medalBanner.setStringId(59);
						}
						else if((medalFlags & 4) != 0)
						{
							medalBanner.setStringId(60);
						}
						
						medalBanner.restartTyping();
						medalFlags &= -1093;
						y = 50;
					}
					// Each shown medal also restarts the commander slide.
					x = -120;
				}

				timerMs = 500L;
			}
			break;
		case 262144:
			changeState(2L, 0L);
			break;
		default:
			break;
		}
	}

	public final void handleState(long currentTime, long elapsedTime)
	{
	}

	public final void updateCamera()
	{
		// Passes the frame time to the menu fade and counts the key delay down.
		MenuGraphics.fadeStep = (int)frameTime;

		if(timerMs >= 0L)
		{
			timerMs -= frameTime;
		}
	}

	public final void paint()
	{
		Display2.graphics.setColor(0xff333333);
		// The 18 px bar at the bottom is drawn in every state, including under the open menu.
		Display2.graphics.fillRect(0, Display2.height - 18, Display2.width, 18);
		Display2.graphics.setColor(0);
		Display2.graphics.drawLine(0, Display2.height - 18, Display2.width, Display2.height - 18);
		Display2.graphics.setColor(0xff555555);
		Display2.graphics.drawLine(0, Display2.height - 17, Display2.width, Display2.height - 17);

		if((getState() & 2L) != 0L)
		{
			commandMenu.enterCurrent();
			return;
		}

		Display2.graphics.setColor(0x8b8b8b);
		Display2.graphics.drawString(LanguageLoader.getString(69), 2, (Display2.height - Display2.font.getHeight()) - 1, 0);
		medalBanner.draw();
		// Cuts the offset by 1/8 on each paint: -120 becomes -105, then -92, and so on toward 0.
		x -= x << 9 >> 12;
		Display2.graphics.drawImage(commanderImage, (Display2.width - commanderImage.getWidth() - 4) - x, 3, 0);

		// Only the first set bit is drawn, checked as mission, then agility, then accuracy.
		if((getState() & 0x10L) != 0L)
		{
			// Scales the offset by 3500/4096 on each paint: 50 becomes 42, so the medal slides in
			// from the left toward x 5.
			y = y * 3500 >> 12;
			Display2.graphics.drawImage(medalBox, 5 - y, 5, 0);
			Display2.graphics.drawImage(missionMedal, 5 - y, 5, 0);
			return;
		}

		if((getState() & 8L) != 0L)
		{
			y = y * 3500 >> 12;
			Display2.graphics.drawImage(medalBox, 5 - y, 5, 0);
			Display2.graphics.drawImage(agilityMedal, 5 - y, 5, 0);
			return;
		}

		if((getState() & 4L) != 0L)
		{
			y = y * 3500 >> 12;
			Display2.graphics.drawImage(medalBox, 5 - y, 5, 0);
			Display2.graphics.drawImage(accuracyMedal, 5 - y, 5, 0);
		}
	}

	public final void renderScene()
	{
		// Clears to the scene background, then updates inside a bind/release pair on the 3D
		// graphics.
		Display2.graphics.setColor(SceneRenderer.backgroundColor);
		Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
		Display2.graphics3D.bind(Display2.graphics);
		SceneRenderer.update((int)frameTime, (int)time);
		Display2.world.update(time);
		Display2.graphics3D.release(Display2.graphics);
	}

	public final void setMedalFlags(short flags)
	{
		medalFlags = flags;
	}

	private Image commanderImage;
	private Image accuracyMedal;
	private Image agilityMedal;
	private Image missionMedal;
	private Image medalBox;
	private SceneList commandMenu;
	private short   medalFlags;
	private int     x, y;
	private long    timerMs;
	private TextBox medalBanner;
}
