final class RestartLevelAction implements ActionHandler {
    private final RaceScreen owner;

    public RestartLevelAction(RaceScreen owner) {
        this.owner = owner;
    }

    public final void onPress() {
        // The resume level and position are cleared to -1 before saveSettings, so the save writes
        // the cleared values.
        SaveGame.restartPending = true;
        RaceScreen.setSelectedIndex(this.owner, 3);
        RaceScreen.setTransitioning(this.owner, true);
        RaceScreen.resetLogoOffset(this.owner, 1);
        SaveGame.resumeLevel = -1;
        SaveGame.resumePosition = -1;
        SaveGame.saveSettings();
    }

    public final boolean isEnabled() {
        return true;
    }
}
