/**
 * Sound setup run once at start. The game has music only (MusicPlayer2) and no sound effects, so
 * there is nothing to prepare.
 */
public final class SoundSetup {
    private SoundSetup() {
    }

    public static void init() {
    }
}
