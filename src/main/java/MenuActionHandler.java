/**
 * Press handler for a RaceScreen5: when getHCounter returns 0 it starts closing the track
 * renderer, sets stage 2 and phase 5 and clears SaveGame.inGame; otherwise it quits the app.
 */
final class MenuActionHandler implements ActionHandler {

	private final RaceScreen5 scene;

	MenuActionHandler(RaceScreen5 scene) {
		this.scene = scene;
	}

	public final void onPress() {
		if (RaceScreen5.getHCounter(scene) == 0) {
			RaceScreen5.getTrackRenderer(scene).startClosing();
			RaceScreen5.setStage(scene, 2);
			SaveGame.inGame = false;
			RaceScreen5.setPhase(scene, (byte) 5);
		} else {
			SaveGame.screenManager.quitApp();
		}
	}

	public final boolean isEnabled() {
		return true;
	}
}
