/*
 * Runs up to three homing projectiles that follow the track profile, steer toward a vehicle ahead
 * and turn into a particle burst when they hit or time out. addEffect claims a free slot in the
 * inherited per-slot arrays. update moves each live slot along the track, settles hits in
 * targetIndices and starts bursts. render draws either the live projectile or its remaining burst.
 * A slot is free whenever its lifetime is 0 or below, and all state is shared through the
 * EffectPool arrays indexed 0 to 2.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class AntigravSystem extends EffectPool
{
    /**
     * One trail rig per slot, moved to the projectile's position on each update while the slot is
     * live.
     */
    private CameraRig[] trails;
    /**
     * Burst effect per slot, created when the slot expires and set back to null once it stops
     * being active; null means no burst to draw.
     */
    private ParticleEffect[] effects;
    /**
     * Lateral target per slot: the lane of the chosen vehicle, or 0 when there is none; screenX is
     * moved toward it.
     */
    private int[] targetAngles;
    
    static {
        new AffineTrans();
    }
    
    public AntigravSystem(final TrackCamera trackCamera, final int trackId) {
        super(3, trackCamera);
        this.trails = new CameraRig[3];
        this.effects = new ParticleEffect[3];
        this.targetAngles = new int[3];
        for (int i = 0; i < 3; ++i) {
            this.trails[i] = new CameraRig(4);
            this.effects[i] = null;
            this.targetAngles[i] = 0;
        }
    }
    
    /**
     * A live slot draws its trail and the shared fade sprite placed at its position. A spent slot
     * draws its burst only while one exists. fallbackNode is drawn on every call.
     */
    public final void render(final Scene scene, final Graphics3D graphics, final Effect3D renderOptions) {
        for (int i = 0; i < 3; ++i) {
            if (this.lifetimes[i] > 0L) {
                this.trails[i].render(scene, graphics, renderOptions);
                StageLoader.fadeSprite.setTranslation(this.positions[i].x, this.positions[i].y, this.positions[i].z);
                StageLoader.fadeSprite.render(scene, graphics, renderOptions);
            }
            else {
                if (this.effects[i] == null) {
                    continue;
                }
                this.effects[i].render(scene, graphics, renderOptions);
            }
        }
        this.fallbackNode.render(scene, graphics, renderOptions);
    }
    
    /**
     * Returns the claimed slot, or -1 with nothing changed when all three lifetimes are still
     * positive. gridCellSize becomes the lifetime, someValue the starting progress, uniformIndex
     * the starting lateral offset and someFloat the starting speed.
     */
    public final int addEffect(final float someValue, final int uniformIndex, final float someFloat, final long gridCellSize, final int gridWidth, final int vertexIndex, final int attributePointerType, final SceneNode4 node, final int durationMs) {
        int slot = -1;
        // take the first free slot
        for (int i = 0; i < this.lifetimes.length; ++i) {
            if (this.lifetimes[i] <= 0L) {
                slot = i;
                break;
            }
        }
        if (slot != -1) {
            this.lifetimes[slot] = gridCellSize;
            this.progress[slot] = someValue;
            this.startProgress[slot] = someValue;
            this.screenX[slot] = uniformIndex;
            this.scale[slot] = someFloat;
            this.directions[slot].set(gridWidth, vertexIndex, attributePointerType);
            // From here velocities[slot] and directions[slot] are the same object, so a set on
            // either one in update changes both.
            this.velocities[slot] = this.directions[slot];
            this.positions[slot] = node.getTranslation(this.positions[slot]);
            this.segmentIndex[slot] = durationMs;
            this.targetAngles[slot] = 0;
            this.trails[slot].tracking = true;
            this.trails[slot].setPosition(node.getTranslationX(), node.getTranslationY(), node.getTranslationZ());
        }
        return slot;
    }
    
    public final void update(final long gameTime) {
        for (int i = 0; i < 3; ++i) {
            // targetIndices reports hits for this update only, so every slot clears it first,
            // whether live or not.
            this.targetIndices[i] = -1;
            if (this.lifetimes[i] != 0L) {
                // Lifetime counts down by the frame time. At 0 or below it is clamped to 0 and
                // flagged as expired, but the slot still moves during this update.
                this.lifetimes[i] -= gameTime;
                if (this.lifetimes[i] <= 0L) {
                    this.lifetimes[i] = 0L;
                    this.expired[i] = true;
                }
                this.velocities[i].set(this.directions[i]);
                // Progress is a fraction of the whole track. For example, with speed 8, a 50 ms
                // frame and a total length of 40000, progress grows by 8 * 50 / 40000 = 0.01.
                this.progress[i] += this.scale[i] * gameTime / StageLoader.profile.getTotalLength();
                if (this.progress[i] < GlobalState.speedScale) {
                    GlobalState.paused = true;
                }
                // Interpolation sets the profile's currentSegment, forward, right, up and pos for
                // this progress, and the lines below read those values.
                StageLoader.profile.interpolate(this.progress[i], 31);
                this.segmentIndex[i] = StageLoader.profile.currentSegment;
                this.directions[i].x = StageLoader.profile.forward[0];
                this.directions[i].y = StageLoader.profile.forward[1];
                this.directions[i].z = StageLoader.profile.forward[2];
                // screenX moves toward the target by a fixed 5 units per update.
                if (this.screenX[i] < this.targetAngles[i]) {
                    this.screenX[i] += 5;
                }
                else if (this.screenX[i] > this.targetAngles[i]) {
                    this.screenX[i] -= 5;
                }
                // The local point (screenX, 100, 0) is mapped into world space by a matrix. Its
                // columns are the profile's right, up and forward axes, and its translation is
                // pos.
                this.positions[i].x = this.screenX[i];
                this.screenX[i] = this.positions[i].x;
                this.positions[i].y = 100;
                this.positions[i].z = 0;
                this.transform2.m00 = StageLoader.profile.right[0];
                this.transform2.m10 = StageLoader.profile.right[1];
                this.transform2.m20 = StageLoader.profile.right[2];
                this.transform2.m01 = StageLoader.profile.up[0];
                this.transform2.m11 = StageLoader.profile.up[1];
                this.transform2.m21 = StageLoader.profile.up[2];
                this.transform2.m02 = StageLoader.profile.forward[0];
                this.transform2.m12 = StageLoader.profile.forward[1];
                this.transform2.m22 = StageLoader.profile.forward[2];
                this.transform2.m03 = StageLoader.profile.pos[0];
                this.transform2.m13 = StageLoader.profile.pos[1];
                this.transform2.m23 = StageLoader.profile.pos[2];
                this.positions[i] = this.transform2.transform(this.positions[i]);
                this.velocities[i].set(StageLoader.profile.forward[0], StageLoader.profile.forward[1], StageLoader.profile.forward[2]);
                // Speed rises by 0.53333336 per 250 ms and is capped at 8. Starting from 0, it
                // takes 15 such steps, or 3750 ms, to reach the cap.
                if (this.scale[i] < 8.0f) {
                    this.scale[i] += 0.53333336f * gameTime / 250.0f;
                }
                if (this.scale[i] > 8.0f) {
                    this.scale[i] = 8.0f;
                }
            }
        }
        for (int i = 0; i < 3; ++i) {
            if (this.lifetimes[i] > 0L) {
                this.trails[i].setPosition(this.positions[i].x, this.positions[i].y, this.positions[i].z);
                // steer toward the closest vehicle ahead and hit it once close enough
                if (this.vehicles != null) {
                    int nearest = -1;
                    for (int v = 0; v < this.vehicles.length; ++v) {
                        // A candidate must be a vehicle other than vehicleIndex, ahead in
                        // progress, and within 1300 track units. On a 13000-unit track that window
                        // is 0.1 of progress. Among the candidates, the smallest position wins.
                        if (v != this.vehicleIndex && this.progress[i] < this.vehicles[v].position && MathUtil.abs(this.progress[i] - this.vehicles[v].position) < 1300.0f / StageLoader.profile.getTotalLength() && (nearest == -1 || this.vehicles[v].position < this.vehicles[nearest].position)) {
                            nearest = v;
                        }
                    }
                    if (nearest == -1) {
                        this.targetAngles[i] = 0;
                    }
                    else {
                        this.targetAngles[i] = this.vehicles[nearest].lane;
                        // With a target chosen, a step of 50 units per update replaces the slower
                        // easing above. Once within 50, screenX snaps onto the lane.
                        if (MathUtil.abs(this.screenX[i] - this.targetAngles[i]) > 50) {
                            if (this.screenX[i] < this.targetAngles[i]) {
                                this.screenX[i] += 50;
                            }
                            else {
                                this.screenX[i] -= 50;
                            }
                        }
                        else {
                            this.screenX[i] = this.targetAngles[i];
                        }
                        // A hit needs less than 50 lateral distance and less than 150 track units
                        // of progress gap. It records the vehicle in targetIndices and ends the
                        // slot at once.
                        if (MathUtil.abs(this.screenX[i] - this.vehicles[nearest].lane) < 50 && MathUtil.abs(this.progress[i] - this.vehicles[nearest].position) < 150.0f / StageLoader.profile.getTotalLength()) {
                            this.targetIndices[i] = nearest;
                            this.lifetimes[i] = 0L;
                            this.expired[i] = true;
                        }
                    }
                }
            }
            // Expiry from either a timeout or a hit is handled in this same update, so the burst
            // starts at the slot's last position.
            if (this.expired[i]) {
                this.expired[i] = false;
                this.effects[i] = new ParticleEffect(TextureLoader.loadTexture("all_antigravs"), 95, 225, 127, 255, 10, 5, 5, 200);
                this.effects[i].setPosition(this.positions[i].x, this.positions[i].y, this.positions[i].z);
            }
            if (this.effects[i] != null) {
                this.effects[i].update(gameTime);
                // A finished burst is dropped, and render then draws nothing for that slot until
                // addEffect reuses it.
                if (!this.effects[i].isActive()) {
                    this.effects[i] = null;
                }
            }
        }
    }
}
