/*
 * Draws one textured primitive at the effect's position through renderPrimitives and culls it by a
 * bounding radius. It then passes render and update on to the next effect in the chain. The
 * constructor packs the size and texture coordinates into primitiveData. render combines the
 * camera transform with the local transform and tests visibility before drawing.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * <p>
 * A polygon-effect.
 * </p>
 */
public class LaserTurret extends Effect {
    // Temporary transformation.
    protected static AffineTrans transform;

    // The effect.
    protected Texture texture;

    // Data for rendering.
    protected int[] primitiveData;
    /**
     * A single all-zero index entry and a one-element zero buffer supply the remaining arrays
     * renderPrimitives takes for one primitive.
     */
    protected int[] indices;
    protected int[] zeroBuffer;

    // The render-mode.
    protected int renderFlags;

    // Bounding-information.
    private int boundingRadius;
    protected int centerX;
    protected int centerY;

    // The size.
    private int width;
    private int height;

    // Hide the effect?
    private boolean hidden;

    // Static initializations.
    static {
        transform = new AffineTrans();
    }

    /**
     * Constructs the polygon-effect.
     * 
     * @param texture
     * @param ix
     * @param sx
     * @param iy
     * @param sy
     * @param w
     * @param h
     * @param x
     * @param y
     * @param z
     * @param flags
     */
    public LaserTurret(Texture texture, int ix, int sx, int iy, int sy, int w, int h, int x, int y, int z, int flags) {
        // Not hidden.
        this.hidden = false;

        // Zero-padding.
        zeroBuffer = new int[1];

        // The rendering-data.
        primitiveData = new int[8];
        // primitiveData holds w, h, 0, ix, sx, iy, sy, 0 in that order. The same values are also
        // kept in width, height, centerX and centerY.
        primitiveData[0] = w;
        width = w;
        primitiveData[1] = h;
        height = h;
        primitiveData[2] = 0;
        primitiveData[3] = ix;
        centerX = ix;
        primitiveData[4] = sx;
        primitiveData[5] = iy;
        centerY = iy;
        primitiveData[6] = sy;
        primitiveData[7] = 0;

        // The indices.
        indices = new int[3];
        indices[1] = indices[2] = indices[0] = 0;

        // Set the position.
        setPosition(x, y, z);

        // Save the texture and render-mode.
        this.texture = texture;
        // The flags are ORed into the render command in render. The bounding radius below is the
        // larger of w and h, so w 200 and h 120 give 200.
        renderFlags = flags;

        // Compute the bounding-radius.
        boundingRadius = Math.max(w, h);
    }

    /**
     * transform is static, so it holds this effect's camera-space matrix only until the next
     * render call from any instance.
     */
    public void render(PerspectiveCamera camera, Graphics3D g3d, Effect3D fx3d) {
        // Compute the transform.
        transform.mul(camera.transform, localTransform);

        // Update the layout.
        camera.layout.setAffineTrans(transform);

        // Render if visible.
        if (camera.isVisible(transform.m03, transform.m13, transform.m23, boundingRadius)) {
            // Runs only when the translation column m03, m13, m23 passes the camera's visibility
            // test with boundingRadius. Fixed command bits are combined with renderFlags, and the
            // count is 1.
            g3d.renderPrimitives(texture, 0, 0, camera.layout, fx3d, 0x5000000 | renderFlags | 0x1000,
                    1, indices, zeroBuffer, primitiveData, zeroBuffer);
        }

        // The next effect renders whether or not this one was visible. next must be non-null here
        // and in update.
        super.next.render(camera, g3d, fx3d);
    }

    /**
     * Does no update work of its own and only forwards the time.
     */
    public final void update(long time) {
        super.next.update(time);
    }
}
