/**
 * Represents an object whose state is to be periodically changed (by the update()
 * method.)
 */
public abstract class Updatable
{
    /**
     * Called once per period. The state change for that tick goes here.
     */
    public abstract void update();
}
