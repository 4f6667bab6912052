/*
 * Several field groups alias one object each. Each update advances the unit's gun and, when sample
 * is set, copies gun 0's position into scratchVec, which near() and the chase read. Zero hit
 * points force state 5. Then the state switch runs and updateAnimation poses the figure. Unless
 * the state is 0, the camera transform is copied into the scene and the scene is advanced.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;

import java.util.Random;

/**
 * A unit that walks the level's path graph: state 2 follows the path, 3 runs toward the sampled
 * gun position, 4 stands and fires, 5 plays the end posture and 0 holds it. The subclass poses its
 * figure in updateAnimation, which runs after each state step.
 */
public class AnimationBase extends Entity3D {
    protected static Random random = new Random();

    protected int state;
    protected int mode;
    protected Effect owner;
    protected Effect actor;
    protected Transform3D gun;
    protected Transform3D mover;
    protected Transform3D transformer;
    protected Transform3D pose;
    protected AffineTrans baseTransform;
    protected AffineTrans speedParam;

    protected Vec3 position;
    protected Vec3 target;
    protected Vec3 velocity;
    protected Vec3 direction;
    protected Node currentNode;
    protected Node previousNode;
    protected Node node;
    protected Node prevNode;

    /**
     * Half-width of the square on x and z that near() tests; at zero the gun is never near.
     */
    protected float threshold;
    protected long minDelay;
    protected long maxDelay;
    protected long interval;
    protected long nextChange;
    protected long elapsed;
    protected long holdTimer;
    protected long holdLimit;
    protected long waitElapsed;
    protected long waitLimit;
    /**
     * Hit points at the last check; any loss below this starts a chase even out of range.
     */
    protected int remaining;

    protected AnimationBase() {
        // Range 0 keeps near() false, and maxTime 1 minus minTime 0 makes every pause nextInt(1) +
        // 0 = 0.
        this(new Effect(), new Gun(0.0F, 0, 1), 1000, new Node(0, 0), 0.0F, 0L, 1L, 0L);
    }

    /**
     * range is how near (on x and z) a gun must come to start the chase; minTime and maxTime bound
     * the random time between firing pauses, and holdTime is how long the chase lasts out of range.
     */
    public AnimationBase(Effect world, Gun game, int renderDist, Node start, float range,
                         long minTime, long maxTime, long holdTime) {
        super(world, game, renderDist);
        owner = actor = world;
        // All four transform fields refer to the inherited camera, and both AffineTrans fields to
        // the inherited transform.
        gun = mover = transformer = pose = camera;
        baseTransform = speedParam = transform;
        currentNode = previousNode = node = prevNode = start;
        // position and target are one Vec3, as are velocity and direction on the next line.
        position = target = new Vec3(start.x, 0.0F, start.z);
        velocity = direction = new Vec3(0.0F, 0.0F, 1.0F);
        threshold = maxDistance = range;
        minDelay = minTime;
        maxDelay = maxTime;
        interval = nextChange = maxTime;
        holdLimit = waitLimit = holdTime;
        remaining = game.getHitPoints();
        state = mode = 2;
    }

    /** Poses the figure for the current state; the base poses nothing. */
    public void updateAnimation(long dt) {
    }

    public void update(long dt, boolean sample) {
        if (state != 0 && state != 5) {
            game.update(dt);
            if (sample) {
                positionVec = game.getGun(0).getPosition(positionVec);
                scratchVec.x = positionVec.x;
                scratchVec.y = positionVec.y;
                scratchVec.z = positionVec.z;
            }
            // Checked after the gun update, so a killing hit this frame sends the switch past
            // states 2 to 4, since state 5 has no case.
            if (game.getHitPoints() <= 0) {
                state = 5;
            }
        }

        switch (state) {
            case 2:
                if (reached()) {
                    // The node being left is saved first, so next() still gets the old previous
                    // node.
                    Node from = currentNode;
                    currentNode = currentNode.next(previousNode);
                    previousNode = from;
                    aim();
                }
                // Resetting remaining means one loss starts only one chase.
                if (near() || remaining > game.getHitPoints()) {
                    remaining = game.getHitPoints();
                    holdTimer = 0L;
                    state = 3;
                }
                break;
            case 3:
                if (reached()) {
                    previousNode = currentNode;
                    currentNode = currentNode.nextToward(scratchVec.x, scratchVec.z);
                    aim();
                }
                // Out-of-range time adds up across gaps: with holdLimit 3000, two 1600 spells out
                // of range return the unit to the path.
                if (!near()) {
                    holdTimer += dt;
                    if (holdTimer > holdLimit) {
                        state = 2;
                    }
                }
                elapsed += dt;
                if (elapsed > interval) {
                    elapsed = 0L;
                    // Gives minDelay to maxDelay - 1; for example, 500 and 1500 give nextInt(1000)
                    // + 500. maxDelay must exceed minDelay, or nextInt throws.
                    interval = random.nextInt((int) (maxDelay - minDelay)) + minDelay;
                    state = 4;
                }
                break;
            case 4:
                elapsed += dt;
                if (elapsed > interval) {
                    elapsed = 0L;
                    interval = random.nextInt((int) (maxDelay - minDelay)) + minDelay;
                    state = 3;
                }
                break;
        }

        updateAnimation(dt);

        // In state 0 the scene is neither moved nor advanced, so the figure keeps its last pose.
        if (state != 0) {
            scene.setTransform(camera.toAffineTrans(transform));
            scene.update(dt);
        }
    }

    private boolean reached() {
        return Math.abs(position.x - currentNode.x) < 200.0F && Math.abs(position.z - currentNode.z) < 200.0F;
    }

    private boolean near() {
        return Math.abs(scratchVec.x - position.x) < threshold && Math.abs(scratchVec.z - position.z) < threshold;
    }

    private void aim() {
        velocity.x = currentNode.x - position.x;
        velocity.z = currentNode.z - position.z;
        // Only x and z are set, so y is not touched here.
        velocity.normalize();
    }
}
