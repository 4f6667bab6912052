import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays music. Manages calls to javax.microedition.media.Player. Also manages looping and 
 * transitioning between one piece of music and another.
 */
public final class MusicPlayer2
{

    /**
     * Resource paths of the music tracks, without suffix and extension.
     */
    private static final String[] trackPaths = {
	"/GOF/data/sound/GoF_Menu",
	"/GOF/data/sound/GoF_InGame",
	"/GOF/data/sound/GoF_Battle",
	"/GOF/data/sound/GoF_Won",
	"/GOF/data/sound/GoF_Alien",
	"/GOF/data/sound/GoF_Station",
	};
    private int trackIndex;
    /**
     * The player is static, so every instance drives the same player.
     */
    private static Player player;
    private int volume;
    private int baseVolume;
    private VolumeControl volumeControl;
    /**
     * Set by play. While set, update lowers the volume by 2 per call and changes track once it
     * reaches 0.
     */
    private boolean fadeIn = false;

    public MusicPlayer2()
    {
	baseVolume = 100;
	volume = 0;
    }

    /**
     * Releases the player.
     */
    public final void close()
    {
	if (player != null)
	{
	    //deallocate everything, then close the whole player.
	    if (player.getState() != 0)
		player.deallocate();
	    player.close();
	    player = null;
	}
	volumeControl = null;
    }

    public final void update()
    {
	if (!GameGlobals.musicEnabled)
	    return;
	if (fadeIn)
	{
	    volume -= 2;
	    if (volume <= 0)
	    {
		fadeIn = false;
		try
		{
		    stopPlayer();
		    String suffix = "";
		    // Track 2 has two files, chosen at random with suffix 1 or 2.
		    if (trackIndex == 2)
		    {
			suffix = GameGlobals.random.nextInt(2) == 0 ? "1" : "2";
		    }
		    InputStream is;
		    (player = Manager.createPlayer(
				is = getClass().getResourceAsStream(trackPaths[trackIndex] + suffix + ".MID"),
				"audio/midi")).setLoopCount(-1);
		    player.start();
		    volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
		    baseVolume = volumeControl.getLevel();
		    // The new track starts at the device's current level. It does not ramp up.
		    volume = baseVolume;
		    is.close();
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
	    }//if volume <= 0
	    if (volumeControl != null)
		volumeControl.setLevel(volume);
	}//if fading
    }

    /**
     * Requests the given track; it starts once the current volume has faded out.
     */
    public final void play(int newTrackIndex)
    {
	if (GameGlobals.musicEnabled)
	{
	    //if the requested music isn't already playing
	    if (!(GameGlobals.musicEnabled && player != null
		    && player.getState() == javax.microedition.media.Player.STARTED
		    && newTrackIndex == trackIndex))
	    {
		this.trackIndex = newTrackIndex;
		fadeIn = true;
		return;
	    }
	}// music enabled
    }//play

    public final void stopPlayer()
    {
	if (player == null)
	{
	    //return, as everything's already done.
	    return;
	}
	try
	{
	    // A player that is not closed yet is stopped and closed, whether it is started or paused.
	    // Any exception is swallowed.
	    if (player.getState() != Player.CLOSED)
	    {
		volume = 0;
		player.stop();
		player.deallocate();
		player.close();
	    }//if not closed
	}//try
	catch (Exception e)
	{
	    return;
	}//catch
    }
}
