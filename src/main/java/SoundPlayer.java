/*
 * Plays short AMR effects and looping MIDI menu music through the mobile media API. The
 * constructor prefetches one Player per path. The static arrays line up by index, so sound n uses
 * the path, duration and priority stored at n. Only one effect counts as current at a time.
 * playSound checks each request against it using the level screen's elapsed time, so scenes[2]
 * must be a LevelScreen whenever effects play.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
    private Player[] players;
    private Player midiPlayer;
    private static final String[] soundPaths;
    private static final long[] soundDurations;
    private static short[] soundPriorities;
    private long lastPlayTime;
    private int currentSound;
    
    static {
        soundPaths = new String[] { "/HeliStrike/contentHeliStrike/sound/gun.amr",  "/HeliStrike/contentHeliStrike/sound/rocket.amr", "/HeliStrike/contentHeliStrike/sound/funk01.amr", "/HeliStrike/contentHeliStrike/sound/funk02.amr", "/HeliStrike/contentHeliStrike/sound/funk03.amr", "/HeliStrike/contentHeliStrike/sound/funk04.amr", "/HeliStrike/contentHeliStrike/sound/funk05.amr", "/HeliStrike/contentHeliStrike/sound/funk06.amr", "/HeliStrike/contentHeliStrike/sound/roger.amr", "/HeliStrike/contentHeliStrike/sound/engaged.amr", "/HeliStrike/contentHeliStrike/sound/explosion.amr" };
        soundDurations = new long[] { 3000L, 2000L, 3000L, 4000L, 2000L, 2000L, 2000L, 2000L, 1000L, 1500L, 1500L };
        SoundPlayer.soundPriorities = new short[] { 100, 100, 50, 50, 50, 50, 50, 50, 50, 50, 100 };
    }
    
    public SoundPlayer() {
        this.lastPlayTime = 0L;
        this.currentSound = 0;
        this.players = new Player[SoundPlayer.soundPaths.length];
        for (int i = 0; i < this.players.length; ++i) {
            try {
                // A load failure is swallowed and leaves that slot null; playSound skips stopping
                // a null current slot.
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(SoundPlayer.soundPaths[i]);
                this.players[i] = Manager.createPlayer(resourceAsStream, "audio/amr");
                this.players[i].setLoopCount(1);
                this.players[i].prefetch();
            }
            catch (Exception ex) {}
        }
    }
    
    // Interrupts the current sound once it has played long enough or the new one has at least its priority.
    public final void playSound(final int n) {
        if (!Game.soundEnabled) {
            return;
        }
        // Equal priority also interrupts, so repeated gunfire stops its clip and starts it again where it stopped.
        if (((LevelScreen)Game.scenes[2]).getElapsedTime() > this.lastPlayTime + SoundPlayer.soundDurations[this.currentSound] || SoundPlayer.soundPriorities[n] >= SoundPlayer.soundPriorities[this.currentSound]) {
            try {
                if (this.players[this.currentSound] != null) {
                    this.players[this.currentSound].stop();
                }
                this.currentSound = n;
                this.players[this.currentSound].start();
                this.lastPlayTime = ((LevelScreen)Game.scenes[2]).getElapsedTime();
            }
            catch (Exception ex) {}
        }
    }
    
    public final void playMenuMusic() {
        try {
            if (this.midiPlayer != null) {
                this.midiPlayer.close();
            }
            final InputStream resourceAsStream = this.getClass().getResourceAsStream("/HeliStrike/contentHeliStrike/sound/hs_menu.mid");
            (this.midiPlayer = Manager.createPlayer(resourceAsStream, "audio/midi")).setLoopCount(-1);
            this.midiPlayer.start();
            resourceAsStream.close();
        }
        catch (Exception ex) {}
    }
    
    public final void stopMusic() {
        try {
            // 400 is Player.STARTED, so a player that was created but never started is left open.
            // A null midiPlayer throws here, and the exception is silently ignored.
            if (this.midiPlayer.getState() == 400) {
                this.midiPlayer.stop();
                this.midiPlayer.deallocate();
                this.midiPlayer.close();
            }
        }
        catch (Exception ex) {}
    }
    
    public final boolean isMusicPlaying() {
        try {
            return this.midiPlayer != null && this.midiPlayer.getState() == 400;
        }
        catch (Exception ex) {
            return false;
        }
    }
}
