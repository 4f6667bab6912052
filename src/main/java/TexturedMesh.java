/*
 * Draws the positions of a ShotPool as textured, rotating point sprites through the MicroCapsule
 * Graphics3D primitive call, as one link in a chain of Effect objects. update advances a shared
 * rotation angle and the shots, and render copies the float positions into an int buffer. Once
 * enough shots are parked, render switches the pool off. Both methods always pass on to
 * super.next, even when this pool is inactive.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturedMesh extends Effect {
   private ShotPool mesh;
   private Texture texture;
   /**
    * The layout is size, size, rotation angle, u0, v0, u1, v1, 0. Only index 2 changes after
    * construction.
    */
   private int[] renderParams = new int[8];
   private int[] vertexBuffer;
   /**
    * A one-element array shared by every instance and passed to renderPrimitives in two argument
    * slots.
    */
   private static int[] sharedIndices = new int[1];
   private int angle;

   public TexturedMesh(ShotPool mesh, Texture texture, int u0, int v0, int u1, int v1, int size) {
      this.renderParams[0] = size;
      this.renderParams[1] = size;
      this.renderParams[2] = 0;
      this.renderParams[3] = u0;
      this.renderParams[4] = v0;
      this.renderParams[5] = u1;
      this.renderParams[6] = v1;
      this.renderParams[7] = 0;
      // The buffer holds three ints per position. The position array must not grow after
      // construction, or the copy loop overruns the buffer.
      this.vertexBuffer = new int[mesh.shotPositions.length * 3];
      this.mesh = mesh;
      this.texture = texture;
   }

   public final void render(PerspectiveCamera camera, Graphics3D g3d, Effect3D effect) {
      if(this.mesh.active) {
         int index = 0;
         int parkedCount = 0;

         for(int vertex = 0; vertex < this.mesh.shotPositions.length; ++vertex) {
            this.vertexBuffer[index++] = (int)this.mesh.shotPositions[vertex].x;
            this.vertexBuffer[index++] = (int)this.mesh.shotPositions[vertex].y;
            this.vertexBuffer[index++] = (int)this.mesh.shotPositions[vertex].z;
            // vertices parked at z == 50000 are counted as gone
            if(this.vertexBuffer[index - 1] == 50000) {
               ++parkedCount;
            }
         }

         // With 8 lifetimes and all 8 positions at z 50000, the pool is marked inactive and is
         // skipped from the next frame on.
         if(parkedCount >= this.mesh.shotLifetimes.length) {
            this.mesh.active = false;
         }

         // The camera transform is copied into its layout before every draw so the primitives use
         // the current view.
         camera.layout.setAffineTrans(camera.transform);
         g3d.renderPrimitives(this.texture, 0, 0, camera.layout, effect, 83890240, this.mesh.shotPositions.length, this.vertexBuffer, sharedIndices, this.renderParams, sharedIndices);
      }

      super.next.render(camera, g3d, effect);
   }

   public final void update(long delta) {
      // + binds tighter than &, so this is (angle + delta * 5) & 4095, which wraps into 0..4095.
      // For example, 4090 plus a delta of 2 gives 4100, which becomes 4.
      this.angle = this.angle + (int)delta * 5 & 4095;
      this.renderParams[2] = this.angle;
      this.mesh.updateShots(delta);
      super.next.update(delta);
   }
}
