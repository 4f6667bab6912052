/**
 * An action that is always enabled and quits the application through the shared screen manager
 * when pressed.
 */
final class ResumeAction implements ActionHandler {
    ResumeAction(TitleScreen titleScreen) {
    }

    public final void onPress() {
        SaveGame.screenManager.quitApp();
    }

    public final boolean isEnabled() {
        return true;
    }
}
