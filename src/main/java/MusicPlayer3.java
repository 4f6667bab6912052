/*
 * Plays one looping MIDI resource at a time through a static Player shared by all instances, and
 * stops it through a static method.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer3 {
    private static Player player;

    public final void playMusic(String filename) {
        try {
            if (player != null) {
                player.close();
            }
            InputStream iss = getClass().getResourceAsStream(filename);
            player = Manager.createPlayer(iss, "audio/midi");
            // A loop count of -1 repeats the track until it is stopped.
            player.setLoopCount(-1);
            player.start();
            iss.close();
        } catch (Exception e) {
        }
    }

    public static void stopMusic() {
        try {
            // Acts only on a started player; with no player yet, the resulting exception is caught
            // and nothing happens.
            if (player.getState() == Player.STARTED) {
                player.stop();
                player.deallocate();
                player.close();
            }
        } catch (Exception e) {
        }
    }
}
