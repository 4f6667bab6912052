/*
 * Builds an explosion from parts that share one figure and action table. Each part is placed at
 * the start point plus its own x, y, z triple in offsets. start rewinds and plays every part and
 * arms the optional debris. render then advances and draws the unfinished parts and draws the
 * debris every frame. reset rewinds and disarms the parts, and release drops them.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;

/**
 * Animated explosion made of one AnimatedActor per part, placed at start() plus each part's
 * offset, with optional debris drawn by PostureAnimatedFigure from the secondary model.
 */
public final class ExplosionEffect {
    public AnimatedActor[] particles;
    private int[] offsets;
    private PostureAnimatedFigure[] debris;
    private boolean started;

    public ExplosionEffect(int parts, Figure figure, ActionTable table) {
        particles = new AnimatedActor[parts];
        // All offsets start at zero, so every part sits at the start point until setOffsets is
        // called.
        offsets = new int[parts * 3];
        for (int i = 0; i < parts; i++) {
            particles[i] = new AnimatedActor(figure, table, 3000);
        }
    }

    /**
     * The array is kept as given and must hold 3 × parts values; part i reads entries 3i to 3i+2.
     */
    public final void setOffsets(int[] offsets) {
        this.offsets = offsets;
    }

    /**
     * Must come before start for the debris to be placed; each debris piece gets its part index.
     */
    public final void setSecondaryModel(Figure figure, ActionTable table) {
        debris = new PostureAnimatedFigure[particles.length];
        for (int i = 0; i < debris.length; i++) {
            debris[i] = new PostureAnimatedFigure(figure, figure, table, i);
        }
    }

    public final void start(int x, int y, int z) {
        for (int i = 0; i < particles.length; i++) {
            // start(100, 0, 0) with offsets {0,0,0, 10,0,-5} puts part 0 at (100,0,0) and part 1
            // at (110,0,-5).
            particles[i].setPosition(x + offsets[i * 3], y + offsets[i * 3 + 1], z + offsets[i * 3 + 2]);
            particles[i].rewind();
            particles[i].play();
            if (debris != null) {
                debris[i].setPosition(x + offsets[i * 3], y + offsets[i * 3 + 1], z + offsets[i * 3 + 2]);
                debris[i].active = true;
                debris[i].switchToFallback(false);
            }
        }
        started = true;
    }

    /** True once every part has played its animation (or the part has no animation). */
    public final boolean isFinished() {
        if (!started) {
            // An explosion that was never started, or has been reset, reads as finished.
            return true;
        }
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].actionTable != null && !particles[i].isFinished()) {
                return false;
            }
        }
        return true;
    }

    public final void render(Camera2 context, long dt) {
        if (!started) {
            return;
        }
        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].isFinished()) {
                particles[i].update(dt);
                particles[i].render(context, GameGlobals.graphics3D, GameGlobals.effect3D);
            }
            if (debris != null) {
                // Debris keeps drawing after its part has finished; the last argument alternates
                // between true and false by part index.
                debris[i].render(context, GameGlobals.graphics3D, GameGlobals.effect3D, dt, (i & 1) == 0);
            }
        }
    }

    public final void reset() {
        started = false;
        for (int i = 0; i < particles.length; i++) {
            particles[i].rewind();
        }
    }

    public final void release() {
        // An empty array makes the loops run zero times, and clearing started makes render return
        // early.
        particles = new AnimatedActor[0];
        debris = null;
        started = false;
    }
}
