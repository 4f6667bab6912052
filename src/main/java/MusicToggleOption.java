/** Music on/off in the time trial's pause menu; music restarts with the stage's track. */
final class MusicToggleOption implements ActionHandler {
    /**
     * The owner is not kept.
     */
    MusicToggleOption(RaceScreen5 owner) {
    }

    public final void onPress() {
        // Each press flips music; turning it off stops every track.
        if (SaveGame.musicOn) {
            SaveGame.musicOn = false;
            SaveGame.musicPlayer.stopAll();
        } else {
            SaveGame.musicOn = true;
            // Odd planet indices play ingame.mid and even ones ingame2.mid; planet 3 gives
            // ingame.mid.
            if (SaveGame.planetIndex % 2 == 1) {
                SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame.mid";
            } else {
                SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame2.mid";
            }
            SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
        }
    }

    /**
     * The option can always be chosen.
     */
    public final boolean isEnabled() {
        return true;
    }
}
