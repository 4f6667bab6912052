/**
 * Holds a fixed pool of projectiles in parallel arrays indexed by slot: shotPositions,
 * shotVelocities and shotLifetimes. fire claims the first slot whose lifetime is 0 or less, spends
 * one ammo, and sets a start point and a velocity from the camera and aimDirection. Each call to
 * updateShots tests every live shot against the gun list and then the stage collider, reports hits
 * to listener, and then moves and ages the shots still alive. scratchVector and scratchMatrix are
 * static, so all pools share them.
 */
public final class ShotPool
{
    public ShotPool(int damage, int count, int ammo, int lifetime, int shotCount,
            float speed, Vec3 muzzleOffset, Vec3 aimDirection)
    {
        this.damage = damage;
        this.speed = speed;
        this.muzzleOffset = muzzleOffset;
        this.aimDirection = aimDirection;
        this.lifetime = lifetime;
        this.shotCount = shotCount;
        elapsed = 0;

        // A negative ammo count becomes the int maximum, effectively unlimited.
        if (ammo < 0)
            ammo = 0x7fffffff;

        this.ammo = ammo;
        // maxAmmo is twice the starting ammo, e.g. 30 gives 60; above 0x3fffffff the doubling
        // would overflow int, so it is capped at the maximum.
        maxAmmo = ammo > 0x3fffffff ? 0x7fffffff : ammo << 1;
        shotLifetimes = new int[count];
        shotPositions = new Vec3[count];
        shotVelocities = new Vec3[count];

        for (int index = 0; index < count; index++)
        {
            shotPositions[index] = new Vec3(50000.0F, 0.0F, 0.0F);
            shotVelocities[index] = new Vec3();
            shotLifetimes[index] = -1;
        }

        lastShot = -1;
        spreadIndex = 0;
        // Each constructor replaces the static scratch objects that earlier pools were using.
        scratchVector = new Vec3();
        scratchMatrix = new Transform3D();
        active = false;
        listener = null;
        colliders = null;
    }

    public final void setListener(Updatable2 listener)
    {
        this.listener = listener;
    }

    public final void setCollider(StageController collider)
    {
        this.collider = collider;
    }

    public final void setColliders(Gun[] colliders)
    {
        this.colliders = colliders;
    }

    public final void setSingleCollider(Gun collider)
    {
        colliders = new Gun[1];
        colliders[0] = collider;
    }

    public final int getLastShot()
    {
        return lastShot;
    }

    public final int getAmmo()
    {
        return ammo;
    }

    public final int getMaxAmmo()
    {
        return maxAmmo;
    }

    public final int getHalfAmmo()
    {
        return maxAmmo / 2;
    }

    public final void addAmmo(int amount)
    {
        // Comparing against the free room instead of adding first keeps ammo + amount from
        // overflowing; ammo 50 with max 60 and 20 added gives 60.
        if (amount > maxAmmo - ammo)
            ammo = maxAmmo;
        else
            ammo += amount;
    }

    /**
     * Launches at most one shot per call; with no ammo or no free slot nothing changes. time fixes
     * the shot's step size, because velocity is set to speed * time and updateShots adds it once
     * per call whatever that call's time is.
     */
    public final void fire(Transform3D camera, long time, Gun gun, boolean spread)
    {
        if (ammo > 0)
        {
            elapsed = 0;
            active = true;

            for (int index = 0; index < shotPositions.length; index++)
                if (shotLifetimes[index] <= 0)
                {
                    shotPositions[index].set(0.0F, 0.0F, 0.0F);
                    scratchVector.copy(muzzleOffset);
                    shotPositions[index].add(camera.transformPointTranslated(scratchVector));
                    shotVelocities[index].set(0.0F, 0.0F, 0.0F);

                    // Without a gun the camera's translation serves as the base aim; with one, it
                    // is the vector from the shot's start to the gun's position.
                    if (gun == null)
                        scratchVector.set(camera.transX, camera.transY, camera.transZ);
                    else
                        scratchVector.setToDifference(gun.getPosition(scratchVector), shotPositions[index]);

                    Transform3D matrix;
                    (matrix = ShotPool.scratchMatrix).set(1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
                            0.0F, 0.0F, 1.0F, 0.0F);

                    if (spread)
                    {
                        ShotPool.scratchMatrix.rotate(aimDirection.x, aimDirection.y +
                                spreadOffsets[spreadIndex], aimDirection.z);
                        // Steps through the eight offsets in turn; & 7 wraps index 7 back to 0.
                        spreadIndex = spreadIndex + 1 & 7;
                    }
                    else
                        ShotPool.scratchMatrix.rotate(aimDirection.x, aimDirection.y, aimDirection.z);

                    ShotPool.scratchMatrix.buildMatrix();
                    scratchVector = ShotPool.scratchMatrix.transformPointTranslated(scratchVector);

                    if (aimDirection.x < 0.0F)
                        scratchVector.y = -1000.0F;

                    shotVelocities[index].add(scratchVector);
                    // Only the direction is kept; the length becomes speed * time.
                    shotVelocities[index].normalize().scale(speed * time);
                    shotLifetimes[index] = lifetime;
                    ammo--;
                    break;
                }
        }
    }

