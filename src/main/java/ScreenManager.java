/*
 * Switches screens in two steps. setScreen stops the current screen, starts the loading canvas if
 * it is not running, and marks the new screen pending. The next handleKey call starts the new
 * screen and clears the loading flag instead of passing its value on. The first screen set skips
 * the stop and loading steps.
 */
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager
{
	public ScreenManager(MIDlet midlet, GameCanvas gameCanvas, LoadingScreen2 loadinCanvas)
	{
		currentScreen = null;
		screenPending = false;
		this.midlet = midlet;
		this.loadinCanvas = loadinCanvas;
		loadinCanvas.setCanvas(gameCanvas);
	}

	public final void setScreen(Behavior behavior)
	{
		if(currentScreen != null)
		{
			if(loadinCanvas != null && !loadinCanvas.running)
			{
				loadinCanvas.start();
			}
			currentScreen.stop();
		}
		currentScreen = behavior;
		screenPending = true;
	}

	public final Behavior getScreen()
	{
		return currentScreen;
	}

	public final void quitApp()
	{
		((O2JukeBoxMIDlet)midlet).quit();
	}

	public final void handleKey(int i)
	{
		if(screenPending)
		{
			currentScreen.start();
			screenPending = false;
			if(loadinCanvas != null)
			{
				loadinCanvas.running = false;
			}
		} else
		if(currentScreen != null)
		{
			// Only once no screen is pending is the value passed to the active screen.
			currentScreen.setValue(i);
			return;
		} 
	}

	private MIDlet midlet;
	private Behavior currentScreen;
	private LoadingScreen2 loadinCanvas;
	private boolean screenPending;
}
