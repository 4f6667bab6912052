/**
 * Menu item that sets its PlanetScene's exit flag when chosen.
 */
final class ToggleCallback extends MenuItem
{
    private final PlanetScene owner;
    
    ToggleCallback(final PlanetScene owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onAction() {
        PlanetScene.setExit(this.owner, true);
    }
    
    @Override
    public final boolean isActive() {
        return true;
    }
}