    public final void fire(Transform3D camera, long time, boolean spread)
    {
        fire(camera, time, null, spread);
    }

    public final void notifyListener(long time)
    {
        if (listener != null)
            listener.update(time);
    }

    /**
     * Hits are tested against position + velocity, one step ahead, before any shot moves; gun hits
     * come first, then stage hits, and only shots still alive afterwards advance.
     */
    public final void updateShots(long time)
    {
        elapsed = (int)(elapsed + time);

        if (active)
        {
            ShotPool self = this;
            // Ends as the index of the last gun hit during this update, or -1 when there was none.
            lastShot = -1;

            if (self.colliders != null)
            {
                for (int colliderIndex = 0; colliderIndex < self.colliders.length;
                        colliderIndex++)
                    if (self.colliders[colliderIndex].isActive())
                        for (int shotIndex = 0; shotIndex < self.shotPositions.length; shotIndex++)
                            if (self.shotLifetimes[shotIndex] > 0 &&
                                    Math.abs(self.colliders[colliderIndex].location.x - (self.shotPositions[shotIndex].x +
                                        self.shotVelocities[shotIndex].x)) < self.colliders[colliderIndex].radius &&
                                    Math.abs(self.colliders[colliderIndex].location.z - (self.shotPositions[shotIndex].z +
                                        self.shotVelocities[shotIndex].z)) < self.colliders[colliderIndex].radius)
                            {
                                // The hit area is a square of half-width radius on x and z, and y
                                // is ignored. The shot dies at once, so guns later in the list
                                // cannot also be hit by it.
                                self.colliders[colliderIndex].takeDamage(self.damage);
                                self.lastShot = colliderIndex;
                                self.shotLifetimes[shotIndex] = -1;
                                ShotPool.scratchVector.copy(self.shotVelocities[shotIndex]);
                                ShotPool.scratchVector.normalize();

                                if (self.listener != null)
                                    self.listener.onHit(self.shotPositions[shotIndex], ShotPool.scratchVector);
                            }
            }

            long elapsedCopy = time;
            ShotPool shots = this;
            ShotPool.scratchVector.set(0.0F, 0.0F, 0.0F);

            if (shots.collider != null)
            {
                for (int shotIndex = 0; shotIndex < shots.shotPositions.length; shotIndex++)
                    if (shots.shotLifetimes[shotIndex] > 0)
                    {
                        Vec3 scratch = ShotPool.scratchVector;
                        Vec3 position = shots.shotPositions[shotIndex];
                        Vec3 velocity = shots.shotVelocities[shotIndex];
                        Vec3 base = position;
                        Vec3 out = scratch;
                        out.x = base.x + velocity.x;
                        out.y = base.y + velocity.y;
                        out.z = base.z + velocity.z;

                        // checkBlocked receives the segment from the current to the next position,
                        // and clearHit runs after each reported block.
                        if (shots.collider.checkBlocked(shots.shotPositions[shotIndex], ShotPool.scratchVector))
                        {
                            shots.shotLifetimes[shotIndex] = -1;
                            shots.collider.clearHit();
                            ShotPool.scratchVector.copy(shots.shotVelocities[shotIndex]);
                            ShotPool.scratchVector.normalize();

                            if (shots.listener != null)
                                shots.listener.onHit(shots.shotPositions[shotIndex], ShotPool.scratchVector);
                        }
                    }
            }

            for (int shotIndex = 0; shotIndex < shotPositions.length; shotIndex++)
                if (shotLifetimes[shotIndex] > 0)
                {
                    // Lifetime counts down by time; lifetime 1000 at 40 per update lasts 25
                    // updates before the slot can be reused.
                    shotLifetimes[shotIndex] -= (int)time;
                    shotPositions[shotIndex].add(shotVelocities[shotIndex]);
                }
                else
                    // spent shots are parked far away
                    shotPositions[shotIndex].set(50000.0F, 50000.0F, 50000.0F);
        }
    }

    /**
     * Added to aimDirection.y, one entry per spread shot in turn.
     */
    private static final int[] spreadOffsets = { 2, -4, 0, 2, 2, -2, 4, 0 };
    private StageController collider;
    private Gun[] colliders;
    Vec3[] shotPositions;
    Vec3[] shotVelocities;
    int[] shotLifetimes;
    private int damage;
    private int ammo;
    private int maxAmmo;
    private float speed;
    private int lifetime;
    private Vec3 muzzleOffset;
    private Vec3 aimDirection;
    private int spreadIndex;
    private int lastShot;
    private static Vec3 scratchVector;
    private static Transform3D scratchMatrix;
    private int elapsed;
    public int shotCount;
    boolean active;
    public Updatable2 listener;
}
