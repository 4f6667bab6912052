/*
 * Turns throttle, brake, steering and AI calls into a speed, a steer blend and a heading. update()
 * applies these each frame to a CarBody's particle state and copies the body pose onto the chassis
 * node. It also updates and spins the wheels, and tracks progress along a TrackPath by advancing a
 * checkpoint index when the car comes within 1000 units of the point on each axis. It also flags
 * the car as off course when it faces away from the checkpoint, and respawns it at the previous
 * checkpoint after 2500 ms in a stuck state. The static flags disabled and reversing are shared by
 * every controller.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Display;

/**
 * Drives one chassis node and four wheel nodes from a CarBody. Speed is a scalar, clamped by
 * maxSpeed going forward and by -0.25 * maxSpeed in reverse.
 */
public final class VehicleController {
    /**
     * Chassis node; update() and updateStage() cast it to AnimatedFigureNode, so it must be one.
     */
    private SceneNode2 stage;
    /**
     * The array itself must be a Wheel[] at runtime or this cast throws ClassCastException; four
     * entries are used by index.
     */
    private Wheel[] wheels;
    private CarBody body;
    private AffineTrans transform;
    private float forceX;
    private float forceY;
    private float forceZ;
    private float speed;
    /**
     * Lateral blend for the force direction, set by steerLeft/steerRight and cleared at the end of
     * every update(); at speed 0 steerLeft gives 0.85, at speed 0.5 it gives 0.35.
     */
    private float steer;

    // 0..2, starts at 2; while reversing, 2 accelerates, 1 holds and 0 reverses
    private int gear;

    public static float maxSpeed = 0.5F;
    public static float accelStep = 0.004F;

    private static float friction = 0.1F;
    /**
     * getGearIndex uses entries 2 to 6 as thresholds maxSpeed/ratio - 0.05, which are about 0.117,
     * 0.2, 0.283, 0.367 and 0.45 at the default maxSpeed.
     */
    private static final float[] gearRatios = new float[]{-3.0F, 0.0F, 3.0F, 2.0F, 1.5F, 1.2F, 1.0F};
    /**
     * While body.state.visible is set, speed above this is cut by half the excess each frame, so
     * 0.4 becomes 0.3.
     */
    private static float brakeLimit = 0.2F;
    private static float turnRate = 0.1F;
    /**
     * Front-wheel steer angle: each steer call adds or subtracts 40 while within maxHeading, so it
     * can overshoot to 551 at most, and updateWheels shrinks it by 10% each frame (400 becomes
     * 360).
     */
    private int heading;
    private static int maxHeading = 512;
    public static Display display;
    public static boolean vibrateEnabled;
    public static boolean finished;
    public static boolean reversing;
    private TrackPath track;
    private int checkpointIndex = 0;
    private boolean onCourse = true;
    /**
     * Static, so disable() on any controller stops throttle for all of them, and constructing a
     * new controller re-enables all of them.
     */
    private static boolean disabled;
    /**
     * Milliseconds the car must stay stuck before it is respawned; refilled whenever it is not
     * stuck.
     */
    private long respawnTimer = 2500L;

    public VehicleController(float px, float py, float pz, float sx, float sy, float sz, SceneNode2 chassis, SceneNode2[] wheelEntities) {
        this.stage = chassis;
        this.wheels = (Wheel[]) wheelEntities;
        this.body = new CarBody(px, py, pz, 0.0F, 0.0F, 0.0F, friction, turnRate);

        this.steer = 0.0F;
        this.speed = 0.0F;
        this.forceZ = 0.0F;
        this.forceY = 0.0F;
        this.forceX = 0.0F;
        this.body.state.markDirty(true);
        this.transform = new AffineTrans();
        this.gear = 2;
        disabled = false;
    }

    public final void reset() {
        // Wheels are re-attached to the chassis transform, then posed once with no elapsed time
        // and no steer.
        this.wheels[0].attachTo(this.stage.getTransform());
        this.wheels[1].attachTo(this.stage.getTransform());
        this.wheels[2].attachTo(this.stage.getTransform());
        this.wheels[3].attachTo(this.stage.getTransform());
        this.updateWheels(0L, 0);
    }

    public final void applyInput(ParticleSystem particles) {
        this.body.apply(particles);
    }

    public final void updateThrottle(long dt) {
        if (disabled) return;

        // Reversing gears: 1 leaves speed alone, 2 accelerates as in forward driving, and 0 backs
        // off by 0.002 per call down to -0.25 * maxSpeed (-0.125 by default).
        if (reversing) {
            if (gear == 1) return;
            if (gear == 2) {
                if (this.speed < maxSpeed) {
                    this.speed += 2.0F * accelStep;
                }
                if (this.speed < 0.0F) {
                    this.speed = 0.0F;
                    return;
                }
            } else {
                if (this.speed > -0.25F * maxSpeed) {
                    this.speed -= accelStep * 0.5F;
                }
                return;
            }
        } else {
            // Adds 0.008 while below maxSpeed, so speed can end up to 0.008 above it; a negative
            // speed snaps straight to 0 rather than climbing back through the negatives.
            if (this.speed < maxSpeed) {
                this.speed += 2.0F * accelStep;
            }
            if (this.speed < 0.0F) {
                this.speed = 0.0F;
            }
        }
    }

