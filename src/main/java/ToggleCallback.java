/**
 * When selected, marks the owning PlanetScene as exiting through PlanetScene.setExiting; isEnabled
 * always reports true.
 */
final class ToggleCallback extends MenuAction
{
    private final PlanetScene owner;
    
    ToggleCallback(final PlanetScene owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onSelect() {
        PlanetScene.setExiting(this.owner, true);
    }
    
    @Override
    public final boolean isEnabled() {
        return true;
    }
}
