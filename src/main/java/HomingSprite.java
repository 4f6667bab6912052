/*
 * Moves one particle-driven projectile. Each update advances the emitter, places the body
 * component at the emitter's first particle, may steer that particle toward the nearest active
 * scene node, and sets the trail ribbon's quad from the particle back along its velocity. render
 * draws the emitter, ribbon and body in that order, then calls next.render, and update likewise
 * ends by updating next, so sprites run as a chain. tmpVector, targetPoint and the three deltas
 * are static scratch shared by every instance, and each constructor call replaces tmpVector.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class HomingSprite
  extends BaseSprite
{
  /**
   * Created with textureAtlasCount in the constructor; its quad is rewritten on every active
   * update.
   */
  public TrailRibbon seekerMotion;
  private static Vector3f tmpVector;
  private static Vector3f targetPoint;
  private static int deltaX;
  private static int deltaY;
  private static int deltaZ;
  private boolean isHoming;
  
  public HomingSprite(Emitter emitterNode, Component2 bodyComponent, int textureAtlasCount, boolean isHoming)
  {
    super(emitterNode, null, 1000);
    this.seekerMotion = new TrailRibbon(textureAtlasCount);
	super.component=bodyComponent;
    this.isHoming = isHoming;
    tmpVector = new Vector3f();
  }
  
  public final void render(Camera2 context, Graphics3D g3d, Effect3D effect)
  {
    this.emitter.render(context, g3d, effect);
    this.seekerMotion.render(context, g3d, effect);
    super.component.render(context, g3d, effect);
    this.next.render(context, g3d, effect);
  }
  
  public final void update(long totalTime)
  {
	  super.emitter.update(totalTime);
	  // The body follows particle 0 even on frames when the emitter is inactive.
	  super.component.setPosition((int)super.emitter.positions[0].x, (int)super.emitter.positions[0].y, (int)super.emitter.positions[0].z);
	  if (super.emitter.active) {
	    // Steering runs only while timers[0] is below lifetime minus 700; with a lifetime of 3000
	    // that means timer values under 2300.
	    if ((this.isHoming) && (super.emitter.timers[0] < super.emitter.lifetime - 700))
	    {
	      // closest refers to this sprite itself, not to the chosen target.
	      BaseSprite closest = this;
	      SceneNode[] objects = closest.emitter.getNodes();
	      if (objects != null) {
	        int index = -1;
	        int distance = Integer.MAX_VALUE;
	        // Linear search keeping the smallest squared distance; index stays -1 when no node is
	        // both active and in range.
	        for (int i = 0; i < objects.length; i++) {
	          if (objects[i].isActive())
	          {
	            targetPoint = closest.emitter.positions[0];
	            tmpVector = objects[i].fillTransform(tmpVector);
	            deltaX = (int)(targetPoint.x - tmpVector.x);
	            deltaY = (int)(targetPoint.y - tmpVector.y);
	            deltaZ = (int)(targetPoint.z - tmpVector.z);
	            // Nodes 15000 or more away on any one axis are skipped; this also keeps each delta
	            // below 15000, so qlen stays under 3 × 225,000,000 = 675,000,000 and fits in an
	            // int.
	            if ((deltaX >= 15000) || 
	              (deltaX <= -15000) || 
	              (deltaY >= 15000) || 
	              (deltaY <= -15000) || 
	              (deltaZ >= 15000) || 
	              (deltaZ <= -15000)) {
						continue;
					}
	            int qlen = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
	            if (qlen < distance)
	            {
	              index = i;
	              distance = qlen;
	            }
	          }
	        }
	        if (index >= 0)
	        {
	        	// The winner's transform is fetched again because later loop iterations overwrote
	        	// tmpVector.
	        	tmpVector = objects[index].fillTransform(tmpVector);
	          aimDirection.x = ((int)tmpVector.x - (int)closest.emitter.positions[0].x);
	          aimDirection.y = ((int)tmpVector.y - (int)closest.emitter.positions[0].y);
	          aimDirection.z = ((int)tmpVector.z - (int)closest.emitter.positions[0].z);
	          aimDirection.unit();
	          AffineTrans trans = closest.component.getTransform();
	          Vector3D matrix = aimDirection;
	          AffineTrans dir = trans;
	          // Multiplies the unit aim vector by the transpose of the body's 3×3 rotation part,
	          // with >>12 treating 4096 as 1.0 in the matrix entries, so aimDirection ends up
	          // along the body's own axes.
	          long tmpx = ((long)(matrix.x * dir.m00) >> 12) + ((long)(matrix.y * dir.m10) >> 12) + ((long)(matrix.z * dir.m20) >> 12);
	          long tmpy = ((long)(matrix.x * dir.m01) >> 12) + ((long)(matrix.y * dir.m11) >> 12) + ((long)(matrix.z * dir.m21) >> 12);
	          long tmpz = ((long)(matrix.x * dir.m02) >> 12) + ((long)(matrix.y * dir.m12) >> 12) + ((long)(matrix.z * dir.m22) >> 12);
	          matrix.x = ((int)tmpx);
	          matrix.y = ((int)tmpy);
	          matrix.z = ((int)tmpz);
	          aimDirection = matrix;
	          // The per-axis nudge equals the update argument, so a longer frame turns harder.
	          int turnSpeed = (int)totalTime;
	          // Axes whose local component lies within ±200 are left alone; a local aim of (3000,
	          // -100, 2700) adds turnSpeed to x and z only.
	          if (aimDirection.x > 200) {
	            closest.emitter.velocities[0].x += turnSpeed;
	          } else if (aimDirection.x < -200) {
	            closest.emitter.velocities[0].x -= turnSpeed;
	          }
	          if (aimDirection.y > 200) {
	            closest.emitter.velocities[0].y += turnSpeed;
	          } else if (aimDirection.y < -200) {
	            closest.emitter.velocities[0].y -= turnSpeed;
	          }
	          if (aimDirection.z > 200) {
	            closest.emitter.velocities[0].z += turnSpeed;
	          } else if (aimDirection.z < -200) {
	            closest.emitter.velocities[0].z -= turnSpeed;
	          }
	          // Renormalizing keeps the magnitude at speed × totalTime, so steering changes only
	          // the direction.
	          closest.emitter.velocities[0].normalize().scale(closest.emitter.speed * totalTime);
	        }
	      }
	    }
	    // Runs on every active frame, homing or not: one end at the particle, the other one
	    // velocity step behind it.
	    this.seekerMotion.setQuad((int)super.emitter.positions[0].x, (int)super.emitter.positions[0].y, (int)super.emitter.positions[0].z, (int)super.emitter.positions[0].x - (int)super.emitter.velocities[0].x, (int)super.emitter.positions[0].y - (int)super.emitter.velocities[0].y, (int)super.emitter.positions[0].z - (int)super.emitter.velocities[0].z);
	  }
	  super.next.update(totalTime);
  }
}
