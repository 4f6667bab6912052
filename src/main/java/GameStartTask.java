/** Continues the saved championship from its stage and rider. */
final class GameStartTask implements ActionHandler {
    /**
     * The title screen whose selection and transition state onPress changes.
     */
    private final TitleScreen owner;

    GameStartTask(TitleScreen owner) {
        this.owner = owner;
    }

    /**
     * Clears every score, takes the planet and pilot from the first two selection bytes, and
     * enters career and in-game mode. It then sets the owner's selection to 3 and starts its
     * transition.
     */
    public final void onPress() {
        for (int i = 0; i < SaveGame.scores.length; ++i) {
            SaveGame.scores[i] = 0;
        }
        SaveGame.planetIndex = SaveGame.selectionBytes[0];
        SaveGame.pilotIndex = SaveGame.selectionBytes[1];
        SaveGame.careerMode = true;
        SaveGame.inGame = true;
        TitleScreen.setSelectedIndex(this.owner, 3);
        TitleScreen.setTransitioning(this.owner, true);
        TitleScreen.resetLogoOffset(this.owner, 1);
    }

    public final boolean isEnabled() {
        // Enabled only when the first selection byte is not -1.
        return SaveGame.selectionBytes[0] != -1;
    }
}
