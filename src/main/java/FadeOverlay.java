/*
 * Draws a full-screen quad whose grey level tracks an alpha value; each render call steps it by 20
 * toward 255 while fading in, or toward 0 otherwise. It starts at 255 with fading in off, so it
 * darkens from the first frame.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class FadeOverlay {
    private static FigureLayout layout;
    private int[] vertices;
    private int[] colors;
    private static final int[] indices       = {0};
    private static final Texture texture = null;

    private int alpha;
    private boolean fadingIn;
    
    public FadeOverlay(int width, int height) {
        // The layout is static and sized by the first instance only; later instances reuse that
        // size.
        if(layout == null) {
            layout = new FigureLayout();
            layout.setParallelSize(width, height);
        }
        
        vertices = new int[12];
        
        vertices[0] = 0;
        vertices[1] = 0;
        vertices[2] = 0;
        
        vertices[3] = width;
        vertices[4] = 0;
        vertices[5] = 0;
        
        vertices[6] = width;
        vertices[7] = height;
        vertices[8] = 0;
        
        vertices[9] = 0;
        vertices[10] = height;
        vertices[11] = 0;
        
        colors = new int[1];
        colors[0] = 0xFFFFFF;
        
        alpha = 0xFF;
        fadingIn = false;
    }
    
    public final void fadeIn() {
        fadingIn = true;
    }
    
    public final void fadeOut() {
        fadingIn = false;
    }
    
    public final boolean isOpaque() {
        if (alpha == 255)return true;
        return false;
    }
    
    public final boolean isTransparent() {
        if (alpha == 0)return true;
        return false;
    }
    
    public final void render(Graphics3D graphics, Effect3D lightEffect) {
        if (fadingIn)
        {
            if (alpha < 255)alpha += 20;
        }
        else if (alpha > 0)alpha -= 20;
        // The clamp makes the ends exact: from 0, twelve steps reach 240 and the next gives 260,
        // cut to 255, so isOpaque and isTransparent can become true.
        alpha = Math.min(255, Math.max(0, alpha));
        // All three channels take alpha, giving white at 255 and black at 0.
        colors[0] = (alpha << 16) | (alpha << 8) | alpha;
        graphics.renderPrimitives(null, 0, 0, layout, lightEffect, 67109984, 1, vertices, indices, indices, colors);
    }
}
