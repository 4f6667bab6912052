/**
 * Always-enabled task that writes its fixed flag into the static VehicleController.reversing,
 * marks the owning MenuScene2 with code 4 and starts its transition's fadeIn.
 */
final class SettingToggleAction implements Task {

    private boolean enabled;
    private final MenuScene2 owner;

    public SettingToggleAction(MenuScene2 owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void execute() {
        VehicleController.reversing = this.enabled;
        MenuScene2.markDone(this.owner, (short) 4);
        MenuScene2.getTransition(this.owner).fadeIn();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
