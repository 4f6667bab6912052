/*
 * Contract for elements drawn through a camera, stepped by elapsed time, and repositioned by
 * vectors.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public interface Renderable {
    void render(Camera2 context, Graphics3D renderer, Effect3D effect3D);

    void update(long deltaTime);

    void applyTransform(Vector3f offset, Vector3f rotation);
}
