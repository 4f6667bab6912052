/*
 * Keeps count particles as offsets from an anchor, three ints each in pos, all within plus or
 * minus range. shift and update move the offsets and wrap them round inside the box. render turns
 * each offset into a square quad in world coordinates and draws them all in one call through the
 * camera's view transform. reset must run again whenever the followed node moves, because render
 * only reads the stored anchor.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

/**
 * Weather or dust: count small quads of the given size kept within range of an anchor. The anchor
 * is the followed node plus offset (or the offset alone); reset puts it there, shift moves the
 * quads back by the viewer's movement and update lets them fall, wrapping round inside the box.
 */
public final class ParticleEmitter3 {
    private static Random random = new Random();
    private int count;
    private int size;
    private int range;
    private Texture texture;
    private int[] colors;
    private Vector3D offset;
    private SceneNode2 follow;
    private Vector3D anchor = new Vector3D();
    private int[] pos;
    private int[] vertices;
    private int[] uv;
    private int[] quadColors;
    private static int[] normals = new int[1];

    public ParticleEmitter3(int count, int size, int range, Texture texture, int c0, int c1, int c2, int c3, Vector3D offset, SceneNode2 follow) {
        this.count = count;
        this.size = size;
        this.range = range;
        this.texture = texture;
        this.colors = new int[]{c0, c1, c2, c3};
        this.offset = offset;
        this.follow = follow;
        pos = new int[3 * count];
        for (int i = 0; i < pos.length; i++) {
            // Java's remainder keeps the sign of the dividend, so the start offsets lie strictly
            // between -range and range.
            pos[i] = random.nextInt() % range;
        }
        vertices = new int[12 * count];
        uv = new int[8 * count];
        quadColors = new int[count];
        for (int i = 0; i < count; i++) {
            // Texture coordinates per quad: entries 2, 4, 5 and 7 become 31, the rest stay 0,
            // giving corners (0,0), (31,0), (31,31), (0,31) in the same order as the vertices
            // built in render.
            uv[8 * i + 2] = uv[8 * i + 4] = uv[8 * i + 5] = uv[8 * i + 7] = 31;
            // Colours cycle through the four given ones: quad 5 gets c1.
            quadColors[i] = colors[i & 3];
        }
        reset();
    }

    public final void reset() {
        // Anchor starts as the offset; with a followed node it is replaced by the offset carried
        // through that node's transform.
        anchor.set(offset);
        if (follow != null) {
            PointTransform.transformPoint(follow.getTransform(), offset, anchor);
        }
    }

    private void wrap(int i) {
        // One step of 2 * range wraps a value back in: with range 100, 103 becomes -97 and -105
        // becomes 95.
        if (pos[i] > range) pos[i] -= 2 * range;
        if (pos[i] < -range) pos[i] += 2 * range;
    }

    public final void shift(int dx, int dz) {
        for (int i = 0; i < count; i++) {
            pos[3 * i] -= dx;
            pos[3 * i + 2] -= dz;
            wrap(3 * i);
            wrap(3 * i + 2);
        }
    }

    public final void update() {
        for (int i = 0; i < count; i++) {
            // The fall is size / 4 per call, not per millisecond: size 8 drops 2 on each update.
            pos[3 * i + 1] -= size / 4;
            wrap(3 * i + 1);
        }
    }

    public final void render(CameraBase camera, Graphics3D g3d, Effect3D effect) {
        int h = size / 2;
        for (int i = 0; i < count; i++) {
            int x = anchor.x + pos[3 * i], y = anchor.y + pos[3 * i + 1], z = anchor.z + pos[3 * i + 2];
            // Corners go counter-clockwise from bottom left, in the quad's xy plane at depth z.
            int[] v = {x - h, y - h, z, x + h, y - h, z, x + h, y + h, z, x - h, y + h, z};
            System.arraycopy(v, 0, vertices, 12 * i, 12);
        }
        // Vertices are already in world coordinates, so the view transform alone places them.
        camera.figureLayout.setAffineTrans(camera.viewTransform);
        g3d.renderPrimitives(texture, 0, 0, camera.figureLayout, effect, 67121248, count, vertices, normals, uv, quadColors);
    }
}
