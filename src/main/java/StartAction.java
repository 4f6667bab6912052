/**
 * An action that is always enabled. When pressed, it sets its title screen's selected index to 8,
 * marks the screen as transitioning and resets its logo offset to 1, in that order.
 */
final class StartAction implements ActionHandler {
    private final TitleScreen titleScreen;

    StartAction(TitleScreen titleScreen) {
        this.titleScreen = titleScreen;
    }

    @Override
    public final void onPress() {
        TitleScreen.setSelectedIndex(this.titleScreen, 8);
        TitleScreen.setTransitioning(this.titleScreen, true);
        TitleScreen.resetLogoOffset(this.titleScreen, 1);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
