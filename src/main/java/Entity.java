/**
 * Wraps a Model whose display is switched on by activate and off once playback stops: the model
 * starts disabled, activate enables and flags it, and isActive and update disable it when
 * isPlaying turns false. The remaining methods are aliases of these. After clear or release the
 * body is null, so the object must not be used again.
 */
public final class Entity implements Attachment {
    private Model body;

    public Entity(Model model) {
        this.body = model;
        this.body.setMode(0);
        this.body.setEnabled(false);
    }

    public final Model getBody() {
        return this.body;
    }

    public final boolean isActive() {
        // Querying has a side effect: a model that has stopped is disabled here as well as in
        // update.
        if(!this.body.isPlaying()) {
            this.body.setEnabled(false);
            return false;
        }
        return true;
    }

    public final void activate() {
        this.body.setEnabled(true);
        this.body.setMode(0);
        this.body.setFlag((byte)1);
    }

    public final void update(int dt) {
        if(!this.body.isPlaying()) {
            this.body.setEnabled(false);
        }
    }

    public final void clear() {
        this.body = null;
    }

    public final Model getNode() {
        return getBody();
    }

    public final Model getDrawContext() {
        return getBody();
    }

    public final Model getTransform() {
        return getBody();
    }

    public final boolean isRunning() {
        return isActive();
    }

    public final void start() {
        activate();
    }

    public final void trigger() {
        activate();
    }

    public final void advance(int dt) {
        update(dt);
    }

    public final void release() {
        clear();
    }

    /** Restarts the effect (where a hit or a death starts it); release drops it. */
    public final void reset() {
        activate();
    }
}
