/**
 * Toggles background music on each press: turning it off stops the player, turning it on picks and
 * starts a track; always enabled.
 */
final class MusicToggleListener implements ActionHandler
{
    MusicToggleListener(final RaceScreen2 raceScreen2) {
    }
    
    @Override
    public final void onPress() {
        if (SaveGame.musicOn) {
            SaveGame.musicOn = false;
            SaveGame.musicPlayer.stopAll();
        }
        else {
            SaveGame.musicOn = true;
            // An odd trackIndex selects ingame.mid, an even one ingame2.mid.
            if (SaveGame.planetIndex % 2 == 1) {
                SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame.mid";
            }
            else {
                SaveGame.musicPath = "/Planet_Riders_3D/content/sound/ingame2.mid";
            }
            SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
        }
    }
    
    @Override
    public final boolean isEnabled() {
        return true;
    }
}
