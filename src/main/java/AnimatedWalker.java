/*
 * Drives a walking unit's figure through a state machine on each update. Depending on state, it
 * picks one of the posture tables and sets the owner's figure to the running frame. It also moves
 * along velocity in x and z and keeps the gun aligned, or aims at a target and fires. One frame
 * counter serves all states, and after the switch it is advanced in fixed 22 ms steps, with
 * leftover time kept in lastTime.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

import java.util.Random;

public final class AnimatedWalker extends AnimationBase {
    private static Random random = new Random();
    private ActionTable[] postures;
    private float[] speeds;
    private long lastTime = 0;
    private int frame = 0;
    private Vec3 heading = new Vec3();
    /**
     * Either 3 or 4, chosen once per walker; states 0 and 5 use the posture at this index.
     */
    private int animIndex;

    public AnimatedWalker(Effect world, Gun gun, int maxDistance,
                          Node parent, float direction, long startTime,
                          long lifetime, long velocity,
                          ActionTable[] postures, float[] speeds) {
        super(world, gun, maxDistance, parent, direction, startTime, lifetime, velocity);
        this.postures = postures;
        this.speeds = speeds;
        this.animIndex = random.nextInt(2) + 3;
    }

    public final void updateAnimation(long deltaTime) {
        switch (this.state) {
            case 0:
                this.setPaused(false);
                ((BurstTurret) this.owner).getFigure().setPosture(this.postures[this.animIndex], 0, this.postures[this.animIndex].getNumFrames(0));
                break;

            case 2:
                // Walking in states 2 and 3 loops the frame back to 0 at the end of posture 0 or 1
                // respectively, and the movement is scaled by the matching speed entry.
                if (this.frame >= this.postures[0].getNumFrames(0))
                    this.frame = 0;

                ((BurstTurret) this.owner).getFigure().setPosture(this.postures[0], 0, this.frame);
                this.position.x += this.velocity.x * deltaTime * this.speeds[0];
                this.position.z += this.velocity.z * deltaTime * this.speeds[0];
                this.gun.setPositionFrom(this.position);
                this.gun.setForwardFrom(this.velocity);
                break;

            case 3:
                if (this.frame >= this.postures[1].getNumFrames(0))
                    this.frame = 0;

                ((BurstTurret) this.owner).getFigure().setPosture(this.postures[1], 0, this.frame);
                this.position.x += this.velocity.x * deltaTime * this.speeds[1];
                this.position.z += this.velocity.z * deltaTime * this.speeds[1];
                this.gun.setPositionFrom(this.position);
                this.gun.setForwardFrom(this.velocity);
                break;

            case 5:
                // State 5 returns to state 0 once its posture has run out, but still sets the
                // posture for this call's frame.
                if (this.frame >= this.postures[this.animIndex].getNumFrames(0))
                    this.state = 0;

                ((BurstTurret) this.owner).getFigure().setPosture(this.postures[this.animIndex], 0, this.frame);
                break;

            case 4:
                ((BurstTurret) this.owner).getFigure().setPosture(this.postures[2], 0, this.frame);
                // The heading points from the position to scratchVec in the x-z plane and is
                // scaled to unit length before it aims the gun.
                this.heading.x = this.scratchVec.x - this.position.x;
                this.heading.z = this.scratchVec.z - this.position.z;
                float inv = 1.0F / (float) Math.sqrt(this.heading.x * this.heading.x + this.heading.z * this.heading.z);
                this.heading.x *= inv;
                this.heading.z *= inv;
                this.gun.setForwardFrom(this.heading);
                // Fires on every update spent in this state.
                this.game.fire(0, deltaTime, true);
                if (this.frame >= this.postures[2].getNumFrames(0))
                    this.frame = 0;
                break;
        }

        // Advance the frame counter in 22 ms steps, carrying the remainder over
        this.frame = (int) (this.frame + 25000L * ((deltaTime + this.lastTime) / 22L));
        this.lastTime = (deltaTime + this.lastTime) % 22;
    }
}
