/**
 * Behavior that does nothing on update and never reports finishing.
 */
public final class EmptyBehavior implements Behavior {

    public final void onUpdate() { return; }
    public final boolean isFinished() { return false; }
    
}
