/**
 * Flips SaveGame.difficulty on each press: 2 becomes 1 and any other value becomes 2; always
 * enabled.
 */
final class ModeToggle implements ActionHandler {
    ModeToggle(TitleScreen menu) {
    }

    public final void onPress() {
        if(SaveGame.difficulty == 2) {
            SaveGame.difficulty = 1;
            return;
        } else {
            SaveGame.difficulty = 2;
            return;
        }
    }

    public final boolean isEnabled() {
        return true;
    }
}
