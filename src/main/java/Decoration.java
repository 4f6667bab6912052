/*
 * Builds a textured sprite at one of eight fixed spawn points and draws it with the camera's
 * rotation alone. It then passes render, update and release on to the next component in the chain.
 * A static flag array records which spawn points are taken. That array is shared by every instance
 * until release or resetSpawns replaces it. The texture and effect are also static, so all
 * decorations draw with the same ones.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;

public final class Decoration extends Component2 {
   /**
    * Fixed six-entry tables, each long enough to serve as the verts argument of the constructor,
    * which reads entries 0 to 5.
    */
   public static final int[] regionA = new int[]{96, 160, 159, 223, 200, 200};
   public static final int[] regionB = new int[]{0, 160, 95, 255, 360, 360};
   public static final int[] regionC = new int[]{0, 96, 95, 159, 160, 270};
   public static final int[] regionD = new int[]{96, 96, 127, 127, 110, 110};
   public static final int[] regionE = new int[]{0, 0, 95, 57, 200, 300};
   public static final int[] regionF = new int[]{96, 224, 159, 255, 100, 200};
   public static final int[] regionG = new int[]{224, 192, 255, 223, 50, 50};
   public static final int[] regionH = new int[]{211, 225, 255, 255, 100, 130};
   public static final int[] regionI = new int[]{160, 0, 255, 57, 100, 180};
   public static final int[] regionJ = new int[]{160, 58, 255, 122, 125, 200};
   public static final int[] regionK = new int[]{160, 122, 255, 189, 125, 200};
   public static final int[] regionL = new int[]{160, 190, 212, 255, 125, 100};
   public static final int[] regionM = new int[]{96, 0, 159, 81, 125, 100};
   public static final int[] regionN = new int[]{0, 59, 42, 98, 80, 80};
   public static final int[] regionO = new int[]{42, 59, 76, 97, 70, 70};
   public static final int[] regionP = new int[]{128, 96, 159, 127, 90, 90};
   public static final int[] regionQ = new int[]{96, 128, 127, 159, 90, 90};
   public static final int[] regionR = new int[]{128, 128, 159, 159, 90, 90};
   /**
    * Eight spawn points stored as consecutive triples: slot n uses entries 3n, 3n+1 and 3n+2 as
    * the sprite's position. Slot 2, for example, places the sprite at 500, 30, 0.
    */
   private static final int[] spawnOffsets = new int[]{0, 40, 500, -50, 0, -500, 500, 30, 0, -500, 270, -40, 160, 500, 240, -250, -500, 20, 300, -150, 400, -280, 250, -300};
   /**
    * One flag per triple, so eight entries; null after release until the next constructor or
    * resetSpawns.
    */
   private static boolean[] spawnUsed;
   private static Texture texture;
   private int[] position;
   private int[] renderAttributes;
   private int[] indices;
   private AffineTrans affine;
   private static Effect3D effect;

   public final void release() {
      this.position = null;
      this.renderAttributes = null;
      this.affine = null;
      super.next.release();
      // Clearing the shared flags frees every spawn point for all decorations, not only this one.
      spawnUsed = null;
   }

   public Decoration(int[] verts, int zMin, boolean vertEmitDist) {
      if(spawnUsed == null) {
         spawnUsed = new boolean[spawnOffsets.length / 3];

         for(int index = 0; index < spawnUsed.length; ++index) {
            spawnUsed[index] = false;
         }
      }

      int slot = 0;
      // zMin is first read as a slot selector: 0 picks at random, 1 picks slot 0, 2 picks slot 1,
      // and any other value keeps slot 0. It is then overwritten with the slot's first coordinate.
      if(zMin == 0) {
         int attempts = 0;

         // Pick a random spawn slot, preferring unused ones, giving up after 100 tries.
         do {
            slot = GameGlobals.random.nextInt(spawnOffsets.length / 3);
            ++attempts;
         } while(spawnUsed[slot] && attempts < 100);
      } else if(zMin == 1) {
         slot = 0;
      } else if(zMin == 2) {
         slot = 1;
      }

      // After 100 failed tries the last random slot is used even if it is taken, so two
      // decorations can share one point.
      spawnUsed[slot] = true;
      zMin = spawnOffsets[slot * 3];
      int zMax = spawnOffsets[slot * 3 + 1];
      int vertEmitOffset = spawnOffsets[slot * 3 + 2];
      // The static texture is reloaded by each constructor, so every instance draws with the most
      // recently loaded one.
      texture = Catalog.getTexture(1);
      this.position = new int[3];
      this.renderAttributes = new int[8];
      this.indices = new int[1];
      this.position[0] = zMin;
      this.position[1] = zMax;
      this.position[2] = vertEmitOffset;
      // Entries 5 and 4 of verts feed the first two attributes, tripled when vertEmitDist is set,
      // so regionA's 200 and 200 would become 600 and 600. Entries 0 to 3 are copied in after a
      // zero.
      this.renderAttributes[0] = vertEmitDist?verts[5] * 3:verts[5];
      this.renderAttributes[1] = vertEmitDist?verts[4] * 3:verts[4];
      this.renderAttributes[2] = 0;
      this.renderAttributes[3] = verts[0];
      this.renderAttributes[4] = verts[1];
      this.renderAttributes[5] = verts[2];
      this.renderAttributes[6] = verts[3];
      this.renderAttributes[7] = 0;
      this.affine = new AffineTrans();
   }

   public Decoration(int[] verts) {
      this(verts, 0, false);
   }

   public static void resetSpawns() {
      spawnUsed = new boolean[spawnOffsets.length / 3];

      for(int index = 0; index < spawnUsed.length; ++index) {
         spawnUsed[index] = false;
      }

   }

   public final void render(Camera2 ctx, Graphics3D g, Effect3D fx) {
      // Starts from the camera view on each draw, so the sprite's rotation follows the camera.
      this.affine.set(ctx.view);
      // Drop the translation part so the sprite stays at its fixed offset.
      this.affine.m23 = 0;
      this.affine.m13 = 0;
      this.affine.m03 = 0;
      ctx.projection.setAffineTrans(this.affine);
      g.renderPrimitives(texture, 0, 0, ctx.projection, effect, 83890240, 1, this.position, this.indices, this.renderAttributes, this.indices);
      // Forwards to the next component only after this sprite has been drawn.
      super.next.render(ctx, g, fx);
   }

   public final void update(long tick) {
      super.next.update(tick);
   }

   static {
      // One shared effect with no light and no texture, used by every decoration in place of the
      // fx passed to render.
      effect = new Effect3D((Light)null, 0, false, (Texture)null);
   }
}
