/*
 * Aims a camera from a fixed eye point at a followed scene node. Each update reads the node's
 * translation and rebuilds the inherited view transform with a fixed +Y up vector; with no target
 * set, update leaves the view unchanged.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ChaseCamera extends Scene
{

    private SceneNode4 target;
    private Vector3D eyePosition;
    private Vector3D targetPosition;
    private Vector3D upVector;

    private ChaseCamera(int i, int j, SceneNode4 node)
    {
        super(10, 32767, '\u0400', i, j);
        target = null;
        eyePosition = new Vector3D(0, 0, 0);
        targetPosition = new Vector3D(0, 0, 4096);
        upVector = new Vector3D(0, 4096, 0);
    }

    public ChaseCamera(int i, int j)
    {
        this(i, j, null);
    }

    public final void setTarget(SceneNode4 node)
    {
        target = node;
    }

    public final void setEyePosition(int i, int j, int k)
    {
        eyePosition.x = i;
        eyePosition.y = j;
        eyePosition.z = k;
    }

    public final void update(long dt)
    {
        if (target == null)
        {
            return;
        }
        targetPosition = target.getTranslation(targetPosition);
        // The target point becomes the direction from eye to target, which is what lookAt
        // receives: a target at (100, 0, 500) seen from (0, 50, 0) gives (100, -50, 500).
        targetPosition.x -= eyePosition.x;
        targetPosition.y -= eyePosition.y;
        targetPosition.z -= eyePosition.z;
        if (target != null)
        {
            super.viewTransform.lookAt(eyePosition, targetPosition, upVector);
        }
    }
}
