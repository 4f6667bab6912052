/*
 * Plays a micro3d mesh with an optional keyframe table against a clock. advance turns elapsed
 * milliseconds into a frame inside the current range. render culls by the camera, queues the model
 * with the draw context and takes the camera's layout. draw then poses the figure at the stored
 * frame and renders it, so render must run before draw: draw uses the layout and the pooled matrix
 * that render sets. The three static objects are scratch space shared by every instance for
 * building the transform handed to the layout.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class AnimatedFigure2
        extends Model {
    private static Effect3D renderEffect = new Effect3D(null, 0, true, null);
    private static AffineTrans tempTransform = new AffineTrans();
    private static int[] boneMatrix = new int[12];
    private Figure figure;
    private ActionTable actionTable;
    private int animDuration;
    private int rangeStart;
    private int rangeEnd;
    private int frame;
    /**
     * Time the current run started, or -1 to mean the clock restarts on the next advance call.
     */
    private long startTime;
    private boolean playing;
    /**
     * 2 makes advance wrap back to rangeStart; any other value stops playback on rangeEnd.
     */
    private byte loopMode;
    private FigureLayout layout;

    public AnimatedFigure2(String resourcePath, int frameCount) {
        super.scale = frameCount;
        try {
            this.figure = new Figure(resourcePath + ".mbac");
            System.out.println("loading V3-mesh: " + resourcePath + ".mbac");
        } catch (Exception ex) {
            this.figure = null;
        }
        try {
            this.actionTable = new ActionTable(resourcePath + ".mtra");
            this.playing = true;
            this.loopMode = 2;
            // The table's frame count is shifted down 16 bits here and draw shifts the frame back
            // up 16 bits, so frame and the range fields hold whole frame numbers.
            this.animDuration = this.actionTable.getNumFrames(0) >> 16;
            this.frame = 0;
            this.rangeStart = 0;
            this.rangeEnd = this.animDuration;
            this.startTime = -1;
            System.out.println("anim_duration: " + this.animDuration);
        } catch (Exception ex) {
            // Without an action table, playing stays false and animDuration stays 0, so
            // setLoopMode cannot restart playback.
            this.actionTable = null;
            this.playing = false;
        }
        this.layout = null;
    }

    /**
     * Shares the source's Figure and ActionTable objects instead of loading new ones; frame starts
     * at 0, and layout stays null until this copy is rendered.
     */
    private AnimatedFigure2(AnimatedFigure2 source) {
        super.scale = source.scale;
        this.figure = source.figure;
        this.actionTable = source.actionTable;
        super.layer = source.layer;
        super.visible = source.visible;
        this.layout = null;
        this.playing = source.playing;
        this.loopMode = source.loopMode;
        this.animDuration = source.animDuration;
        this.rangeStart = source.rangeStart;
        this.rangeEnd = source.rangeEnd;
        this.startTime = source.startTime;
    }

    @Override
    public final Model copy() {
        return new AnimatedFigure2(this);
    }

    @Override
    public final void render(RenderCamera camera, DrawContext ctx) {
        if (super.visible && camera.isInView(super.bounds)) {
            super.matrix = camera.transformPool.acquire(super.matrix);
            super.matrix.setOrigin(super.angle);
            ctx.register(super.layer, this);
            this.layout = camera.getLayout();
        }
    }

    @Override
    public final void draw() {
        if (this.figure == null) {
            return;
        }
        super.matrix.fill(boneMatrix);
        tempTransform.set(boneMatrix);
        this.layout.setAffineTrans(tempTransform);
        if (this.actionTable != null) {
            // Without an action table the figure is drawn in whatever posture it already has.
            this.figure.setPosture(this.actionTable, 0, this.frame << 16);
        }
        Display2.graphics3D.renderFigure(this.figure, 0, 0, this.layout, renderEffect);
    }

    @Override
    public final void advance(long time) {
        if (this.playing) {
            // The first call after a clock reset marks the start, so the run begins exactly at
            // rangeStart.
            if (this.startTime == -1) {
                this.startTime = time;
            }
            // One frame every 32 ms since the start time
            this.frame = this.rangeStart + (int) (time - this.startTime >> 5);
            if (this.frame > this.rangeEnd) {
                if (this.loopMode == 2) {
                    // Example with range 0..9 and 400 ms elapsed: 400 >> 5 is 12, and 12 % 10
                    // gives frame 2. startTime then moves to time - 64, so the next call continues
                    // from frame 2 instead of wrapping the whole elapsed time again.
                    this.frame = this.rangeStart + (this.frame - this.rangeStart) % (this.rangeEnd - this.rangeStart + 1);
                    this.startTime = time - ((long) (this.frame - this.rangeStart) << 5);
                } else {
                    // Any other loop mode holds the last frame and stops; startTime -1 makes a
                    // later restart count from zero.
                    this.playing = false;
                    this.frame = this.rangeEnd;
                    this.startTime = -1;
                }
            }
        }
    }

    public final void setFrameRange(int start, int end) {
        // A bound outside 0..animDuration falls back to the full range, and the current frame is
        // then clamped into the new range.
        this.rangeStart = start >= 0 && start <= this.animDuration ? start : 0;
        this.rangeEnd = end >= 0 && end <= this.animDuration ? end : this.animDuration;
        this.frame = this.frame < this.rangeStart ? this.rangeStart : (this.frame > this.rangeEnd ? this.rangeEnd : this.frame);
        this.startTime = -1;
    }

    public final void setLoopMode(byte mode) {
        this.loopMode = mode;
        this.startTime = -1;
        // Playback resumes only when there is at least one frame, which also rules out a model
        // whose action table failed to load.
        this.playing = this.animDuration > 0;
    }

    public final void setFrame(int t) {
        // Jumping to a frame stops playback; a frame outside 0..animDuration becomes 0.
        this.frame = t >= 0 && t <= this.animDuration ? t : 0;
        this.playing = false;
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    public final void setTexture(Updatable updatable) {
        if (this.figure != null) {
            this.figure.setTexture(((TextureBank) updatable).getTextures());
        }
    }

    public final void release() {
        super.release();
        this.actionTable = null;
        if (this.figure != null) {
            this.figure.dispose();
        }
        this.figure = null;
    }
}
