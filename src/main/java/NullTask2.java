/**
 * Does nothing each tick and never reports itself finished.
 */
final class NullTask2 implements Overlay2
{
    public NullTask2(final GameScreen2 gs) {
    }
    
    public final void tick() {
    }
    
    public final boolean isFinished() {
        return false;
    }
}
