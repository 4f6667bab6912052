/*
 * Holds process-wide settings and counters as static fields that any class reads and writes
 * directly. They start from the defaults shown and last for the whole run.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;

import javax.microedition.lcdui.Display;

/** Global runtime state. */
public final class GlobalState {
    public static int difficulty = 5;
    public static int score      = 0;
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static long elapsedTime     = 0L;
    public static boolean running      = true;
    public static int currentStage;
    public static int frameCount;
    public static Display display;
    public static int lives;

    public static boolean paused   = false;
    public static float speedScale;
    public static Effect3D sharedEffect;
    public static long startTime = 0L;
}
