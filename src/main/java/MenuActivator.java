/**
 * A task that is always enabled and, when run, calls MenuScene2.resetOptions on its menu with
 * false.
 */
final class MenuActivator implements Task {

	MenuActivator(MenuScene2 menuScene2) {
		menu = menuScene2;
	}

	public final void execute() {
		MenuScene2.resetOptions(menu, false);
	}

	public final boolean isEnabled() {
		return true;
	}

	private final MenuScene2 menu;
}
