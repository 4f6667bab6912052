/*
 * Drives one placed track object through a small state machine. reset leaves it in 0 or 5; it goes
 * to 1 once active, 3 while its destruction effect plays, and 4 when gone. update advances the
 * scene node, switches to 3 and notifies the listener when the node's current value drops to 0 or
 * below, and in state 5 waits for a child node within range before going to 1. render and hitTest
 * ignore the object in state 4. hitTest delegates to the checkpoints given to setCheckpoints, and
 * setPosition moves those checkpoints along with the object.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class TrackObject extends GameObject
{
    /**
     * Four x, y, z triples; sideNormals likewise has four entries, unit vectors along z and x.
     */
    public static final int[][] anchorPoints = { { 0, 1700, 6061 }, { 0, 1995, -6212 }, { 805, 1779, 927 }, { -805, 1779, 927 } };
    /**
     * Six triples, the same count as the entries of groundNormals.
     */
    public static final int[][] bodyPoints = { { -680, -78, 3602 }, { 680, -78, 3602 }, { -3119, 1157, -1937 }, { 3119, 1157, -1937 }, { -2127, -1364, -812 }, { 2127, -1364, -812 } };
    public static final Vector3f[] sideNormals = { new Vector3f(0.0f, 0.0f, 1.0f), new Vector3f(0.0f, 0.0f, -1.0f), new Vector3f(1.0f, 0.0f, 0.0f), new Vector3f(-1.0f, 0.0f, 0.0f) };
    public static final Vector3f[] groundNormals = { new Vector3f(0.0f, 0.0f, 1.0f), new Vector3f(0.0f, 0.0f, 1.0f), new Vector3f(0.0f, 1.0f, 0.0f), new Vector3f(0.0f, 1.0f, 0.0f), new Vector3f(0.0f, -1.0f, 0.0f), new Vector3f(0.0f, -1.0f, 0.0f) };
    private Checkpoint[] checkpoints;
    private long lastTime;
    private boolean launched;
    /**
     * The drawable's position as last read by the constructor or setPosition. The range tests in
     * update measure from it.
     */
    private Vector3D currentPos = new Vector3D();
    private Vector3D lastPos = new Vector3D();
    /**
     * Keeps the last chosen child's position between updates; only reset clears it.
     */
    private Vector3D hitPoint = new Vector3D();
    private Vector3D offset = new Vector3D();
    private SceneNode hitSegment;
    
    public TrackObject(final int type, final boolean flagged, final SceneNode node, final Component2 drawable, final int x, final int y, final int z) {
        super(type, flagged, node, drawable, x, y, z);
        // The drawable is updated at time 0 first so that getPosition returns its placed position.
        // node.state then shares the same vector object as position.
        drawable.update(0L);
        this.position.set(drawable.getPosition(this.transform));
        this.node.state = this.position;
        this.currentPos = drawable.getPosition(this.currentPos);
        this.launched = false;
    }
    
    public final void release() {
        super.release();
        this.checkpoints = null;
        this.hitSegment = null;
        this.currentPos = null;
        this.lastPos = null;
        this.hitPoint = null;
        this.offset = null;
    }
    
    public final void reset() {
        super.reset();
        // Returning to the start also moves the drawable and any checkpoints. State 5 survives
        // reset, while every other state goes back to 0.
        this.setPosition(super.startX, super.startY, this.startZ);
        this.hitSegment = null;
        this.lastPos.set(super.startX, super.startY, this.startZ);
        this.currentPos.set(this.lastPos);
        this.hitSegment = null;
        this.lastTime = 0L;
        if (super.state != 5) {
            super.state = 0;
        }
        this.scratch.set(0.0f, 0.0f, 0.0f);
        this.hitPoint.set(0, 0, 0);
        this.offset.set(0, 0, 0);
    }
    
    public final void setPosition(final int x, final int y, final int z) {
        super.startX = x;
        super.startY = y;
        this.startZ = z;
        this.drawable.setPosition(x, y, z);
        this.drawable.update(0L);
        this.position.set(this.drawable.getPosition(this.transform));
        this.node.state = this.position;
        this.currentPos = this.drawable.getPosition(this.currentPos);
        this.lastPos.set(x, y, z);
        // Checkpoints move to node.state, which is this.position, with each coordinate truncated
        // to int.
        if (this.checkpoints != null) {
            for (int i = 0; i < this.checkpoints.length; ++i) {
                this.checkpoints[i].setPosition((int)this.node.state.x, (int)this.node.state.y, (int)this.node.state.z);
            }
        }
    }
    
    public final void setCheckpoints(final Checkpoint[] checkpoints) {
        this.checkpoints = checkpoints;
    }
    
    public final void update(final long time) {
        this.lastTime = time;
        this.node.advance(time);
        // This branch runs once per destruction, because states 3 and 4 block re-entry even while
        // the node stays at or below 0.
        if (this.node.getCurrent() <= 0 && super.state != 3 && super.state != 4) {
            this.node.setActive(false);
            // Flagged objects report to onEnemyDestroyed, all others to onTurretDestroyed.
            if (this.isFlagged()) {
                this.listener.onEnemyDestroyed();
            }
            else {
                this.listener.onTurretDestroyed();
            }
            super.state = 3;
            // Without an effect, the switch below moves straight from state 3 to 4 in this same
            // update.
            if (super.effect != null) {
                super.scratchVec = this.drawable.getPosition(super.scratchVec);
                super.effect.start(super.scratchVec.x, super.scratchVec.y, super.scratchVec.z);
            }
        }
        switch (super.state) {
            case 3: {
                if (super.effect != null && !super.effect.isFinished()) {
                    return;
                }
                super.state = 4;
                return;
            }
            case 5: {
                // find the first active child near this object and use its position as the target
                if (super.state != 4 && super.state != 3) {
                    final SceneNode[] children = this.node.getChildren();
                    if (children != null) {
                        this.hitSegment = null;
                        for (int i = 0; i < children.length; ++i) {
                            if (children[i].isActive()) {
                                this.scratch = children[i].fillTransform(this.scratch);
                                // The test is a box: each axis must differ by less than 50000
                                // either way. The chosen child's transform is then read again
                                // through getChild(i).
                                if (this.currentPos.x - this.scratch.x < 50000.0f && this.currentPos.x - this.scratch.x > -50000.0f && this.currentPos.y - this.scratch.y < 50000.0f && this.currentPos.y - this.scratch.y > -50000.0f && this.currentPos.z - this.scratch.z < 50000.0f && this.currentPos.z - this.scratch.z > -50000.0f) {
                                    this.hitSegment = this.node.getChild(i);
                                    this.scratch = this.hitSegment.fillTransform(this.scratch);
                                    this.hitPoint.x = (int)this.scratch.x;
                                    this.hitPoint.y = (int)this.scratch.y;
                                    this.hitPoint.z = (int)this.scratch.z;
                                    break;
                                }
                            }
                        }
                    }
                }
                // If no child qualified, hitPoint keeps its previous value, which reset sets to 0,
                // 0, 0. For example, currentPos (20000, 0, 0) against that origin gives an offset
                // of -20000, which is inside the range, so the state becomes 1.
                this.offset.x = this.hitPoint.x - this.currentPos.x;
                this.offset.y = this.hitPoint.y - this.currentPos.y;
                this.offset.z = this.hitPoint.z - this.currentPos.z;
                // become active once the target is within range
                if (this.offset.x < 50000 && this.offset.x > -50000 && this.offset.y < 50000 && this.offset.y > -50000 && this.offset.z < 50000 && this.offset.z > -50000) {
                    super.state = 1;
                    this.node.setActive(true);
                }
                return;
            }
            default: {
                return;
            }
        }
    }
    
    public final void render(final Camera2 renderer, final Graphics3D graphics, final Effect3D renderOptions) {
        // Nothing is drawn in state 4. In state 3 both the model and the destruction effect are
        // drawn, the effect using the time passed to the last update.
        if (super.state == 4) {
            return;
        }
        super.render(renderer, graphics, renderOptions);
        if (super.state == 3 && super.effect != null) {
            super.effect.render(renderer, this.lastTime);
        }
    }
    
    public final boolean hitTest(final int idx, final int xyspd, final int yzspd) {
        if (super.state == 4) {
            return false;
        }
        // setCheckpoints must have been given a non-null array first, or this loop throws
        // NullPointerException. The first checkpoint that reports a hit ends the search.
        for (int k = 0; k < this.checkpoints.length; ++k) {
            if (this.checkpoints[k].hitTest(idx, xyspd, yzspd)) {
                return true;
            }
        }
        return false;
    }
}
