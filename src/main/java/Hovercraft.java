/*
 * Simulates one hovercraft racing along a track spline held in the shared StageLoader.profile
 * interpolator. init samples the track at a start distance and builds a local-to-world transform
 * that places the craft at its lateral offset and hover height. Each update then advances the
 * track parameter by speed, brings the craft into track-local space, moves it, resolves wall
 * contact through vehicle.edgeRepulsion, runs automated lane choice, height integration and
 * post-depletion recovery, rebuilds the world pose and basis, and finally damages vehicles
 * reported by its antigrav and highlight groups. boost() only sets timers that update consumes.
 * profile is overwritten by every interpolate call, and gravity plus three scratch vectors are
 * static and shared by all instances.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

public class Hovercraft
{
    /**
     * Health removed, in each update, from every vehicle that the antigrav group reports.
     */
    private static final int HEALTH_DRAIN_AMOUNT = 40;
    /**
     * Resting hover height in track-local y; update never lets the height go below it outside
     * recovery.
     */
    private static final int VEHICLE_LANE_OFFSET = 75;
    /**
     * Acceleration factor while boosting; the same factor also sets the deceleration on a wall
     * contact.
     */
    private static final float BOOST_ACCEL_MULTIPLIER = 4.0f;
    private static final float SUPER_BOOST_ACCEL_MULTIPLIER = 8.0f;
    public CameraRig cameraRig;
    public int riderId;
    public short gridSlot;
    public String displayName;
    public byte vehicleType;
    public float maxSpeed;
    public int maxHealth;
    public float accel;
    /**
     * Scalar speed that update multiplies by dt in ms to get distance.
     */
    public float speed;
    /**
     * Track parameter in whole track lengths: init divides a distance by the total length, and the
     * value can pass 1.0, which is why the fraction getters take only the part after the floor.
     */
    public float position;
    public float prevPosition;
    /**
     * World-space position; orientation.transform returns a new vector that is reassigned here
     * rather than filled in place.
     */
    public Vector3D location;
    /**
     * Same point as location but with local height 0, i.e. the track surface under the craft.
     */
    protected Vector3D flatLocation;
    protected float steerRate;
    private boolean collided;
    protected float turnRate;
    protected float wallBounce;
    protected int turnLockOut;
    /**
     * Yaw step for the current frame, derived from steerRate and dt.
     */
    private int angle;
    /**
     * Reused in two layouts: local-to-world (basis in columns, pos as translation) and
     * world-to-local (basis in rows, negated projected translation).
     */
    private AffineTrans orientation;
    private AffineTrans localTransform;
    public Vector3D2 forward;
    public Vector3D2 right;
    public Vector3D2 up;
    /**
     * Track tangent at the craft's current parameter, refreshed after every interpolate.
     */
    public Vector3D2 normal;
    private boolean automated;
    /**
     * Lateral offset in track-local x; automated craft steer it toward targetLane.
     */
    public int lane;
    public int prevLane;
    public int targetLane;
    private Random random;
    public float scale;
    public int segment;
    public boolean wasHit;
    public boolean retired;
    public boolean ready;
    public boolean finishedLap;
    public boolean crashed;
    public int throttle;
    public boolean braking;
    public boolean steerLocked;
    public int lap;
    public int rank;
    public int recoveryTimer;
    public int health;
    /**
     * Milliseconds of throttle held, capped at 2000.
     */
    public int boostEnergy;
    /**
     * Speed captured when health ran out; recovery scales it down to zero.
     */
    private float savedSpeed;
    public Vehicle vehicle;
    /**
     * Candidate track-local position built and corrected during a frame before it is mapped back
     * to world space.
     */
    private Vector3D2 tmpPosition;
    public Vector3D2 velocity;
    public SparkEffect sparks;
    public boolean sparking;
    public boolean hitLeft;
    /**
     * Static scratch vectors shared by all instances, so no two updates may use them at the same
     * time.
     */
    private static Vector3D2 scratchA;
    private static Vector3D2 wallNormal;
    private static Vector3D2 scratchB;
    public float bias;
    /**
     * The two previous heights give the vertical velocity term in the height step.
     */
    private int prevHeight;
    private int lastHeight;
    /**
     * Static, so the value chosen by one craft's dt applies to all.
     */
    private static float gravity = 0.015f;
    /**
     * Copies of last frame's up, right and forward, needed because the rotation reads all three
     * old vectors while writing new ones.
     */
    private Vector3D2 basisX;
    private Vector3D2 basisY;
    private Vector3D2 basisZ;
    public boolean boosting;
    public boolean superBoost;
    /**
     * Remaining boost and super-boost time in ms, counted down in update.
     */
    public long boostTime;
    private long superBoostTime;
    public boolean dead;
    public AntigravSystem antigrav;
    public HighlightGroup highlight;
    public ParticleEffect powerUp;
    /**
     * Set when health runs out and consumed once to start the power-up effect.
     */
    private boolean pendingPowerUp;
    /**
     * Forces one movement pass even at zero speed so location and basis are first set from the
     * track.
     */
    private boolean firstFrame;

    /**
     * Sets tuning defaults: accel is maxSpeed / 20 = 0.25. init does not touch maxSpeed, accel,
     * turnRate or wallBounce, so values set between construction and init survive it.
     */
    public Hovercraft() {
        new Vector3D2();

        maxSpeed = 5.0f;
        maxHealth = 100;
        accel = maxSpeed / 20.0f;
        turnRate = 2.0f;
        wallBounce = 2.0f;
    }

    /**
     * Resets race state and places the craft. If StageLoader.profile is null it returns after only
     * the health, recovery, hit flag and group setup, with the vectors and vehicle left
     * unallocated. The position is the start distance expressed as a fraction of the track's total
     * length.
     */
    protected final void init(final boolean automated, final int trackDistance, final int lane, final int reservedFirst, final int reservedSecond, final int vehicleId) {
        this.collided = false;
        this.health = this.maxHealth;
        this.recoveryTimer = 0;
        this.antigrav = new AntigravSystem(StageLoader.profile, 4);
        this.highlight = new HighlightGroup(StageLoader.profile, 16711680);
        if (scratchB == null){
            scratchB = new Vector3D2();
        }
        this.firstFrame = true;
        this.wasHit = false;
        if (StageLoader.profile == null)return;
        this.boosting = false;
        this.dead = false;
        this.superBoost = false;
        this.pendingPowerUp = false;
        this.forward = new Vector3D2();
        this.normal = new Vector3D2();
        this.orientation = new AffineTrans();
        this.localTransform = new AffineTrans();
        this.right = new Vector3D2();
        this.forward = new Vector3D2();
        this.up = new Vector3D2();
        this.location = new Vector3D();
        this.flatLocation = new Vector3D();
        this.random = new Random();

        this.automated = automated;
        this.lane = lane;
        this.targetLane = this.lane;
        this.scale = 1.0f;
        this.segment = 0;
        this.basisX = new Vector3D2();
        this.basisY = new Vector3D2();
        this.basisZ = new Vector3D2();
        new Vector3D();
        this.ready = false;
        this.retired = false;
        this.finishedLap = false;
        this.crashed = false;
        this.throttle = 0;
        this.braking = false;
        this.steerLocked = false;
        // Converts the start distance into the track parameter used by interpolate.
        this.position = trackDistance / StageLoader.profile.getTotalLength();
        this.speed = 0.0f;
        this.steerRate = 0.0f;
        this.angle = 0;
        this.turnLockOut = 0;

        // Samples the track at the start parameter; every read of profile.forward, up, right and
        // pos below depends on this call having run first.
        StageLoader.profile.interpolate(this.position, 31);

        this.normal.x = StageLoader.profile.forward[0];
        this.normal.y = StageLoader.profile.forward[1];
        this.normal.z = StageLoader.profile.forward[2];
        this.location.x = StageLoader.profile.pos[0] + (StageLoader.profile.right[0] * StageLoader.profile.timeOffset >> 12);
        this.location.y = StageLoader.profile.pos[1] + (StageLoader.profile.right[1] * StageLoader.profile.timeOffset >> 12);
        this.location.z = StageLoader.profile.pos[2] + (StageLoader.profile.right[2] * StageLoader.profile.timeOffset >> 12);
        // Local x is the lane clamped to ±(rollValue >> 1); e.g. with rollValue 400 the limit is
        // 200, so lane 250 becomes 200 and lane -250 becomes -200.
        this.location.x = this.lane;
        if (this.lane > StageLoader.profile.rollValue >> 1) {
            this.location.x = StageLoader.profile.rollValue >> 1;
        }
        if (this.lane < -(StageLoader.profile.rollValue >> 1)) {
            this.location.x = -(StageLoader.profile.rollValue >> 1);
        }
        // Starts at hover height, at the sample point along the track (z 0).
        this.location.y = VEHICLE_LANE_OFFSET;
        this.location.z = 0;
        // Columns are up, right, forward and pos, so local x (lane) maps along profile.up, local y
        // (height) along profile.right and local z along profile.forward.
        this.orientation.m00 = StageLoader.profile.up[0];
        this.orientation.m10 = StageLoader.profile.up[1];
        this.orientation.m20 = StageLoader.profile.up[2];
        this.orientation.m01 = StageLoader.profile.right[0];
        this.orientation.m11 = StageLoader.profile.right[1];
        this.orientation.m21 = StageLoader.profile.right[2];
        this.orientation.m02 = StageLoader.profile.forward[0];
        this.orientation.m12 = StageLoader.profile.forward[1];
        this.orientation.m22 = StageLoader.profile.forward[2];
        this.orientation.m03 = StageLoader.profile.pos[0];
        this.orientation.m13 = StageLoader.profile.pos[1];
        this.orientation.m23 = StageLoader.profile.pos[2];
        // Zeroing y before the transform puts flatLocation on the track surface beneath location.
        this.flatLocation.set(this.location);
        this.flatLocation.y = 0;
        this.location = this.orientation.transform(this.location);
        this.flatLocation = this.orientation.transform(this.flatLocation);
        this.forward.copyFrom(this.normal);
        this.up.setComponents(StageLoader.profile.up[0], StageLoader.profile.up[1], StageLoader.profile.up[2]);
        this.right.setComponents(StageLoader.profile.right[0], StageLoader.profile.right[1], StageLoader.profile.right[2]);
        this.vehicle = new Vehicle(vehicleId);
        this.tmpPosition = new Vector3D2();
        this.velocity = new Vector3D2();
        this.sparks = new SparkEffect();
        if (scratchA == null) {
            scratchA = new Vector3D2();
        }
        if (wallNormal == null) {
            wallNormal = new Vector3D2();
        }
        scratchB = new Vector3D2();
        this.prevHeight = VEHICLE_LANE_OFFSET;
        this.lastHeight = VEHICLE_LANE_OFFSET;
    }

    /**
     * Fills the caller's vector and returns it, so the caller can reuse one buffer per frame.
     */
    public final Vector3D copyPositionTo(final Vector3D vector3D) {
        vector3D.set(this.location);
        return vector3D;
    }

    /**
     * Fraction of the current lap; e.g. 2.3 gives 0.3, and because floor is used, -0.25 gives
     * 0.75.
     */
    public final float getPositionFraction() {
        return this.position - (float)Math.floor(this.position);
    }

    public final float getPrevPositionFraction() {
        return this.prevPosition - (float)Math.floor(this.prevPosition);
    }

    /**
     * Always returns 0.
     */
    public final float getSteerFactor() {
        final float position = this.position;
        return 0.0f;
    }

    public final int getLanePosition() {
        return this.lane;
    }

    public final void setTargetLane(final int targetLane) {
        this.targetLane = targetLane;
    }

    /**
     * Drops references for collection. It also nulls the static scratchA, scratchB and wallNormal
     * shared with every other instance; init recreates scratchA and wallNormal only when null and
     * always recreates scratchB.
     */
    public void release() {
        this.forward = null;
        this.normal = null;
        this.orientation = null;
        this.localTransform = null;
        this.right = null;
        this.up = null;
        this.location = null;
        this.flatLocation = null;
        this.random = null;
        this.basisX = null;
        this.basisY = null;
        this.basisZ = null;
        this.vehicle = null;
        this.sparks = null;
        this.tmpPosition = null;
        this.velocity = null;
        scratchA = null;
        scratchB = null;
        this.displayName = null;
        wallNormal = null;
        this.antigrav = null;
        this.highlight = null;
        this.powerUp = null;
        this.cameraRig = null;
    }

    /**
     * Advances one frame of dt milliseconds. The order matters: the track is sampled at the new
     * parameter before the world-to-local step, the look-ahead sample comes after every read of
     * the current one, and group damage is applied last.
     */
    public void update(long dt) {
        Hovercraft hovercraft;
        float lanePick;
        // Gravity is chosen by frame length so the dt² drop stays in a similar range: dt 30 gives
        // 900*0.029 = 26.1, dt 60 gives 3600*0.015 = 54, dt 100 gives 10000*0.0065 = 65.
        if (dt < 40L) {
            Hovercraft.gravity = 0.029f;

        } else if (dt > 80L) {
            Hovercraft.gravity = 0.0065f;

        } else {
            Hovercraft.gravity = 0.015f;
        }

        // With throttle held the energy grows by dt up to 2000; when released it is first cut to
        // 500 and then drained by dt down to 0, e.g. 1800 with dt 50 becomes 500 then 450.
        if (this.throttle > 0) {
            this.boostEnergy += dt;
            if (this.boostEnergy > 2000) {
                this.boostEnergy = 2000;
            }
        }
        else {
            if (this.boostEnergy > 500) {
                this.boostEnergy = 500;
            }
            this.boostEnergy -= dt;
            if (this.boostEnergy < 0) {
                this.boostEnergy = 0;
            }
        }

        // Kept so callers can compare this frame's progress and lane with the last.
        this.prevPosition = this.position;
        this.prevLane = this.lane;
        // Super boost adds 8*accel*dt/250 and caps at 2x maxSpeed; e.g. accel 0.25 and dt 50 add
        // 0.4 per frame up to 10. A normal boost adds half that and caps at 1.2x (6.0) for the
        // player or 1.1x (5.5) for automated craft.
        if (this.boosting) {
            if (this.superBoost) {
                this.speed += SUPER_BOOST_ACCEL_MULTIPLIER * this.accel * dt / 250.0f;
                if (this.speed > this.maxSpeed * 2.0f) {
                    this.speed = this.maxSpeed * 2.0f;
                }
            }
            else {
                this.speed += BOOST_ACCEL_MULTIPLIER * this.accel * dt / 250.0f;
                if (!this.automated) {
                    if (this.speed > this.maxSpeed * 1.2f) {
                        this.speed = this.maxSpeed * 1.2f;
                    }
                }
                else if (this.speed > this.maxSpeed * 1.1f) {
                    this.speed = this.maxSpeed * 1.1f;
                }
            }

            // The super phase can end on its own, but when boostTime runs out both boost and super
            // boost end together.
            this.boostTime -= dt;
            this.superBoostTime -= dt;
            if (this.superBoostTime <= 0L) {
                this.superBoost = false;
                this.superBoostTime = 0L;
            }
            if (this.boostTime <= 0L) {
                this.boosting = false;
                this.superBoost = false;
                this.boostTime = 0L;
            }
        }
        else {
            // Without a boost, speed is only clamped into 0..maxSpeed; nothing in this method
            // raises it.
            if (this.speed > this.maxSpeed) {
                this.speed = this.maxSpeed;
            }
            if (this.speed < 0.0f) {
                this.speed = 0.0f;
            }
        }
        // The yaw step grows with both steer rate and frame length, e.g. steerRate 2 and dt 50
        // give 50.
        this.angle = (int)(this.steerRate * (int)dt / 2.0f);
        final int sin = MathUtil.sin(this.angle);
        final int cos = MathUtil.cos(this.angle);
        // Builds a rotation about local y (m11 = 4096, i.e. 1.0 in the 12-bit fixed point used by
        // the >> 12 shifts).
        this.localTransform.setIdentity();
        this.localTransform.m00 = cos;
        this.localTransform.m10 = 0;
        this.localTransform.m20 = -sin;
        this.localTransform.m01 = 0;
        this.localTransform.m11 = 4096;
        this.localTransform.m21 = 0;
        this.localTransform.m02 = sin;
        this.localTransform.m12 = 0;
        this.localTransform.m22 = cos;
        // The old basis is copied first because each new component reads all three old vectors.
        this.basisX.copyFrom(this.up);
        this.basisY.copyFrom(this.right);
        this.basisZ.copyFrom(this.forward);
        // With m10 and m12 zero, up becomes up*cos - forward*sin and forward becomes up*sin +
        // forward*cos, while right stays unchanged.
        this.up.x = (this.basisX.x * this.localTransform.m00 >> 12) + (this.basisY.x * this.localTransform.m10 >> 12) + (this.basisZ.x * this.localTransform.m20 >> 12);
        this.up.y = (this.basisX.y * this.localTransform.m00 >> 12) + (this.basisY.y * this.localTransform.m10 >> 12) + (this.basisZ.y * this.localTransform.m20 >> 12);
        this.up.z = (this.basisX.z * this.localTransform.m00 >> 12) + (this.basisY.z * this.localTransform.m10 >> 12) + (this.basisZ.z * this.localTransform.m20 >> 12);
        this.forward.x = (this.basisX.x * this.localTransform.m02 >> 12) + (this.basisY.x * this.localTransform.m12 >> 12) + (this.basisZ.x * this.localTransform.m22 >> 12);
        this.forward.y = (this.basisX.y * this.localTransform.m02 >> 12) + (this.basisY.y * this.localTransform.m12 >> 12) + (this.basisZ.y * this.localTransform.m22 >> 12);
        this.forward.z = (this.basisX.z * this.localTransform.m02 >> 12) + (this.basisY.z * this.localTransform.m12 >> 12) + (this.basisZ.z * this.localTransform.m22 >> 12);
        // Positive lockout counts down toward zero; negative values move up only while below -dt.
        if (this.turnLockOut > 0) {
            this.turnLockOut = (int)(this.turnLockOut - dt);
        }
        else if (this.turnLockOut < -dt) {
            this.turnLockOut = (int)(this.turnLockOut + dt);
        }
        if (this.steerRate < 0.0f) {
            this.steerRate += dt / 500.0f;
            if (this.steerRate > 0.0f) {
                this.steerRate = 0.0f;
            }
        }
        else {
            this.steerRate -= dt / 500.0f;
            if (this.steerRate < 0.0f) {
                this.steerRate = 0.0f;
            }
        }
        // Cleared here, so only a wall contact or the automated heading check later in this frame
        // sets steerRate, and that value drives the yaw at the start of the next update.
        this.steerRate = 0.0f;
        this.collided = false;
        // The player moves only with positive speed; automated craft, the first frame and recovery
        // always run the movement pass.
        if ((this.speed > 0.0f && !this.automated) || this.firstFrame || this.automated || this.recoveryTimer > 0) {
            this.firstFrame = false;
            // Cosine between the craft's heading and the track tangent, each divided by 4096: 1.0
            // when aligned and 0.5 at 60 degrees off.
            final float alignment = this.normal.x / 4096.0f * this.forward.x / 4096.0f + this.normal.y / 4096.0f * this.forward.y / 4096.0f + this.normal.z / 4096.0f * this.forward.z / 4096.0f;
            // Progress along the track scales with alignment; e.g. alignment 1, speed 5, dt 50 and
            // total length 100000 advance the parameter by 0.0025.
            this.position += alignment * this.speed * dt / StageLoader.profile.getTotalLength();
            // Resamples at the new parameter and records the segment it falls in.
            StageLoader.profile.interpolate(this.position, 31);
            segment = StageLoader.profile.currentSegment;
            this.normal.x = StageLoader.profile.forward[0];
            this.normal.y = StageLoader.profile.forward[1];
            this.normal.z = StageLoader.profile.forward[2];
            // Rows hold the basis and the translation is minus the basis times pos, giving
            // world-to-local for the new sample, so location is re-expressed relative to the
            // advanced track point.
            this.orientation.m00 = StageLoader.profile.up[0];
            this.orientation.m01 = StageLoader.profile.up[1];
            this.orientation.m02 = StageLoader.profile.up[2];
            this.orientation.m10 = StageLoader.profile.right[0];
            this.orientation.m11 = StageLoader.profile.right[1];
            this.orientation.m12 = StageLoader.profile.right[2];
            this.orientation.m20 = StageLoader.profile.forward[0];
            this.orientation.m21 = StageLoader.profile.forward[1];
            this.orientation.m22 = StageLoader.profile.forward[2];
            this.orientation.m03 = -(StageLoader.profile.pos[0] * this.orientation.m00 >> 12) - (StageLoader.profile.pos[1] * this.orientation.m01 >> 12) - (StageLoader.profile.pos[2] * this.orientation.m02 >> 12);
            this.orientation.m13 = -(StageLoader.profile.pos[0] * this.orientation.m10 >> 12) - (StageLoader.profile.pos[1] * this.orientation.m11 >> 12) - (StageLoader.profile.pos[2] * this.orientation.m12 >> 12);
            this.orientation.m23 = -(StageLoader.profile.pos[0] * this.orientation.m20 >> 12) - (StageLoader.profile.pos[1] * this.orientation.m21 >> 12) - (StageLoader.profile.pos[2] * this.orientation.m22 >> 12);
            this.location = this.orientation.transform(this.location);
            // The heading rotated into track-local axes, with no translation.
            this.velocity.x = (this.orientation.m00 * this.forward.x >> 12) + (this.orientation.m01 * this.forward.y >> 12) + (this.orientation.m02 * this.forward.z >> 12);
            this.velocity.y = (this.orientation.m10 * this.forward.x >> 12) + (this.orientation.m11 * this.forward.y >> 12) + (this.orientation.m12 * this.forward.z >> 12);
            this.velocity.z = (this.orientation.m20 * this.forward.x >> 12) + (this.orientation.m21 * this.forward.y >> 12) + (this.orientation.m22 * this.forward.z >> 12);
            // travel = dt * speed; with velocity.z 4096, speed 5 and dt 50, travel is 250 and the
            // candidate z moves by 250.
            final long travel = (long)(dt * this.speed);
            this.tmpPosition.x = (int)(this.location.x + (this.velocity.x * travel >> 12));
            this.tmpPosition.y = (int)(this.location.y + (this.velocity.y * travel >> 12));
            this.tmpPosition.z = (int)(this.location.z + (this.velocity.z * travel >> 12));
            this.vehicle.moveTo(this.tmpPosition, this.velocity, this.automated);
            int edgeHit;
            // edgeRepulsion gets the lateral limit; a nonzero result means contact, and its sign
            // tells which side was hit.
            if ((edgeHit = this.vehicle.edgeRepulsion(StageLoader.profile.rollValue >> 1)) != 0) {
                this.sparking = true;
                // Each contact costs 1 health and makes sparks; wasHit is set only for the player.
                --this.health;
                this.wasHit = !this.automated;
                // The candidate x is pulled back inside the limit by the returned amount plus one.
                // The wall normal is ±profile.up (the local x axis), and the direction of travel
                // (velocity.z sign) picks the steer sign and which side sparks.
                if (edgeHit < 0) {
                    this.hitLeft = true;
                    this.tmpPosition.x = (StageLoader.profile.rollValue >> 1) + edgeHit - 1;
                    if (this.velocity.z > 0) {
                        this.steerRate = this.wallBounce;
                        wallNormal.setComponents(-StageLoader.profile.up[0], -StageLoader.profile.up[1], -StageLoader.profile.up[2]);
                    }
                    else {
                        this.hitLeft = false;
                        this.steerRate = -this.wallBounce;
                        wallNormal.setComponents(StageLoader.profile.up[0], StageLoader.profile.up[1], StageLoader.profile.up[2]);
                    }
                }
                else {
                    this.hitLeft = false;
                    this.tmpPosition.x = -(StageLoader.profile.rollValue >> 1) + edgeHit + 1;
                    if (this.velocity.z > 0) {
                        wallNormal.setComponents(StageLoader.profile.up[0], StageLoader.profile.up[1], StageLoader.profile.up[2]);
                        this.steerRate = -this.turnRate;
                    }
                    else {
                        this.hitLeft = true;
                        wallNormal.setComponents(-StageLoader.profile.up[0], -StageLoader.profile.up[1], -StageLoader.profile.up[2]);
                        this.steerRate = this.turnRate;
                    }
                }
                this.sparks.spawnSparks(this.tmpPosition, wallNormal);
                // Contact slows the craft at the same rate a normal boost speeds it up.
                this.speed -= BOOST_ACCEL_MULTIPLIER * this.accel * dt / 250.0f;
            }
            // The craft steps 10 units per frame toward a target more than 10 away, but only if
            // |target| + 120 fits within the limit. Otherwise it picks a new target: a random
            // value clamped to 0.15..0.85 times the limit, made negative above 0.5. E.g. with
            // limit 200, 0.3 gives 60 and 0.7 gives -140.
            if (this.automated) {
                if (MathUtil.abs(this.targetLane - this.lane) > 10 && MathUtil.abs(this.targetLane) + 120 <= StageLoader.profile.rollValue >> 1) {
                    if (this.targetLane > this.lane) {
                        this.lane += 10;
                    }
                    else {
                        this.lane -= 10;
                    }
                }
                else {
                    if ((lanePick = this.random.nextFloat()) > 0.85) {
                        lanePick = 0.85f;
                    }
                    if (lanePick < 0.15) {
                        lanePick = 0.15f;
                    }
                    this.targetLane = (int)(lanePick * (float)(StageLoader.profile.rollValue >> 1));
                    if (lanePick > 0.5) {
                        this.targetLane = -this.targetLane;
                    }
                }
                // Automated craft always sit on their lane, which replaces any x set by a wall
                // contact.
                this.tmpPosition.x = this.lane;
            }
            // Verlet-style height step: the last height change divided by 22 acts as velocity and
            // dt² * gravity as the drop. E.g. y 75, last 75, dt 50 gives (int)(0 - 37.5) = -37, so
            // y is 38 and is clamped back to 75.
            lastHeight = prevHeight;
            prevHeight = this.tmpPosition.y;
            this.tmpPosition.y += (int)((this.tmpPosition.y - lastHeight) / 22 - dt * dt * Hovercraft.gravity);
            if (this.tmpPosition.y < VEHICLE_LANE_OFFSET) {
                this.tmpPosition.y = VEHICLE_LANE_OFFSET;
            }
            // Along-track progress lives in position, so the local point stays at the sample's z.
            this.tmpPosition.z = 0;
            // Running out of health starts a 3000 ms recovery. Recovery sets health back to at
            // least 1 in this same pass, so it does not trigger again every frame.
            if (this.health <= 0) {
                this.pendingPowerUp = true;
                this.recoveryTimer = 3000;
                this.savedSpeed = this.speed;
            }
            // Over the timer, speed falls linearly from savedSpeed to 0 while health and height
            // rise back; e.g. with 1500 ms left, speed is half savedSpeed, health is 50 of 100,
            // and height is 37.
            if (this.recoveryTimer > 0) {
                this.recoveryTimer = (int)(this.recoveryTimer - dt);
                this.speed = this.recoveryTimer / 3000.0f * this.savedSpeed;
                if (this.recoveryTimer < 0) {
                    this.recoveryTimer = 0;
                }
                this.health = (int)((3000 - this.recoveryTimer) / 3000.0f * this.maxHealth);
                if (this.health <= 0) {
                    this.health = 1;
                }
                this.tmpPosition.y = 0 + VEHICLE_LANE_OFFSET * (3000 - this.recoveryTimer) / 3000;
            }
            // The player's lane follows the x left after any wall correction.
            if (!this.automated) {
                this.lane = this.tmpPosition.x;
            }

            // Back to the local-to-world layout used in init, so the corrected local point and its
            // surface projection become world coordinates.
            this.orientation.m00 = StageLoader.profile.up[0];
            this.orientation.m10 = StageLoader.profile.up[1];
            this.orientation.m20 = StageLoader.profile.up[2];
            this.orientation.m01 = StageLoader.profile.right[0];
            this.orientation.m11 = StageLoader.profile.right[1];
            this.orientation.m21 = StageLoader.profile.right[2];
            this.orientation.m02 = StageLoader.profile.forward[0];
            this.orientation.m12 = StageLoader.profile.forward[1];
            this.orientation.m22 = StageLoader.profile.forward[2];
            this.orientation.m03 = StageLoader.profile.pos[0];
            this.orientation.m13 = StageLoader.profile.pos[1];
            this.orientation.m23 = StageLoader.profile.pos[2];
            this.location.x = this.tmpPosition.x;
            this.location.y = this.tmpPosition.y;
            this.location.z = this.tmpPosition.z;
            this.flatLocation.set(this.location);
            this.flatLocation.y = 0;
            this.location = this.orientation.transform(this.location);
            this.flatLocation = this.orientation.transform(this.flatLocation);

            // Automated steering: when the angle from arcCos of the heading-to-tangent dot exceeds
            // 100, it steers by turnRate toward the side given by the sign of normal·up; otherwise
            // the basis snaps straight to the track.
            boolean straight = false;
            if (this.automated) {
                final int headingAngle = MathUtil.arcCos(this.forward.dot(this.normal));
                final int side = this.normal.dot(this.up);
                if (headingAngle > 100 && !this.steerLocked) {
                    if (side < 0) {
                        this.steerRate = -this.turnRate;
                    }
                    else {
                        this.steerRate = this.turnRate;
                    }
                }
                else if (!this.steerLocked) {
                    straight = true;
                }
            }
            // The player's basis is rebuilt from the track's right vector and the current forward,
            // then normalized, so the heading is kept but tied to the track's right axis.
            if (!this.automated) {
                this.right.setComponents(StageLoader.profile.right[0], StageLoader.profile.right[1], StageLoader.profile.right[2]);
                this.up.copyFrom(this.right);
                // in-place cross product: up = up x forward
                final int upX = this.up.x;
                final int upY = this.up.y;
                this.up.x = this.up.y * this.forward.z - this.up.z * this.forward.y >> 12;
                this.up.y = this.up.z * this.forward.x - upX * this.forward.z >> 12;
                this.up.z = upX * this.forward.y - upY * this.forward.x >> 12;
                this.forward = this.up.cross(this.right, this.forward);
                this.up.normalize();
                this.forward.normalize();
            }
            else if (straight) {
                this.right.setComponents(StageLoader.profile.right[0], StageLoader.profile.right[1], StageLoader.profile.right[2]);
                this.up.setComponents(StageLoader.profile.up[0], StageLoader.profile.up[1], StageLoader.profile.up[2]);
                this.forward.setComponents(StageLoader.profile.forward[0], StageLoader.profile.forward[1], StageLoader.profile.forward[2]);
            }
            else {
                this.right.setComponents(StageLoader.profile.right[0], StageLoader.profile.right[1], StageLoader.profile.right[2]);
                this.up.copyFrom(this.right);
                this.up = this.forward.cross(this.right, this.up);
                this.forward = this.right.cross(this.up, this.forward);
                this.up.normalize();
                this.forward.normalize();
            }
            // Sparks appear only when moving faster than 0.1, offset from location along up by the
            // body's getIndex value (negated on the left) and facing the matching wall normal; the
            // flag is cleared in either case.
            if (this.speed > 0.1f && this.sparking) {
                this.sparking = false;
                if (this.hitLeft) {
                    (Hovercraft.scratchA = this.up.scaledInto(-this.vehicle.body.getIndex(), Hovercraft.scratchA)).addComponents(this.location.x, this.location.y, this.location.z);
                    this.sparks.spawn(Hovercraft.scratchA.x, Hovercraft.scratchA.y, Hovercraft.scratchA.z, -StageLoader.profile.up[0], -StageLoader.profile.up[1], -StageLoader.profile.up[2]);
                }
                else {
                    (Hovercraft.scratchA = this.up.scaledInto(this.vehicle.body.getIndex(), Hovercraft.scratchA)).addComponents(this.location.x, this.location.y, this.location.z);
                    this.sparks.spawn(Hovercraft.scratchA.x, Hovercraft.scratchA.y, Hovercraft.scratchA.z, StageLoader.profile.up[0], StageLoader.profile.up[1], StageLoader.profile.up[2]);
                }
            }
            else {
                this.sparking = false;
            }
            if (this.automated) {
                // Looks 1000 distance units ahead. This overwrites the profile sample, so it must
                // stay after every read of the current one.
                final float nextPos = this.position + 1000.0f / StageLoader.profile.getTotalLength();
                StageLoader.profile.interpolate(nextPos, 2);
                Hovercraft.scratchB.setComponents(StageLoader.profile.forward[0], StageLoader.profile.forward[1], StageLoader.profile.forward[2]);
                // Straightness is the dot of the current and look-ahead tangents divided by 4080.
                // Over the cap, speed is set to (straightness - 0.03) times the limit; e.g. a
                // straight track gives about 1.0, so speed over 5 becomes 4.85.
                final float straightness = this.normal.dot(Hovercraft.scratchB) / 4080.0f;
                if (this.boosting) {
                    if (this.speed > straightness * this.maxSpeed * 1.2f) {
                        this.speed = (straightness - 0.03f) * this.maxSpeed * 1.2f;
                    }
                }
                else if (this.speed > straightness * this.maxSpeed) {
                    this.speed = (straightness - 0.03f) * this.maxSpeed;
                }
            }
            // The power-up effect is created once per depletion, follows the craft, and is
            // released when it becomes inactive.
            if (this.pendingPowerUp) {
                this.pendingPowerUp = false;
                this.powerUp = new ParticleEffect(TextureLoader.loadTexture("all_antigravs"), 95, 225, 127, 255, 10, 10, 5, 200);
                this.powerUp.setPosition(this.location.x, this.location.y, this.location.z);
            }
            if (this.powerUp != null) {
                this.powerUp.setPosition(this.location.x, this.location.y, this.location.z);
                this.powerUp.update(dt);
                if (!this.powerUp.isActive()) {
                    this.powerUp = null;
                }
            }
            // Pushes the final world pose and heading to the vehicle model.
            this.vehicle.moveToXyz(this.location.x, this.location.y, this.location.z, this.forward);
        }
        // Each vehicle reported in the antigrav group loses 40 health and a quarter of its speed.
        // The resulting health of 0 or below is acted on in that vehicle's own next update.
        if (this.antigrav != null) {
            this.antigrav.update(dt);
            for (int i = 0; i < this.antigrav.capacity; ++i) {
                hovercraft = this.antigrav.getVehicle(i);
                if (hovercraft != null) {
                    hovercraft.wasHit = true;
                    hovercraft.health -= HEALTH_DRAIN_AMOUNT;
                    hovercraft.speed *= 0.75f;
                }
            }
        }
        // The highlight group applies a lighter hit: 6 health and 5% speed.
        if (this.highlight != null) {
            this.highlight.update(dt);
            for (int i = 0; i < this.highlight.capacity; ++i) {
                hovercraft = this.highlight.getVehicle(i);
                if (hovercraft != null) {
                    hovercraft.wasHit = true;
                    hovercraft.health = hovercraft.health - 6;
                    hovercraft.speed *= 0.95F;
                }
            }
        }
        // The camera tracks the craft only while boosting.
        if (this.boosting && this.cameraRig != null) {
            this.cameraRig.follow(this.location, up.x, up.y, up.z);
        }
    }

    public void earlyUpdate(final long dt) {
    }

    public void lateUpdate(final long dt) {
    }


    /**
     * A super request while super boosting adds 3000 ms to both timers. A super request during a
     * normal boost adds 4000 ms and starts a 3000 ms super phase. Any other call restarts
     * boostTime (4000 ms for super, 10000 for normal) without setting superBoost, so a second
     * super request is what enables the super phase.
     */
    public final void boost(final boolean superBoost) {
        if (superBoost && this.superBoost && this.boosting) {
            this.superBoostTime += 3000L;
            this.boostTime += 3000L;
        }
        else if (superBoost && this.boosting) {
            this.boostTime += 4000L;
            this.superBoostTime = 3000L;
            this.superBoost = true;
        }
        else {
            if (superBoost) {
                this.boostTime = 4000L;
            }
            else {
                this.boostTime = 10000L;
            }
            this.boosting = true;
        }
        // Flags the camera so it notices the new boost state.
        if (this.cameraRig != null) {
            this.cameraRig.dirty = true;
        }
    }
}