    public final void brake(long dt) {
        // Braking keeps lowering speed past zero, so holding it reverses down to -0.125.
        if (this.speed > -0.25F * maxSpeed) {
            this.speed -= accelStep * 0.5F;
        }
    }

    public final void steerLeft(long dt) {
        this.steer = maxSpeed - this.speed + 0.35F;
        if (this.heading < maxHeading) this.heading += 40;
    }

    public final void steerRight(long dt) {
        this.steer = -maxSpeed + this.speed - 0.35F;
        if (this.heading > -maxHeading) this.heading -= 40;
    }

    public final int getHeading() {
        return this.heading;
    }

    public final int getSpeedValue() {
        // Scales speed for display, so the default maxSpeed of 0.5 reads as 250.
        return (int) (this.speed * 500.0F);
    }

    public final void setWheelSpeeds(float val) {
        for (int i = 0; i < this.wheels.length; i++) {
            this.wheels[i].setSpin((int) (val * 500.0F));
        }
    }

    public final void updateWheels(long dt, int steerAngle) {
        this.wheels[2].setSteer(steerAngle);
        this.wheels[3].setSteer(steerAngle);
        this.heading = (int) ((float) this.heading * 0.9F);
        this.wheels[0].update(dt);
        this.wheels[1].update(dt);
        this.wheels[2].update(dt);
        this.wheels[3].update(dt);
    }

    public final void updateStage(long dt) {
        ((AnimatedFigureNode) this.stage).update(dt);
    }

