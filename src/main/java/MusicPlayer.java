import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private Player musicPlayer;
    private Player sfxPlayer;

    /**
     * Plays looping background music from the given resource.
     *
     * @param resourcePath Path to the audio file.
     */
    public final void playMusic(String resourcePath) {
    	try {
            if (musicPlayer != null) {
                musicPlayer.close();
                musicPlayer = null;
            }
            InputStream stream = getClass().getResourceAsStream(resourcePath);
            musicPlayer = Manager.createPlayer(stream, "audio/midi");
            // -1 loops without end. On failure the player is freed and the field is cleared, so
            // isPlaying reports false.
            musicPlayer.setLoopCount(-1); // Infinite loop
            musicPlayer.start();
            stream.close();
        } catch (Exception e) {
            System.out.println("Sound:playMusic : " + e);
            if(musicPlayer != null) {
                musicPlayer.deallocate();
                musicPlayer.close();
            }
            musicPlayer = null;
        }
    }

    /**
     * Plays a music clip once.
     */
    public final void playOnce(String resourcePath) {
        try {
            if (musicPlayer != null) {
                musicPlayer.close();
            }
            InputStream stream = getClass().getResourceAsStream(resourcePath);
            musicPlayer = Manager.createPlayer(stream, "audio/midi");
            // Errors are swallowed, and musicPlayer may then hold a player that never started.
            musicPlayer.setLoopCount(1); // Play once
            musicPlayer.start();
            stream.close();
        } catch (Exception ignore) {}
    }

    /**
     * Checks if the background music is still playing.
     * @return True if music is running.
     */
    public final boolean isPlaying() {
        try {
            // Any exception while reading the state counts as not playing.
            return musicPlayer != null && musicPlayer.getState() == Player.STARTED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops all audio playback (music and sound effect).
     */
    public final void stopAll() {
        try {
            // Only players in the STARTED state are stopped. A missing music player is skipped
            // and the effect player is still checked.
            if (musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
            	musicPlayer.stop();
            	musicPlayer.deallocate();
            	musicPlayer.close();
            }

            if (sfxPlayer.getState() == Player.STARTED) {
                sfxPlayer.stop();
                sfxPlayer.deallocate();
                sfxPlayer.close();
                sfxPlayer = null;
            }
        } catch (Exception ignore) {}
    }

    /**
     * Plays a sound effect.
     *
     * @param resourcePath Path to the audio file.
     */
    public final void playSound(String resourcePath) {
        try {
            // The previous effect is closed first, so at most one effect plays at a time.
            if (sfxPlayer != null) {
                sfxPlayer.stop();
                sfxPlayer.deallocate();
                sfxPlayer.close();
                sfxPlayer = null;
            }

            InputStream stream = getClass().getResourceAsStream(resourcePath);
            // Effects are AMR, while music is MIDI.
            sfxPlayer = Manager.createPlayer(stream, "audio/amr");
            sfxPlayer.setLoopCount(1); // Play once
            sfxPlayer.start();
        } catch (Exception ignore) {}
    }
}
