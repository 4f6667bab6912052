/**
 * Always-enabled task that stores its constructor flag as the music setting, then switches to
 * screen index 2.
 */
final class SettingApplyAction implements Task {
    private boolean flag;

    SettingApplyAction(LoadingBarScreen screen, boolean flag) {
        this.flag = flag;
    }

    public final boolean isEnabled() {
        return true;
    }

    public final void execute() {
        GameState.musicOn = flag;
        GameState.screenManager.setScreen(GameState.screens[2]);
    }
}
