import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * A width-by-height rectangle drawn in a single colour whose grey level steps toward white or
 * black, so callers pick a direction with fadeIn or fadeOut and then call render once per frame.
 * The fade only advances inside render, so isOpaque and isTransparent change only after enough
 * render calls. Each instance starts fully white and set to fade out.
 */
public final class FadingSprite2 {
    private static FigureLayout sharedLayout;
    private int[] vertices;
    private int[] colors;
    private static final int[] zeroIndices = {0};
    private static final Texture nullTexture = null;
    private int alpha;
    private boolean fadingIn;

    public FadingSprite2(int width, int height) {
        super();
        
        // The layout is static and sized by the first instance only; later instances with other
        // sizes still share that first parallel size.
        if (FadingSprite2.sharedLayout == null) {
            FadingSprite2.sharedLayout = new FigureLayout();
            FadingSprite2.sharedLayout.setParallelSize(width, height);
        }
        
        this.vertices = new int[12];
        this.vertices[0] = 0; this.vertices[1] = 0; this.vertices[2] = 0;
        this.vertices[3] = width; this.vertices[4] = 0; this.vertices[5] = 0;
        this.vertices[6] = width; this.vertices[7] = height; this.vertices[8] = 0;
        this.vertices[9] = 0; this.vertices[10] = height; this.vertices[11] = 0;
        
        this.colors = new int[1];
        this.colors[0] = 0xFFFFFF;
        this.alpha = 255;
        this.fadingIn = false;
    }

    /** Sets the fade effect to fade in. */
    public final void fadeIn() {
        this.fadingIn = true;
    }
    
    /** Sets the fade effect to fade out. */
    public final void fadeOut() {
        this.fadingIn = false;
    }

    /** @return {@code true} if the image is completely opaque; {@code false} otherwise. */
    public final boolean isOpaque() {
        return this.alpha == 255;
    }

    /** @return {@code true} if the image is completely faded out; {@code false} otherwise. */
    public final boolean isTransparent() {
        return this.alpha == 0;
    }

    public final void render(Graphics3D g3d, Effect3D config) {
        if (this.fadingIn) {
            // Steps of 20 with clamping below: fading out from 255 takes 13 calls (15 after
            // twelve, then -5 clamped to 0), and fading in from 0 likewise takes 13 calls to reach
            // 255.
            if (this.alpha < 255) this.alpha += 20;
        } else {
            if (this.alpha > 0) this.alpha -= 20;
        }
        this.alpha = Math.min(255, Math.max(0, this.alpha));
        this.colors[0] = (this.alpha << 16) | (this.alpha << 8) | this.alpha;
        g3d.renderPrimitives(nullTexture, 0, 0, sharedLayout, config, 67109984, 1, this.vertices, zeroIndices, zeroIndices, this.colors);
    }
}
