/**
 * Action handler that is always enabled and flips SaveGame.sfxOn on each press; the screen
 * argument is not kept.
 */
final class ToggleOption implements ActionHandler {

	ToggleOption(RaceScreen5 screen) {
	}

	/**
	 * Toggles the sound effects flag.
	 */
	public final void onPress() {
		if (SaveGame.sfxOn) {
			SaveGame.sfxOn = false;
		} else {
			SaveGame.sfxOn = true;
		}
	}

	public final boolean isEnabled() {
		return true;
	}
}
