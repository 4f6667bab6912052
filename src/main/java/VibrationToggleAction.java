/** The options page's music entry: switches the menu music on or off. */
final class VibrationToggleAction implements ActionHandler {
    VibrationToggleAction(TitleScreen owner) {
    }

    public final void onPress() {
        if (SaveGame.musicOn) {
            SaveGame.musicOn = false;
            SaveGame.musicPlayer.stopAll();
        } else {
            SaveGame.musicOn = true;
            SaveGame.musicPlayer.stopAll();
            SaveGame.musicPath = "/Planet_Riders_3D/content/sound/menu.mid";
            SaveGame.musicPlayer.playMusic(SaveGame.musicPath);
        }
    }

    public final boolean isEnabled() {
        return true;
    }
}
