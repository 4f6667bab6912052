/*
 * Keeps a fixed pool of shots in parallel arrays indexed by slot, with alive marking which slots
 * are in flight. emit fills the first free slot. update is called once per step: it ages each live
 * shot by dt, moves it by its velocity, and frees it on timeout, on a hit against an active node
 * or on the stage barrier. An optional environment object is updated and rendered with the pool
 * and is told where each hit happened.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Shot pool. emit starts a free shot at the pose plus its rotated offset, moving along the pose's
 * forward axis; update moves the shots, ages them and tests them against the active target
 * nodes. A dead shot is parked at z = 50000.
 */
public final class Emitter {
    /**
     * Paired with previousPositions so each step can be tested as a segment, not as a single
     * point.
     */
    public Vector3f[] positions;
    public Vector3f[] previousPositions;
    public Vector3f[] velocities;
    /**
     * Age of each shot in dt units; a free slot holds lifetime + 1.
     */
    public int[] timers;
    public int interval;
    /**
     * Taken from the range argument; a shot is freed once its timer exceeds this.
     */
    public int lifetime;
    public int speed;
    /**
     * Set by emit and cleared only by the constructor and release.
     */
    public boolean active;
    private int group;
    /**
     * Truncated to an int when it is applied as damage.
     */
    private float power;
    /**
     * Muzzle offset in the pose's local frame; defaults to the origin.
     */
    private Vector3f offset;
    private Vector3f direction;
    private boolean[] alive;
    private ShipStage stage;
    private Renderable environment;
    private SceneNode[] nodes;
    /**
     * Both vectors are reused on every call, so no objects are allocated per shot.
     */
    private Vector3f scratch = new Vector3f();
    private Vector3f target = new Vector3f();

    public Emitter(int count, int interval, int group, int range, int speed, float power, Vector3f offset, Vector3f dir) {
        this.interval = interval;
        this.group = group;
        this.lifetime = range;
        this.speed = speed;
        this.power = power;
        this.offset = offset != null ? offset : new Vector3f();
        // A null or zero-length direction falls back to +z, so normalize in emit never works on a
        // zero vector.
        this.direction = dir != null && dir.lengthSquared() > 0 ? dir : new Vector3f(0.0F, 0.0F, 1.0F);
        // At least one slot is kept, so the arrays are never empty.
        if (count < 1) {
            count = 1;
        }
        positions = new Vector3f[count];
        previousPositions = new Vector3f[count];
        velocities = new Vector3f[count];
        timers = new int[count];
        alive = new boolean[count];
        for (int i = 0; i < count; i++) {
            positions[i] = new Vector3f();
            previousPositions[i] = new Vector3f();
            velocities[i] = new Vector3f();
            // Every slot starts free and parked.
            kill(i);
        }
        active = false;
    }

    private void kill(int i) {
        alive[i] = false;
        // Keeping the timer above lifetime makes a free slot read as expired.
        timers[i] = lifetime + 1;
        positions[i].set(0.0F, 0.0F, 50000.0F);
        previousPositions[i].set(0.0F, 0.0F, 50000.0F);
        velocities[i].set(0.0F, 0.0F, 0.0F);
    }

    public final void setStage(ShipStage stage) {
        this.stage = stage;
    }

    public final void setEnvironment(Renderable environment) {
        this.environment = environment;
    }

    public final void setNodes(SceneNode[] nodes) {
        this.nodes = nodes;
    }

    public final SceneNode[] getNodes() {
        return nodes;
    }

    /** Starts one shot from a free slot; nothing happens when all shots are in flight. */
    public final void emit(Pose pose, long elapsed, boolean flag) {
        // Scans from slot 0, so lower slots are reused first.
        for (int i = 0; i < alive.length; i++) {
            if (!alive[i]) {
                scratch.copyFrom(offset);
                // The offset is rotated by the pose and then added to the pose's position, so the
                // muzzle follows the pose's orientation.
                pose.transform(scratch);
                positions[i].set(pose.x + scratch.x, pose.y + scratch.y, pose.z + scratch.z);
                previousPositions[i].copyFrom(positions[i]);
                velocities[i].copyFrom(direction);
                pose.transform(velocities[i]);
                // Velocity is per update step: speed 4 with elapsed 3 gives a step 12 units long;
                // an elapsed of 0 or less counts as 1.
                velocities[i].normalize().scale((float) speed * (elapsed > 0 ? elapsed : 1));
                timers[i] = 0;
                alive[i] = true;
                active = true;
                return;
            }
        }
    }

    public final void update(long dt) {
        for (int i = 0; i < alive.length; i++) {
            if (!alive[i]) {
                continue;
            }
            // The timer is checked before the shot moves. With lifetime 1000 and dt 50, the shot
            // moves at timers 50 through 1000 (20 steps) and is freed at 1050.
            timers[i] += (int) dt;
            if (timers[i] > lifetime) {
                kill(i);
                continue;
            }
            // Saving the old position first lets hits test the whole path of this step, so a fast
            // shot cannot pass through a target between two steps.
            previousPositions[i].copyFrom(positions[i]);
            positions[i].add(velocities[i]);
            // The barrier is tested only when no node was hit.
            if (hits(i) || (stage != null && stage.checkBarrier(positions[i], true))) {
                kill(i);
            }
        }
        if (environment != null) {
            environment.update(dt);
        }
    }

    /** Tests the segment from the previous to the current position against each active node. */
    private boolean hits(int i) {
        // With no nodes set, only the lifetime and the barrier can end a shot.
        if (nodes == null) {
            return false;
        }
        Vector3f a = previousPositions[i];
        Vector3f b = positions[i];
        for (int n = 0; n < nodes.length; n++) {
            SceneNode node = nodes[n];
            if (node == null || !node.isActive()) {
                continue;
            }
            target = node.fillTransform(target);
            float dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
            float len = dx * dx + dy * dy + dz * dz;
            // t is where the target projects onto the segment, clamped to 0..1 to give the closest
            // point; a zero-length segment uses a. For a=(0,0,0), b=(10,0,0) and target (4,3,0): t
            // = 40/100 = 0.4, the closest point is (4,0,0) and the squared distance is 9.
            float t = len > 0 ? ((target.x - a.x) * dx + (target.y - a.y) * dy + (target.z - a.z) * dz) / len : 0;
            t = t < 0 ? 0 : (t > 1 ? 1 : t);
            float cx = a.x + dx * t - target.x, cy = a.y + dy * t - target.y, cz = a.z + dz * t - target.z;
            // node.scale acts as the hit radius, so the example above hits when scale exceeds 3.
            if (cx * cx + cy * cy + cz * cz < node.scale * node.scale) {
                // Damage is power truncated, so 2.9 deals 2.
                node.subtract((int) power);
                if (environment != null) {
                    environment.applyTransform(b, velocities[i]);
                }
                // Returns on the first hit, so one shot damages at most one node, and earlier
                // array entries take priority.
                return true;
            }
        }
        return false;
    }

    public final void render(Camera2 context, Graphics3D g3d, Effect3D effect) {
        if (environment != null) {
            environment.render(context, g3d, effect);
        }
    }

    public final void release() {
        positions = null;
        previousPositions = null;
        velocities = null;
        nodes = null;
        stage = null;
        environment = null;
        // An empty alive array makes the loops in emit and update run zero times now that the
        // other arrays are null.
        alive = new boolean[0];
        active = false;
    }
}
