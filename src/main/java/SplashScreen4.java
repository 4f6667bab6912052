/*
 * Shows one logo and then another, each centred on a white screen for two seconds, drawn together
 * with a soft-key image, then switches to screens[2]; a key press moves on early. start plays the
 * menu music when enabled and loads the three images. setValue is called once per frame with the
 * pressed-key bits and drives both the timing and the drawing. stop drops the images. The clock is
 * first read in start, so the first frame's delta is measured from that point.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen4 extends Behavior
{
    private Image publisherLogo;
    private Image studioLogo;
    private Image softPlayImage;
    private long currentTime;
    private long previousTime;
    private long frameTime;
    private long elapsed;
    private boolean skipped = false;
    
    public final void start() {
        if (SaveGame.musicOn) {
            SaveGame.musicPath = "/Planet_Riders_3D/content/sound/menu.mid";
            SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
        }
        try {
            // Screens narrower than 176 pixels load the big logo through the scaling loader. Wider
            // screens use loadScrambledImage, like the other two images.
            if (SaveGame.screenWidth < 176) {
                final String path = "/Planet_Riders_3D/content/interface/splash/fishlabs_logo_big.png";
                this.publisherLogo = ImageLoader2.loadImageScaled("/Planet_Riders_3D/content/interface/splash/fishlabs_logo_big.png", true);
            }
            else {
                this.publisherLogo = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/splash/fishlabs_logo_big.png");
            }
            this.studioLogo = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/splash/abyss_logo.png");
            this.softPlayImage = ImageLoader2.loadScrambledImage("/Planet_Riders_3D/content/interface/soft_play.png");
        }
        catch (Exception e) {
            // A load failure is only printed. Any image not loaded by then stays null.
            e.printStackTrace();
        }
        this.currentTime = System.currentTimeMillis();
        this.previousTime = this.currentTime;
        this.elapsed = 0L;
    }
    
    public final void stop() {
        this.softPlayImage = null;
        this.publisherLogo = null;
        this.studioLogo = null;
        // Asks the VM to reclaim the three images just released.
        System.gc();
    }
    
    public final void setValue(final int value) {
        // Frame time is the gap since the previous call, or since start for the first call, and it
        // accumulates in elapsed.
        this.previousTime = this.currentTime;
        this.currentTime = System.currentTimeMillis();
        this.frameTime = this.currentTime - this.previousTime;
        this.elapsed += this.frameTime;
        // 16777215 is 0xFFFFFF, so each frame starts from a full white screen.
        SaveGame.graphics.setColor(16777215);
        SaveGame.graphics.fillRect(0, 0, SaveGame.screenWidth, SaveGame.screenHeight);
        // From 0 to 1999 ms the first logo shows, and from 2000 to 3999 ms the second. From 4000
        // ms on, this branch is skipped and the screen change runs.
        if (this.elapsed < 4000L) {
            if (this.elapsed < 2000L) {
                // Anchor 20 is TOP | LEFT, so subtracting the image size from the screen size and
                // halving it centres the image.
                SaveGame.graphics.drawImage(this.publisherLogo, (SaveGame.screenWidth - this.publisherLogo.getWidth()) / 2, (SaveGame.screenHeight - this.publisherLogo.getHeight()) / 2, 20);
            }
            else {
                SaveGame.graphics.drawImage(this.studioLogo, (SaveGame.screenWidth - this.studioLogo.getWidth()) / 2, (SaveGame.screenHeight - this.studioLogo.getHeight()) / 2, 20);
            }
            AnchorGraphics.drawAnchoredImage(this.softPlayImage, ImageLoader2.scaleWidth(5), 5, 11182080);
            // keep showing the splash until time runs out or a skip key is pressed
            if ((value & 0x2000) == 0x0 && (value & 0x100) == 0x0) {
                return;
            }
        }
        // Reached either once elapsed hits 4000 ms or on a frame where key bit 0x2000 or 0x100 is
        // set.
        SaveGame.screenManager.setScreen(SaveGame.screens[2]);
    }
}
