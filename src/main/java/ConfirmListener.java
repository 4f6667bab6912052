/**
 * Listener for the confirm action.
 */
final class ConfirmListener implements ActionHandler {
    private final RaceScreen2 owner;

    ConfirmListener(RaceScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onPress() {
        // Temp index 0 starts the closing transition, records transition 2, clears the in-game
        // flag and forces substate 5 to finish; any other index quits the application.
        if (RaceScreen2.getTempIndex(this.owner) == 0) {
            RaceScreen2.getTransition(this.owner).startClosing();
            RaceScreen2.setTransitionIndex(this.owner, 2);
            SaveGame.inGame = false;
            RaceScreen2.forceFinishSubstate(this.owner, (byte) 5);
        } else {
            SaveGame.screenManager.quitApp();
        }
    }
}
