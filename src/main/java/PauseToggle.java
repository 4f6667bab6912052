final class PauseToggle implements Toggle {
    public PauseToggle(MenuHost gameScreen2) {
    }

    public final void execute() {
        // Flips Display2.musicOn. Music starts only if it is now enabled and not playing; every
        // other case stops it.
        if ((Display2.musicOn = !Display2.musicOn) && !Display2.music.isMusicPlaying()) {
            Display2.music.playMusic();
            return;
        }
        Display2.music.stopMusic();
    }

    public final boolean isEnabled() {
        return true;
    }

    public final boolean isOn() {
        return Display2.musicOn;
    }
}
