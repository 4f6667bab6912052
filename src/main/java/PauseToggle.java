final class PauseToggle implements Toggle {
    public PauseToggle(GameScreen2 gameScreen2) {
    }

    public final void onSelect() {
        // Flips Display2.enabled. Music starts only if it is now enabled and not playing; every
        // other case stops it.
        if ((Display2.enabled = !Display2.enabled) && !Display2.music.isPlaying()) {
            Display2.music.start();
            return;
        }
        Display2.music.stop();
    }

    public final boolean isEnabled() {
        return true;
    }

    public final boolean isChecked() {
        return Display2.enabled;
    }
}
