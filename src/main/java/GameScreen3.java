/**
 * Abstract screen with start, per-tick update and stop hooks, plus shared phase, activity and
 * pending-update fields.
 */
public abstract class GameScreen3
{
    public abstract void start();
    public abstract void update(int i);
    public abstract void stop();

    public int phase;
    public boolean active;
    public float pendingUpdate;
}
