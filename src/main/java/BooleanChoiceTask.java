/** A music yes/no entry of the first-run menu: stores the choice and goes to the splash. */
final class BooleanChoiceTask implements ActionHandler {
    private final boolean value;

    BooleanChoiceTask(MenuScreen owner, boolean value) {
        this.value = value;
    }

    public final void onPress() {
        SaveGame.musicOn = this.value;
        SaveGame.screenManager.setScreen(SaveGame.screens[1]);
    }

    public final boolean isEnabled() {
        return true;
    }
}
