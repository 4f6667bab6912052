/*
 * Flies a scene node across the XZ plane toward random target points and keeps a life value. Once
 * life is drained, the flying group is swapped for a second node, an optional attached object is
 * activated and a shared counter is bumped. setLevel is the per-frame step: it moves and steers
 * the node, drives particles and the attachment, and recomputes the hit box that isWithinBounds
 * tests. Once isActive reports the object finished, the next setLevel removes it from its pool and
 * the scene. spawnEntity rearms an instance for reuse, and reset drops all references, including
 * the Random shared by all instances.
 */
import java.util.Random;

public final class MovingObject implements Stage {
   private Node2 node;
   private Node2 targetNode;
   private NodeGroup group = new NodeGroup();
   private NodeGroup rotationGroup = new NodeGroup();
   private int life;
   private int maxLife;
   private int viewDistance;
   private int rangeX;
   private int rangeY;
   private ChildList pool;
   private Attachment subObject;
   private ParticleEmitter particles;
   private int[] counters;
   private int counterIndex;
   private long sequenceId;
   private int age;
   private int targetX;
   private int targetZ;
   private Point3 velocity;
   private Point3 desiredVelocity;
   private Point3 blendedVelocity;
   private static Random random;
   public static boolean particlesActive;

   public MovingObject(Node2 node, Node2 target, SceneGroupNode sceneGroup, int x, int y, int z, int yaw, int pitch, int roll, int viewDist, int lifetime, Attachment subObject, ParticleEmitter particles, int[] counters, int counterIndex, long sequenceId) {
      // The node sits under group, and rotationGroup is moved to the node's position on each
      // update so particles are emitted there.
      this.rotationGroup.setRotation(0, 2048, 0);
      this.group.setPosition(x, y, z);
      this.group.setRotation(yaw, pitch, roll);
      this.node = node;
      this.node.setMode(0);
      this.node.setRotation(0, 2048, 0);
      this.group.addChild(node);
      this.group.addChild(this.rotationGroup);
      this.targetNode = target;
      target.setMode(0);
      this.life = 2000;
      this.maxLife = 2000;
      this.viewDistance = 400;
      this.subObject = subObject;
      subObject.getNode().setPosition(x, y, z);
      this.particles = particles;
      this.counters = counters;
      this.counterIndex = 8;
      this.sequenceId = sequenceId;
      // The random is shared by all instances. Reset clears it, and a later constructor or update
      // recreates it.
      if(random == null) {
         random = new Random();
      }

      this.targetX = 2048;
      this.targetZ = 1024;
      this.age = 0;
      // Velocity is a unit vector in 4096-based fixed point, starting along +Z; desiredVelocity is
      // reused later as scratch and as the up axis.
      this.velocity = new Point3(0, 0, 4096);
      this.desiredVelocity = new Point3(0, 4096, 0);
      this.blendedVelocity = new Point3();
      // particlesActive is static, so constructing any instance turns particles off for all of
      // them.
      particlesActive = false;
   }

   public final void setSpeed(int amount) {
      // Adds amount to life, a negative amount acting as damage. Only the call that takes life
      // from above zero to zero or below runs the destruction steps. With life 2000 and amount
      // -2500, life becomes -500 and the swap happens; later calls find life not above zero and do
      // nothing.
      if(this.life > 0) {
         this.life += amount;
         if(this.life <= 0) {
            NodeGroup parent;
            if((parent = this.group.getParent()) != null) {
               parent.removeChild(this.group);
               // The replacement node takes the group's offset plus the node's, so it appears
               // where the flying node was, with their summed yaw only.
               this.targetNode.setPosition(this.node.getX() + this.group.getX(), this.node.getY() + this.group.getY(), this.node.getZ() + this.group.getZ());
               this.targetNode.setRotation(0, this.node.getYaw() + this.group.getYaw(), 0);
               parent.addChild(this.targetNode);
               this.targetNode.play((byte)1);
            }

            if(this.subObject != null) {
               this.subObject.getNode().setPosition(this.node.getX() + this.group.getX(), this.node.getY() + this.group.getY(), this.node.getZ() + this.group.getZ());
               this.subObject.activate();
            }

            if(this.counters != null) {
               // counterIndex is 8 as set by the constructor, so counters needs at least nine
               // entries.
               ++this.counters[this.counterIndex];
            }
         }
      }

   }

   public final int getScore() {
      return this.node.getWorldX();
   }

   public final int getLevel() {
      return this.node.getWorldY();
   }

   public final int getTimer() {
      return this.node.getWorldZ();
   }

   public final Node2 getRenderer() {
      return this.group;
   }

   public final int getLives() {
      return this.life;
   }

   public final boolean isActive() {
      // True only after destruction and once any attachment has finished, which marks the object
      // ready to leave its pool.
      return this.life <= 0 && (this.subObject == null || !this.subObject.isActive());
   }

   public final void attachView(ChildList pool) {
      // Must be set before setLevel finds the object finished, since that path removes it from
      // this pool.
      this.pool = pool;
   }

   public final void setGravity(int value) {
      this.life = value;
   }

