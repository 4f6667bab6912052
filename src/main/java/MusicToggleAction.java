/**
 * Flips GameState.musicOn. Turning it off stops the player; turning it on stores the in-game MIDI
 * path in GameState.musicPath and plays it. The constructor ignores its screen, and the action is
 * always enabled.
 */
final class MusicToggleAction implements Task {

    /**
     * Constructs the song-toggle action.
     * 
     * @param tg
     */
    MusicToggleAction(Lifecycle tg) {
    }

    public final void execute() {
        if (GameState.musicOn) {
            GameState.musicOn = false;
            GameState.musicPlayer.stopAll();
        } else {
            GameState.musicOn = true;
            GameState.musicPath =   "/BurningTires/content/sound/ingame.mid";
            GameState.musicPlayer.playMusic(GameState.musicPath);
        }
    }

    public final boolean isEnabled() {
        return true;
    }

}
