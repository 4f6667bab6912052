/*
 * Places one wheel figure each frame and draws it. update builds the local matrix as steer about Y
 * times roll about X, with the offset as translation, and puts the chassis matrix in front when
 * attached. render puts the view matrix in front and draws only if the wheel's sphere is visible,
 * so update must run first.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * A wheel figure at a fixed offset on the chassis, turned by the steering angle and rolled by the
 * spin speed.
 */
public final class Wheel extends SceneNode2 {
    /**
     * Static, so shared by every wheel; it holds values only within one call.
     */
    private static AffineTrans scratch = new AffineTrans();
    private static AffineTrans view = new AffineTrans();
    private Figure figure;
    private int offsetX;
    private int offsetY;
    private int offsetZ;
    private int radius;
    private AffineTrans chassis;
    private int spin;
    private int steer;
    private int angle;

    public Wheel(Figure figure, int x, int y, int z, int radius) {
        this.figure = figure;
        offsetX = x;
        offsetY = y;
        offsetZ = z;
        this.radius = radius;
    }

    public final void attachTo(AffineTrans chassis) {
        this.chassis = chassis;
    }

    public final void setSpin(int spin) {
        this.spin = spin;
    }

    public final void setSteer(int steer) {
        this.steer = steer;
    }

    public final void update(long dt) {
        // The angle advances by spin*dt/10 and wraps into 0..4095; for example, spin 40 and dt 50
        // advance it by 200.
        angle = (int) ((angle + spin * dt / 10) & 4095);
        transform.setIdentity();
        transform.rotationY(steer);
        scratch.rotationX(angle);
        transform.mul(scratch);
        transform.m03 = offsetX;
        transform.m13 = offsetY;
        transform.m23 = offsetZ;
        if (chassis != null) {
            // Chassis times local gives the world matrix; it is formed in scratch and then copied
            // back.
            scratch.mul(chassis, transform);
            transform.set(scratch);
        }
    }

    public final void render(CameraBase camera, Graphics3D g3d, Effect3D effect) {
        view.mul(camera.viewTransform, transform);
        camera.figureLayout.setAffineTrans(view);
        if (camera.isVisible(view.m03, view.m13, view.m23, radius)) {
            g3d.renderFigure(figure, 0, 0, camera.figureLayout, effect);
        }
    }
}
