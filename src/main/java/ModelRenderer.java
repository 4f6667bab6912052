/*
 * Draws one flat quad through Micro3D renderPrimitives, with corners (0,0), (width,0),
 * (width,height) and (0,height) at depth 0. The FigureLayout is static and only the first instance
 * creates it, so the layout sizes passed to later instances are ignored.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class ModelRenderer
{
  private static FigureLayout layout;
  private int[] vertices;
  private int[] indices;
  private static final int[] zeroIndices = { 0 };
  private static final Texture noTexture = null;
  private int renderFlags;

  public ModelRenderer(int x, int y, int z, int width, int height, int layoutWidth, int layoutHeight, int flags)
  {
    if (layout == null) {
      layout = new FigureLayout();
      layout.setParallelSize(layoutWidth, layoutHeight);
    }
    // quad anchored at the origin; x, y, z and flags are not used
    this.vertices = new int[12];
    this.vertices[0] = 0;
    this.vertices[1] = 0;
    this.vertices[2] = 0;
    this.vertices[3] = width;
    this.vertices[4] = 0;
    this.vertices[5] = 0;
    this.vertices[6] = width;
    this.vertices[7] = height;
    this.vertices[8] = 0;
    this.vertices[9] = 0;
    this.vertices[10] = height;
    this.vertices[11] = 0;
    this.indices = new int[1];
    this.indices[0] = 0;
    this.renderFlags = 50;
  }

  public final void render(Graphics3D graphics3D, Effect3D effect)
  {
    // Draws a single primitive: zeroIndices fills both the normal and texture-coordinate
    // arguments, and indices supplies colour 0.
    graphics3D.renderPrimitives(null, 0, 0, layout, effect, 67109888 | this.renderFlags, 1, this.vertices, zeroIndices, zeroIndices, this.indices);
  }
}
