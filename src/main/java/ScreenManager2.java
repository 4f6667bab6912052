/*
 * Runs one menu screen at a time as a three-state machine driven by tick. State 0 runs a frame of
 * the current screen (updateTime, updateCamera, renderScene, paint and flushGraphics). State 1
 * unloads the old screen and activates the pending one. State 2 initializes and starts the new
 * screen. setScreen only queues the switch, so the swap happens on later ticks, and keys reach the
 * screen only in state 0.
 */
import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenManager2{
	  private MenuHost current;
	  private MenuHost pending;
	  private GameCanvas canvas;
	  private LoadingScreen2 inputHandler;
	  /**
	   * Starts in 2: with no current screen tick does nothing until setScreen queues one.
	   */
	  private short state = 2;

	  public ScreenManager2(GameCanvas canvas, LoadingScreen2 inputHandler)
	  {
	    this.canvas = canvas;
	    this.inputHandler = inputHandler;
	    inputHandler.setCanvas(canvas);
	  }

	  public final void setScreen(MenuHost newScreen){
	    this.pending = newScreen;
	    this.state = 1;
	    if (this.pending != null) {
	      this.pending.prepare();
	    }
	  }

	  public final void keyPressed(int keycode){
	    if ((this.current != null) && (this.state == 0)) {
	      this.current.keyPressed(keycode);
	    }
	  }

	  public final void keyReleased(int keycode){
	    if ((this.current != null) && (this.state == 0)) {
	      this.current.keyReleased(keycode);
	    }
	  }

	  public final void tick(){
	    try
	    {
	      switch (this.state) {
	      case 0:
	        if (this.current != null) {
	          this.current.updateTime();
	          this.current.updateCamera();
	          this.current.renderScene();
	          this.current.paint();
	          this.canvas.flushGraphics();
	        }

	        break;
	      case 1:
	        if (this.current != null) {
	          // The input handler is started before the old screen unloads and stopped only after
	          // the new one initializes, covering the whole load.
	          if (this.inputHandler != null) {
	            this.inputHandler.start();
	          }

	          this.current.unload();
	        }

	        this.current = this.pending;
	        if (this.current != null) {
	          this.current.activate();
	        }

	        this.state = 2;
	        break;
	      case 2:
	        if (this.current != null) {
	          this.current.initialize();

	          if (this.inputHandler != null) {
	            this.inputHandler.stop();
	          }
	          this.state = 0;
	          this.current.start();
	        }     	
	      }
	    }catch (Exception e){ 
	    	e.printStackTrace();
	    }
	  }

	  public final void unloadScreen(){
	    if (this.current != null) {
	      this.current.unload();
	    }
	  }
}
