import javax.microedition.lcdui.Image;

/**
 * Start-up screen in two phases, drawn from processKeys on every call. In phase 0 the player picks
 * one of two text lines with key bits 2 and 64. Bit 256 then stores the choice as the music
 * setting, calls play(0), restarts the timer and enters phase 1. Phase 1 shows each logo centered
 * on white for three seconds, then calls GameGlobals.storage.show with the first entry of sprites.
 */
public final class SplashScreen3 extends GameState3 {
    private Image firstLogo;
    private Image secondLogo;
    private long startTime;
    private int phase;
    private int step;
    private int textColor;

    public final void initialize() {
        try {
            this.firstLogo = Utils.loadImage("/GOF/data/interface/fishlabs_logo.png");
            this.secondLogo = Utils.loadImage("/GOF/data/interface/abyss_logo.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.startTime = System.currentTimeMillis();
        this.phase = 0;
        this.step = 0;
        // textColor is 16 on screens at least 240 wide, otherwise 16 passed through Utils.scale
        // with the screen height; it sets the blink box height below.
        if (GameGlobals.screenWidth < 240) {
            this.textColor = Utils.scale(16, GameGlobals.screenHeight);
        } else {
            this.textColor = 16;
        }
    }

    public final void release() {
        this.firstLogo = null;
        this.secondLogo = null;
    }

    public final void processKeys(int keys) {
        if ((keys & 2) != 0 && this.step == 1) {
            this.step--;
        }
        if ((keys & 64) != 0 && this.step == 0) {
            this.step++;
        }
        if ((keys & 256) != 0 && this.phase == 0) {
            // The first line, step 0, turns music on; the second turns it off.
            GameGlobals.musicEnabled = this.step == 0;
            GameGlobals.gameCanvas.play(0);
            this.startTime = System.currentTimeMillis();
            this.phase = 1;
        }
        if (this.phase == 0) {
            // -16777216 is opaque black in ARGB; the -1 used in phase 1 is white.
            GameGlobals.graphics.setColor(-16777216);
            GameGlobals.graphics.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
            GameGlobals.soundPlayer.drawText(GameGlobals.graphics, 10, GameGlobals.screenHeight >> 1, GameGlobals.profile.getString(6) + " " + GameGlobals.profile.getString(18), 1);
            GameGlobals.soundPlayer.drawText(GameGlobals.graphics, 10, (GameGlobals.screenHeight >> 1) + GameGlobals.soundPlayer.getLineHeight() + 2, GameGlobals.profile.getString(6) + " " + GameGlobals.profile.getString(19), 1);
            if (this.step == 0) {
                // The blink box frames the selected line, 5 pixels wider than its text. Its height
                // is textColor plus 1 on screens taller than 128, plus 2 otherwise.
                UiDraw.drawBlink(5, (GameGlobals.screenHeight >> 1) - 2, GameGlobals.soundPlayer.measureWidth(GameGlobals.profile.getString(6) + " " + GameGlobals.profile.getString(18)) + 5, this.textColor + (GameGlobals.screenHeight > 128 ? 1 : 2));
            } else {
                UiDraw.drawBlink(5, (GameGlobals.screenHeight >> 1) - 2 + GameGlobals.soundPlayer.getLineHeight() + 2, GameGlobals.soundPlayer.measureWidth(GameGlobals.profile.getString(6) + " " + GameGlobals.profile.getString(19)) + 5, this.textColor + (GameGlobals.screenHeight > 128 ? 1 : 2));
            }
        } else {
            // Show each logo for three seconds, then move on
            GameGlobals.graphics.setColor(-1);
            GameGlobals.graphics.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
            if (System.currentTimeMillis() - this.startTime < 3000L) {
                // Anchor 3 is HCENTER | VCENTER, which centers the image on the screen.
                GameGlobals.graphics.drawImage(this.firstLogo, GameGlobals.screenWidth / 2, GameGlobals.screenHeight / 2, 3);
            } else if (System.currentTimeMillis() - this.startTime < 6000L) {
                GameGlobals.graphics.drawImage(this.secondLogo, GameGlobals.screenWidth / 2, GameGlobals.screenHeight / 2, 3);
            } else {
                GameGlobals.storage.show(GameGlobals.sprites[0]);
            }
        }
    }
}
