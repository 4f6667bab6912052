/*
 * Drives one enemy as a timed state machine. update runs once per tick: it syncs a tracked point
 * from the game's first gun, chooses the state transitions, then calls advanceFrame, which moves
 * the body, sets the pose and turns elapsed time into frameIndex steps. States 2 and 3 walk a node
 * graph, 2 by next(previousNode) and 3 by nextToward the tracked point; 99 turns, 4 fires, and 5
 * plays the death pose before falling to idle state 0. The fields target, direction, transformer
 * and state carry the result from one tick to the next.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

public final class ChaseController extends AnimationBase
{
    /**
     * Milliseconds of dt not yet turned into frame steps; for non-negative dt it stays below 22
     * and is added to the next advanceFrame call.
     */
    private long timeRemainder;
    private int frameIndex;

    /**
     * When syncPosition is true, the first gun's position is copied into scratchVec as the tracked
     * point; when false the previous point is kept. The game update and the hit-point check are
     * skipped in states 0 and 5.
     */
    public final void update(long dt, boolean syncPosition)
    {
        if (state != 0 && state != 5)
        {
            ((Entity3D)this).game.update(dt);

            if (syncPosition)
            {
                ((Entity3D)this).positionVec = ((Entity3D)this).game.getGun(0).getPosition(((Entity3D)this).positionVec);
                ((Entity3D)this).scratchVec.x = ((Entity3D)this).positionVec.x;
                ((Entity3D)this).scratchVec.y = ((Entity3D)this).positionVec.y;
                ((Entity3D)this).scratchVec.z = ((Entity3D)this).positionVec.z;
            }

            if (((Entity3D)this).game.getHitPoints() <= 0)
            {
                // Restarting the count makes the death pose run from its start; advanceFrame drops
                // to state 0 once frameIndex passes the frame count.
                frameIndex = 0;
                state = 5;
            }
        }

        switch (state)
        {
            default:
                break;
            case 0:
            case 5:
                advanceFrame(dt / 2L);
                break;
            case 2:
                // once the current node is reached, move on to the next one and re-aim
                if (Math.abs(target.x - this.currentNode.x) < (float)200 && Math.abs(target.z - this.currentNode.z) < (float)200)
                {
                    Node oldNode = this.currentNode;
                    this.currentNode = this.currentNode.next(previousNode);
                    previousNode = oldNode;
                    direction.x = this.currentNode.x - target.x;
                    direction.z = this.currentNode.z - target.z;
                    // Normalizes the x/z heading so that movement per millisecond in advanceFrame
                    // does not depend on how far away the node is.
                    float inverseLength = 1.0F /
                            (float)Math.sqrt(direction.x * direction.x + direction.z * direction.z);
                    direction.x *= inverseLength;
                    direction.z *= inverseLength;
                }

                // The range test is a square on x and z, not a radius; a tracked point inside it
                // switches from walking the graph to chasing and restarts holdTimer.
                if (Math.abs(((Entity3D)this).scratchVec.x - target.x) < threshold &&
                        Math.abs(((Entity3D)this).scratchVec.z - target.z) < threshold)
                {
                    this.holdTimer = 0L;
                    state = 3;
                }

                // remaining holds the last hit points seen; a drop below it means damage was
                // taken, so remaining is lowered to match and the chase starts even when the
                // tracked point is far away.
                if (remaining > ((Entity3D)this).game.getHitPoints())
                {
                    remaining = ((Entity3D)this).game.getHitPoints();
                    this.holdTimer = 0L;
                    state = 3;
                }

                advanceFrame(dt / 2L);
                break;
            case 3:
                if (Math.abs(target.x - this.currentNode.x) < (float)200 && Math.abs(target.z - this.currentNode.z) < (float)200)
                {
                    Node oldNode = this.currentNode;
                    this.currentNode = this.currentNode.nextToward(((Entity3D)this).scratchVec.x, ((Entity3D)this).scratchVec.z);
                    previousNode = oldNode;
                    direction.x = this.currentNode.x - target.x;
                    direction.z = this.currentNode.z - target.z;
                    float inverseLength = 1.0F /
                            (float)Math.sqrt(direction.x * direction.x + direction.z * direction.z);
                    direction.x *= inverseLength;
                    direction.z *= inverseLength;
                }

                // holdTimer grows only while the tracked point is outside threshold on either axis
                // and is not cleared when the point comes back, so short absences add up; past
                // holdLimit the controller goes back to walking the graph.
                if (Math.abs(((Entity3D)this).scratchVec.x - target.x) > threshold ||
                        Math.abs(((Entity3D)this).scratchVec.z - target.z) > threshold)
                {
                    this.holdTimer += dt;

                    if (this.holdTimer > holdLimit)
                        state = 2;
                }

                elapsed += dt;

                if (elapsed > super.interval)
                {
                    elapsed = 0L;
                    // The next wait is drawn from minDelay up to but not including maxDelay, e.g.
                    // 1000 and 3000 give 1000 to 2999; Random.nextInt needs maxDelay to be greater
                    // than minDelay.
                    super.interval = AnimationBase.random.nextInt((int)(maxDelay - minDelay)) + minDelay;
                    state = 99;
                    ((Vec3)null).copy(direction);
                }

                advanceFrame(dt);
                break;
            case 4:
                elapsed += dt;

                if (elapsed > super.interval)
                {
                    elapsed = 0L;
                    super.interval = AnimationBase.random.nextInt((int)(maxDelay - minDelay)) + minDelay;
                    state = 3;
                }

                advanceFrame(dt);
                break;
            case 99:
                ((Vec3)null).x = ((Entity3D)this).scratchVec.x - target.x;
                ((Vec3)null).z = ((Entity3D)this).scratchVec.z - target.z;
                ((Vec3)null).normalize();
                ((Vec3)null).normalize();
                ((Vec3)null).scale(0.14F);
                ((Vec3)null).add(null);
                ((Vec3)null).normalize();
                transformer.setForwardFrom(null);
                ((Entity3D)this).positionVec.setToDifference(((Entity3D)this).scratchVec, target);
                ((Entity3D)this).positionVec.y = 0.0F;

                // The dot product over both lengths is the cosine of the angle between the
                // vectors; within 0.1 of 1 means a cosine above 0.9, under about 26 degrees, which
                // ends the turn and starts firing.
                if (Math.abs(((Vec3)null).dot(((Entity3D)this).positionVec) /
                        (((Vec3)null).length() * ((Entity3D)this).positionVec.length()) - 1.0F) <
                        0.1F)
                {
                    state = 4;
                }

                advanceFrame(dt / 2L);
                break;
        }

        if (state != 0)
        {
            actor.setTransform(transformer.toAffineTrans(baseTransform));
            actor.update(dt);
        }
    }

    /**
     * Does the current state's per-frame work, then turns dt into frameIndex steps. update passes
     * dt / 2 in states 0, 2, 5 and 99, so movement and pose run at half speed there.
     */
    public final void advanceFrame(long dt)
    {
        switch (state)
        {
            default:
                break;
            case 0:
                setPaused(false);
                ((BurstTurret)actor).getFigure().setPosture(null, 0, ((ActionTable)null).getNumFrames(0));
                break;
            case 2:
                if (frameIndex >= ((ActionTable)null).getNumFrames(0))
                    frameIndex = 0;

                ((BurstTurret)actor).getFigure().setPosture(null, 0, frameIndex);
                // Moves target along the unit heading by dt times a speed factor; state 3 reads
                // the next factor, so walking and chasing can move at different speeds. Heading
                // (1, 0), dt 20 and factor 0.5 move x by 10.
                target.x += direction.x * (float)dt * ((float[])null)[0];
                target.z += direction.z * (float)dt * ((float[])null)[0];
                transformer.setPositionFrom(target);
                transformer.setForwardFrom(direction);
                break;
            case 3:
                if (frameIndex >= ((ActionTable)null).getNumFrames(0))
                    frameIndex = 0;

                ((BurstTurret)actor).getFigure().setPosture(null, 0, frameIndex);
                target.x += direction.x * (float)dt * ((float[])null)[1];
                target.z += direction.z * (float)dt * ((float[])null)[1];
                transformer.setPositionFrom(target);
                transformer.setForwardFrom(direction);
                break;
            case 4:
                if (frameIndex >= ((ActionTable)null).getNumFrames(0))
                    frameIndex = 0;

                ((BurstTurret)actor).getFigure().setPosture(null, 0, frameIndex);
                ((Entity3D)this).game.fire(0, dt, false);
                ((Vec3)null).x = ((Entity3D)this).scratchVec.x - target.x;
                ((Vec3)null).z = ((Entity3D)this).scratchVec.z - target.z;
                float inverseLength = 1.0F /
                        (float)Math.sqrt(((Vec3)null).x * ((Vec3)null).x +
                                ((Vec3)null).z * ((Vec3)null).z);
                ((Vec3)null).x *= inverseLength;
                ((Vec3)null).z *= inverseLength;
                transformer.setForwardFrom(null);
                break;
            case 5:
                // The death pose alone does not wrap: once frameIndex passes the frame count, the
                // state becomes 0.
                if (frameIndex >= ((ActionTable)null).getNumFrames(0))
                    state = 0;

                ((BurstTurret)actor).getFigure().setPosture(null, 0, frameIndex);
                break;
            case 99:
                if (frameIndex >= ((ActionTable)null).getNumFrames(0))
                    frameIndex = 0;

                ((BurstTurret)actor).getFigure().setPosture(null, 0, frameIndex);
                transformer.setForwardFrom(null);
                break;
        }

        // the part of the time not divisible by 22 carries over to the next call
        frameIndex = (int)(frameIndex + 25000L * ((dt + timeRemainder) / 22L));
        // For dt 30 with nothing carried, frameIndex grows by 25000 for one whole 22 ms, and 8 ms
        // carry over.
        timeRemainder = (dt + timeRemainder) % 22L;
    }
}
