/*
 * Holds static state shared across the game: option flags with their defaults, the current level,
 * display and graphics handles, storage and the shared Random. Apart from the flags, level and
 * name, fields start null or zero until other code assigns them.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameGlobals {
    private static final String[] ROLES = {"terran", "vossk", "occular", "multipod", "leonid", "grey", "nivelian", "ceti", "cyborg", "outlaw"};
    public static boolean musicEnabled    = false;
    public static boolean vibrateEnabled  = true;
    public static boolean sfxEnabled      = true;
    public static boolean tutorialEnabled = true;
    public static int currentLevel       = 0;

    public static LocalizedText profile;
    public static Font font;
    public static Graphics graphics;
    public static Graphics3D graphics3D;
    public static Effect3D   effect3D;
    public static int screenWidth;
    public static int screenHeight;
    public static MusicPlayer2 gameCanvas;
    public static FontRenderer soundPlayer;
    public static Display display;
    public static Random random;
    public static String playerName = "";
    public static Storage storage;
    public static GameState3[] sprites;
    public static void vibrate(int duration) {
        // Vibrates only while vibrateEnabled is set; display must be assigned before the first
        // call with the flag on.
        if(vibrateEnabled) { display.vibrate(duration); }
    }
}
