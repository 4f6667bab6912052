/**
 * Always-enabled button handler. It switches to career mode, sends the owning TitleScreen to
 * selection 3 with a transition and resets its logo offset. It then sets planetIndex and
 * pilotIndex to -1 before saveSettings runs.
 */
final class RestartLevelAction implements ActionHandler {
    private final TitleScreen owner;

    public RestartLevelAction(TitleScreen owner) {
        this.owner = owner;
    }

    public final void onPress() {
        SaveGame.careerMode = true;
        TitleScreen.setSelectedIndex(this.owner, 3);
        TitleScreen.setTransitioning(this.owner, true);
        TitleScreen.resetLogoOffset(this.owner, 1);
        SaveGame.planetIndex = -1;
        SaveGame.pilotIndex = -1;
        SaveGame.saveSettings();
    }

    public final boolean isEnabled() {
        return true;
    }
}
