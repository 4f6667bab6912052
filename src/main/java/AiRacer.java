/*
 * Controls one moving figure as a small state machine that update advances each tick. State 2
 * follows a chain of Nodes, state 3 steers node by node toward a tracked point, and state 4 stands
 * still, turning toward that point and firing. State 5 plays a dying posture and then settles into
 * state 0. update refreshes the tracked point from the game's guns, changes state on hit points,
 * and calls followPath or chasePlayer; animate then moves the figure, sets its posture and aims
 * the camera. The inherited scratchVec carries the tracked point between these methods.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

import java.util.Random;

public final class AiRacer extends Entity3D {
    /**
     * Frame passed to setPosture. animate advances it by elapsed time and wraps it to 0 once it
     * reaches the current posture's frame count; in state 5, reaching that count ends the
     * animation instead.
     */
    private int frameIndex = 0;
    private final Vec3 turnVector = new Vec3();
    private static final Random random = new Random();
    /**
     * Accumulates time spent out of range in state 3, and chasing gives up once it exceeds
     * turnInterval. It starts equal to turnInterval, so until a hit zeroes it, a single
     * out-of-range tick ends the chase.
     */
    private long turnElapsed;
    private long turnInterval;
    /**
     * Hit points seen last; followPath treats a drop below this value as being hit.
     */
    private int lastFrameCount;
    /**
     * Index 1 is the moving posture, 2 the firing posture and poseIndex (3 or 4) the dying
     * posture, so at least five entries are needed.
     */
    private ActionTable[] postures;
    /**
     * Only speeds[1] is read, as distance per time unit in states 2 and 3.
     */
    private float[] speeds;
    private Vec3 heading;
    /**
     * Node reached before target; Node.next receives it when the following node is chosen.
     */
    private Node targetPrev;
    private Vec3 position;
    private Node goal;
    private Node target;
    private short state;
    private boolean hasCollided;
    private int poseIndex; // 3..4
    private boolean atStart;
    /**
     * elapsedTime threshold that switches between states 3 and 4. It starts at maxTime and is
     * later drawn at random from minTime up to but not including maxTime.
     */
    private long nextTurnTime;
    private long endTime;
    private long startTime;
    private boolean suspended;
    private long elapsedTime = 0L;
    private long frameRemainder = 0L;

    /**
     * Starts in state 2 at the first node's x and z, facing +z. maxTime must exceed minTime,
     * because Random.nextInt throws on a non-positive bound when the 3/4 timer is redrawn.
     */
    public AiRacer(Effect effect, Gun gun, int maxFrames, Node first, Node goalNode,
                   float maxDistance, long minTime, long maxTime, long turnLimit,
                   ActionTable[] posture, float[] speedTable) {
        super(effect, gun, maxFrames);
        this.targetPrev = first;
        this.target = this.targetPrev;
        this.goal = goalNode;
        this.maxDistance = maxDistance;
        this.startTime = minTime;
        this.endTime = maxTime;
        this.nextTurnTime = maxTime;
        this.turnElapsed = turnInterval = turnLimit;
        this.speeds = speedTable;
        this.postures = posture;
        this.lastFrameCount = super.game.getHitPoints();
        this.state = 2;
        this.position = new Vec3(first.x, 0.0F, first.z);
        this.heading = new Vec3(0.0F, 0.0F, 1.0F);
        this.poseIndex = random.nextInt(2) + 3;
        this.hasCollided = false;
        this.atStart = true;
        this.suspended = false;
    }

    public final void setFinished(boolean finished) {
        this.hasCollided = finished;
    }

    public final void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * `dt` is the time since the last tick, in the same units as the min/max times. While
     * suspended, nothing moves, animates or redraws.
     */
    public final void update(long dt, boolean checkCollisions) {
        if (this.suspended) {
            return;
        }
        // Once the figure enters the box, atStart turns false and is never recomputed, so every
        // check gated on it stays enabled from then on.
        if (this.atStart) {
            // stays inactive while outside the +-12000 area
            this.atStart = this.position.x > 12000.0F || this.position.x < -12000.0F || this.position.z > 12000.0F
                    || this.position.z < -12000.0F;
        } else if (this.state != 0 && this.state != 5) {
            super.game.update(dt);
            if (checkCollisions) {
                Gun[] guns = super.game.getGuns();
                // The tracked gun defaults to index 0, or to 1 after setFinished(true). With more
                // than one gun, the first active gun within maxDistance on both x and z replaces
                // that default.
                int eventIndex = 0;
                if (hasCollided) {
                    eventIndex = 1;
                }

                if (guns.length > 1) {
                    for (int j = 0; j < guns.length; j++) {
                        if (guns[j].isActive()
                                && Math.abs(this.position.x - guns[j].getPosition(super.positionVec).x) < this.maxDistance
                                && Math.abs(this.position.z - guns[j].getPosition(super.positionVec).z) < this.maxDistance) {
                            eventIndex = j;
                            break;
                        }
                    }
                }

                // The chosen gun's position is copied into scratchVec, the point used by
                // followPath, chasePlayer and the state-4 aim.
                super.positionVec = super.game.getGun(eventIndex).getPosition(super.positionVec);
                super.scratchVec.x = super.positionVec.x;
                super.scratchVec.y = super.positionVec.y;
                super.scratchVec.z = super.positionVec.z;
            }

            // Running out of hit points starts the dying animation, whatever the current state.
            if (super.game.getHitPoints() <= 0) {
                this.state = 5;
            }
        }

        switch (this.state) {
            case 0:
            case 5:
                this.animate(dt);
                break;
            case 1:
            default:
                break;
            case 2:
                this.followPath();
                this.animate(dt);
                break;
            case 3:
                this.chasePlayer(dt);
                this.animate(dt);
                break;
            case 4:
                // State 4 holds its position while firing and returns to chasing after its random
                // interval.
                elapsedTime += dt;
                if (elapsedTime > nextTurnTime) {
                    elapsedTime = 0L;
                    nextTurnTime = random.nextInt((int) (endTime - startTime)) + startTime;
                    this.state = 3;
                }

                this.animate(dt);
        }

        // State 0 is final: the figure keeps its last transform and is no longer updated.
        if (this.state != 0) {
            scene.setTransform(camera.toAffineTrans(transform));
            scene.update(dt);
        }
    }

    /**
     * When within 200 units of the target on both axes, advances to the next node and recomputes
     * the unit heading on x and z. For example, a target 300 to the side and 400 ahead gives 1/500
     * as the factor and (0.6, 0.8) as the heading. After arriving at the start area, switches to
     * state 3 when the tracked point comes within maxDistance or when hit points drop.
     */
    private void followPath() {
        if (Math.abs(this.position.x - this.target.x) < 200.0F
                && Math.abs(this.position.z - this.target.z) < 200.0F) {
            // On arrival at the goal, both links are reset to the goal before its successor is
            // requested, so the chain restarts from the goal.
            if (this.target.x == this.goal.x && this.target.z == this.goal.z) {
                Node temp = this.goal;
                this.targetPrev = temp;
                this.target = temp;
            }

            Node previous = this.target;
            this.target = this.target.next(this.targetPrev);
            this.targetPrev = previous;
            this.heading.x = this.target.x - this.position.x;
            this.heading.z = this.target.z - this.position.z;
            float length = 1.0F / (float) Math.sqrt(this.heading.x * this.heading.x + this.heading.z
                    * this.heading.z);
            this.heading.x *= length;
            this.heading.z *= length;
        }

        if (!this.atStart && Math.abs(super.scratchVec.x - this.position.x) < this.maxDistance
                && Math.abs(super.scratchVec.z - this.position.z) < this.maxDistance) {
            this.state = 3;
        }

        // Records the new hit-point value so that only further drops trigger again. Zeroing
        // turnElapsed makes the chase last at least turnInterval of out-of-range time.
        if (!this.atStart && this.lastFrameCount > super.game.getHitPoints()) {
            this.lastFrameCount = super.game.getHitPoints();
            this.turnElapsed = 0L;
            this.state = 3;
        }
    }

    /**
     * Works like followPath, except that the next node comes from nextToward on the tracked point.
     * Being out of range on either axis counts toward returning to state 2. Independently, once
     * elapsedTime passes nextTurnTime, the figure stops to fire in state 4.
     */
    private void chasePlayer(long dt) {
        if (Math.abs(this.position.x - this.target.x) < 200.0F
                && Math.abs(this.position.z - this.target.z) < 200.0F) {
            if (this.target.x == this.goal.x && this.target.z == this.goal.z) {
                Node temp = this.goal;
                this.targetPrev = temp;
                this.target = temp;
            }

            Node temp = this.target;
            this.target = this.target.nextToward(super.scratchVec.x, super.scratchVec.z);
            this.targetPrev = temp;
            this.heading.x = this.target.x - this.position.x;
            this.heading.z = this.target.z - this.position.z;
            float length = 1.0F / (float) Math.sqrt(this.heading.x * this.heading.x + this.heading.z
                    * this.heading.z);
            this.heading.x *= length;
            this.heading.z *= length;
        }

        if (Math.abs(super.scratchVec.x - this.position.x) > this.maxDistance
                || Math.abs(super.scratchVec.z - this.position.z) > this.maxDistance) {
            this.turnElapsed += dt;
            if (this.turnElapsed > this.turnInterval) {
                this.state = 2;
            }
        }

        this.elapsedTime += dt;
        if (this.elapsedTime > this.nextTurnTime) {
            this.elapsedTime = 0L;
            this.nextTurnTime = random.nextInt((int) (this.endTime - this.startTime)) + this.startTime;
            this.state = 4;
        }
    }

    /**
     * States 2 and 3 loop posture 1 and move along heading by dt times speeds[1]. State 4 loops
     * posture 2, fires gun 0 and turns the camera toward the tracked point without moving. State 5
     * plays posture poseIndex once, and state 0 holds its final frame.
     */
    private void animate(long dt) {
        switch (this.state) {
            case 0:
                this.setPaused(false);
                ((BurstTurret) scene).getFigure().setPosture(this.postures[this.poseIndex], 0,
                        this.postures[this.poseIndex].getNumFrames(0));
                break;
            case 2:
                if (this.frameIndex >= this.postures[1].getNumFrames(0)) {
                    this.frameIndex = 0;
                }

                ((BurstTurret) scene).getFigure().setPosture(this.postures[1], 0,
                        this.frameIndex);
                this.position.x += this.heading.x * dt * this.speeds[1];
                this.position.z += this.heading.z * dt * this.speeds[1];
                super.camera.setPositionFrom(this.position);
                super.camera.setForwardFrom(this.heading);
                break;
            case 3:
                if (this.frameIndex >= this.postures[1].getNumFrames(0)) {
                    this.frameIndex = 0;
                }

                ((BurstTurret) scene).getFigure().setPosture(this.postures[1], 0,
                        this.frameIndex);
                this.position.x += this.heading.x * dt * this.speeds[1];
                this.position.z += this.heading.z * dt * this.speeds[1];
                super.camera.setPositionFrom(this.position);
                super.camera.setForwardFrom(this.heading);
                break;
            case 4:
                if (this.frameIndex >= this.postures[2].getNumFrames(0)) {
                    this.frameIndex = 0;
                }

                ((BurstTurret) scene).getFigure().setPosture(this.postures[2], 0,
                        this.frameIndex);
                super.game.fire(0, dt, true);
                this.turnVector.x = super.scratchVec.x - this.position.x;
                this.turnVector.z = super.scratchVec.z - this.position.z;
                this.turnVector.normalize();
                super.camera.setForwardFrom(this.turnVector);
                break;
            case 5:
                // Reaching the end of the dying posture sets state 0, but this frame is still
                // posed.
                if (this.frameIndex >= this.postures[this.poseIndex].getNumFrames(0)) {
                    this.state = 0;
                }

                ((BurstTurret) scene).getFigure().setPosture(this.postures[this.poseIndex], 0,
                        this.frameIndex);
                break;
            default:
                break;
        }

        // advance the animation by the elapsed time, carrying the remainder
        this.frameIndex = (int) (this.frameIndex
                + (25000L * dt + this.frameRemainder) / 22L);
        // Uses the remainder from before this tick, the same value the division above used.
        this.frameRemainder = (25000L * dt + this.frameRemainder) % 22L;
    }
}
