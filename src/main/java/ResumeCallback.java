/**
 * Switches the display to Display2.screens[1]. isEnabled always returns true.
 */
final class ResumeCallback implements Overlay2
{
    public ResumeCallback(final MenuHost menuHost) {
    }
    
    public final void execute() {
        Display2.screenManager.setScreen(Display2.screens[1]);
    }
    
    public final boolean isEnabled() {
        return true;
    }
}
