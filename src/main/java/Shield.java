/*
 * Tests positions against a sphere of radius 6000 around a waypoint and draws a bubble figure only
 * while a flash timer runs. check compares squared distances, so no square root is taken, and a
 * hit inside restarts the timer at 300; draw counts it down by each frame's dt and places the
 * figure at the anchor in view space.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Barrier sphere around a waypoint. check reports a position inside it and, when asked, makes
 * the bubble flash for a moment.
 */
public final class Shield {
    private static final int RADIUS = 6000;
    private Waypoint anchor;
    private Figure figure;
    private AffineTrans trans = new AffineTrans();
    private long flash;

    public Shield(int type, Waypoint anchor) {
        this.anchor = anchor;
        figure = Catalog.getFigure(7780);
    }

    public final boolean check(Vector3f position, boolean hit) {
        float dx = position.x - anchor.x, dy = position.y - anchor.y, dz = position.z - anchor.z;
        boolean inside = dx * dx + dy * dy + dz * dz < (float) RADIUS * RADIUS;
        if (inside && hit) {
            flash = 300;
        }
        return inside;
    }

    public final void draw(Camera2 context, Graphics3D g3d, Effect3D effect, long dt) {
        if (flash <= 0 || figure == null) {
            return;
        }
        // The timer is decremented before drawing, so the frame that takes it to zero or below
        // still draws once.
        flash -= dt;
        trans.setIdentity();
        trans.m03 = anchor.x;
        trans.m13 = anchor.y;
        trans.m23 = anchor.z;
        trans.mul(context.view, trans);
        context.projection.setAffineTrans(trans);
        g3d.renderFigure(figure, 0, 0, context.projection, effect);
    }

    public final Waypoint getAnchor() {
        return anchor;
    }

    public final void dispose() {
        figure = null;
    }
}
