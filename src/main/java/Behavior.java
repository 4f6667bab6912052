/**
 * Abstract base for behaviours that take a value and can be started and stopped.
 */
public abstract class Behavior {
    protected boolean active;
    protected int level;
    protected float weight;

    public abstract void setValue(int value);
    public abstract void start();
    public abstract void stop();
}
