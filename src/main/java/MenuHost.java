/**
 * Base of every HS screen. ScreenManager2 drives it: activate and initialize on entry, then once a
 * frame updateTime, updateCamera, renderScene and paint; unload on exit. Keys arrive as HS key
 * bits; state bits are kept in flags and changed through changeState.
 */
public abstract class MenuHost {
    /** Milliseconds since the previous frame. */
    protected long frameTime;
    /** Milliseconds since start(); screens may reset it. */
    protected long time;
    /** State bits of the screen. */
    protected long flags;
    /** Key bits held down. */
    protected long keys;
    private long lastTime;

    public abstract int initialize();

    public abstract void unload();

    public abstract void handleKey(int key);

    public abstract void handleState(long set, long clear);

    public abstract void updateCamera();

    public abstract void renderScene();

    public abstract void paint();

    public void prepare() {
    }

    public void activate() {
        flags = 0L;
        keys = 0L;
    }

    public void start() {
        time = 0L;
        frameTime = 0L;
        lastTime = System.currentTimeMillis();
    }

    public final void updateTime() {
        long now = System.currentTimeMillis();
        frameTime = now - lastTime;
        time += frameTime;
        lastTime = now;
    }

    public final void keyPressed(int key) {
        keys |= key;
        handleKey(key);
    }

    public final void keyReleased(int key) {
        keys &= ~key;
    }

    public final long getState() {
        return flags;
    }

    public final void changeState(long set, long clear) {
        flags = (flags | set) & ~clear;
        handleState(set, clear);
    }

    public final long getTime() {
        return time;
    }
}
