/*
 * Holds a Figure with its bounding radius. setDirection builds an orthonormal frame from a forward
 * vector. render moves the local transform into camera space, draws the figure only when that
 * sphere is visible, then continues with Effect's rendering.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * One Figure drawn at the local transform when the camera can see its bounding radius.
 */
public class BurstTurret extends Effect {
    /**
     * One scratch transform is shared by all instances, and each render overwrites it.
     */
    private static AffineTrans transform = new AffineTrans();
    private Figure figure;
    private int radius;

    public BurstTurret(Figure figure, int radius) {
        this.figure = figure;
        this.radius = radius;
    }

    public BurstTurret(Figure figure, short radius, int x, int y, int z, int ax, int ay, int az) {
        this(figure, radius);
        setPose(x, y, z, ax, ay, az);
    }

    public final Figure getFigure() {
        return figure;
    }

    public final Vector3D getPosition(Vector3D out) {
        out.set(localTransform.m03, localTransform.m13, localTransform.m23);
        return out;
    }

    public final int getX() {
        return localTransform.m03;
    }

    public final int getZ() {
        return localTransform.m23;
    }

    /** Turns the figure so that its z axis points along the unit vector (x, y, z), 4096 = 1. */
    public final void setDirection(int x, int y, int z) {
        int len = (int) Math.sqrt((double) x * x + (double) z * z);
        localTransform.m02 = x;
        localTransform.m12 = y;
        localTransform.m22 = z;
        // A forward vector pointing straight up or down has no horizontal part, so the x axis
        // falls back to world x.
        if (len == 0) {
            localTransform.m00 = 4096;
            localTransform.m10 = 0;
            localTransform.m20 = 0;
        } else {
            // The x axis is (z, 0, -x) scaled to length 4096; for example, forward (4096, 0, 0)
            // gives an x axis of (0, 0, -4096) and then a y axis of (0, 4096, 0).
            localTransform.m00 = (int) ((long) z * 4096 / len);
            localTransform.m10 = 0;
            localTransform.m20 = (int) ((long) -x * 4096 / len);
        }
        // y axis = z axis x x axis
        localTransform.m01 = (int) (((long) localTransform.m12 * localTransform.m20 - (long) localTransform.m22 * localTransform.m10) >> 12);
        localTransform.m11 = (int) (((long) localTransform.m22 * localTransform.m00 - (long) localTransform.m02 * localTransform.m20) >> 12);
        localTransform.m21 = (int) (((long) localTransform.m02 * localTransform.m10 - (long) localTransform.m12 * localTransform.m00) >> 12);
    }

    public void render(PerspectiveCamera camera, Graphics3D g3d, Effect3D effect) {
        transform.mul(camera.transform, localTransform);
        // The visibility test uses the camera-space centre, m03, m13 and m23 after the multiply.
        if (camera.isVisible(transform.m03, transform.m13, transform.m23, radius)) {
            camera.layout.setAffineTrans(transform);
            g3d.renderFigure(figure, 0, 0, camera.layout, effect);
        }
        // Runs whether or not the figure was drawn.
        super.render(camera, g3d, effect);
    }
}
