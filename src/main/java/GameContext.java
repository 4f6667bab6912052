/*
 * Holds the game's shared state in public static fields, so any class reads and writes the same
 * flags, graphics handles, random source and scene array without passing references. Apart from
 * the flags, level number and status text, nothing here creates these objects. They stay null
 * until other code assigns them, and that must happen before use.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameContext
{
    public static boolean demoMode = false;
    public static boolean vibrationEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean sfxEnabled = true;
    public static int currentLevel = 0;
    public static Settings settings;
    public static Font font;
    public static Graphics graphics;
    public static Graphics3D graphics3D;
    public static Effect3D effect3D;
    public static int fontHeight;
    public static int timeStep;
    public static GameCanvas canvas;
    public static Renderer renderer;
    public static Display display;
    public static Random random;
    public static String statusText = "";
    public static SoundManager soundManager;
    public static Scene[] scenes;
    
    static {
        // Faction names, not used further
        String[] factionNames = { "terran", "vossk", "occular", "multipod", "leonid", "grey", "nivelian", "ceti", "cyborg", "outlaw" };
    }
    
    /**
     * Passes a duration in milliseconds to Display.vibrate only when vibrationEnabled is set.
     * display must already be assigned, or the call throws.
     */
    public static final void vibrate(final int n) {
        if (GameContext.vibrationEnabled) {
            GameContext.display.vibrate(n);
        }
    }
}
