/*
 * Positions a chase camera behind a vehicle that follows a track. updateCamera moves the
 * TrackCamera along its path and builds a world frame from its right, up, forward and pos vectors.
 * It places the camera in that frame with a smoothed sideways offset, a height and a pull-back
 * that grows with speed, then aims at the scene node plus a sideways lead. update then feeds these
 * values into the Scene's lookAt. Nearly all state is static, so every instance shares one camera.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ChaseCamera4 extends Scene
{

	public ChaseCamera4(int w, int h, TrackCamera c, int horizontalOffset, int vertOffset, SceneNode4 node)
	{
		super(10, 32767, 1024, w, h);
		vehicle = c;
		viewHeight = -413;
		tNode = node;
		updateCamera(0.0F, 0, 0.0F, 0, 0.0F, 0.0F, false);
		pastleftRight = 0;
		pastToRight = 0.0F;
		cameraHeight = vertOffset;
	}

	public final void setViewHeight(int angle)
	{
		viewHeight = angle;
	}

	public final void setCameraHeight(int height)
	{
		cameraHeight = height;
	}

	public final void updateCamera(float percentOfTraySegment, int scale, float distance, int nose, float minX, float MaxX, boolean ignoreModifier)
	{
		vehicle.interpolate(percentOfTraySegment, 31);
		mvCamToDirection.set(vehicle.up[0], vehicle.up[1], vehicle.up[2]);
		if(ignoreModifier)
		{
			pastleftRight = scale;
		} else
		if(scale > 0)
		{
			if(scale > pastleftRight)
			{
				// The offset moves half the remaining gap toward scale on each call. From 0 toward
				// 10 it goes 5, 7, 8; >> rounds toward negative infinity, so negative gaps round
				// away from zero.
				pastleftRight += scale - pastleftRight >> 1;
			} else
			{
				pastleftRight -= pastleftRight - scale >> 1;
			}
		} else
		{
			// When scale is zero or negative, the offset eases toward it at the same halving rate.
			pastleftRight -= pastleftRight - scale >> 1;
		}
		// Ancor columns are right, up, forward and position, so cameraPos below is given in the
		// vehicle's local axes.
		Ancor.m00 = vehicle.right[0];
		Ancor.m10 = vehicle.right[1];
		Ancor.m20 = vehicle.right[2];
		Ancor.m01 = vehicle.up[0];
		Ancor.m11 = vehicle.up[1];
		Ancor.m21 = vehicle.up[2];
		Ancor.m02 = vehicle.forward[0];
		Ancor.m12 = vehicle.forward[1];
		Ancor.m22 = vehicle.forward[2];
		Ancor.m03 = vehicle.pos[0];
		Ancor.m13 = vehicle.pos[1];
		Ancor.m23 = vehicle.pos[2];
		cameraPos.x = pastleftRight;
		// Keeps the side offset within 0.9 of half rollValue. With rollValue 200 the limit is ±90.
		if((float)cameraPos.x > (float)(vehicle.rollValue >> 1) * 0.9F)
		{
			cameraPos.x = (int)((float)(vehicle.rollValue >> 1) * 0.9F);
		}
		if(cameraPos.x < -(vehicle.rollValue >> 1) * 0.9F)
		{
			cameraPos.x = (int)(-(vehicle.rollValue >> 1) * 0.9F);
		}
		cameraPos.y = cameraHeight;
		// Eases smoothedSpeed toward distance by frameTime*0.00133 of the gap. A 30 ms frame
		// closes 4% of the gap; a frameTime of 0 leaves it unchanged.
		smoothedSpeed += (distance - smoothedSpeed) * frameTime * 0.0013333333F;
		// depthScale is 0.5 at rest and 1 when smoothedSpeed equals viewDistance. For example, at half of
		// viewDistance with viewHeight -413, z = (int)(0.75 * -413) = -309.
		float depthScale = 0.5F + 0.5F * smoothedSpeed / viewDistance;
		cameraPos.z = (int)(depthScale * (float)viewHeight);
		// Turns the local offset into a world position.
		cameraPos = Ancor.transform(cameraPos);
		// pastToRight eases toward the negated node rotation at a rate of 0.0025 per millisecond
		// of frameTime.
		pastToRight -= (pastToRight - -1F * (((FigureNode)tNode).getRotation())) * frameTime * 0.0025F;
		rotModCamera = tNode.getXAxis(rotModCamera);
		// Target is the node position plus a lead along its X axis, where 4096 is one unit. The
		// lead is scaled by pastToRight/4 and distance/viewDistance. 0.015 of the vehicle up
		// vector is added.
		object.x = tNode.getTranslationX() + (int)((((float)rotModCamera.x / 4096F) * (pastToRight / 4F)) * distance / viewDistance) + (int)(0.015F * vehicle.up[0]);
		object.y = tNode.getTranslationY() + (int)((((float)rotModCamera.y / 4096F) * (pastToRight / 4F)) * distance / viewDistance) + (int)(0.015F * vehicle.up[1]);
		object.z = tNode.getTranslationZ() + (int)((((float)rotModCamera.z / 4096F) * (pastToRight / 4F)) * distance / viewDistance) + (int)(0.015F * vehicle.up[2]);
	}

	public final void update(long timeElapsed)
	{
		// The stored frame time is used by the next updateCamera call for smoothing.
		frameTime = timeElapsed;
		observerPos.set(cameraPos.x, cameraPos.y, cameraPos.z);
		viewDir.set(object.x - cameraPos.x, object.y - cameraPos.y, object.z - cameraPos.z);
		((Scene) (this)).viewTransform.lookAt(observerPos, viewDir, mvCamToDirection);
	}

	/**
	 * Static working vectors shared between updateCamera and update; update reads what the last
	 * updateCamera left there.
	 */
	private static Vector3D cameraPos = new Vector3D(0, 0, 0);
	private static Vector3D object = new Vector3D(0, 0, 0);
	private static Vector3D observerPos = new Vector3D(0, 0, 0);
	private static Vector3D viewDir = new Vector3D(0, 0, 4096);
	private static Vector3D mvCamToDirection = new Vector3D(0, 4096, 0);
	private static AffineTrans Ancor = new AffineTrans();
	private static AffineTrans transTray = new AffineTrans();
	private static TrackCamera vehicle;
	private static int viewHeight;
	private static int pastleftRight;
	private static SceneNode4 tNode;
	// used by the first updateCamera call in the constructor, before vertOffset is applied
	private int cameraHeight = 188;
	private static Vector3D rotModCamera = new Vector3D(0, 0, 0);
	private static float pastToRight;
	public static float viewDistance;
	private static long frameTime;
	private static float smoothedSpeed;
}
