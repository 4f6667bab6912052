/*
 * Keeps a fixed pool of burst slots, each with a position and an age in milliseconds; a slot whose
 * age has reached duration is free. applyTransform claims the first free slot, update ages the
 * live ones by the frame time, and render draws each live slot as one textured point sprite whose
 * size grows with its age. All slots start at age duration, so none shows until the first burst.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Textured impact bursts: applyTransform starts a burst at the hit position, which grows from
 * startSize by growth per 10 ms and disappears after duration ms.
 */
public final class SkyBackground implements Renderable {
    private static int[] zero = new int[1];
    private Texture texture;
    private int[] points;
    private int[] ages;
    private int[] attributes;
    private int startSize;
    private int growth;
    private int duration;

    public SkyBackground(Texture texture, int u0, int v0, int u1, int v1, int count, int startSize, int growth, int duration) {
        this.texture = texture;
        this.startSize = startSize;
        this.growth = growth;
        this.duration = duration;
        points = new int[count * 3];
        ages = new int[count];
        for (int i = 0; i < count; i++) {
            ages[i] = duration;
        }
        attributes = new int[] {startSize, startSize, 0, u0, v0, u1, v1, 0};
    }

    public final void applyTransform(Vector3f position, Vector3f velocity) {
        // When every slot is still live, the new burst is dropped.
        for (int i = 0; i < ages.length; i++) {
            if (ages[i] >= duration) {
                ages[i] = 0;
                points[i * 3] = (int) position.x;
                points[i * 3 + 1] = (int) position.y;
                points[i * 3 + 2] = (int) position.z;
                return;
            }
        }
    }

    public final void update(long dt) {
        for (int i = 0; i < ages.length; i++) {
            if (ages[i] < duration) {
                ages[i] += (int) dt;
            }
        }
    }

    public final void render(Camera2 context, Graphics3D g3d, Effect3D effect) {
        context.projection.setAffineTrans(context.view);
        for (int i = 0; i < ages.length; i++) {
            if (ages[i] < duration) {
                // Size grows in whole 10 ms steps: with startSize 20, growth 3 and age 47 ms the
                // sprite is 20 + 4 * 3 = 32 wide and high.
                attributes[0] = attributes[1] = startSize + ages[i] / 10 * growth;
                int[] p = {points[i * 3], points[i * 3 + 1], points[i * 3 + 2]};
                g3d.renderPrimitives(texture, 0, 0, context.projection, effect, 0x05001040, 1, p, zero, attributes, zero);
            }
        }
    }
}
