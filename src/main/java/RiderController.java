/*
 * Drives a moving object each tick through a state machine. State 0 lasts one tick. State 1 steers
 * toward a target. State 2 is a timed charge. State 5 waits until something comes near. State 3
 * plays the death effect, and state 4 ends all updates. Targets are the active children of its
 * scene node within 50000 units on every axis. They are re-picked at random every 5 seconds, and
 * the animation path serves as a fallback. The offset to the target is turned into the object's
 * local frame to choose turn steps before it moves forward. Some types trail a ribbon that gains a
 * segment every 150 ms.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class RiderController
extends GameObject {
    private TrailRibbon pathFollower;
    private Vector3D position;
    private Vector3D lastPosition;
    private Vector3D targetPosition;
    private Vector3D velocity;
    private int targetIndex;
    private boolean attackEnabled;
    private int retargetTimer;
    private int attackTimer;
    private int attackDuration;
    private int pathTimer;
    private SceneNode target;
    private boolean usingFallbackTarget;
    /**
     * Bound on the normalized, locally transformed offset's x and y; it must hold before node.tick
     * is called in state 1.
     */
    private int maxRange = 500;
    private long frameDelta;
    /**
     * Percent chance, rolled every 5 s in state 1, of switching to the charge state 2.
     */
    private int chargeChance = 25;
    private boolean needsRedraw;
    private Checkpoint[] trailParts;
    private boolean locked;

    public RiderController(int type, boolean shortTrail, SceneNode sceneNode, Component2 component2, int x, int y, int z) {
        super(type, shortTrail, sceneNode, component2, x, y, z);
        this.position = new Vector3D();
        this.lastPosition = new Vector3D();
        this.targetPosition = new Vector3D();
        this.velocity = new Vector3D();
        this.attackEnabled = false;
        // These six types get no trail ribbon and never enable the charge attack.
        if (type != 20 && type != 6 && type != 19 && type != 5 && type != 2 && type != 17) {
            boolean trailFlag = shortTrail;
            // Example: type 10 with shortTrail true in stage 5 gets TrailRibbon(4) instead of
            // TrailRibbon(1).
            if (type == 10 && GameState2.getCurrentStage() == 5) {
                trailFlag = false;
            }
            this.pathFollower = new TrailRibbon(trailFlag ? 1 : 4);
            // Only ribbon-carrying types can enable attacks, and only when the object is flagged.
            if (this.isFlagged()) {
                this.attackEnabled = true;
            }
        }
        // Seeds the ribbon's previous sample, so the first segment starts at the spawn point.
        this.lastPosition.set(x, y, z);
        this.needsRedraw = false;
    }

    public final void release() {
        super.release();
        if (this.pathFollower != null) {
            this.pathFollower.clear();
        }
        this.pathFollower = null;
        this.target = null;
        this.trailParts = null;
        this.position = null;
        this.lastPosition = null;
        this.targetPosition = null;
        this.velocity = null;
    }

    public final void reset() {
        super.reset();
        // Returns to the spawn point stored by the constructor or by setPosition, and syncs both
        // sample vectors to it.
        this.lastPosition.set(this.startX, this.startY, this.startZ);
        this.position.set(this.lastPosition);
        this.needsRedraw = false;
        this.locked = false;
        this.targetIndex = 0;
        this.target = null;
        this.usingFallbackTarget = false;
        this.retargetTimer = 0;
        this.attackTimer = 0;
        this.attackDuration = 0;
        this.pathTimer = 0;
        this.frameDelta = 0L;
        // A dormant object (state 5) stays dormant across reset; any other state restarts at 0.
        if (this.state != 5) {
            this.state = 0;
        }
        this.scratch.set(0.0f, 0.0f, 0.0f);
        this.targetPosition.set(0, 0, 0);
        this.velocity.set(0, 0, 0);
    }

    public final void setPosition(int x, int y, int z) {
        // Also moves the spawn point, so a later reset returns here instead of to the constructor
        // position.
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.drawable.setPosition(x, y, z);
        this.lastPosition.set(x, y, z);
    }

    public final void detachPath() {
        // Drops the ribbon without clearing it, unlike release; from then on update takes the
        // animation-only branch.
        this.pathFollower = null;
    }

    public final void update(long dt) {
        // State 4 is final: neither timers nor movement advance any more.
        if (this.state == 4) {
            return;
        }
        this.attackTimer = (int)((long)this.attackTimer + dt);
        this.retargetTimer = (int)((long)this.retargetTimer + dt);
        this.frameDelta = dt;
        this.position = this.drawable.getPosition(this.position);
        this.drawable.update(dt);
        if (this.pathFollower != null) {
            this.pathTimer = (int)((long)this.pathTimer + dt);
            // Once 150 ms or more have gathered, a ribbon segment runs from the last sample to the
            // current position, and the sample moves up.
            if (this.pathTimer > 150) {
                this.pathFollower.setQuadFromPoints(this.position, this.lastPosition);
                this.lastPosition.set(this.position);
                this.pathTimer = 0;
            }
        }
        super.position.set(this.drawable.getPosition(this.transform));
        // The node's state refers to the same vector object as super.position, not a copy, so the
        // node sees every later change to it.
        this.node.state = super.position;
        // Targeting runs only while the object is alive, meaning any state other than 3 and 4.
        if (this.state != 4 && this.state != 3) {
            this.node.advance(dt);
            SceneNode[] children = this.node.getChildren();
            // With no children or no ribbon, the object follows its animation path. If there is no
            // animation either, it goes dormant in state 5.
            if (children == null || this.pathFollower == null) {
                if (this.animation != null) {
                    this.animation.advance((int)this.node.state.x, (int)this.node.state.y, (int)this.node.state.z);
                    if (this.animation.currentPoint() != null) {
                        this.targetPosition.x = this.animation.currentPoint().x;
                        this.targetPosition.y = this.animation.currentPoint().y;
                        this.targetPosition.z = this.animation.currentPoint().z;
                        this.usingFallbackTarget = true;
                    }
                } else {
                    this.state = 5;
                }
            } else {
                // An unlocked target is forgotten every tick. A locked one is kept until that
                // child goes inactive.
                if (!this.locked) {
                    this.targetIndex = -1;
                } else if (this.targetIndex >= 0 && !children[this.targetIndex].isActive()) {
                    this.locked = false;
                }
                this.target = null;
                // Every 5 s, with a 30% chance and more than one child, up to 5 random picks look
                // for an active child in range and lock it. If none is locked, index 0 is tried.
                if (this.retargetTimer > 5000) {
                    this.retargetTimer = 0;
                    block4 : {
                        if (GameGlobals.random.nextInt(100) < 30 && children.length > 1) {
                            this.locked = false;
                            for (int i = 0; i < 5 && !this.locked; ++i) {
                                this.targetIndex = GameGlobals.random.nextInt(children.length);
                                if (!children[this.targetIndex].isActive()) continue;
                                this.scratch = children[this.targetIndex].fillTransform(this.scratch);
                                // Box test, not a distance: each axis difference must lie strictly
                                // inside ±50000.
                                if (!((float)this.position.x - this.scratch.x < 50000.0f) || !((float)this.position.x - this.scratch.x > -50000.0f) || !((float)this.position.y - this.scratch.y < 50000.0f) || !((float)this.position.y - this.scratch.y > -50000.0f) || !((float)this.position.z - this.scratch.z < 50000.0f) || !((float)this.position.z - this.scratch.z > -50000.0f)) continue;
                                this.locked = true;
                            }
                            if (this.locked) break block4;
                        }
                        this.targetIndex = 0;
                    }
                    // The chosen index survives only if that child is active and in range;
                    // otherwise -1 sends the object to the fallback below.
                    if (children[this.targetIndex].isActive()) {
                        this.scratch = children[this.targetIndex].fillTransform(this.scratch);
                        if (!((float)this.position.x - this.scratch.x < 50000.0f) || !((float)this.position.x - this.scratch.x > -50000.0f) || !((float)this.position.y - this.scratch.y < 50000.0f) || !((float)this.position.y - this.scratch.y > -50000.0f) || !((float)this.position.z - this.scratch.z < 50000.0f) || !((float)this.position.z - this.scratch.z > -50000.0f)) {
                            this.targetIndex = -1;
                        }
                    } else {
                        this.targetIndex = -1;
                    }
                } else if (!this.locked) {
                    for (int i = 0; i < children.length; ++i) {
                        if (!children[i].isActive()) continue;
                        this.scratch = children[i].fillTransform(this.scratch);
                        if (!((float)this.position.x - this.scratch.x < 50000.0f) || !((float)this.position.x - this.scratch.x > -50000.0f) || !((float)this.position.y - this.scratch.y < 50000.0f) || !((float)this.position.y - this.scratch.y > -50000.0f) || !((float)this.position.z - this.scratch.z < 50000.0f) || !((float)this.position.z - this.scratch.z > -50000.0f)) continue;
                        this.targetIndex = i;
                        break;
                    }
                }
                this.usingFallbackTarget = false;
                // With no child target, the object follows the animation path if the path has a
                // point and the node is active. Otherwise it falls back to child 0, whatever that
                // child's state.
                if (this.targetIndex == -1 && this.animation != null) {
                    if (this.animation.currentPoint() != null && this.node.isActive()) {
                        this.animation.advance((int)this.node.state.x, (int)this.node.state.y, (int)this.node.state.z);
                        if (this.animation.currentPoint() != null) {
                            this.targetPosition.x = this.animation.currentPoint().x;
                            this.targetPosition.y = this.animation.currentPoint().y;
                            this.targetPosition.z = this.animation.currentPoint().z;
                        }
                        this.usingFallbackTarget = true;
                    } else {
                        this.targetIndex = 0;
                        this.target = this.node.getChild(this.targetIndex);
                        this.scratch = this.target.fillTransform(this.scratch);
                        this.targetPosition.x = (int)this.scratch.x;
                        this.targetPosition.y = (int)this.scratch.y;
                        this.targetPosition.z = (int)this.scratch.z;
                    }
                } else {
                    // targetIndex can still be -1 here when there is no animation; child 0 is then
                    // used.
                    if (this.targetIndex < 0) {
                        this.targetIndex = 0;
                    }
                    this.target = this.node.getChild(this.targetIndex);
                    this.scratch = this.target.fillTransform(this.scratch);
                    this.targetPosition.x = (int)this.scratch.x;
                    this.targetPosition.y = (int)this.scratch.y;
                    this.targetPosition.z = (int)this.scratch.z;
                }
            }
        }
        // World-space offset to the target. For an unflagged object in state 5 it is replaced
        // below by the offset to the scene's world node.
        this.velocity.x = this.targetPosition.x - this.position.x;
        this.velocity.y = this.targetPosition.y - this.position.y;
        this.velocity.z = this.targetPosition.z - this.position.z;
        // Unflagged dormant objects wake once the world node is within 10000 on every axis.
        // Flagged ones wake in case 5 instead, using the target offset and a 50000 box.
        if (!this.isFlagged() && this.state == 5) {
            this.scratch = listener.getScene().world.fillTransform(this.scratch);
            this.velocity.x = (int)this.scratch.x - this.position.x;
            this.velocity.y = (int)this.scratch.y - this.position.y;
            this.velocity.z = (int)this.scratch.z - this.position.z;
            if (this.velocity.x < 10000 && this.velocity.x > -10000 && this.velocity.y < 10000 && this.velocity.y > -10000 && this.velocity.z < 10000 && this.velocity.z > -10000) {
                this.state = 1;
                this.node.setActive(true);
            }
        }
        // When health drops to zero or below while alive, the node is deactivated, the listener
        // gets one report (enemy if flagged, turret otherwise), and the death effect starts.
        // Setting state 3 keeps this from repeating.
        if (this.node.getCurrent() <= 0 && this.state != 3 && this.state != 4) {
            this.node.setActive(false);
            if (this.isFlagged()) {
                listener.onEnemyDestroyed();
            } else {
                listener.onTurretDestroyed();
            }
            this.state = 3;
            if (this.effect != null) {
                this.effect.start(this.position.x, this.position.y, this.position.z);
            }
        }
        switch (this.state) {
            case 0: {
                this.state = 1;
                break;
            }
            case 1: {
                if (this.target != null) {
                    // Type 18 reacts within 8000 on each axis and rotates only when the target
                    // lies nearly straight ahead, with local x and y within ±100. Other types turn
                    // when the target is within 4000.
                    if (this.type == 18) {
                        if (this.velocity.x < 8000 && this.velocity.x > -8000 && this.velocity.y < 8000 && this.velocity.y > -8000 && this.velocity.z < 8000 && this.velocity.z > -8000) {
                            this.scratchVec.set(this.velocity);
                            this.scratchVec.unit();
                            this.scratchVec = GameObject.transformVector(this.drawable.getTransform(), this.scratchVec);
                            if (this.scratchVec.x < 100 && this.scratchVec.x > -100 && this.scratchVec.y < 100 && this.scratchVec.y > -100) {
                                this.drawable.rotate(0, (int)(dt / (long)this.priority), (int)(dt / (long)this.priority));
                            }
                        }
                    } else if (this.velocity.x < 4000 && this.velocity.x > -4000 && this.velocity.y < 4000 && this.velocity.y > -4000 && this.velocity.z < 4000 && this.velocity.z > -4000) {
                        this.drawable.turn(0, (int)(dt / (long)this.priority), (int)(dt / (long)this.priority));
                    }
                }
                // Example: with chargeChance 25, about one roll in four starts a charge lasting
                // 5000 to 7999 ms; the timer resets either way.
                if (this.attackEnabled && this.attackTimer > 5000) {
                    if (GameGlobals.random.nextInt(100) < this.chargeChance) {
                        this.state = 2;
                        this.attackDuration = GameGlobals.random.nextInt(3000) + 5000;
                    }
                    this.attackTimer = 0;
                }
                // Normalizes the offset and rotates it into the object's local frame, so its x and
                // y components pick the turn directions below.
                this.velocity.unit();
                this.velocity = GameObject.transformVector(this.drawable.getTransform(), this.velocity);
                // node.tick runs only for a real child target that is active, roughly ahead (local
                // x and y within ±maxRange) and within 30000 on each world axis.
                if (!this.usingFallbackTarget && this.target != null && this.velocity.x < this.maxRange && this.velocity.x > -this.maxRange && this.velocity.y < this.maxRange && this.velocity.y > -this.maxRange && this.targetPosition.x - this.position.x < 30000 && this.targetPosition.x - this.position.x > -30000 && this.targetPosition.y - this.position.y < 30000 && this.targetPosition.y - this.position.y > -30000 && this.targetPosition.z - this.position.z < 30000 && this.targetPosition.z - this.position.z > -30000 && this.target.isActive()) {
                    this.node.tick(0, dt, false);
                }
                int pitchStep = 0;
                int yawStep = 0;
                // Example: dt = 40 and priority = 4 give step 10, so yaw ±10 and roll ±5.
                // Components within ±100 give no turn.
                int step = (int)(dt / (long)this.priority);
                if (this.velocity.x > 100) {
                    yawStep = step;
                } else if (this.velocity.x < -100) {
                    yawStep = - step;
                }
                if (this.velocity.y > 100) {
                    pitchStep = step;
                } else if (this.velocity.y < -100) {
                    pitchStep = - step;
                }
                this.drawable.turn(pitchStep, yawStep, yawStep / 2);
                // Moves forward by fadeTime times dt; for example fadeTime 2 and dt 40 give 80
                // units.
                this.drawable.moveForward((int)((long)this.fadeTime * dt));
                break;
            }
            case 2: {
                this.attackTimer = (int)((long)this.attackTimer + dt);
                // The charge ends once attackTimer passes the rolled duration; the object then
                // returns to state 1 with the timer cleared.
                if (this.attackTimer > this.attackDuration) {
                    this.state = 1;
                    this.attackTimer = 0;
                }
                // During a charge the object always rolls and flies forward at 3 units per ms.
                // Extra yaw and roll are added only when a target is within 4000 on each axis.
                this.drawable.turn(0, 0, (int)(dt / 3L));
                this.drawable.moveForward((int)(3L * dt));
                if (this.target == null || this.velocity.x >= 4000 || this.velocity.x <= -4000 || this.velocity.y >= 4000 || this.velocity.y <= -4000 || this.velocity.z >= 4000 || this.velocity.z <= -4000) break;
                this.drawable.turn(0, (int)dt / 3, (int)dt / 3);
                break;
            }
            case 5: {
                if (this.isFlagged() && this.velocity.x < 50000 && this.velocity.x > -50000 && this.velocity.y < 50000 && this.velocity.y > -50000 && this.velocity.z < 50000 && this.velocity.z > -50000) {
                    this.state = 1;
                    this.node.setActive(true);
                }
                break;
            }
            case 3: {
                // Stays in state 3 until the effect finishes; with no effect, the object reaches
                // state 4 at once.
                if (this.effect != null && !this.effect.isFinished()) break;
                this.state = 4;
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void render(Camera2 renderContext, Graphics3D graphics3D, Effect3D effect3D) {
        if (this.state != 4 && this.state != 3) {
            super.render(renderContext, graphics3D, effect3D);
            if (this.pathFollower != null) {
                this.pathFollower.render(renderContext, graphics3D, effect3D);
            }
        }
        // While the object is dying, its body is still drawn if the effect has more than one
        // particle. The effect is drawn with the last tick's dt.
        if (this.state == 3 && this.effect != null && this.effect.particles.length > 1) {
            super.render(renderContext, graphics3D, effect3D);
        }
        if (this.state == 3 && this.effect != null) {
            this.effect.render(renderContext, this.frameDelta);
        }
    }

    public final boolean hitTest(int x, int y, int z) {
        if (this.state != 4 && this.state != 3) {
            return false;
        }
        return false;
    }
}
