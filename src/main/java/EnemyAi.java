/*
 * Drives one computer-controlled craft per frame. update moves it and adds trail segments to a
 * RigidBody every 150 ms. It then picks a target from the body's nearby objects, or falls back to
 * the aimer, and runs a mode state machine. Mode 0 becomes 1 at once, 1 chases and fires, 2 is a
 * timed roll, 3 plays the explosion after health reaches zero, 4 stops all updating, and 5 waits
 * for the escort or target to come within range. draw and hitTest skip modes 3 and 4 except for
 * the explosion. reset restores spawn state for reuse, while release nulls the vectors update and
 * reset use.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class EnemyAi extends Actor {
   /**
    * Bound on the local x and y of the unit heading inside which mode 1 may fire.
    */
   private int chaseRange = 500;
   /**
    * Percent chance, rolled every 5000 ms when timedAttacks is set, of switching to mode 2.
    */
   private int attackChance = 25;
   /**
    * Stays null for the excluded types; while null, update does no trail recording and no
    * selection from the nearby list.
    */
   private RigidBody steerer;
   private Vector3D position = new Vector3D();
   /**
    * Position at which the last trail segment ended.
    */
   private Vector3D lastPos = new Vector3D();
   /**
    * World point being steered toward, from a nearby object or from the aimer.
    */
   private Vector3D targetVec = new Vector3D();
   /**
    * Reused: first the world offset to targetVec, then in mode 1 a unit vector in the local frame.
    */
   private Vector3D heading = new Vector3D();
   /**
    * Index into body.nearby; -1 means no active object lies within 50000 on every axis.
    */
   private int targetIndex;
   private boolean timedAttacks = false;
   /**
    * Milliseconds since the last random re-pick, which happens once it passes 5000.
    */
   private int idleTimer;
   /**
    * Shared by the mode 1 attack roll and the mode 2 rest period, and reset on each switch between
    * them.
    */
   private int actionTimer;
   private int restDuration;
   private int steerTimer;
   private GameObject target;
   /**
    * True when targetVec came from the aimer, which blocks firing in mode 1.
    */
   private boolean targetLost;
   /**
    * Kept so draw can advance the explosion by the same step as update.
    */
   private long frameDelta;
   /**
    * When set, mode 1 only rotates yaw with the sign reversed instead of turning.
    */
   private boolean frozen;
   private HitBox[] collisionShapes;
   /**
    * True while targetIndex holds a chosen object that is still active.
    */
   public boolean engaged;

   public EnemyAi(int type, boolean allied, GameObject body, RenderableBase model, int x, int y, int z) {
      super(type, allied, body, model, x, y, z);
      // These six types get no steerer, so they also never get timedAttacks.
      if(type != 20 && type != 6 && type != 19 && type != 5 && type != 2 && type != 17) {
         boolean single = allied;
         // Type 10 at distance 5 takes the 4 argument even when allied.
         if(type == 10 && GameState2.getDistance() == 5) {
            single = false;
         }

         this.steerer = new RigidBody(single?1:4);
         if(super.allied) {
            this.timedAttacks = true;
         }
      }

      // The first trail segment therefore starts at the spawn point.
      this.lastPos.set(x, y, z);
      this.frozen = false;
   }

   public final void release() {
      super.release();
      if(this.steerer != null) {
         // The steerer is released before its reference is dropped.
         this.steerer.release();
      }

      this.steerer = null;
      this.target = null;
      this.collisionShapes = null;
      this.position = null;
      this.lastPos = null;
      this.targetVec = null;
      this.heading = null;
   }

   public final void reset() {
      super.reset();
      this.lastPos.set(super.spawnX, super.spawnY, super.spawnZ);
      this.position.set(this.lastPos);
      this.frozen = false;
      this.engaged = false;
      this.targetIndex = 0;
      this.target = null;
      this.targetLost = false;
      this.idleTimer = 0;
      this.actionTimer = 0;
      this.restDuration = 0;
      this.steerTimer = 0;
      this.frameDelta = 0L;
      // An actor waiting in mode 5 keeps waiting; any other mode restarts at 0, which becomes 1 on
      // the next update.
      if(super.mode != 5) {
         super.mode = 0;
      }

      super.scratch.set(0.0F, 0.0F, 0.0F);
      this.targetVec.set(0, 0, 0);
      this.heading.set(0, 0, 0);
   }

   /**
    * Also moves the spawn point, so a later reset returns here, and lastPos, so the next trail
    * segment does not reach back to the old position.
    */
   public final void setPosition(int x, int y, int z) {
      super.spawnX = x;
      super.spawnY = y;
      super.spawnZ = z;
      super.motion.setPosition(x, y, z);
      this.lastPos.set(x, y, z);
   }

   public final void clearSteerer() {
      this.steerer = null;
   }

   public final void update(long delta) {
      if(super.mode != 4) {
         // Both timers accumulate as int.
         this.actionTimer = (int)((long)this.actionTimer + delta);
         this.idleTimer = (int)((long)this.idleTimer + delta);
         this.frameDelta = delta;
         // Read before motion.update, so position is where the craft was before this frame's move.
         this.position = super.motion.getPosition(this.position);
         super.motion.update(delta);
         if(this.steerer != null) {
            this.steerTimer = (int)((long)this.steerTimer + delta);
            // With 40 ms frames, the count reaches 160 after four frames, so one segment is added
            // and the count restarts.
            if(this.steerTimer > 150) {
               this.steerer.addSegment(this.position, this.lastPos);
               this.lastPos.set(this.position);
               this.steerTimer = 0;
            }
         }

         super.worldMatrix.set(super.motion.getMatrix(super.offset));
         // body.state holds the same matrix object as worldMatrix, not a copy.
         super.body.state = super.worldMatrix;
         if(super.mode != 4 && super.mode != 3) {
            super.body.advanceTimers(delta);
            GameObject[] nearby;
            // Target selection needs both a nearby list and a steerer.
            if((nearby = super.body.nearby) != null && this.steerer != null) {
               // Unengaged means no choice yet, while an engaged choice whose object went inactive
               // is dropped but its index is kept.
               if(!this.engaged) {
                  this.targetIndex = -1;
               } else if(this.targetIndex >= 0 && !nearby[this.targetIndex].active) {
                  this.engaged = false;
               }

               this.target = null;
               // Every 5000 ms, with more than one object, a 30% roll tries up to five random
               // indices and keeps the first active one within 50000 on each axis. Otherwise index
               // 0 is used.
               if(this.idleTimer > 5000) {
                  this.idleTimer = 0;
                  if(GameContext.random.nextInt(100) < 30 && nearby.length > 1) {
                     this.engaged = false;

                     for(int attempt = 0; attempt < 5 && !this.engaged; ++attempt) {
                        this.targetIndex = GameContext.random.nextInt(nearby.length);
                        if(nearby[this.targetIndex].active) {
                           super.scratch = nearby[this.targetIndex].transform(super.scratch);
                           if(this.position.x - super.scratch.x < 5.0E4F && this.position.x - super.scratch.x > -5.0E4F && this.position.y - super.scratch.y < 5.0E4F && this.position.y - super.scratch.y > -5.0E4F && this.position.z - super.scratch.z < 5.0E4F && this.position.z - super.scratch.z > -5.0E4F) {
                              this.engaged = true;
                              break;
                           }
                        }
                     }

                     if(!this.engaged) {
                        this.targetIndex = 0;
                     }
                  } else {
                     this.targetIndex = 0;
                  }

                  // The chosen index is checked again; if it is inactive or out of that box, it
                  // becomes -1.
                  if(nearby[this.targetIndex].active) {
                     super.scratch = nearby[this.targetIndex].transform(super.scratch);
                     if(this.position.x - super.scratch.x < 5.0E4F && this.position.x - super.scratch.x > -5.0E4F && this.position.y - super.scratch.y < 5.0E4F && this.position.y - super.scratch.y > -5.0E4F && this.position.z - super.scratch.z < 5.0E4F && this.position.z - super.scratch.z > -5.0E4F) {
                        this.targetIndex = this.targetIndex;
                     } else {
                        this.targetIndex = -1;
                     }
                  } else {
                     this.targetIndex = -1;
                  }
               } else if(!this.engaged) {
                  for(int i = 0; i < nearby.length; ++i) {
                     if(nearby[i].active) {
                        super.scratch = nearby[i].transform(super.scratch);
                        if(this.position.x - super.scratch.x < 5.0E4F && this.position.x - super.scratch.x > -5.0E4F && this.position.y - super.scratch.y < 5.0E4F && this.position.y - super.scratch.y > -5.0E4F && this.position.z - super.scratch.z < 5.0E4F && this.position.z - super.scratch.z > -5.0E4F) {
                           this.targetIndex = i;
                           break;
                        }
                     }
                  }
               }

               this.targetLost = false;
               // With no in-range object, an aimer with a target and an active body supplies
               // targetVec, tracked from the body's translation. Otherwise the code falls back to
               // nearby[0] whether or not it is active or near.
               if(this.targetIndex == -1 && super.aimer != null) {
                  if(super.aimer.getTarget() != null && super.body.active) {
                     super.aimer.track((int)super.body.state.tx, (int)super.body.state.ty, (int)super.body.state.tz);
                     if(super.aimer.getTarget() != null) {
                        this.targetVec.x = super.aimer.getTarget().x;
                        this.targetVec.y = super.aimer.getTarget().y;
                        this.targetVec.z = super.aimer.getTarget().z;
                     }

                     this.targetLost = true;
                  } else {
                     this.targetIndex = 0;
                     this.target = super.body.getNearby(this.targetIndex);
                     super.scratch = this.target.transform(super.scratch);
                     this.targetVec.x = (int)super.scratch.x;
                     this.targetVec.y = (int)super.scratch.y;
                     this.targetVec.z = (int)super.scratch.z;
                  }
               } else {
                  // Reached with -1 only when there is no aimer, so index 0 is used.
                  if(this.targetIndex < 0) {
                     this.targetIndex = 0;
                  }

                  this.target = super.body.getNearby(this.targetIndex);
                  super.scratch = this.target.transform(super.scratch);
                  this.targetVec.x = (int)super.scratch.x;
                  this.targetVec.y = (int)super.scratch.y;
                  this.targetVec.z = (int)super.scratch.z;
               }
            } else if(super.aimer != null) {
               super.aimer.track((int)super.body.state.tx, (int)super.body.state.ty, (int)super.body.state.tz);
               if(super.aimer.getTarget() != null) {
                  this.targetVec.x = super.aimer.getTarget().x;
                  this.targetVec.y = super.aimer.getTarget().y;
                  this.targetVec.z = super.aimer.getTarget().z;
                  this.targetLost = true;
               }
            } else {
               super.mode = 5;
            }
         }

         this.heading.x = this.targetVec.x - this.position.x;
         this.heading.y = this.targetVec.y - this.position.y;
         this.heading.z = this.targetVec.z - this.position.z;
         // A non-allied actor in mode 5 steers at the escort and wakes once every axis is inside
         // ±10000. For example, an escort 8000 ahead on x with zero offset elsewhere wakes it.
         if(!super.allied && super.mode == 5) {
            super.scratch = world.escort.body.transform(super.scratch);
            this.heading.x = (int)super.scratch.x - this.position.x;
            this.heading.y = (int)super.scratch.y - this.position.y;
            this.heading.z = (int)super.scratch.z - this.position.z;
            if(this.heading.x < 10000 && this.heading.x > -10000 && this.heading.y < 10000 && this.heading.y > -10000 && this.heading.z < 10000 && this.heading.z > -10000) {
               super.mode = 1;
               super.body.active = true;
            }
         }

         // Collision shapes follow the body's translation each frame.
         if(this.collisionShapes != null) {
            for(int i = 0; i < this.collisionShapes.length; ++i) {
               this.collisionShapes[i].moveTo((int)super.body.state.tx, (int)super.body.state.ty, (int)super.body.state.tz);
            }
         }

         // Modes 3 and 4 block this check, so the world is notified once per death.
         if(super.body.health <= 0 && super.mode != 3 && super.mode != 4) {
            super.body.active = false;
            if(super.allied) {
               world.allyDestroyed();
            } else {
               world.enemyDestroyed();
            }

            super.mode = 3;
            if(super.explosion != null) {
               super.explosion.start(this.position.x, this.position.y, this.position.z);
            }
         }

         switch(super.mode) {
         case 0:
            super.mode = 1;
            break;
         case 1:
            if(this.target != null) {
               if(super.type == 18) {
                  // Type 18 within ±8000 rotates only when the target lies almost straight along
                  // its local z axis, within ±100 on local x and y.
                  if(this.heading.x < 8000 && this.heading.x > -8000 && this.heading.y < 8000 && this.heading.y > -8000 && this.heading.z < 8000 && this.heading.z > -8000) {
                     super.direction.set(this.heading);
                     super.direction.unit();
                     super.direction = Actor.toLocal(super.motion.orientation, super.direction);
                     if(super.direction.x < 100 && super.direction.x > -100 && super.direction.y < 100 && super.direction.y > -100) {
                        // For example, delta 40 with turnRate 4 rotates by 10 on the last two
                        // axes.
                        super.motion.rotate(0, (int)(delta / super.turnRate), (int)(delta / super.turnRate));
                     }
                  }
               } else if(this.heading.x < 4000 && this.heading.x > -4000 && this.heading.y < 4000 && this.heading.y > -4000 && this.heading.z < 4000 && this.heading.z > -4000) {
                  super.motion.turn(0, (int)(delta / super.turnRate), (int)(delta / super.turnRate));
               }
            }

            // The roll runs only for allied actors with a steerer, and the rest lasts 5000 to 7999
            // ms.
            if(this.timedAttacks && this.actionTimer > 5000) {
               if(GameContext.random.nextInt(100) < this.attackChance) {
                  super.mode = 2;
                  this.restDuration = GameContext.random.nextInt(3000) + 5000;
               }

               this.actionTimer = 0;
            }

            this.heading.unit();
            this.heading = Actor.toLocal(super.motion.orientation, this.heading);
            // Fires only at an active nearby target that is inside chaseRange on local x and y and
            // within 30000 on every world axis; aimer targets never fire.
            if(!this.targetLost && this.target != null && this.heading.x < this.chaseRange && this.heading.x > -this.chaseRange && this.heading.y < this.chaseRange && this.heading.y > -this.chaseRange && this.targetVec.x - this.position.x < 30000 && this.targetVec.x - this.position.x > -30000 && this.targetVec.y - this.position.y < 30000 && this.targetVec.y - this.position.y > -30000 && this.targetVec.z - this.position.z < 30000 && this.targetVec.z - this.position.z > -30000 && this.target.active) {
               super.body.fire(0, delta, false);
            }

            // Steering uses a ±100 dead zone on local x and y. With delta 40 and turnRate 4, step
            // is 10, so heading.x 300 with y inside the zone gives turn(0, 10, 5).
            int pitch = 0;
            int yaw = 0;
            int step = (int)(delta / super.turnRate);
            if(this.heading.x > 100) {
               yaw = step;
            } else if(this.heading.x < -100) {
               yaw = -step;
            }

            if(this.heading.y > 100) {
               pitch = step;
            } else if(this.heading.y < -100) {
               pitch = -step;
            }

            if(!this.frozen) {
               super.motion.turn(pitch, yaw, yaw / 2);
            } else {
               super.motion.rotate(0, -yaw, 0);
            }

            super.motion.advance((int)(delta * super.speed));
            break;
         case 2:
            // With the increment at the top of update, the timer grows by twice delta per frame
            // here, so a 6000 ms rest ends after about 3000 ms of frames.
            this.actionTimer = (int)((long)this.actionTimer + delta);
            if(this.actionTimer > this.restDuration) {
               super.mode = 1;
               this.actionTimer = 0;
            }

            super.motion.turn(0, 0, (int)(delta / 3L));
            super.motion.advance((int)(delta * 3L));
            // heading is still the raw world offset here, because only mode 1 converts it to a
            // local unit vector.
            if(this.target != null && this.heading.x < 4000 && this.heading.x > -4000 && this.heading.y < 4000 && this.heading.y > -4000 && this.heading.z < 4000 && this.heading.z > -4000) {
               super.motion.turn(0, (int)delta / 3, (int)delta / 3);
            }
            break;
         case 3:
            // The craft stays in mode 3 until its explosion finishes, or moves to 4 at once if it
            // has no explosion.
            if(super.explosion != null) {
               if(super.explosion.isFinished()) {
                  super.mode = 4;
               }
            } else {
               super.mode = 4;
            }
            break;
         case 5:
            // An allied actor wakes once targetVec lies within ±50000 on every axis; execution
            // then continues into default, which does nothing.
            if(super.allied && this.heading.x < 50000 && this.heading.x > -50000 && this.heading.y < 50000 && this.heading.y > -50000 && this.heading.z < 50000 && this.heading.z > -50000) {
               super.mode = 1;
               super.body.active = true;
            }
         default:
            break;
         }

      }
   }

   public final void draw(Camera2 camera, Graphics3D g3d, Effect3D effect) {
      // A live craft draws its model and trail; a dying one draws its model only while the
      // explosion has more than one particle.
      if(super.mode != 4 && super.mode != 3) {
         super.draw(camera, g3d, effect);
         if(this.steerer != null) {
            this.steerer.draw(camera, g3d, effect);
         }
      }

      if(super.mode == 3 && super.explosion.particles.length > 1) {
         super.draw(camera, g3d, effect);
      }

      if(super.mode == 3 && super.explosion != null) {
         super.explosion.render(camera, this.frameDelta);
      }

   }

   public final boolean hitTest(int x, int y, int z) {
      // True if any collision shape contains the point; with no shapes, or in mode 3 or 4, the
      // answer is always false.
      if(super.mode != 4 && super.mode != 3) {
         if(this.collisionShapes != null) {
            for(int i = 0; i < this.collisionShapes.length; ++i) {
               if(this.collisionShapes[i].contains(x, y, z)) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }
}
