/*
 * Scene object that keeps an owner node, its camera joint and an optional target node in one
 * group, steers the owner toward random look points, and counts down two timers. While the active
 * timer runs, setLevel moves the owner and sets collision limits around it. When setSpeed expires
 * that timer, the owner and camera joint give way to a host node in the parent, a primary effect
 * starts and a stats counter is bumped. A second timer then runs for the target, ending in a
 * secondary effect, with periodic spawns along the way. reset must be the last call.
 */
import java.util.Random;

public final class GameObject3 implements Stage {

    private Node2 targetNode;
    private Node2 ownerNode;
    private Node2 hostNode;
    private NodeGroup jointGroup;
    private NodeGroup cameraJoint;
    /**
     * Counts down through setSpeed; a positive value means the owner phase is live, and once
     * expired the timer is pinned at -1 or below.
     */
    private int activeTimer;
    /**
     * Countdown for the target phase; it stays 0 when no target or secondary effect was given, so
     * that phase never runs.
     */
    private int inactiveTimer;
    /**
     * Base half-size of the collision window, before setLevel subtracts the distance and height
     * correction.
     */
    private int tiltLimit;
    private int horizontalLimit;
    private int verticalLimit;
    private ChildList attachedItem;
    private Attachment primaryEffect;
    private Attachment secondaryEffect;
    private ParticleEmitter effect;
    /**
     * Counter array owned by the caller; entry statIndex (8) is bumped once when the active timer
     * expires, so the array needs at least nine entries.
     */
    private int[] statsCounters;
    private int statIndex;
    private long spawnIndex;
    private int phase;
    private int lookOffsetX;
    private int lookOffsetZ;
    /**
     * Unit heading in 4096-as-one fixed point; the owner moves against it.
     */
    private Point3 cameraOffset;
    private Point3 targetOffset;
    private Point3 smoothedOffset;
    /**
     * Static, so one generator serves every instance and is rebuilt lazily when null.
     */
    private static Random random;
    /**
     * Public static flags shared by all instances; each constructor clears them.
     */
    public static boolean effectsEnabled;
    public static boolean hasStarted;
    public static boolean deathPending;
    private long respawnTimer;

    public GameObject3(Node2 targetNode, Attachment secondaryEffect, Node2 ownerNode,
            Node2 cameraNode, Node2 cameraLookNode, Node2 hostNode, SceneGroupNode attachedGroup,
            int offX, int offY, int offZ, int rotX, int rotY, int rotZ,
            int unused1, int unused2,
            Attachment primaryEffect, ParticleEmitter effect, int[] statsCounters, int unusedIndex, long spawnIndex) {

        jointGroup = new NodeGroup();

        if (targetNode != null && secondaryEffect != null) {
            jointGroup.addChild(targetNode);

            targetNode.setFrame(0);
            targetNode.setFrameRange(0, 200);
            // Cancels the group position set below and puts the target a further 4096 back along
            // z.
            targetNode.setPosition(-offX, -offY, -offZ - 4096);

            inactiveTimer = 8000;
            this.targetNode = targetNode;
            this.secondaryEffect = secondaryEffect;
        }

        cameraJoint = new NodeGroup();

        cameraJoint.setRotation(0, 2048, 0);

        cameraJoint.addChild(cameraNode);

        cameraLookNode.setPosition(0, 219, -220);

        cameraJoint.addChild(cameraLookNode);

        jointGroup.setPosition(offX, offY, offZ);
        jointGroup.setRotation(rotX, rotY, rotZ);

        this.ownerNode = ownerNode;

        this.ownerNode.setFrame(0);
        this.ownerNode.setRotation(0, 2048, 0);
        jointGroup.addChild(ownerNode);
        jointGroup.addChild(cameraJoint);

        this.hostNode = hostNode;

        hostNode.setFrame(0);

        activeTimer = 8000;
        tiltLimit = 400;

        this.primaryEffect = primaryEffect;
        primaryEffect.getNode().setPosition(offX, offY, offZ);

        this.effect = effect;
        this.statsCounters = statsCounters;
        statIndex = 8;
        this.spawnIndex = spawnIndex;

        if (random == null) {
            random = new Random();
        }

        lookOffsetX = 2048;
        lookOffsetZ = 1024;
        phase = 0;
        cameraOffset = new Point3(0, 0, 4096);
        targetOffset = new Point3(0, 4096, 0);
        smoothedOffset = new Point3();

        effectsEnabled = false;
        hasStarted = false;
        deathPending = false;

        respawnTimer = 0L;
    }

