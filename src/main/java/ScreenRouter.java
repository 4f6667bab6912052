import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Delays screen entry to the next tick so a switch never runs in the middle of input handling.
 */
public final class ScreenRouter {

	// current screen state
	public UiState currentScreen = null;

	// queue up the screen changes and apply them on the next tick
	private boolean 	 switchPending 	= false;

	private LoadingScreen2 loader		= null;
	
	// app
	public 	  MIDlet 	 midlet 		= null;
	
	public ScreenRouter(MIDlet m, GameCanvas c, LoadingScreen2 l) 	{ 
		midlet 		= m;
	
		loader 		= l;					 
		if(loader != null)
			loader.canvas = c; 
	}
	
	/**
	 * The old screen exits at once, but the new one enters only on the next tick.
	 */
	public final void setScreen(UiState s) {

		if (currentScreen != null) {		
			// clean up current screen
			if(loader != null) {
				// The loader repaints while the new screen enters, and stops once it has.
				if(!loader.running) { loader.start(); }
			}

			currentScreen.draw();
		}
		currentScreen  = s; 
		switchPending  = true; 
	}
	
	
	public final void quit3()  { ((O2JukeBoxMIDlet) midlet).quit(); }
	
	/**
	 * On a switch tick the key is not passed on, so one input is dropped.
	 */
	public final void tick(int key_code) {
		
		// apply a pending screen switch
		if(switchPending) { 

			// enter the new screen
			currentScreen.update();
															
			switchPending = false; 
		
			if(loader != null)
				loader.stop();
		}
		else { // if no screen switch is pending, give input key values to current screen
			if(currentScreen != null) { if(!currentScreen.isDone()) { currentScreen.update(); } else { currentScreen.handleKey(key_code); } }
		}
	}
}
