import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A trail of n points behind a moving object: each new position pushes the oldest one out, and
 * every point is drawn as a small sprite while tracking.
 */
public final class CameraRig {
    public boolean tracking;
    public boolean dirty;
    private int[] xs;
    private int[] ys;
    private int[] zs;
    private int count;

    public CameraRig(int n) {
        xs = new int[n];
        ys = new int[n];
        zs = new int[n];
    }

    public final void setPosition(int x, int y, int z) {
        if (dirty) {
            count = 0;
            dirty = false;
        }
        System.arraycopy(xs, 0, xs, 1, xs.length - 1);
        System.arraycopy(ys, 0, ys, 1, ys.length - 1);
        System.arraycopy(zs, 0, zs, 1, zs.length - 1);
        xs[0] = x;
        ys[0] = y;
        zs[0] = z;
        if (count < xs.length) {
            count++;
        }
        tracking = true;
    }

    /** Adds the point lifted by the given up vector (4096 = one unit of 100). */
    public final void follow(Vector3D location, int upX, int upY, int upZ) {
        setPosition(location.x + (upX * 100 >> 12), location.y + (upY * 100 >> 12), location.z + (upZ * 100 >> 12));
    }

    public final void render(Scene scene, Graphics3D g, Effect3D effect) {
        if (!tracking || StageLoader.hudSprite == null) {
            return;
        }
        for (int i = 1; i < count; i++) {
            StageLoader.hudSprite.setTranslation(xs[i], ys[i], zs[i]);
            StageLoader.hudSprite.render(scene, g, effect);
        }
    }
}
