/*
 * Drives a figure through a state machine held in the inherited state field. Each tick, update may
 * run the game, copy a gun position into scratchVec and check hit points, then picks the next
 * state from distances, timers and the heading, and calls advance. advance sets the figure's
 * posture for the current state and frame, moves or turns the pose in states 3 and 4, and then
 * steps frameIndex by a per-state amount for each whole 22 ms. The leftover milliseconds are kept
 * in frameRemainder, so frame speed does not depend on how time is split across calls.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;

public final class ChaseAnimator extends AnimationBase {

    /**
     * Frame position that advance changes in whole steps of 10000, 25000 or 40000 per 22 ms; each
     * state compares it with a frame count to loop it or to change state.
     */
    private int frameIndex;
    /**
     * Milliseconds left over from the last frame step, below 22 for non-negative dt, so partial
     * steps are not lost between calls.
     */
    private long frameRemainder;
    /**
     * Index into stepPattern, kept in 0..15 by the mask in state 4.
     */
    private int stepIndex;

    /**
     * Sixteen entries, one for each value of stepIndex; the entry at stepIndex is the first value
     * passed to game.fire.
     */
    private static int[] stepPattern = new int[] {
        0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Sets the posture for the current state, moves or turns in states 3 and 4, and then steps the
     * frame; states with no case here only step the frame.
     */
    public final void advance(long dt) {
        switch (state) {
        case 0:
            setPaused(false);
            ((FigureActor) actor).getFigure().setPosture(null, 0,
                ((ActionTable) null).getNumFrames(0));
            break;
        case 1:
            ((FigureActor) actor).getFigure().setPosture(null, 0, 0);
            // Returns before the frame step, so in state 1 frameIndex and frameRemainder stay as
            // they are.
            return;
        case 3:
            if (frameIndex >= ((ActionTable) null).getNumFrames(
                    0)) {
                frameIndex = 0;
            }
            ((FigureActor) actor).getFigure().setPosture(null, 0, frameIndex);
            // Moves target along direction by dt times a factor; y is left unchanged, so the
            // motion stays on the x-z plane.
            target.x += direction.x * dt * ((float[]) null)[1];
            target.z += direction.z * dt * ((float[]) null)[1];
            // The pose follows the moved target and faces along direction.
            pose.setPositionFrom(target);
            pose.setForwardFrom(direction);
            break;
        case 4:
            ((FigureActor) actor).getFigure().setPosture(null, 0, frameIndex);
            ((Vec3) null).x = scratchVec.x - target.x;
            ((Vec3) null).z = scratchVec.z - target.z;
            float norm = 1.0F / (float) Math.sqrt(
                ((Vec3) null).x * ((Vec3) null).x + ((Vec3) null).z * ((Vec3) null).z);
            ((Vec3) null).x *= norm;
            ((Vec3) null).z *= norm;
            pose.setForwardFrom(null);
            // The mask wraps 15 back to 0, so the pattern repeats every 16 calls in state 4.
            stepIndex = (stepIndex + 1) & 0xF;

            if (stepPattern[stepIndex] == 0) {
                game.fire(stepPattern[stepIndex], dt, false);
            } else {
                game.fire(stepPattern[stepIndex], dt,
                    false);
            }

            if (frameIndex >= ((ActionTable) null).getNumFrames(
                    0))
                frameIndex = 0;
            break;
        // When the frame count is reached this switches to state 99 for the next call, while the
        // posture below still uses the current frame.
        case 97:
            if (frameIndex >= ((ActionTable) null).getNumFrames(
                    0)) {
                state = 99;
                ((Vec3) null).copy(direction);
            }
            ((FigureActor) actor).getFigure().setPosture(null, 0, frameIndex);
            break;
        case 99:
            if (frameIndex >= ((ActionTable) null).getNumFrames(
                    0)) {
                frameIndex = 0;
            }
            ((FigureActor) actor).getFigure().setPosture(null, 0, frameIndex);
            pose.setForwardFrom(null);
            break;
        // Plays once to the frame count and then drops to state 0, where update stops game updates
        // and the actor transform.
        case 5:
            if (frameIndex >= ((ActionTable) null).getNumFrames(
                    0))
                state = 0;
            ((FigureActor) actor).getFigure().setPosture(null, 0, frameIndex);
            break;
        // Counts frameIndex down from the frame count set in update; at 0 or below it switches to
        // state 1, which holds the posture at frame 0.
        case 96:
            if (frameIndex <= 0) {
                state = 1;
            }
            ((FigureActor) actor).getFigure().setPosture(null, 0, frameIndex);
            break;
        }

        // Frame step depends on the state; the remainder carries over to the next call
        if (state == 96) {
            // For example, with dt 30 and remainder 0 this removes 25000 frame units for one
            // whole 22 ms, and 30 % 22 = 8 is carried.
            frameIndex -= 25000L * ((dt + frameRemainder) / 22L);
        } else if (state == 5) {
            // State 5 steps 10000 per 22 ms, 0.4 times the default rate of 25000.
            frameIndex += 10000L * ((dt + frameRemainder) / 22L);
        } else if (state == 99) {
            // State 99 steps 40000 per 22 ms, 1.6 times the default rate.
            frameIndex += 40000L * ((dt + frameRemainder) / 22L);
        } else {
            // All other states, including 1 whose case returns early and never reaches this, use
            // the default 25000.
            frameIndex += 25000L * ((dt + frameRemainder) / 22L);
        }

        // For example, a remainder of 8 plus dt 30 gives 38, which is one step above, and 38 % 22
        // = 16 is carried.
        frameRemainder = (dt + frameRemainder) % 22L;
    }

    public final void update(long dt, boolean checkCollision) {
        // States 0 and 5 skip game updates, gun tracking and the hit-point check, so a figure in
        // those states cannot be sent to state 5 again from here.
        if (state != 0 && state != 5) {
            game.update(dt);

            if (checkCollision) {
                // scratchVec is the point that the chase, distance and heading checks below aim
                // at.
                positionVec = game.getGun(0).getPosition(positionVec);
                scratchVec.x = positionVec.x;
                scratchVec.y = positionVec.y;
                scratchVec.z = positionVec.z;
            }

            // At zero or fewer hit points the frame restarts and state 5 plays through once.
            if (game.getHitPoints() <= 0) {
                frameIndex = 0;
                state = 5;
            }
        }

        switch (state) {
        case 0:
        case 5:
            advance(dt);
            break;

        case 1:
            game.setPaused(false);

            // Only x and z are compared with threshold; the y difference is ignored.
            if (Math.abs(scratchVec.x - target.x) < threshold &&
                Math.abs(scratchVec.z - target.z) < threshold) {
                game.setPaused(true);
                waitElapsed = 0L;
                state = 97;
            }

            advance(dt);
            break;

        case 3:
            // Within 200 units of the current node on both x and z, this picks the next node
            // toward scratchVec and points direction at it as a unit vector on the x-z plane.
            if (Math.abs(target.x - node.x) < 200.0F &&
                Math.abs(target.z - node.z) < 200.0F) {
                Node prev = node;
                node = node.nextToward(scratchVec.x, scratchVec.z);
                prevNode = prev;
                direction.x = node.x - target.x;
                direction.z = node.z - target.z;

                float norm = 1.0F / (float) Math.sqrt(
                    direction.x * direction.x + direction.z * direction.z);
                direction.x *= norm;
                direction.z *= norm;
            }

            // Time is counted while either axis is farther than threshold; this branch does not
            // clear waitElapsed when the figure is back in range.
            if (Math.abs(scratchVec.x - target.x) > threshold ||
                Math.abs(scratchVec.z - target.z) > threshold) {
                waitElapsed += dt;

                // After waitLimit, state 96 starts at the full frame count so the animation counts
                // back down to 0.
                if (waitElapsed > waitLimit) {
                    frameIndex = ((ActionTable) null).getNumFrames(
                            0);
                    state = 96;
                }
            }

            elapsed += dt;

            // The next interval lies in minDelay to maxDelay - 1, for example 1000 to 2999 for
            // 1000 and 3000; nextInt needs a positive bound, so maxDelay must exceed minDelay.
            if (elapsed > nextChange) {
                elapsed = 0L;
                nextChange = AnimationBase.random.nextInt(
                        (int) (maxDelay - minDelay)) + minDelay;
                state = 99;
                ((Vec3) null).copy(direction);
            }

            advance(dt);
            break;
        case 4:
            elapsed += dt;

            if (elapsed > nextChange) {
                elapsed = 0L;
                nextChange = AnimationBase.random.nextInt(
                        (int) (maxDelay - minDelay)) + minDelay;
                state = 3;
            }

            advance(dt);
            break;
        case 96:
        case 97:
            advance(dt);
            break;
        case 99:
            ((Vec3) null).x = scratchVec.x - target.x;
            ((Vec3) null).z = scratchVec.z - target.z;
            ((Vec3) null).normalize();
            ((Vec3) null).normalize();
            ((Vec3) null).scale(0.14F);
            ((Vec3) null).add(null);
            ((Vec3) null).normalize();
            pose.setForwardFrom(null);
            // positionVec is rebuilt from scratchVec and target with y zeroed, so the angle test
            // below compares only horizontal directions.
            positionVec.setToDifference(scratchVec, target);
            positionVec.y = 0.0F;

            // Switch to state 4 once the heading is almost parallel to the flattened offset
            if (Math.abs(((Vec3) null).dot(
                    positionVec) /
                    (((Vec3) null).length() * positionVec.length()) - 1.0F) < 0.1F) {
                // A cosine above 0.9, an angle under about 26 degrees, is close enough.
                state = 4;
            }

            // State 99 gets half the time, so its 40000 step comes to about 20000 per 22 real ms,
            // 0.8 times the default; an odd dt loses a millisecond, for example 31 gives 15.
            advance(dt / 2L);
            break;
        }

        if (state != 0) {
            // This runs after advance, so the transform includes any move or turn made in this
            // call; state 0 skips it.
            actor.setTransform(pose.toAffineTrans(speedParam));
            actor.update(dt);
        }
    }
}
