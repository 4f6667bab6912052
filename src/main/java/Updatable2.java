import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * The hit effect of a shot pool: started at a hit point, then updated and drawn.
 */
public interface Updatable2 {
    void update(long dt);

    void onHit(Vec3 position, Vec3 direction);

    void render(PerspectiveCamera camera, Graphics3D g3d, Effect3D effect);
}
