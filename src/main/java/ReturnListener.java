/** Main menu entry of the race's options page: opens the yes/no page for it. */
final class ReturnListener implements ActionHandler {
    private final RaceScreen2 owner;

    ReturnListener(RaceScreen2 owner) {
        this.owner = owner;
    }

    public final void onPress() {
        RaceScreen2.setTempIndex(this.owner, 0);
        RaceScreen2.getBackButton(this.owner).setTextIndex(46);
        RaceScreen2.getMenu(this.owner).setPending(1);
    }

    public final boolean isEnabled() {
        return true;
    }
}
