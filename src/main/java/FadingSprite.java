/*
 * Draws a Sprite3D through the camera's view matrix times its own transform; setFade rewrites
 * entries 3, 5 and 7 of spriteData, which render passes on.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class FadingSprite extends Sprite3D {
	
	public FadingSprite(Texture tex, int red, int green, int blue, int u0, int v0, int width, int height, int perspective, int hSize, int dSize) {
		super(tex, red, green, blue, u0, v0, width, height, perspective, hSize, dSize);
	}
	
	public final void render(Camera camera, Graphics3D g, Effect3D fx) {	
	
		tmpTransform.mul(camera.viewMatrix, transform );
		camera.viewTransform.setAffineTrans(tmpTransform);
		
		g.renderPrimitives(primitives, 0, 0, camera.viewTransform,
						   fx, 
						   0x5000000 | this.renderFlags | 0x1000,
						   1, this.cellWidth, this.cellHeight, this.spriteData, this.cellHeight); 
	}
		
	public final void setFade(float fraction_2d) {	
		// With size 64 and fraction 0.5, entry 3 becomes originX + 16 and entry 5 becomes 48;
		// fraction 1 gives originX and 32.
		this.spriteData[3] = this.originX + (int)((1.0f - fraction_2d) * (size/2));
		this.spriteData[5] = (size/2) + (int)((1.0f - fraction_2d) * (size/2));
		this.spriteData[7] = 1;
	}
}