   public final void setLevel(int elapsed) {
      // A finished object is dropped from the pool and the scene, but the rest of this step still
      // runs for that frame.
      if(this.isActive()) {
         this.pool.remove(this);
         if(this.group.getParent() != null) {
            this.group.getParent().removeChild(this.group);
         }
      }

      if(this.subObject != null && this.subObject.isActive()) {
         this.subObject.update(elapsed);
      }

      if(this.particles != null && particlesActive) {
         if(this.life > 0) {
            this.particles.emitSingle(this.rotationGroup);
         }

         this.particles.update(elapsed);
      }

      // Moves against the velocity vector by elapsed units per 4096 of length: with velocity (0,
      // 0, 4096) and elapsed 30, the node's Z falls by 30. Because velocity is steered toward node
      // minus target, this carries the node toward the target.
      this.node.translate(-(elapsed * this.velocity.x >> 12), 0, -(elapsed * this.velocity.z >> 12));
      this.rotationGroup.setPosition(this.node.getX(), this.node.getY(), this.node.getZ());
      int dx = this.node.getX() - this.targetX;
      int dz = this.node.getZ() - this.targetZ;
      this.desiredVelocity.set(dx, 0, dz);
      this.desiredVelocity.normalize();
      // Steer the heading towards the target, blending faster for longer frames.
      int blend = elapsed << 3 > 4096?4096:elapsed << 3;
      // blend is elapsed times eight out of 4096: elapsed 100 mixes in 800/4096 of the desired
      // direction, and elapsed of 512 or more replaces the heading outright.
      int keep = 4096 - blend;
      this.velocity.x = (this.velocity.x * keep >> 12) + (this.desiredVelocity.x * blend >> 12);
      this.velocity.y = (this.velocity.y * keep >> 12) + (this.desiredVelocity.y * blend >> 12);
      this.velocity.z = (this.velocity.z * keep >> 12) + (this.desiredVelocity.z * blend >> 12);
      this.velocity.normalize();
      // desiredVelocity now serves as the up axis; up crossed with the heading gives the side
      // axis, and the three axes set the node's orientation.
      this.desiredVelocity.set(0, 4096, 0);
      this.blendedVelocity = this.desiredVelocity.cross(this.velocity, this.blendedVelocity);
      this.node.applyJoint(this.blendedVelocity, this.desiredVelocity, this.velocity);
      // 90000 is 300 squared, so within 300 units of the target a new target is drawn, with X in
      // -2048..2047 and Z in -1024..1023.
      if(dx * dx + dz * dz < 90000) {
         if(random == null) {
            random = new Random();
         }

         this.targetX = random.nextInt(4096) - 2048;
         this.targetZ = random.nextInt(2048) - 1024;
      }

      this.age += elapsed >> 1;
      int offsetX = this.node.getWorldX() - GameManager.getPlayerX();
      int offsetZ = this.node.getWorldZ() - GameManager.getPlayerZ();
      int distX = offsetX < 0?-offsetX:offsetX;
      int distZ;
      // Narrow the hit range along the axis farther from the player, scaled by height.
      if((distZ = offsetZ < 0?-offsetZ:offsetZ) > distX) {
         // With distZ 1000 at world height 1100, the term is 1000 * 400 >> 12 = 97, so rangeY
         // becomes 303 while rangeX stays 400. Below height 700 the term is negative and the range
         // grows.
         this.rangeY = this.viewDistance - (distZ * (this.node.getWorldY() - 700) >> 12 << 12 >> 12);
         this.rangeX = this.viewDistance;
      } else {
         this.rangeX = this.viewDistance - (distX * (this.node.getWorldY() - 700) >> 12 << 12 >> 12);
         this.rangeY = this.viewDistance;
      }

   }

   public final Node2 getCamera() {
      return this.subObject != null?this.subObject.getNode():null;
   }

   public final ParticleEmitter getTexture() {
      return this.particles;
   }

   public final void spawnEntity(int x, int y, int z, int rx, int ry, int rz, SceneGroupNode sceneGroup, long sequenceId) {
      // Rearms a pooled object: it restores full life, detaches the group and the attachment's
      // node from any parent, and clears particles, so the caller must add the group to the scene
      // again.
      this.node.setPosition(x, y, z);
      this.node.setRotation(rx, ry, rz);
      this.node.setMode(0);
      if(this.subObject != null) {
         this.subObject.getNode().setPosition(x, y, z);
      }

      this.life = this.maxLife;
      if(this.group.getParent() != null) {
         this.group.getParent().removeChild(this.group);
      }

      if(this.subObject != null && this.subObject.getNode().getParent() != null) {
         this.subObject.getNode().getParent().removeChild(this.subObject.getNode());
      }

      this.sequenceId = sequenceId;
      if(this.particles != null) {
         this.particles.reset();
      }

      this.age = 0;
      particlesActive = false;
   }

   public final boolean isPaused() {
      // True when sequenceId falls in a window that starts at the current generation and has one
      // entry per lane; generation 10 with 4 lanes covers 10 to 13.
      return this.sequenceId >= GameManager.getGeneration() && this.sequenceId < GameManager.getGeneration() + GameManager.lanes.length;
   }

   public final boolean isWithinBounds(long x, long y, long z) {
      if(this.life <= 0) {
         return false;
      } else {
         // The global offsets are added before comparing with world coordinates; the box reaches
         // rangeX on X and rangeY on Z to each side of the node.
         int dx = (int)(x + GameManager.offsetX - this.node.getWorldX());
         int dz = (int)(z + GameManager.offsetZ - this.node.getWorldZ());
         return dx <= this.rangeX && dx >= -this.rangeX && dz <= this.rangeY && dz >= -this.rangeY;
      }
   }

   public final int getMaxLevel() {
      return this.counterIndex;
   }

   public final void reset() {
      this.node = null;
      this.targetNode = null;
      this.group = null;
      this.rotationGroup = null;
      if(this.pool != null) {
         this.pool.clear();
      }

      this.pool = null;
      if(this.subObject != null) {
         this.subObject.release();
      }

      this.subObject = null;
      if(this.particles != null) {
         this.particles.dispose();
      }

      this.particles = null;
      this.counters = null;
      this.velocity = null;
      this.desiredVelocity = null;
      this.blendedVelocity = null;
      // The Random is static, so clearing it affects every instance; the constructor and setLevel
      // recreate it when needed.
      random = null;
   }
}
