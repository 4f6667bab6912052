/*
 * Drives a game object that locks onto a nearby child of its node, turns its model toward it and
 * ticks the node when the aim lines up. update keeps a small state machine in super.state: 5 waits
 * after reset, 0 moves straight to 1, 1 tracks, 3 plays the destruction effect and 4 is finished.
 * render draws the model outside states 3 and 4 and only the effect in state 3.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class SeekerWeapon extends GameObject
{

    private Vector3D position = new Vector3D();
    private Vector3D targetPosition = new Vector3D();
    private Vector3D aimVector = new Vector3D();
    private Vector3f forward;
    private SceneNode lockedTarget;
    private boolean evading;
    /**
     * Milliseconds since the evade choice was last rolled; it is re-rolled once this passes 5000.
     */
    private int timer;
    private long lastTime;

    public SeekerWeapon(int type, boolean flag, SceneNode node, Component2 component, int i, int j, 
            int k, Vector3f forward)
    {
        super(type, flag, node, component, i, j, k);
        new Vector3f();
        this.forward = new Vector3f(0.0F, 0.0F, 1.0F);
        this.forward = forward;
    }

    public void release()
    {
        super.release();
        position = null;
        targetPosition = null;
        aimVector = null;
        forward = null;
        lockedTarget = null;
    }

    public void reset()
    {
        super.reset();
        targetPosition.set(0, 0, 0);
        aimVector.set(0, 0, 0);
        lockedTarget = null;
        super.state = 5;
    }

    public void update(long dt)
    {
        int i = 0;
        lastTime = dt;
        timer += dt;
        position = drawable.getPosition(position);
        drawable.update(dt);
        super.position.set(drawable.getPosition(super.transform));
        node.state = super.position;
        if (super.state != 4 && super.state != 3)
        {
            node.advance(dt);
            SceneNode targets[];
            if ((targets = node.getChildren()) != null)
            {
                lockedTarget = null;
                // Takes the first active child within 15000 units on every axis unless the current
                // evade roll says to skip close ones; if none is chosen, i stays 0 and child 0
                // becomes the target.
                for (int j = 0; j < targets.length; j++)
                    if (targets[j].isActive())
                    {
                        scratch = targets[j].fillTransform(scratch);
                        if (position.x - scratch.x < 15000 && position.x - scratch.x > -15000 && position.y - scratch.y < 15000 && position.y - scratch.y > -15000 && position.z - scratch.z < 15000 && position.z - scratch.z > -15000)
                        {
                            if (timer > 5000)
                            {
                                // Every 5000 ms a fair coin decides whether close children are
                                // skipped for the next period.
                                evading = GameGlobals.random.nextInt(2) == 0;
                                timer = 0;
                            }
                            if (!evading)
                            {
                                i = j;
                                break;
                            }
                        }
                    }

                lockedTarget = node.getChild(i);
                scratch = lockedTarget.fillTransform(scratch);
                targetPosition.x = (int)scratch.x;
                targetPosition.y = (int)scratch.y;
                targetPosition.z = (int)scratch.z;
            }
            aimVector.x = targetPosition.x - position.x;
            aimVector.y = targetPosition.y - position.y;
            aimVector.z = targetPosition.z - position.z;
            // A current value of zero or below destroys the object: the node is deactivated, the
            // listener is told of an enemy or turret loss depending on the flag, and the effect
            // starts at the model's position.
            if (node.getCurrent() <= 0 && (super.state != 3 && super.state != 4))
            {
                node.setActive(false);
                if (isFlagged())
                {
                    listener.onEnemyDestroyed();
                } else
                {
                    listener.onTurretDestroyed();
                }
                super.state = 3;
                if (super.effect != null)
                {
                    scratchVec = drawable.getPosition(scratchVec);
                    super.effect.start(scratchVec.x, scratchVec.y, scratchVec.z);
                }
            }
        }
        switch (super.state) {
            case 0:
                super.state = 1;
                break;
            case 1:
                // unit() rescales to the library's 4096 fixed-point length; the float copy's dot
                // with forward exceeds 0.25 only within about 75 degrees, so the model turns only
                // toward targets roughly ahead.
                aimVector.unit();
                scratch.x = aimVector.x;
                scratch.y = aimVector.y;
                scratch.z = aimVector.z;
                scratch.normalize();
                if (scratch.dot(forward) > 0.25F)
                {
                    drawable.turnTowards(aimVector.x, aimVector.y, aimVector.z);
                }
                aimVector = transformVector(drawable.getTransform(), aimVector);
                // The transformed aim must have x and y inside ±300, the target must be within
                // 15000 on each axis and still active before the node is ticked with slot 0 and
                // the last frame time.
                if (aimVector.x < 300 && aimVector.x > -300 && aimVector.y < 300 && aimVector.y > -300 && targetPosition.x - position.x < 15000 && targetPosition.x - position.x > -15000 && targetPosition.y - position.y < 15000 && targetPosition.y - position.y > -15000 && targetPosition.z - position.z < 15000 && targetPosition.z - position.z > -15000 && lockedTarget.isActive())
                {
                    node.tick(0, lastTime, false);
                    break;
                }
                break;
            case 3:
                if (super.effect == null || super.effect.isFinished())
                {
                    super.state = 4;
                }
                break;
            case 5:
                // A reset object stays dormant until it is flagged and this frame's aim offset is
                // under 50000 on every axis; it then starts tracking with its node reactivated.
                if (isFlagged() && aimVector.x < 50000 && aimVector.x > -50000 && aimVector.y < 50000 && aimVector.y > -50000 && aimVector.z < 50000 && aimVector.z > -50000)
                {
                    super.state = 1;
                    node.setActive(true);
                }
                break;
        }
    }

    public void render(Camera2 context, Graphics3D g3d, Effect3D effect)
    {
        // The model disappears once destroyed, while state 3 draws only the effect with the last
        // frame time.
        if (super.state != 4 && super.state != 3)
        {
            super.render(context, g3d, effect);
        }
        if (super.state == 3 && super.effect != null)
        {
            super.effect.render(context, lastTime);
        }
    }

    public boolean hitTest(int i, int j, int k)
    {
        return false;
    }
}
