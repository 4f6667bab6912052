/*
 * Draws a short burst of textured sprites. The constructor gives each sprite a random velocity,
 * update adds the elapsed time to the age, and render places every sprite at the start position
 * plus velocity times age, in 10 ms steps, through the scene's view transform. Nothing is drawn
 * once the age reaches the life.
 */
import java.util.Random;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * A short burst: count sprites cut from the texture region (u0,v0)-(u1,v1), size units wide, fly
 * apart from the position at up to speed units per 10 ms and vanish after lifeMs.
 */
public final class ParticleEffect {
    private static Random random = new Random();
    private static AffineTrans work = new AffineTrans();
    private Texture texture;
    private int[] coords;
    private int[] zero = new int[3];
    private int[] one = new int[1];
    private int[] dx;
    private int[] dy;
    private int[] dz;
    private int x;
    private int y;
    private int z;
    private long age;
    private long life;

    public ParticleEffect(Texture texture, int u0, int v0, int u1, int v1, int count, int size, int speed, int lifeMs) {
        this.texture = texture;
        // Sprite width and height (both size), then the texture region's corners.
        this.coords = new int[] {size, size, 0, u0, v0, u1, v1, 0};
        this.life = lifeMs;
        dx = new int[count];
        dy = new int[count];
        dz = new int[count];
        for (int i = 0; i < count; i++) {
            // nextInt(2 * speed + 1) - speed spans -speed to speed inclusive: speed 3 gives
            // nextInt(7), 0..6, shifted to -3..3.
            dx[i] = random.nextInt(2 * speed + 1) - speed;
            dy[i] = random.nextInt(2 * speed + 1) - speed;
            dz[i] = random.nextInt(2 * speed + 1) - speed;
        }
    }

    public final void setPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void update(long dt) {
        age += dt;
    }

    /**
     * A lifeMs of 0 or less makes the effect inactive from the start.
     */
    public final boolean isActive() {
        return age < life;
    }

    public final void render(Scene scene, Graphics3D g, Effect3D effect) {
        if (!isActive()) {
            return;
        }
        // Age in 10 ms steps: at age 250, t is 25, so a sprite with dx 3 sits 75 units to the
        // right of x.
        int t = (int) (age / 10L);
        for (int i = 0; i < dx.length; i++) {
            // work is shared by every instance, so it is reset for each sprite; only its
            // translation is then set.
            work.setIdentity();
            work.m03 = x + dx[i] * t;
            work.m13 = y + dy[i] * t;
            work.m23 = z + dz[i] * t;
            AffineTrans view = new AffineTrans();
            view.mul(scene.viewTransform, work);
            scene.figureLayout.setAffineTrans(view);
            g.renderPrimitives(texture, 0, 0, scene.figureLayout, effect, 0x5000000 | 64 | 0x1000, 1, zero, one, coords, one);
        }
    }
}
