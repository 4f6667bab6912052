/**
 * <p>
 * Base class for all scene-types.
 * </p>
 */
public class SceneBase {
    // The callback.
    protected Overlay2 callback;

    /**
     * Set only through setTimeout, which always stores 18.
     */
    protected int timeout;
    /**
     * setSpeed stores the value as given, and nothing in this class reads it.
     */
    protected int speed;
    /**
     * Nothing in this class writes count, so getCount returns 0 unless a subclass sets it.
     */
    protected int count;

    /**
     * Constructs a new scene using the specified callback.
     * 
     * @param cb the callback
     */
    public SceneBase(Overlay2 cb) {
        // A null callback is allowed, and notifyCallback then does nothing.
        this.callback = cb;
    }

    /**
     * Occurs when the scene has been entered.
     */
    public void onEnter() {
    }

    /**
     * Occurs to indicate that the scene has to handle the callback.
     */
    public final void notifyCallback() {
        // notifyCallback is final, so subclasses keep this null check and can change only the
        // callback field.
        if (callback != null) {
            callback.execute();
        }
    }

    /**
     * Occurs when the scene-instance has to be updated.
     */
    public void onUpdate() {
    }

    /**
     * Occurs when the scene-instance has to be rendered.
     */
    public void onPaint() {
    }

    /**
     * Occurs before the scene-instance is exited to determine if it can be
     * exited.
     * 
     * @return
     */
    public boolean canExit() {
        // canExit, canPause and canContinue all default to true, so only an overriding subclass
        // can refuse exit, pause or continue.
        return true;
    }

    /**
     * Occurs when the scene-instance has been exited.
     */
    public void onExit() {
    }

    /**
     * Occurs before the scene-instance is paused to determine if it can be
     * paused.
     * 
     * @return
     */
    public boolean canPause() {
        return true;
    }

    /**
     * Occurs before the scene-instance is continued to determine if it can be
     * continued.
     * 
     * @return
     */
    public boolean canContinue() {
        return true;
    }

    /**
     * Sets the base-timeout; the given value is ignored and 18 is used.
     * 
     * @param t the timeout
     */
    public final void setTimeout(int t) {
        // Change the timeout.
        timeout = 18;
    }

    /**
     * Sets the base-speed to the specified value.
     * 
     * @param baseSpeed the speed
     */
    public final void setSpeed(int baseSpeed) {
        // Change the speed.
        speed = baseSpeed;
    }

    /**
     * Returns the relative count.
     * 
     * @return
     */
    public final int getCount() {
        return count;
    }

    
    /**
     * Occurs if the reset-method has been called.
     */
    public void onReset() {
    }
}