    // タイマーを進め、切れたらノードを付け替えてエフェクトを開始
    public final void setSpeed(int timeDelta) {
        // The delta is added, so the timers fall only when timeDelta is negative; e.g. starting
        // from 8000, deltas of -50 expire a timer after 160 calls. Once both timers are at or
        // below 0, the method does nothing.
        if (activeTimer > 0 || inactiveTimer > 0) {
            if (activeTimer >= 0) {
                activeTimer += timeDelta;
                if (activeTimer <= 0) {
                    // Forcing the value to at most -1 makes this block run only once; a timer left
                    // at exactly 0 would pass the >= 0 test again on the next call.
                    activeTimer = Math.min(activeTimer, -1);
                    NodeGroup childCopy;
                    if ((childCopy = jointGroup.getParent()) != null) {
                        jointGroup.removeChild(ownerNode);
                        jointGroup.removeChild(cameraJoint);
                        // The host takes the owner's place as the sum of the owner's and the
                        // group's local coordinates and yaws, without the group's pitch or roll.
                        hostNode.setPosition(ownerNode.getX() + jointGroup.getX(),
                                ownerNode.getY() + jointGroup.getY(),
                                ownerNode.getZ() + jointGroup.getZ());
                        hostNode.setRotation(0, ownerNode.getYaw() + jointGroup.getYaw(), 0);
                        childCopy.addChild(hostNode);

                        hostNode.setPlayMode((byte) 1);
                        if (targetNode != null) {
                            targetNode.setPlayMode((byte) 1);
                        }
                    }

                    if (primaryEffect != null) {
                        primaryEffect.getNode().setPosition(ownerNode.getX() + jointGroup.getX(),
                                ownerNode.getY() + jointGroup.getY(),
                                ownerNode.getZ() + jointGroup.getZ());
                        primaryEffect.start();
                    }

                    if (statsCounters != null) {
                        statsCounters[statIndex]++;
                    }
                }
            } else {
                inactiveTimer += timeDelta;

                // inactiveTimer is not clamped, but once it is at or below 0 with the active timer
                // expired the outer test fails, so the secondary effect starts only once.
                if (inactiveTimer <= 0) {
                    secondaryEffect.getNode().setPosition(targetNode.getX(), targetNode.getY() - 1024,
                            targetNode.getZ());
                    secondaryEffect.start();
                    jointGroup.addChild(secondaryEffect.getNode());
                }
            }
        }
    }

    public final int getScore() {
        return ownerNode.getWorldX();
    }

    public final int getLevel() {
        return ownerNode.getWorldY();
    }

    public final int getTimer() {
        return ownerNode.getWorldZ();
    }

    public final Node2 getRenderer() {
        return jointGroup;
    }

    public final int getLives() {
        return activeTimer;
    }

    // タイマーが切れ、どちらのエフェクトも再生中でなければ終了
    public final boolean isActive() {
        // Without a target the second timer starts at 0, so only the active timer and the effects
        // decide the result.
        return activeTimer <= 0 && inactiveTimer <= 0
                && (primaryEffect == null || !primaryEffect.isRunning())
                && (secondaryEffect == null || !secondaryEffect.isRunning());
    }

    public final void attachView(ChildList view) {
        this.attachedItem = view;
    }

    public final void setGravity(int gravity) {
        activeTimer = gravity;
    }

