/**
 * Tracks one projectile as a small scene graph: position carries nodeA and baseNode, baseNode
 * carries nodeB and nodeC, and an optional nodeD replaces position when the timer runs out.
 * setSpeed adds to the timer. On the step that takes it to zero or below, it does that swap,
 * starts the linked entity and bumps the shared counters. setLevel is the per-frame step: it
 * unregisters the bullet once nothing is left to show, advances entity and effect, and recomputes
 * the hit box that isWithinBounds tests. spawnEntity reuses the object for a new shot, and reset
 * disposes it for good.
 */
public final class Bullet implements Stage {
    private Node2 nodeA;
    private Node2 nodeB;
    private Node2 nodeC;
    private Node2 nodeD;
    private NodeGroup position;
    private NodeGroup baseNode;
    private int timer;
    private int initialTimer;
    private int maxRange;
    private int rangeZ;
    private int rangeX;
    private ChildList owner;
    private Attachment linkedEntity;
    private ParticleEmitter effect;
    private int[] counters;
    private int counterIndex;
    private long activeFrame;

    public Bullet(Node2 nodeA, Node2 nodeB, Node2 nodeC, Node2 nodeD, SceneGroupNode effectGroup,
                  int x, int y, int z, int dx, int dy, int dz,
                  int maxLifetime, int range, Attachment linkedEntity,
                  ParticleEmitter effect, int[] counters, int counterIndex, long activeFrame) {
        this.baseNode = new NodeGroup();
        this.position = new NodeGroup();
        // Nesting baseNode under position means moving or turning position also carries nodeB and
        // nodeC.
        this.position.addChild(this.baseNode);
        this.position.setPosition(x, y, z);
        this.position.setDirection(dx, dy, dz);
        this.nodeA = nodeA;
        this.nodeA.setMode(0);
        this.position.addChild(nodeA);
        this.nodeB = nodeB;
        this.nodeB.setMode(0);
        this.baseNode.addChild(nodeB);
        this.nodeC = nodeC;
        this.nodeC.setMode(0);
        this.baseNode.addChild(nodeC);
        // Pairs the player body with nodeC and with baseNode through new JointSolver nodes in
        // effectGroup; spawnEntity adds another such pair on every reuse.
        effectGroup.addChild(new JointSolver(GameManager.getPlayerBody(), nodeC));
        effectGroup.addChild(new JointSolver(GameManager.getPlayerBody(), this.baseNode,
                new Point3(0, 4096, 0)));
        // With no nodeD, setSpeed flags position instead of swapping, and the coordinate getters
        // keep reading position after the timer ends.
        if(nodeD != null) {
            this.nodeD = nodeD;
            this.nodeD.setPosition(x, y, z);
            this.nodeD.setDirection(dx, dy, dz);
            this.nodeD.setMode(0);
        }
        this.timer = maxLifetime;
        this.initialTimer = maxLifetime;
        this.maxRange = range;
        this.linkedEntity = linkedEntity;
        // linkedEntity is required here because its body is positioned unconditionally, although
        // the other methods accept null.
        linkedEntity.getBody().setPosition(x, y, z);
        this.effect = effect;
        this.counters = counters;
        this.counterIndex = counterIndex;
        this.activeFrame = activeFrame;
    }

    public final void setSpeed(int amount) {
        // Once the timer is at or below zero, further calls do nothing, so the end-of-life block
        // runs once per spawn; e.g. timer 3 with amount -5 gives -2 and fires it, and a later call
        // returns here.
        if(this.timer <= 0) return;
        this.timer += amount;
        if(this.timer <= 0) {
            NodeGroup parent = this.position.getParent();
            if(parent != null) {
                // nodeD takes position's place in the same parent, at the coordinates it was given
                // at spawn.
                if(this.nodeD != null) {
                    parent.removeChild(this.position);
                    parent.addChild(this.nodeD);
                    this.nodeD.setFlag((byte)1);
                } else {
                    this.position.setFlag((byte)1);
                }
            }
            if(this.linkedEntity != null) {
                // The entity body is moved to position's world coordinates at the moment the timer
                // ran out, then started.
                this.linkedEntity.getBody().setPosition(this.position.getWorldX(), this.position.getWorldY(), this.position.getWorldZ());
                this.linkedEntity.activate();
            }
            if(this.counters != null) {
                // counterIndex picks the slot this bullet adds to in a possibly shared array;
                // getMaxLevel returns that index.
                this.counters[this.counterIndex]++;
            }
            Display2.destroyedCount++;
        }
    }

    public final int getScore() {
        // While the timer is positive, or without nodeD, the coordinate comes from position, and
        // afterwards from nodeD; getLevel and getTimer follow the same rule for Y and Z.
        if(this.nodeD == null || this.timer > 0) {
            return this.position.getX();
        }
        return this.nodeD.getX();
    }

    public final int getLevel() {
        if(this.nodeD == null || this.timer > 0) {
            return this.position.getY();
        }
        return this.nodeD.getY();
    }

    public final int getTimer() {
        if(this.nodeD == null || this.timer > 0) {
            return this.position.getZ();
        }
        return this.nodeD.getZ();
    }

    public final Node2 getRenderer() {
        return this.position;
    }

    public final int getLives() {
        return this.timer;
    }

    public final boolean isActive() {
        // Finished only when the timer has ended, the linked entity is no longer playing and the
        // effect is absent or inactive.
        if(this.timer > 0) return false;
        if(this.linkedEntity != null && this.linkedEntity.isActive()) return false;
        if(this.effect == null || !this.effect.isActive()) return true;
        return false;
    }

    public final void attachView(ChildList view) {
        this.owner = view;
    }

