/*
 * Camera whose updateCamera writes a fixed rotation into the inherited viewTransform: a turn about
 * Z of 2 << 10 = 2048 units, with zero X and Y turns and zero translation. The two static
 * transforms are scratch space shared by every instance. The centre and position fields are set to
 * zero and not read here, and project always returns the origin.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class SpinCamera extends CameraBase
{

    private static AffineTrans rotationA, rotationB;

    private int xCenter;
    private int zCenter;
    private int yCenter;

    private int z;
    private int x;
    private int y;

    public SpinCamera(int screenwidth, int screenheight)
    {
	super(10, 32767, 1024, screenwidth, screenheight);
	if (rotationA == null)
	    rotationA = new AffineTrans();
	if (rotationB == null)
	    rotationB = new AffineTrans();

	this.xCenter = 0;
	this.yCenter = 0;
	this.zCenter = 0;

	this.x = 0;
	this.y = 0;
	this.z = 0;
    }

    public final Vector3D project(Vector3D toReturn)
    {
	toReturn.set(0, 0, 0);
	return toReturn;
    }

    @Override
    public final void updateCamera(long progressMilis)
    {
	rotationA.setIdentity();
	rotationB.setIdentity();

	rotationA.rotationZ(2 << 0xA); //spin
	rotationB.rotationX(0);
	rotationA.mul(rotationB);
	rotationB.rotationY(0);
	rotationA.mul(rotationB);
	rotationB.setIdentity();
	rotationB.m03 = 0;
	rotationB.m13 = 0;
	rotationB.m23 = 0;
	viewTransform.mul(rotationA, rotationB);
    }
}
