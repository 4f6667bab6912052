/**
 * On press, turns career mode off, selects index 3 on the owning title screen, starts its
 * transition and resets its logo offset.
 */
final class ResetStateAction implements ActionHandler {
	
	private final TitleScreen owner;

	public ResetStateAction(TitleScreen owner) {
		this.owner = owner;
	}

	public final void onPress() {
		SaveGame.careerMode = false;
		TitleScreen.setSelectedIndex(owner, 3);
		TitleScreen.setTransitioning(owner, true);
		TitleScreen.resetLogoOffset(owner, 1);
	}

	public final boolean isEnabled() { return true; }
	
}
