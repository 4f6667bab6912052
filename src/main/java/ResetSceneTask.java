/**
 * Always-enabled task whose execute stops the music, then makes Display2.screens[2] the current
 * screen.
 */
final class ResetSceneTask implements Overlay2 {

    public ResetSceneTask(MedalScreen medalScreen) {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void execute() {
        Display2.music.stopMusic();
        Display2.screenManager.setScreen(Display2.screens[2]);
    }
}
