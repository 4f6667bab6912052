final class PlaybackTask
        implements Overlay2 {
    public PlaybackTask(TitleScene scene) {
    }

    /**
     * Plays the first entry of the shared sound table on every run.
     */
    public final void run() {
        Display2.soundPlayer.play(Display2.sounds[0]);
    }

    public final boolean isSkipable() {
        return true;
    }
}
