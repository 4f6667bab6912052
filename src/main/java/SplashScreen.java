/*
 * Shows a preloader logo centred on white for three seconds from construction, then asks the
 * ScreenRouter to switch to the screen given by setNext. update loads the logo and sets loaded,
 * draw drops the logo again, and isDone reports loaded. The painting and the timed switch both
 * happen in handleKey.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends UiState {
    private ScreenRouter host;
    private UiState next;
    private Graphics graphics;
    private int width;
    private int height;
    private Image logo;
    private long startTime;
    private boolean loaded;

    public SplashScreen(ScreenRouter host, Graphics graphics, int width, int height) {
        this.host = host;
        next = null;
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        logo = null;
        startTime = System.currentTimeMillis();
    }

    public final void setNext(UiState next) {
        this.next = next;
    }

    public final void update() {
        try {
            logo = ImageScaler.loadImage("/RA/res/FS_preloader.png");
        } catch(Exception e) {
            e.printStackTrace();
        }
        loaded = true;
    }

    public final void draw() {
        logo = null;
        loaded = false;
    }

    public final boolean isDone() {
        return loaded;
    }

    public final void handleKey(int lIntKeycode) {
        // Timing starts in the constructor, not in update, so time spent loading the logo counts
        // toward the three seconds.
        if(System.currentTimeMillis() - startTime < 3000L) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(logo, (width - logo.getWidth()) / 2, (height - logo.getHeight()) / 2, 20);
        } else {
            host.setScreen(next);
        }
    }
}
