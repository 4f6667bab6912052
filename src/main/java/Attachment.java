/**
 * An effect fixed to a game object (an explosion or a wreck): a model that is switched on by
 * activate and stays active while it plays.
 */
public interface Attachment {
    Model getBody();

    Model getNode();

    Model getDrawContext();

    Model getTransform();

    boolean isActive();

    boolean isRunning();

    void activate();

    void start();

    void trigger();

    void update(int dt);

    void advance(int dt);

    void clear();

    void release();

    void reset();
}