    public final void setGravity(int gravity) {
        // Overwrites the timer directly, so unlike setSpeed a value at or below zero skips the
        // swap, the entity start and the counter updates.
        this.timer = gravity;
    }

    public final void setLevel(int level) {
        // owner must have been set by attachView before the bullet finishes, as remove is called
        // on it without a null check.
        if(this.isActive()) {
            this.owner.remove(this);
            if(this.position.getParent() != null) {
                this.position.getParent().removeChild(this.position);
            }
        }
        if(this.linkedEntity != null && this.linkedEntity.isActive()) {
            this.linkedEntity.update(level);
        }
        if(this.effect != null) {
            // New particles come from nodeC only while the timer runs, but the effect keeps
            // updating afterwards so existing particles can finish.
            if(this.timer > 0) {
                this.effect.emitShaped(this.nodeC);
            }
            this.effect.update(level);
        }
        int dx = this.position.getX() - GameManager.getPlayerX();
        int dz = this.position.getZ() - GameManager.getPlayerZ();
        int absDx = dx < 0 ? -dx : dx;
        int absDz = dz < 0 ? -dz : dz;
        // The box shrinks only along the axis with the larger distance to the player, in
        // proportion to that distance and to the height above 700; a height below 700 widens it.
        if(absDz > absDx) {
            // The shifts amount to product >> 12: e.g. absDz 2000 at Y 1700 gives 2000 * 1000 =
            // 2000000, >> 12 = 488, so rangeZ becomes maxRange - 488.
            this.rangeZ = this.maxRange - (absDz * (this.position.getY() - 700) >> 12 << 12 >> 12);
            this.rangeX = this.maxRange;
        } else {
            this.rangeX = this.maxRange - (absDx * (this.position.getY() - 700) >> 12 << 12 >> 12);
            this.rangeZ = this.maxRange;
        }
    }

    public final Node2 getCamera() {
        if(this.linkedEntity != null) {
            return this.linkedEntity.getBody();
        }
        return null;
    }

    public final ParticleEmitter getTexture() {
        return this.effect;
    }

    public final void spawnEntity(int x, int y, int z, int dx, int dy, int dz, SceneGroupNode effectGroup, long activeFrame) {
        this.position.setPosition(x, y, z);
        this.position.setDirection(dx, dy, dz);
        this.position.setMode(0);
        if(this.nodeD != null) {
            this.nodeD.setPosition(x, y, z);
            this.nodeD.setDirection(dx, dy, dz);
            this.nodeD.setMode(0);
        }
        effectGroup.addChild(new JointSolver(GameManager.getPlayerBody(), this.nodeC));
        effectGroup.addChild(new JointSolver(GameManager.getPlayerBody(), this.baseNode,
                new Point3(0, 4096, 0)));
        if(this.linkedEntity != null) {
            this.linkedEntity.getBody().setPosition(x, y, z);
        }
        // Restores the lifetime from construction, which re-arms setSpeed.
        this.timer = this.initialTimer;
        // position, the entity body and nodeD are all detached here, leaving none of the bullet's
        // nodes in the scene.
        if(this.position.getParent() != null) {
            this.position.getParent().removeChild(this.position);
        }
        if(this.linkedEntity != null && this.linkedEntity.getBody().getParent() != null) {
            this.linkedEntity.getBody().getParent().removeChild(this.linkedEntity.getBody());
        }
        if(this.nodeD != null && this.nodeD.getParent() != null) {
            this.nodeD.getParent().removeChild(this.nodeD);
        }
        this.activeFrame = activeFrame;
        if(this.effect != null) {
            this.effect.reset();
        }
    }

    public final boolean isPaused() {
        // True while activeFrame lies in the half-open window from the current generation to
        // generation plus the lane count; e.g. generation 10 with 3 lanes covers 10, 11 and 12.
        if(this.activeFrame >= GameManager.getGeneration() && this.activeFrame < GameManager.getGeneration() + GameManager.lanes.length) {
            return true;
        }
        return false;
    }

    public final boolean isWithinBounds(long x, long y, long z) {
        if(this.timer <= 0) return false;
        // The query point is shifted by offsetX and offsetZ, Y is ignored, and the inclusive box
        // uses rangeX and rangeZ, which stay 0 until the first setLevel.
        int dx = (int)(x + GameManager.offsetX - this.position.getX());
        int dz = (int)(z + GameManager.offsetZ - this.position.getZ());
        if(dx <= this.rangeX && dx >= -this.rangeX && dz <= this.rangeZ && dz >= -this.rangeZ) {
            return true;
        }
        return false;
    }

    public final int getMaxLevel() {
        return this.counterIndex;
    }

    public final void reset() {
        // Disposes and drops every node, the owner entry, the entity and the effect, so the bullet
        // cannot be used afterwards; counters is only dropped, not cleared.
        if(this.nodeA != null) {
            this.nodeA.dispose();
        }
        this.nodeA = null;
        if(this.nodeB != null) {
            this.nodeB.dispose();
        }
        this.nodeB = null;
        if(this.nodeC != null) {
            this.nodeC.dispose();
        }
        this.nodeC = null;
        if(this.nodeD != null) {
            this.nodeD.dispose();
        }
        this.nodeD = null;
        if(this.position != null) {
            this.position.dispose();
        }
        this.position = null;
        if(this.baseNode != null) {
            this.baseNode.dispose();
        }
        this.baseNode = null;
        if(this.owner != null) {
            this.owner.remove(this);
        }
        this.owner = null;
        if(this.linkedEntity != null) {
            this.linkedEntity.clear();
        }
        this.linkedEntity = null;
        if(this.effect != null) {
            this.effect.dispose();
        }
        this.effect = null;
        this.counters = null;
    }
}