    public final void setLevel(int level) {
        int speed = level;
        if (primaryEffect != null && primaryEffect.isRunning()) {
            primaryEffect.advance(speed);
        }

        if (effect != null && effectsEnabled) {
            if (activeTimer > 0) {
                this.effect.emitShaped(cameraJoint);
            }

            effect.update(speed);
        }

        // Moves the owner against its heading by speed units; e.g. speed 100 with heading
        // (0,0,4096) shifts z by -100.
        ownerNode.translate(-(speed * cameraOffset.x >> 12), 0, -(speed * cameraOffset.z >> 12));
        cameraJoint.setPosition(ownerNode.getX(), ownerNode.getY(), ownerNode.getZ());

        // Vector from the random look point to the owner; because the owner moves against its
        // heading, it drifts toward that point.
        int lookX = ownerNode.getX() - lookOffsetX;
        int lookZ = ownerNode.getZ() - lookOffsetZ;

        targetOffset.set(lookX, 0, lookZ);
        targetOffset.normalize();

        // The blend weight is speed times 8, capped at 4096; e.g. speed 100 gives 800, so the
        // heading keeps 3296/4096 of itself and takes 800/4096 of the new direction before it is
        // renormalized.
        int blend = speed * 8 > 4096 ? 4096 : speed * 8;
        int inverse = 4096 - blend;
        cameraOffset.x = (cameraOffset.x * inverse >> 12) + (targetOffset.x * blend >> 12);
        cameraOffset.y = (cameraOffset.y * inverse >> 12) + (targetOffset.y * blend >> 12);
        cameraOffset.z = (cameraOffset.z * inverse >> 12) + (targetOffset.z * blend >> 12);
        cameraOffset.normalize();

        // World up crossed with the heading gives the side axis; side, up and heading then form
        // the owner's orientation.
        targetOffset.set(0, 4096, 0);
        smoothedOffset = targetOffset.cross(cameraOffset, smoothedOffset);
        ownerNode.applyJoint(smoothedOffset, targetOffset, cameraOffset);

        // 90000 is 300 squared, so within 300 units of the look point in x and z a new point is
        // drawn, with x in -2048..2047 and z in -1024..1023.
        if (lookX * lookX + lookZ * lookZ < 90000) {
            if (random == null) {
                random = new Random();
            }
            lookOffsetX = random.nextInt(4096) - 2048;
            lookOffsetZ = random.nextInt(2048) - 1024;
        }

        phase += speed >> 1;

        if (activeTimer >= 0) {
            int targetX = ownerNode.getWorldX() - GameManager.getPlayerX();
            int targetZ = ownerNode.getWorldZ() - GameManager.getPlayerZ();
            int absX = targetX < 0 ? -targetX : targetX;
            int absZ = targetZ < 0 ? -targetZ : targetZ;

            if (absZ > absX) {
                // The limit shrinks along the axis with the larger distance to the player, by that
                // distance times the height above 700, shifted right 12; the extra shift pair
                // leaves the value unchanged unless it overflows. E.g. distance 2048 at height
                // 1724 gives 512, a limit of -112 that no difference can meet.
                verticalLimit = tiltLimit - (absZ * (ownerNode.getWorldY() - 700) >> 12 << 12 >> 12);
                horizontalLimit = tiltLimit;
            } else {
                horizontalLimit = tiltLimit - (absX * (ownerNode.getWorldY() - 700) >> 12 << 12 >> 12);
                verticalLimit = tiltLimit;
            }
        } else if (targetNode != null && inactiveTimer >= 0) {
            int targetX = targetNode.getWorldX() - GameManager.getPlayerX();
            int targetZ = targetNode.getWorldZ() - GameManager.getPlayerZ();
            int absX = targetX < 0 ? -targetX : targetX;
            int absZ = targetZ < 0 ? -targetZ : targetZ;

            if (absZ > absX) {
                // Same limits for the target phase, measured from 1024 below the target's world
                // height.
                verticalLimit = tiltLimit - (absZ * (targetNode.getWorldY() - 1024 - 700) >> 12 << 12 >> 12);
                horizontalLimit = tiltLimit;
            } else {
                horizontalLimit = tiltLimit - (absX * (targetNode.getWorldY() - 1024 - 700) >> 12 << 12 >> 12);
                verticalLimit = tiltLimit;
            }

            // respawnTimer starts at 0 and falls by speed on each call, so the first spawn attempt
            // comes on the call after it turns negative, and then every 5000 units; no spawn
            // happens while four or more sprites are active.
            if (respawnTimer < 0L) {
                Stage spawned;
                if (GameManager.getActiveSprites().getItems().length < 4
                        && (spawned = EntityFactory.spawnEntity(-1, 0, 1024, -512, 0, 0, 0,
                        (SceneGroupNode) jointGroup.getParent(), GameManager.getGeneration())) != null) {
                    GameManager.getActiveSprites().add(spawned);
                    jointGroup.getParent().addChild(spawned.getRenderer());
                    jointGroup.getParent().addChild(spawned.getCamera());
                }
                respawnTimer = 5000L;
            } else {
                respawnTimer -= speed;
            }

            // Until the static hasStarted is set, which happens the first time the target is not
            // animating, a pending death is handled only while the target animates; after that it
            // is handled on any call and plays from frame 200 onward.
            if (!hasStarted && !targetNode.isAnimating()) {
                hasStarted = true;
            } else {
                if (deathPending) {
                    targetNode.setFrameRange(200, 32767);
                    targetNode.setPlayMode((byte) 1);
                    deathPending = false;
                }
            }
        }
    }

