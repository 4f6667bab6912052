/**
 * Switches the display to Display2.screens[1]. isFinished always returns true.
 */
final class ResumeCallback implements Overlay2
{
    public ResumeCallback(final MenuHost menuHost) {
    }
    
    public final void draw() {
        Display2.screen.update(Display2.screens[1]);
    }
    
    public final boolean isFinished() {
        return true;
    }
}
