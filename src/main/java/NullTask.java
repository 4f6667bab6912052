/**
 * An action handler that does nothing, always reports itself disabled and ignores its title screen
 * argument.
 */
final class NullTask implements ActionHandler {
    NullTask(TitleScreen titleScreen) { }

    public final void onPress() {
    }

    public final boolean isEnabled() {
        return false;
    }
}
