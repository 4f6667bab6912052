/*
 * Runs a background thread that logs a timestamp and flushes the attached canvas about every 200
 * ms while running is true. start sets the flag before spawning the thread, and stop clears it so
 * the loop ends after its current sleep.
 */
import javax.microedition.lcdui.game.GameCanvas;

public class LoadingScreen2 implements Runnable {
    public volatile boolean running = false;
    public GameCanvas canvas;
    private Thread worker;

    public final void run() {
        while(this.running) {
            this.logProgress();
            // Until setCanvas is called, frames only log and skip flushing.
            if(this.canvas != null) {
                this.canvas.flushGraphics();
            }

            try {
                Thread.sleep(200L);
            } catch (Exception e) {
                this.running = false;
            }
        }

    }

    public final void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void logProgress() {
        System.out.println("loading thread ..." + System.currentTimeMillis());
    }

    public final void stop() {
        this.running = false;
    }

    public final void start() {
        this.running = true;
        this.worker = new Thread(this);
        this.worker.start();
    }
}
