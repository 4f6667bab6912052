/** Quit (1) or main menu (0) in the race pause menu: opens the yes/no page for that choice. */
final class NavListener implements ActionHandler {
    private final RaceScreen2 owner;
    private final int value;

    NavListener(RaceScreen2 owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    public final void onPress() {
        RaceScreen2.setTempIndex(this.owner, this.value);
        RaceScreen2.getBackButton(this.owner).setTextIndex(this.value == 1 ? 0 : 46);
        RaceScreen2.getMenu(this.owner).setPending(1);
    }

    public final boolean isEnabled() {
        return true;
    }
}
