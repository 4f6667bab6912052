/*
 * Places a mine figure at a fixed position and orientation on the track. On each update it ages
 * the mine, plays its animation and tests the riders against a cube around it. The mine stops
 * being active when its life runs out, or when a rider other than the owner comes within 150 units
 * on every axis. getTarget returns that rider for that one update only.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A mine dropped on the track. It arms after 500 ms and lies for 30 s; the first rider other
 * than the one who dropped it that comes within 150 units sets it off.
 */
public final class Mine {
    private static final long ARM_TIME = 500L;
    private static final long LIFE_TIME = 30000L;
    private FigureNode node;
    private Vector3D location;
    private Hovercraft[] riders;
    private int ownerIndex;
    private long age;
    private boolean active = true;
    private Hovercraft target;

    public Mine(Figure figure, ActionTable actions, Vector3D location, Vector3D2 forward, Vector3D2 up, Vector3D2 right, int segment, Hovercraft[] riders, int ownerIndex) {
        // The position is copied into a new vector, which the hit test uses.
        this.location = new Vector3D(location.x, location.y, location.z);
        this.riders = riders;
        this.ownerIndex = ownerIndex;
        this.node = new FigureNode(figure, 1000);
        this.node.setActionTable(actions);
        // Columns 0, 1 and 2 take the right, up and forward axes, and column 3 takes the position.
        AffineTrans m = new AffineTrans();
        m.m00 = right.x;
        m.m10 = right.y;
        m.m20 = right.z;
        m.m01 = up.x;
        m.m11 = up.y;
        m.m21 = up.z;
        m.m02 = forward.x;
        m.m12 = forward.y;
        m.m22 = forward.z;
        m.m03 = location.x;
        m.m13 = location.y;
        m.m23 = location.z;
        this.node.setMatrix(m);
    }

    public final boolean isActive() {
        return active;
    }

    /** The rider that set the mine off in the last update, or null. */
    public final Hovercraft getTarget() {
        return target;
    }

    public final void update(long dt) {
        // Cleared every call, so a hit is reported only in the update that found it.
        target = null;
        age += dt;
        node.update(dt);
        // The life check comes first, so after 30000 ms no rider is tested.
        if (age > LIFE_TIME) {
            active = false;
            return;
        }
        if (age < ARM_TIME || riders == null) {
            return;
        }
        // Riders are tested in array order, and the first one in range is the target.
        for (int i = 0; i < riders.length; i++) {
            Hovercraft r = riders[i];
            if (i == ownerIndex || r == null || r.location == null) {
                continue;
            }
            // The test uses a per-axis box rather than a distance: a rider at (149, 149, 149) from
            // the mine hits, although it is about 258 units away.
            if (Math.abs(r.location.x - location.x) < 150 && Math.abs(r.location.y - location.y) < 150 && Math.abs(r.location.z - location.z) < 150) {
                target = r;
                active = false;
                return;
            }
        }
    }

    public final void render(Scene scene, Graphics3D g, Effect3D effect) {
        node.render(scene, g, effect);
    }
}
