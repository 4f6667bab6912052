/**
 * Overlay option that is always enabled; on execute it calls quit on Display2.midlet, cast to
 * O2JukeBoxMIDlet.
 */
final class QuitOption implements Overlay2 {

	public QuitOption(GameScreen2 screen) {
	}

	/**
	 * Exits the game.
	 */
	public final void execute() {
		((O2JukeBoxMIDlet) Display2.midlet).quit();
	}

	public final boolean isEnabled() {
		return true;
	}
}
