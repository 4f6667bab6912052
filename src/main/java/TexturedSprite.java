/*
 * Draws one textured primitive batch from the indices and coords arrays with the camera's view as
 * the only transform; update does nothing.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Singly textured 3d object rendered as a flat sprite.
 */
public final class TexturedSprite extends RenderableBase {
	private int indices[];
	private int coords[];

	/**
	 * This one-element array is shared by every instance and fills the two array slots after
	 * indices and coords.
	 */
	private static int zeros[] = new int[1];

	private Texture tex;

	/**
	 * After this, render passes null arrays until new ones are assigned.
	 */
	public final void clearBuffers() {
		indices = null;
		coords = null;
	}

	public final void render(Camera2 camera, Graphics3D g3d, Effect3D effect) {
		camera.projection.setAffineTrans(camera.view);
		g3d.renderPrimitives(tex, 0, 0, camera.projection, effect, 0x05001040, 35, indices, zeros, coords, zeros);
	}

	public final void update(long elapsedTime) {
	}
}