    public final void update(long dt) {
        ((AnimatedFigureNode) this.stage).update(dt);
        // The body's current pose is written onto the chassis before the wheels are updated
        // against it.
        this.stage.setTransform(this.body.applyTo(this.stage.getTransform()));
        this.updateWheels(dt, this.heading);
        this.setWheelSpeeds(this.speed);

        // While reversing, update() applies throttle itself every frame, so the car moves
        // according to the gear without any input.
        if (reversing) {
            this.updateThrottle(50L);
        }

        // Direction is the vector from particle 4..6 to particle 34..36 weighted by 1 - |steer|,
        // plus the vector to particle 14..16 weighted by steer; a negative steer subtracts the
        // side vector. At steer 0.85 it is 0.15 of the first and 0.85 of the second.
        this.forceX = (this.body.state.vertices[34] - this.body.state.vertices[4]) * (1.0F - Math.abs(this.steer))
                + (this.body.state.vertices[14] - this.body.state.vertices[4]) * this.steer;
        this.forceY = (this.body.state.vertices[35] - this.body.state.vertices[5]) * (1.0F - Math.abs(this.steer))
                + (this.body.state.vertices[15] - this.body.state.vertices[5]) * this.steer;
        this.forceZ = (this.body.state.vertices[36] - this.body.state.vertices[6]) * (1.0F - Math.abs(this.steer))
                + (this.body.state.vertices[16] - this.body.state.vertices[6]) * this.steer;

        // Rescales the blended direction to length speed, so a speed of 0 gives no push.
        float mag = this.speed / (float) Math.sqrt((double) (this.forceX * this.forceX + this.forceY * this.forceY + this.forceZ * this.forceZ));
        this.forceX *= mag;
        this.forceY *= mag;
        this.forceZ *= mag;

        // Only particles whose dirty flag is set are moved, by dt times the force; dt 50 with a
        // force component of 0.3 moves that coordinate 15 units.
        if (this.body.state.dirtyFlags[2]) {
            this.body.state.vertices[24] += (float) dt * this.forceX;
            this.body.state.vertices[25] += (float) dt * this.forceY;
            this.body.state.vertices[26] += (float) dt * this.forceZ;
        }
        if (this.body.state.dirtyFlags[3]) {
            this.body.state.vertices[34] += (float) dt * this.forceX;
            this.body.state.vertices[35] += (float) dt * this.forceY;
            this.body.state.vertices[36] += (float) dt * this.forceZ;
        }

        // Coasting: positive speed loses 0.004 and negative speed gains 0.001 per frame, with no
        // clamp at zero, so small values can flip sign.
        if (this.speed > 0.0F) this.speed -= accelStep;
        if (this.speed < 0.0F) this.speed += accelStep * 0.25F;

        // Steering lasts one frame; it must be reapplied before each update().
        this.steer = 0.0F;

        if (this.track != null && this.checkpointIndex < this.track.getPointCount()) {
            float cpX = this.track.getCoord(this.checkpointIndex, 0) - this.body.state.vertices[4];
            float cpY = this.track.getCoord(this.checkpointIndex, 1) - this.body.state.vertices[5];
            float cpZ = this.track.getCoord(this.checkpointIndex, 2) - this.body.state.vertices[6];
            float fwdX = this.body.state.vertices[34] - this.body.state.vertices[4];
            float fwdY = this.body.state.vertices[35] - this.body.state.vertices[5];
            float fwdZ = this.body.state.vertices[36] - this.body.state.vertices[6];

            // Both vectors are scaled to unit length, so dot is the cosine of the angle between
            // the facing and the checkpoint; below -0.5, more than 120 degrees apart, counts as
            // off course.
            float cpLen = 1.0F / (float) Math.sqrt((double) (cpX * cpX + cpY * cpY + cpZ * cpZ));
            float fwdLen = 1.0F / (float) Math.sqrt((double) (fwdX * fwdX + fwdY * fwdY + fwdZ * fwdZ));
            float dot = cpX * cpLen * (fwdX * fwdLen) + cpY * cpLen * (fwdY * fwdLen) + cpZ * cpLen * (fwdZ * fwdLen);

            if (dot < -0.5F) {
                this.onCourse = false;
            } else {
                this.onCourse = true;
            }

            // A box test of 1000 units per axis; passing the last point wraps the index back to 0.
            if (Math.abs((int) this.body.state.vertices[4] - this.track.getCoord(this.checkpointIndex, 0)) < 1000.0F &&
                    Math.abs((int) this.body.state.vertices[5] - this.track.getCoord(this.checkpointIndex, 1)) < 1000.0F &&
                    Math.abs((int) this.body.state.vertices[6] - this.track.getCoord(this.checkpointIndex, 2)) < 1000.0F) {
                this.checkpointIndex++;
                if (this.checkpointIndex == this.track.getPointCount()) {
                    this.checkpointIndex = 0;
                }
            }
        }

        if (this.body.state.visible) {
            if (vibrateEnabled) {
                display.vibrate(100);
            }
            if (this.speed > brakeLimit) {
                this.speed -= (this.speed - brakeLimit) * 0.5F;
            }
        }

        // Stuck means particle 45's value is less than 20 above vertices[5] or the body asks for a
        // reset; once the timer passes zero the respawn repeats every frame until the condition
        // clears.
        if (this.body.state.vertices[45] < this.body.state.vertices[5] + 20.0F || this.body.needsReset()) {
            this.respawnTimer -= dt;
            if (this.respawnTimer < 0L && this.track != null) {
                // Respawns at the checkpoint before the current one, wrapping to the last point
                // when the index is 0.
                int prevCp = this.checkpointIndex - 1;
                if (prevCp < 0) prevCp = this.track.getPointCount() - 1;

                float prevX = this.track.getCoord(prevCp, 0);
                float prevY = this.track.getCoord(prevCp, 1);
                float prevZ = this.track.getCoord(prevCp, 2);
                float nextX = this.track.getCoord(this.checkpointIndex, 0);
                float nextY = this.track.getCoord(this.checkpointIndex, 1);
                float nextZ = this.track.getCoord(this.checkpointIndex, 2);

                float dx = nextX - prevX;
                float dy = nextY - prevY;
                float dz = nextZ - prevZ;
                // Scales the segment to length 4096, the value also written to m11: dx 3000 and dz
                // 4000 give length 5000 and a z column of about (2457, 0, 3276).
                float len = 4096.0F / (float) Math.sqrt((double) (dx * dx + dy * dy + dz * dz));

                float fx = dx * len;
                float fy = dy * len;
                float fz = dz * len;

                this.transform.m03 = (int) prevX;
                // The car is raised 50 units above the checkpoint so it is not placed at ground
                // height.
                this.transform.m13 = (int) prevY + 50;
                this.transform.m23 = (int) prevZ;
                this.transform.m02 = (int) fx;
                this.transform.m12 = (int) fy;
                this.transform.m22 = (int) fz;
                this.transform.m01 = 0;
                this.transform.m11 = 4096;
                this.transform.m21 = 0;
                // The x column (fz, 0, -fx) is perpendicular to the facing in the ground plane,
                // and the y column points straight up.
                this.transform.m00 = (int) fz;
                this.transform.m10 = 0;
                this.transform.m20 = -(int) fx;

                this.body.setPose(this.transform);
                this.stage.setTransform(this.body.applyTo(this.stage.getTransform()));
            }
        } else {
            this.respawnTimer = 2500L;
        }
    }

    public final float[] transformVector(float[] input) {
        float[] result;
        result = this.body.transformPoint(input);
        return result;
    }

