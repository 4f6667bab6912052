/*
 * Draws one flat textured quad that follows a parent node over terrain. Each render copies the
 * parent's transform, takes its height from the HeightField at the node's x and z, forces the up
 * axis vertical and rebuilds the side axis. It then multiplies in the camera view, draws the quad,
 * and renders super.parent.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturedQuad extends SceneNode2 {

	/**
	 * Static and shared by every instance; each render overwrites it with view times transform, so
	 * it carries nothing between draws.
	 */
	private static AffineTrans sharedTransform;

	private Texture texture;
	private int[] quadVertices;
	private int[] uvCoords;
	private static int[] zeroBuffer = new int[1];
	private HeightField heightField;
	private SceneNode2 parentNode;

	public TexturedQuad(Texture texture, SceneNode2 parentNode, HeightField heightField) {
		this.texture = texture;

		if (sharedTransform == null) {
			sharedTransform = new AffineTrans();
		}

		sharedTransform.setIdentity();
		// A 200 by 300 rectangle in the y=0 plane, with texture coordinates from 1 to 31 at its
		// corners.
		quadVertices = new int[]{
				-13, 0, 26,
				187, 0, 26,
				187, 0, 326,
				-13, 0, 326
		};
		uvCoords = new int[2 * 4];
		uvCoords[0] = 1;
		uvCoords[1] = 1;
		uvCoords[2] = 31;
		uvCoords[3] = 1;
		uvCoords[4] = 31;
		uvCoords[5] = 31;
		uvCoords[6] = 1;
		uvCoords[7] = 31;

		this.parentNode = parentNode;
		this.heightField = heightField;
	}

	public final void render(CameraBase camera, Graphics3D graphics3D, Effect3D effect3D) {
		transform = parentNode.copyTransformTo(transform);
		transform.m13 = heightField.getHeightAt(transform.m03, transform.m23);
		transform.m01 = 0;
		transform.m11 = 4096;
		transform.m21 = 0;
		// Side axis = up cross forward, with products in the 12-bit fixed point the shifts imply.
		// Because up is (0, 4096, 0), this reduces to m00 = m22, m10 = 0 and m20 = -m02, which
		// keeps the quad level while it turns with the parent.
		transform.m00 = (transform.m22 * transform.m11 >> 12)
				- (transform.m12 * transform.m21 >> 12);
		transform.m10 = (transform.m02 * transform.m21 >> 12)
				- (transform.m22 * transform.m01 >> 12);
		transform.m20 = (transform.m12 * transform.m01 >> 12)
				- (transform.m02 * transform.m11 >> 12);
		sharedTransform.mul(camera.viewTransform, transform);
		camera.figureLayout.setAffineTrans(sharedTransform);
		graphics3D.renderPrimitives(texture, 0, 0, camera.figureLayout, effect3D,
				67121248, 1, quadVertices, zeroBuffer, uvCoords, zeroBuffer);
		super.parent.render(camera, graphics3D, effect3D);
	}

	public final void update(long frameTime) {
		super.parent.update(frameTime);
	}
}
