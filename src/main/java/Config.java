import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * RA's globals: the canvas and display, the settings and their flags, and the text table
 * (strings and texts are the same table).
 */
public final class Config {
    public static GameCanvas canvas;
    public static Display display;
    public static GameSettings settings;
    // music, option flag, vibration, language (1 = ENGLISH)
    public static int[] defaults = { 1, 1, 1, 1 };
    public static TextSource strings;
    public static TextSource texts;
    public static boolean musicOn;
    public static boolean soundOn;
    public static boolean vibrationEnabled;
    public static byte language;
    public static int introState;
    // one value per building on the buildings page
    public static int[] statValues;

    public static void init() {
        strings = new TextSource();
        texts = strings;
        statValues = new int[8];
        introState = 0;
    }

    public static void shutdown() {
        MusicPlayer3.stopMusic();
    }
}
