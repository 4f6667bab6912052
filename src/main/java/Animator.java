/*
 * Steps an animated figure through one of several modes each tick, then advances a frame counter
 * shared by every mode. The mode field picks the behaviour. Mode 0 holds the end pose. Modes 2 and
 * 3 move the position along the velocity in XZ while the pose loops. Mode 4 turns toward a point
 * and fires, and mode 5 plays one last pass before dropping back to mode 0. The frame counter and
 * its remainder carry over between calls, so each call must pass the time elapsed since the
 * previous one.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

public final class Animator extends AnimationBase {
   /**
    * Leftover of the frame division at the end of animate, always 0 to 21, so that fractional
    * frames are not lost between calls.
    */
   private long frameRemainder;
   private int frame;
   /**
    * Set in mode 3 and cleared in mode 4 once a pass of the pose reaches its last frame; while it
    * is set, mode 4 does not fire.
    */
   private boolean finishing;

   public final void animate(long tick) {
      switch(this.mode) {
      case 0:
         this.setPaused(false);
         ((BurstTurret)this.owner).getFigure().setPosture(null, 0, ((ActionTable)null).getNumFrames(0));
         break;
      case 1:
      default:
         break;
      case 2:
         // Speeds this mode up by half: a tick of 10 becomes 15, and a tick of 1 stays 1. Because
         // tick is reassigned, the faster rate also drives the frame advance at the end of the
         // method.
         tick += tick / 2L;
         if(this.frame >= ((ActionTable)null).getNumFrames(0)) {
            this.frame = 0;
         }

         ((BurstTurret)this.owner).getFigure().setPosture(null, 0, this.frame);
         this.position.x += this.velocity.x * tick * ((float[])null)[0];
         this.position.z += this.velocity.z * tick * ((float[])null)[0];
         this.mover.setPositionFrom(this.position);
         this.mover.setForwardFrom(this.velocity);
         break;
      case 3:
         // Makes mode 4 first finish the current pose pass before it starts firing.
         this.finishing = true;
         if(this.frame >= ((ActionTable)null).getNumFrames(0)) {
            this.frame = 0;
         }

         ((BurstTurret)this.owner).getFigure().setPosture(null, 0, this.frame);
         this.position.x += this.velocity.x * tick * ((float[])null)[1];
         this.position.z += this.velocity.z * tick * ((float[])null)[1];
         this.mover.setPositionFrom(this.position);
         this.mover.setForwardFrom(this.velocity);
         break;
      case 4:
         ((Vec3)null).x = ((Entity3D)this).scratchVec.x - this.position.x;
         ((Vec3)null).z = ((Entity3D)this).scratchVec.z - this.position.z;
         // Scales the XZ offset to unit length, so only its direction reaches setForwardFrom.
         float invLength = 1.0F / (float)Math.sqrt(((Vec3)null).x * ((Vec3)null).x + ((Vec3)null).z * ((Vec3)null).z);
         ((Vec3)null).x *= invLength;
         ((Vec3)null).z *= invLength;
         this.mover.setForwardFrom((Vec3)null);
         if(this.finishing) {
            ((BurstTurret)this.owner).getFigure().setPosture(null, 0, this.frame);
            if(this.frame >= ((ActionTable)null).getNumFrames(0)) {
               this.finishing = false;
               this.frame = 0;
            }
         } else {
            ((BurstTurret)this.owner).getFigure().setPosture(null, 0, this.frame);
            // Outside the finishing pass the pose loops, and fire is called on every call in this
            // mode, not once per loop.
            if(this.frame >= ((ActionTable)null).getNumFrames(0)) {
               this.frame = 0;
            }

            ((Entity3D)this).game.fire(0, tick, true);
         }
         break;
      case 5:
         // When the pass is complete the mode falls back to 0, but the pose is still set for this
         // call; mode 0 takes over on the next one.
         if(this.frame >= ((ActionTable)null).getNumFrames(0)) {
            this.mode = 0;
         }

         ((BurstTurret)this.owner).getFigure().setPosture(null, 0, this.frame);
      }

      // Adds 25000/22 frames per tick unit in whole steps. With tick 1 and no remainder, 25000 /
      // 22 gives 1136 frames and a remainder of 8, which the next call adds back before dividing.
      // Every mode, including 1, advances the frame here.
      this.frame = (int)(this.frame + (25000L * tick + this.frameRemainder) / 22L);
      this.frameRemainder = (25000L * tick + this.frameRemainder) % 22L;
   }
}