    public final Vector3D getPosition() {
        return this.body.getPosition();
    }

    public final void placeRotatedY(int x, int y, int z, int angle) {
        // Builds a pose rotated about Y by angle and placed at x, y, z, then copies it to the
        // chassis as update() does.
        this.transform.setIdentity();
        this.transform.rotationY(angle);
        this.transform.m03 = x;
        this.transform.m13 = y;
        this.transform.m23 = z;
        this.body.setPose(this.transform);
        this.stage.setTransform(this.body.applyTo(this.stage.getTransform()));
    }

    public final void placeRotatedX(int x, int y, int z, int angle, int idx) {
        // The pose is a pure rotation about X with zero translation.
        this.transform.setIdentity();
        this.transform.rotationX(angle);
        this.transform.m03 = 0;
        this.transform.m13 = 0;
        this.transform.m23 = 0;
        this.body.setPose(this.transform);
        this.stage.setTransform(this.body.applyTo(this.stage.getTransform()));
    }

    public final void setTrack(TrackPath trackData) {
        this.track = trackData;
        // A new track restarts progress at its first point.
        this.checkpointIndex = 0;
    }

    public final boolean isOnCourse() {
        return this.onCourse;
    }

    public final void render(CameraBase cam, Graphics3D g3d, Effect3D eff) {
        this.stage.render(cam, g3d, eff);
        this.wheels[0].render(cam, g3d, eff);
        this.wheels[1].render(cam, g3d, eff);
        this.wheels[2].render(cam, g3d, eff);
        this.wheels[3].render(cam, g3d, eff);
    }

    public final void shiftUp() {
        // Together with shiftDown, keeps gear within 0..2.
        if (this.gear < 2) this.gear++;
    }

    public final void shiftDown() {
        if (this.gear > 0) this.gear--;
    }

    public final int getGearIndex() {
        if (this.speed == 0.0F) return 0;
        if (this.speed < 0.0F) return -1;
        // Returns one less than the highest threshold index speed has passed: speed 0.3 first
        // passes the 0.283 threshold at index 4 and gives 3, and speeds up to 0.117 give 0.
        for (int i = 6; i > 1; i--) {
            if (this.speed > maxSpeed / gearRatios[i] - 0.05F) {
                return i - 1;
            }
        }
        return 0;
    }

    public final float getGearProgress() {
        if (this.getGearIndex() > 0) {
            // Fraction of the next threshold's base speed, clamped to 0..1: speed 0.3 in gear 3
            // uses ratio 1.5, giving 0.3 / 0.333 = 0.9.
            return Math.min(1.0F, Math.max(0.0F,
                    this.speed / (maxSpeed / gearRatios[this.getGearIndex() + 1])));
        }
        return 0.0F;
    }

    public final int getCheckpointIndex() {
        return this.checkpointIndex;
    }

    public final int getCheckpointDistance() {
        // Larger of the x and z gaps to the current checkpoint, with height ignored; needs a track
        // to be set.
        int distX = Math.abs((int) this.body.state.vertices[4] - (int) this.track.getCoord(this.checkpointIndex, 0));
        int distZ = Math.abs((int) this.body.state.vertices[6] - (int) this.track.getCoord(this.checkpointIndex, 2));
        return Math.max(distX, distZ);
    }

    public final void disable() {
        disabled = true;
    }
    /**
     * Per-instance stop used by drive(), unlike the static disabled flag.
     */
    private boolean stopped;

    /** Computer driving: steer to the next track point, throttle up to AiDriver.topSpeed. */
    public final void drive() {
        if (this.track != null) {
            float tx = this.track.getCoord(this.checkpointIndex, 0) - this.body.state.vertices[4];
            float tz = this.track.getCoord(this.checkpointIndex, 2) - this.body.state.vertices[6];
            // side is the dot product, in the x-z plane, of the offset to the checkpoint with the
            // vector from particle 4..6 to particle 14..16.
            float side = tx * (this.body.state.vertices[14] - this.body.state.vertices[4]) + tz * (this.body.state.vertices[16] - this.body.state.vertices[6]);
            // Steering pushes the wheels sideways and the car yaws the other way, so a point on the
            // side particle's side is reached by steering right.
            if (side > 0.0F) {
                this.steerRight(50L);
            } else if (side < 0.0F) {
                this.steerLeft(50L);
            }
        }
        // The AI throttles only while below topSpeed / 60; a topSpeed of 24 caps it at 0.4.
        if (!this.stopped && this.speed < AiDriver.topSpeed / 60.0F) {
            this.updateThrottle(50L);
        }
    }

    /** This car no longer accelerates (unlike disable(), which stops every car). */
    public final void stopDriving() {
        this.stopped = true;
    }

    public final void setListener(CarEventListener listener) {
    }
}
