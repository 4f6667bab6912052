/*
 * Spark effect that follows the first shot of a ShotPool. While the pool is active, update adds at
 * most one spark per interval of more than 20 ms at that shot's position into one of 40 slots.
 * Every other update it moves each live spark by a fixed random step of -1, 0 or 1 per axis, and a
 * spark is freed after 2000 ms. render draws the sparks with one texture and a single marker at
 * the shot head with the other. Once all 40 slots count as expired in one update, the pool is
 * switched off. Both render and update always pass on to super.next.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

public final class SparkEmitter extends Effect {
   public ShotPool model;
   private Texture topTexture;
   private Texture bottomTexture;
   private int[] topColors;
   private int[] bottomColors;
   private int[] particlePositions;
   private int[] velocities;
   private int[] lifetimes;
   private int[] drift;
   private int[] zeroBuffer = new int[1];
   private int elapsedMs;
   private boolean flip;

   public SparkEmitter(ShotPool model, Texture bottomTexture, int x, int y, int z, int range, int bottomSize, int topSize, Texture topTexture) {
      this.topColors = new int[8];
      // Entries 0 and 1 of each eight-int parameter array take the size argument; the other
      // entries are fixed.
      this.topColors[0] = this.topColors[1] = topSize;
      this.topColors[5] = this.topColors[6] = 128;
      this.topColors[2] = this.topColors[3] = this.topColors[4] = this.topColors[7] = 0;
      this.bottomColors = new int[8];
      this.bottomColors[0] = this.bottomColors[1] = bottomSize;
      this.bottomColors[4] = 224;
      this.bottomColors[5] = 32;
      this.bottomColors[6] = 255;
      this.bottomColors[2] = this.bottomColors[3] = this.bottomColors[7] = 0;
      // Only the first 40 slots (120 ints) are read or written, because every loop runs over
      // lifetimes.length.
      this.particlePositions = new int[model.shotPositions.length * 3 * 40];

      // 50000 in a z slot marks a free particle
      int index;
      for(index = 0; index < this.particlePositions.length; ++index) {
         this.particlePositions[index] = '\uc350';
      }

      this.velocities = new int[3];

      for(index = 0; index < this.velocities.length; ++index) {
         // The marker position holds the same 50000 value until a live shot's position is copied
         // into it.
         this.velocities[index] = '\uc350';
      }

      this.lifetimes = new int[40];

      for(index = 0; index < this.lifetimes.length; ++index) {
         // Unused slots hold -1 and so count as expired. The pool is switched off on any update in
         // which no slot holds a live spark, including the first update if it spawns nothing.
         this.lifetimes[index] = -1;
      }

      this.elapsedMs = 0;
      Random random = new Random();
      this.drift = new int[120];

      // One fixed step per coordinate of the 40 sparks, so each spark keeps drifting in the same
      // direction.
      for(index = 0; index < 120; ++index) {
         this.drift[index] = -1 + random.nextInt(3);
      }

      this.flip = false;
      this.model = model;
      this.topTexture = topTexture;
      this.bottomTexture = bottomTexture;
   }

   public final void render(PerspectiveCamera camera, Graphics3D g3d, Effect3D effect) {
      if(this.model.active) {
         camera.layout.setAffineTrans(camera.transform);
         g3d.renderPrimitives(this.topTexture, 0, 0, camera.layout, effect, 83890240, this.lifetimes.length, this.particlePositions, this.zeroBuffer, this.topColors, this.zeroBuffer);
         g3d.renderPrimitives(this.bottomTexture, 0, 0, camera.layout, effect, 83890240, 1, this.velocities, this.zeroBuffer, this.bottomColors, this.zeroBuffer);
      }

      super.next.render(camera, g3d, effect);
   }

   public final void update(long delta) {
      int slot = 0;
      int expired = 0;
      // Shots advance on every update, even when the pool is inactive.
      this.model.updateShots(delta);
      if(this.model.active) {
         // The remainder is discarded on reset. Example: with deltas of 15 ms, the total exceeds
         // 20 only on every second update, so a spark spawns at most every 30 ms.
         this.elapsedMs = (int)((long)this.elapsedMs + delta);
         if(this.elapsedMs > 20) {
            this.elapsedMs = 0;
            if(this.model.shotLifetimes[0] > 0) {
               this.velocities[0] = (int)this.model.shotPositions[0].x;
               this.velocities[1] = (int)this.model.shotPositions[0].y;
               this.velocities[2] = (int)this.model.shotPositions[0].z;

               // Takes the first slot whose z holds 50000 and stops after one spawn; if all 40 are
               // in use, nothing spawns.
               for(int particle = 0; particle < this.lifetimes.length; ++particle) {
                  if(this.particlePositions[slot + 2] == '\uc350') {
                     this.particlePositions[slot++] = (int)this.model.shotPositions[0].x;
                     this.particlePositions[slot++] = (int)this.model.shotPositions[0].y;
                     this.particlePositions[slot] = (int)this.model.shotPositions[0].z;
                     this.lifetimes[particle] = 2000;
                     break;
                  }

                  slot += 3;
               }
            }
         }

         int offset = 0;

         for(int particle = 0; particle < this.lifetimes.length; ++particle) {
            if(this.particlePositions[offset + 2] != '\uc350') {
               int[] lifetimes = this.lifetimes;
               // Only live slots lose lifetime. A slot expired earlier keeps a value of 0 or less
               // and is counted again on every update.
               lifetimes[particle] = (int)((long)lifetimes[particle] - delta);
               // flip toggles once per active update, so sparks move on alternate updates.
               if(this.flip) {
                  this.particlePositions[offset] += this.drift[offset];
                  this.particlePositions[offset + 1] += this.drift[offset + 1];
                  this.particlePositions[offset + 2] += this.drift[offset + 2];
               }
            }

            if(this.lifetimes[particle] <= 0) {
               this.particlePositions[offset + 2] = '\uc350';
               ++expired;
            }

            offset += 3;
         }

         // 40 equals lifetimes.length, meaning every slot is free or expired.
         if(expired >= 40) {
            this.model.active = false;
         }

         this.flip = !this.flip;
      }

      super.next.update(delta);
   }
}
