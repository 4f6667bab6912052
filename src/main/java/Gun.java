/**
 * A body in the mission: hit points, a pose (camera), weapon slots of shot pools with a fire
 * timer each, the weapons it owns and the guns it aims at.
 */
public final class Gun {
    public Transform3D camera;
    public Vec3 location;
    public float radius;
    public ShotPool[][] pools;
    private int hitPoints;
    private int maxHitPoints;
    private boolean enabled;
    private boolean paused;
    private boolean[] owned;
    private long[] timers;
    private Gun[] targets;
    private Transform3D aim;
    private Gun aimPoint;

    public Gun(float radius, int hitPoints, int slots) {
        this.radius = radius;
        this.hitPoints = hitPoints;
        this.maxHitPoints = hitPoints;
        camera = new Transform3D();
        location = new Vec3();
        pools = new ShotPool[slots][];
        owned = new boolean[slots];
        timers = new long[slots];
        targets = new Gun[0];
        enabled = true;
    }

    public final void attach(ShotPool pool, int slot) {
        pools[slot] = new ShotPool[] { pool };
    }

    public final void attachAll(ShotPool[] slotPools, int slot) {
        pools[slot] = slotPools;
    }

    public final void setSlots(Gun[] targets) {
        this.targets = targets;
    }

    public final Gun[] getGuns() {
        return targets;
    }

    public final Gun getGun(int index) {
        return targets[index];
    }

    /**
     * Enemy fire at the first target, once the slot's timer has passed the pool's interval, which
     * the pool keeps as shotCount (300 to 900 ms; the pool's size is its count).
     */
    public final void fire(int slot, long dt, boolean spread) {
        if (paused || pools[slot] == null) {
            return;
        }
        timers[slot] += dt;
        if (timers[slot] > pools[slot][0].shotCount) {
            timers[slot] = 0;
            for (int i = 0; i < pools[slot].length; ++i) {
                pools[slot][i].fire(camera, dt, targets.length > 0 ? targets[0] : null, spread);
            }
        }
    }

    /**
     * Player fire along the view, with an owned weapon. The camera holds a view matrix, so the
     * shots start from its inverse (the body's world pose) and aim at a point far ahead.
     */
    public final void start(int slot, long dt, boolean spread) {
        if (!owned[slot] || pools[slot] == null) {
            return;
        }
        if (aim == null) {
            aim = new Transform3D();
            aimPoint = new Gun(0.0F, 0, 0);
        }
        aim.set(camera.m00, camera.m10, camera.m20, camera.posX,
                camera.m01, camera.m11, camera.m21, camera.posY,
                camera.m02, camera.m12, camera.m22, camera.posZ);
        aimPoint.camera.setPosition(camera.posX + camera.m20 * 20000.0F, camera.posY + camera.m21 * 20000.0F,
                camera.posZ + camera.m22 * 20000.0F);
        for (int i = 0; i < pools[slot].length; ++i) {
            pools[slot][i].fire(aim, dt, aimPoint, spread);
        }
    }

    public final void update(long dt) {
        camera.getPosition(location);
    }

    public final void takeDamage(int amount) {
        hitPoints -= amount;
        if (hitPoints < 0) {
            hitPoints = 0;
        }
    }

    public final boolean isAlive() {
        return hitPoints > 0;
    }

    public final boolean isActive() {
        return hitPoints > 0 && enabled;
    }

    public final boolean isRunning() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final int getHitPoints() {
        return hitPoints;
    }

    public final int getState() {
        return hitPoints;
    }

    public final int getCount() {
        return maxHitPoints;
    }

    public final int size() {
        return hitPoints;
    }

    /** Ammunition of the slot's first pool. */
    public final int getValue(int slot) {
        return pools[slot] == null ? 0 : pools[slot][0].getAmmo();
    }

    public final void setFlag(int slot, boolean on) {
        owned[slot] = on;
    }

    public final boolean isReady(int slot) {
        return owned[slot];
    }

    public final boolean isReady() {
        return false;
    }

    /** Repairs by amount up to the maximum; false when already at the maximum. */
    public final boolean isActive(int amount) {
        if (hitPoints >= maxHitPoints) {
            return false;
        }
        hitPoints += amount;
        if (hitPoints > maxHitPoints) {
            hitPoints = maxHitPoints;
        }
        return true;
    }

    /** Adds ammunition to the slot's pools; false when they are full. */
    public final boolean test(int amount, int slot) {
        if (pools[slot] == null || pools[slot][0].getAmmo() >= pools[slot][0].getMaxAmmo()) {
            return false;
        }
        for (int i = 0; i < pools[slot].length; ++i) {
            pools[slot][i].addAmmo(amount);
        }
        return true;
    }

    public final Vec3 getPosition(Vec3 out) {
        return camera.getPosition(out);
    }
}
