import com.mascotcapsule.micro3d.v3.Effect3D;

import javax.microedition.lcdui.Display;

/**
 * Shared mutable state that stays alive across canvas switches, since it is held in static fields.
 */
public final class GameState {

	public static int maxLives = 5;
	
	public static int score    = 0;	
	
	public static boolean soundOn = true;
	
	public static boolean musicOn = true;
	
	public static boolean vibrateOn = true;
	
	public static long startTime = 0;
	
	public static long lastTime = 0;
	
	public static int currentLevel = 0;
	
	public static int stage = 0;
	
	public static Display gameDisplay;
	
	public static int frameCount = 0;
	
	public static boolean debugMode = false;
	
	/**
	 * Has no initializer, so it stays 0 until assigned.
	 */
	public static float scale;
	
	public static Effect3D effect;
	
}
