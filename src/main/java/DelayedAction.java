/**
 * When selected, switches the owning scene's menu to mode 6 and the scene itself to mode 44;
 * always enabled.
 */
final class DelayedAction extends MenuAction {
    private final PlanetScene owner;

    DelayedAction(PlanetScene planetScene) {
        owner = planetScene;
    }

    public final void onSelect() {
        PlanetScene.getMenu(owner).setMode(6);
        owner.mode = 44;
    }

    public final boolean isEnabled() {
        return true;
    }
}