    public final Node2 getCamera() {
        if (primaryEffect != null) {
            return primaryEffect.getNode();
        }
        return null;
    }

    public final ParticleEmitter getTexture() {
        return effect;
    }

    public final void spawnEntity(int x, int y, int z, int rotX, int rotY, int rotZ, SceneGroupNode group, long index) {
    }

    public final boolean isPaused() {
        // True when spawnIndex lies in the window of lanes.length generations that starts at the
        // current one.
        return spawnIndex >= GameManager.getGeneration()
                && spawnIndex < GameManager.getGeneration() + GameManager.lanes.length;
    }

    /**
     * Tests the x and z offsets, shifted by the GameManager origin, against the owner while the
     * active timer runs and against the target afterwards; the long sums are truncated to int
     * before the window test.
     */
    public final boolean isWithinBounds(long deltaA, long deltaB, long deltaC) {
        if (activeTimer > 0 || inactiveTimer > 0) {
            if (activeTimer >= 0) {
                int diffX = (int) (deltaA + GameManager.offsetX - ownerNode.getWorldX());
                int diffZ = (int) (deltaC + GameManager.offsetZ - ownerNode.getWorldZ());

                return diffX <= horizontalLimit && diffX >= -horizontalLimit
                        && diffZ <= verticalLimit && diffZ >= -verticalLimit;
            }

            int diffX = (int) (deltaA + GameManager.offsetX - targetNode.getWorldX());
            int diffZ = (int) (deltaC + GameManager.offsetZ - targetNode.getWorldZ());

            return diffX <= horizontalLimit && diffX >= -horizontalLimit
                    && diffZ <= verticalLimit && diffZ >= -verticalLimit;
        }

        return false;
    }

    public final int getMaxLevel() {
        return statIndex;
    }

    // 保持している参照を解放
    public final void reset() {
        // Later calls that read these fields would dereference null, so reset must come last.
        ownerNode = null;
        hostNode = null;
        jointGroup = null;
        cameraJoint = null;
        // Detaches from the owning list before the reference is dropped.
        if (attachedItem != null) {
            attachedItem.remove(this);
        }
        attachedItem = null;
        if (primaryEffect != null) {
            primaryEffect.release();
        }
        primaryEffect = null;
        if (effect != null) {
            effect.dispose();
        }
        effect = null;
        statsCounters = null;
        cameraOffset = null;
        targetOffset = null;
        smoothedOffset = null;
        // random is static, so this clears it for all objects; a new one is created when next
        // needed.
        random = null;
    }
}
