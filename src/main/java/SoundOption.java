/**
 * Flips the global sound flag in Display2; the host is not kept.
 */
final class SoundOption implements Toggle {
	public SoundOption(MenuHost host) {
	}

	public final void toggle() {
		Display2.soundEnabled = !Display2.soundEnabled;
	}

	public final boolean isAvailable() {
		return true;
	}

	public final boolean isOn() {
		return Display2.soundEnabled;
	}
}
