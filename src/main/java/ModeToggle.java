final class ModeToggle implements ActionHandler {
    ModeToggle(OptionsMenu menu) {
    }

    /**
     * Flips between 1 and 2. Any other value becomes 2.
     */
    public final void onPress() {
        if(RaceGame.modeState == 2) {
            RaceGame.modeState = 1;
            return;
        } else {
            RaceGame.modeState = 2;
            return;
        }
    }

    public final boolean isEnabled() {
        return true;
    }
}
