/*
 * Camera whose update rebuilds the view as a half turn about Z (2048 of the library's 4096 units),
 * with zero X and Y rotation and zero translation. Its two scratch matrices are static, created by
 * the first constructor and shared by all instances. getPosition reads the view's translation
 * column.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class TiltCamera
  extends Camera2
{
  private static AffineTrans rotationAccum;
  
  private static AffineTrans rotationStep;
  
  private int angleX;
  
  private int angleY;
  
  private int angleZ;
  
  private int offsetX;
  
  private int offsetY;
  
  private int offsetZ;
  
  public TiltCamera(int width, int height)
  {
    super(10, 32767, 1024, width, height);
    if (rotationAccum == null) {
      rotationAccum = new AffineTrans();
    }
    if (rotationStep == null) {
      rotationStep = new AffineTrans();
    }
    this.offsetZ = 0;
    this.offsetY = 0;
    this.offsetX = 0;
    this.angleZ = 0;
    this.angleY = 0;
    this.angleX = 0;
  }
  
  public final Vector3D getPosition(Vector3D position)
  {
    position.set(this.view.m03, this.view.m13, this.view.m23);
    return position;
  }
  
  public final void update(long time)
  {
    rotationAccum.setIdentity();
    rotationStep.setIdentity();
    rotationAccum.rotationZ(2048);
    rotationStep.rotationX(0);
    rotationAccum.mul(rotationStep);
    rotationStep.rotationY(0);
    rotationAccum.mul(rotationStep);
    rotationStep.setIdentity();
    rotationStep.m03 = 0;
    rotationStep.m13 = 0;
    rotationStep.m23 = 0;
    // The two-argument mul overwrites view with the product, so repeated updates do not accumulate
    // rotation.
    this.view.mul(rotationAccum, rotationStep);
  }
}
