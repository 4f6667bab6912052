/**
 * Handler that is always enabled and flips the shared SaveGame.sfxOn flag on each press.
 */
final class FlagToggler implements ActionHandler {

    FlagToggler(RaceScreen2 screen) {
    }

    public final boolean isEnabled() {
        return true;
    }

    public final void onPress() {
        if (SaveGame.sfxOn) {
            SaveGame.sfxOn = false;
            return;
        }
        SaveGame.sfxOn = true;
    }
}
