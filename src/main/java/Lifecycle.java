/**
 * Abstract base declaring a per-step update plus start and stop hooks.
 */
public abstract class Lifecycle {
    public abstract void update(int dt);

    public abstract void start();

    public abstract void stop();
}
