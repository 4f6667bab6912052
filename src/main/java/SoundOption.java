/**
 * Menu toggle that flips the global sound flag on execute and reports that flag as its on state.
 */
final class SoundOption implements Toggle {
	public SoundOption(MenuHost host) {
	}

	public final void execute() {
		Display2.soundOn = !Display2.soundOn;
	}

	public final boolean isEnabled() {
		return true;
	}

	public final boolean isOn() {
		return Display2.soundOn;
	}
}
