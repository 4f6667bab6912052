/*
 * Draws an Emitter's particles as textured primitives through Graphics3D.renderPrimitives, then
 * passes render, update and release on to the next component. The constructor copies a five-entry
 * preset into an eight-int parameter block, with slot 2 starting at a random value. When the
 * preset is the shared presetTable, update advances slot 2 every frame. render copies particle
 * positions into an int buffer and turns the emitter off once enough particles are parked.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class SpriteModel extends Component2 {
   /**
    * Compared by identity in the constructor, so only this exact array turns on spinning; a copy
    * with equal values does not.
    */
   public static final int[] presetTable = new int[]{144, 240, 159, 255, 200};
   private Emitter model;
   private Texture texture;
   private int[] frameState;
   private int[] vertexBuffer;
   private static int[] zeroBuffer = new int[1];
   private boolean spinning = false;

   public SpriteModel(Emitter emitter, Texture texture, int[] preset) {
      if(preset == presetTable) {
         this.spinning = true;
      }

      this.frameState = new int[8];
      this.frameState[0] = preset[4];
      this.frameState[1] = preset[4];
      this.frameState[2] = GameGlobals.random.nextInt(4096);
      this.frameState[3] = preset[0];
      this.frameState[4] = preset[1];
      this.frameState[5] = preset[2];
      this.frameState[6] = preset[3];
      this.frameState[7] = 0;
      // Holds three ints per particle.
      this.vertexBuffer = new int[emitter.positions.length * 3];
      this.model = emitter;
      this.texture = texture;
   }

   public final void release() {
      this.model.release();
      this.frameState = null;
      this.vertexBuffer = null;
      super.next.release();
   }

   public final void render(Camera2 camera, Graphics3D g3d, Effect3D effect) {
      this.model.render(camera, g3d, effect);
      if(this.model.active) {
         int offset = 0;
         int spent = 0;

         for(int i = 0; i < this.model.positions.length; ++i) {
            this.vertexBuffer[offset++] = (int)this.model.positions[i].x;
            this.vertexBuffer[offset++] = (int)this.model.positions[i].y;
            this.vertexBuffer[offset++] = (int)this.model.positions[i].z;
            // particles parked at z = 50000 are spent
            if(this.vertexBuffer[offset - 1] == 50000) {
               ++spent;
            }
         }

         // Deactivation still draws the current frame.
         if(spent >= this.model.timers.length) {
            this.model.active = false;
         }

         camera.projection.setAffineTrans(camera.view);
         g3d.renderPrimitives(this.texture, 0, 0, camera.projection, effect, 83890240, this.model.positions.length, this.vertexBuffer, zeroBuffer, this.frameState, zeroBuffer);
      }

      super.next.render(camera, g3d, effect);
   }

   public final void update(long delta) {
      if(this.spinning) {
         // Wraps to 0–4095: at delta 40, adding 200 to 4000 gives 4200, which masks to 104.
         this.frameState[2] = this.frameState[2] + (int)delta * 5 & 4095;
      }

      this.model.update(delta);
      super.next.update(delta);
   }
}
