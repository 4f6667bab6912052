/**
 * Does nothing and is never enabled.
 */
final class NullTask2 implements Overlay2
{
    public NullTask2(final GameScreen2 gs) {
    }
    
    public final void execute() {
    }
    
    public final boolean isEnabled() {
        return false;
    }
}
