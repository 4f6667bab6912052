/*
 * Draws a textured ribbon of 12 quads behind a moving point. vertices holds 12 quads of 4 vertices
 * of 3 ints (144 ints), and colors holds 8 ints per quad (96). setQuad writes the newest quad into
 * the front slot and shifts the rest back, dropping the oldest, while setPosition collapses the
 * whole ribbon onto one point. render draws all 12 quads with a single static texture that every
 * constructor reloads.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class TrailRibbon {
   private int halfWidth = 40;
   private static final int[] zeroIndices = new int[]{0};
   private static Texture texture = null;
   private int[] vertices = new int[144];
   private int[] colors;
   private int baseX;
   private int rowIndexA;
   private int rowIndexB;
   private int rowIndexC;

   public TrailRibbon(int baseX) {
      this.baseX = baseX;
      this.rowIndexA = 1;
      this.rowIndexB = baseX + 1;
      this.rowIndexC = 1;
      texture = Catalog.getTexture(5);
      this.colors = new int[96];

      // Example with baseX 10: the first entry is 10,1,11,1,11,1,10,1 and the second is
      // 10,2,11,2,11,2,10,2; rowIndexB never changes.
      for(int i = 0; i < this.colors.length; i += 8) {
         this.colors[i] = this.baseX;
         this.colors[i + 1] = this.rowIndexA;
         this.colors[i + 2] = this.rowIndexB;
         this.colors[i + 3] = this.rowIndexA;
         this.colors[i + 4] = this.rowIndexB;
         this.colors[i + 5] = this.rowIndexC;
         this.colors[i + 6] = this.baseX;
         this.colors[i + 7] = this.rowIndexC;
         ++this.rowIndexA;
         ++this.rowIndexC;
      }

   }

   /**
    * After this, setQuad, setPosition and render have no arrays to work on.
    */
   public final void clear() {
      this.vertices = null;
      this.colors = null;
   }

   public final void setWidth(int width) {
      this.halfWidth = width;
   }

   public final void setQuad(int x1, int y1, int z1, int x2, int y2, int z2) {
      // Each end of the quad spans plus or minus halfWidth along X only. Example: halfWidth 40 and
      // x1 100 give 60 and 140.
      this.vertices[0] = x1 - this.halfWidth;
      this.vertices[1] = y1;
      this.vertices[2] = z1;
      this.vertices[3] = x1 + this.halfWidth;
      this.vertices[4] = y1;
      this.vertices[5] = z1;
      this.vertices[6] = x2 + this.halfWidth;
      this.vertices[7] = y2;
      this.vertices[8] = z2;
      this.vertices[9] = x2 - this.halfWidth;
      this.vertices[10] = y2;
      this.vertices[11] = z2;

      // shift every quad one slot back so the trail follows the newest quad
      for(int i = this.vertices.length - 1; i >= 23; i -= 12) {
         this.vertices[i] = this.vertices[i - 12];
         this.vertices[i - 1] = this.vertices[i - 13];
         this.vertices[i - 2] = this.vertices[i - 14];
         this.vertices[i - 3] = this.vertices[i - 15];
         this.vertices[i - 4] = this.vertices[i - 16];
         this.vertices[i - 5] = this.vertices[i - 17];
         this.vertices[i - 6] = this.vertices[i - 18];
         this.vertices[i - 7] = this.vertices[i - 19];
         this.vertices[i - 8] = this.vertices[i - 20];
         this.vertices[i - 9] = this.vertices[i - 21];
         this.vertices[i - 10] = this.vertices[i - 22];
         this.vertices[i - 11] = this.vertices[i - 23];
      }

   }

   public final void setQuadFromPoints(Vector3D start, Vector3D end) {
      this.setQuad(start.x, start.y, start.z, end.x, end.y, end.z);
   }

   public final void setPosition(Vector3D point) {
      // Steps six ints at a time, putting every vertex pair at the point, so the ribbon shrinks to
      // one segment 2*halfWidth wide.
      for(int i = 0; i < this.vertices.length; i += 6) {
         this.vertices[i] = point.x - this.halfWidth;
         this.vertices[i + 1] = point.y;
         this.vertices[i + 2] = point.z;
         this.vertices[i + 3] = point.x + this.halfWidth;
         this.vertices[i + 4] = point.y;
         this.vertices[i + 5] = point.z;
      }

   }

   public final void render(Camera2 context, Graphics3D g3d, Effect3D effect) {
      context.projection.setAffineTrans(context.view);
      // Draws all 12 quads, including any that are still collapsed.
      g3d.renderPrimitives(texture, 0, 0, context.projection, effect, 67121216, 12, this.vertices, zeroIndices, this.colors, zeroIndices);
   }
}
