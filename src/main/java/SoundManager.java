/*
 * Plays short AMR sound effects and a looping MIDI menu tune through MMAPI players. The
 * constructor builds and prefetches one player per entry of soundFiles; soundFiles, soundDurations
 * and soundVolumes are parallel arrays indexed by sound number. playSound lets only one effect
 * play at a time, tracked by currentSound and lastPlayTime, while the music methods manage a
 * separate MIDI player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager
{
   private Player[] players; 
   private Player midiPlayer;
   
   private static final String[] soundFiles =
   {
		"/HeliStrike/contentHeliStrike/sound/gun.amr",
		"/HeliStrike/contentHeliStrike/sound/rocket.amr",
		"/HeliStrike/contentHeliStrike/sound/funk01.amr",
		"/HeliStrike/contentHeliStrike/sound/funk02.amr",
		"/HeliStrike/contentHeliStrike/sound/funk03.amr",
		"/HeliStrike/contentHeliStrike/sound/funk04.amr",
		"/HeliStrike/contentHeliStrike/sound/funk05.amr",
		"/HeliStrike/contentHeliStrike/sound/funk06.amr",
		
		"/HeliStrike/contentHeliStrike/sound/roger.amr",	
		"/HeliStrike/contentHeliStrike/sound/engaged.amr",
		"/HeliStrike/contentHeliStrike/sound/explosion.amr",
   };
   
   private static final long[] soundDurations =
	{
		3000,
		2000,
		3000,
		4000,
		2000,
		2000,
		2000,
		2000,
		1000,
		1500,
		1500
	};
   
   /**
    * Used only as a priority in playSound; these values are never applied to a player.
    */
   private static short[] soundVolumes =
	{
		100,
		100,
		50,
		50,
		50,
		50,
		50,
		50,
		50,
		50,
		100
	};
   
   private long lastPlayTime = 0;
   private int currentSound = 0;
   
   public SoundManager()
   {
	   players = new Player[soundFiles.length];
	   
	   for(int i = 0; i < players.length; i++)
		   try
		   {
			   // A load failure leaves that entry null, and the remaining sounds still load.
			   InputStream inputStream = getClass().getResourceAsStream(soundFiles[i]);
			   players[i] = Manager.createPlayer(inputStream, "audio/amr");
			   players[i].setLoopCount(1);
			   players[i].prefetch(); // prefetch the audio resources for faster response
		   }
		   catch(Exception _ex) { }
   }

	public final void playSound(int which)
	{
		if(!Display2.soundOn) {
			return;
		}

		long time = Display2.screens[2].getTime();
		
		// The current sound is replaced once its duration has passed, or at any time by a sound of
		// equal or higher priority. Example: 1000 after a gun shot (priority 100, duration 3000),
		// a funk sound (50) is ignored, but an explosion (100) cuts in.
		if(time > lastPlayTime + soundDurations[currentSound] || soundVolumes[which] >= soundVolumes[currentSound])
		{
				try
				{
					if(players[currentSound] != null)
						players[currentSound].stop();
					currentSound = which;
					players[currentSound].start();
					lastPlayTime = Display2.screens[2].getTime();
				}
				catch(Exception _ex) { }	
		}
	}
	
	public final void playMusic()
	{
		try
		{
			// Closes any earlier music player before creating a new one.
			if(midiPlayer != null)
				midiPlayer.close();
			InputStream inputStream = getClass().getResourceAsStream("/HeliStrike/contentHeliStrike/sound/hs_menu.mid");
	        midiPlayer = Manager.createPlayer(inputStream, "audio/midi");
	        // A loop count of -1 repeats until the player is stopped.
	        midiPlayer.setLoopCount(-1);
	        midiPlayer.start();
	        inputStream.close();
		}
		catch(Exception _ex) { }
	}
	
	public final void stopMusic()
	{
		try
		{
			// Releases the player only while it is playing; on a null player the state check
			// throws and the exception is ignored.
			if(midiPlayer.getState() == Player.STARTED)
			{
				midiPlayer.stop();
				midiPlayer.deallocate();
				midiPlayer.close();
			}
		}
		catch(Exception _ex) { }
	}
	
	public final boolean isMusicPlaying()
	{
		try
		{
			if(midiPlayer != null && midiPlayer.getState() == Player.STARTED)
				return true;
		}
		catch(Exception _ex) { }
		
		return false;
	}
}
