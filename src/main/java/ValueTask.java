/** Quit (1) or main menu (0) in the time trial's menus: opens the yes/no page for that choice. */
final class ValueTask implements ActionHandler {
    private final RaceScreen5 owner;
    private final int value;

    ValueTask(RaceScreen5 owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    public final void onPress() {
        RaceScreen5.setHCounter(this.owner, this.value);
        RaceScreen5.getSoftKeyCommand(this.owner).setTextIndex(this.value == 1 ? 0 : 46);
        RaceScreen5.getMenu(this.owner).setPending(1);
    }

    public final boolean isEnabled() {
        return true;
    }
}
