/*
 * Holds one flat rectangle as four corner vertices and one color, and draws it as a single
 * primitive through a layout shared by all quads. The untinted form mixes a brightness value into
 * the primitive command, while the tinted form paints the quad a fixed grey.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class Quad {
   /**
    * Shared by every quad and set up once, so only the first constructor's parallel size takes
    * effect.
    */
   private static FigureLayout layout;
   private int[] vertices;
   private int[] colors;
   private static final int[] zeros = new int[]{0};
   private static final Texture texture = null;
   private int brightness;
   private boolean tinted;

   public Quad(int color, int x, int y, int width, int height, int parallelWidth, int parallelHeight, int brightness) {
      if(layout == null) {
         layout = new FigureLayout();
         layout.setParallelSize(parallelWidth, parallelHeight);
      }

      // Corners run (x, y), (x+width, y), (x+width, y+height), (x, y+height), all at depth 0: x
      // 10, y 20, width 30, height 5 gives 10,20 then 40,20 then 40,25 then 10,25.
      this.vertices = new int[12];
      this.vertices[0] = x;
      this.vertices[1] = y;
      this.vertices[2] = 0;
      this.vertices[3] = x + width;
      this.vertices[4] = y;
      this.vertices[5] = 0;
      this.vertices[6] = x + width;
      this.vertices[7] = y + height;
      this.vertices[8] = 0;
      this.vertices[9] = x;
      this.vertices[10] = y + height;
      this.vertices[11] = 0;
      this.colors = new int[1];
      this.colors[0] = color;
      this.brightness = brightness;
      this.tinted = false;
   }

   public Quad(int color, int x, int y, int width, int height, int parallelWidth, int parallelHeight) {
      // This form ignores x and y, placing the rectangle at the origin with brightness 32.
      this(color, 0, 0, width, height, parallelWidth, parallelHeight, 32);
   }

   // The float argument only selects the grey-tinted variant; its value is not used.
   public Quad(int color, int x, int y, int width, int height, int parallelWidth, int parallelHeight, float tint) {
      this(0, 0, 0, width, height, parallelWidth, parallelHeight, 32);
      this.tinted = true;
      // The tinted form also drops color, x and y; 204 is 0xCC, so render paints the quad
      // 0xCCCCCC.
      this.brightness = 204;
   }

   public final void render(Graphics3D g, Effect3D fx) {
      if(!this.tinted) {
         // Untinted quads OR the brightness value into the primitive command bits.
         g.renderPrimitives(texture, 0, 0, layout, fx, 67109888 | this.brightness, 1, this.vertices, zeros, zeros, this.colors);
      } else {
         // Rebuilt from brightness on each draw, overwriting the stored color.
         this.colors[0] = this.brightness << 16 | this.brightness << 8 | this.brightness;
         g.renderPrimitives(texture, 0, 0, layout, fx, 67109984, 1, this.vertices, zeros, zeros, this.colors);
      }

   }
}
