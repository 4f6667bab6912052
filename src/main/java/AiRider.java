/**
 * A computer rider. It drives itself in think, and its top speed follows the player: a rider
 * behind the player may go 10 % over its own top speed, one ahead 5 % under it.
 */
public final class AiRider extends PlayerRider {

    public AiRider() {
    }

    public final void loadAi(String setup, boolean automated, int distance, int lane, int a, int b, int id, boolean visible, boolean passive, float scale) {
        load(setup, automated, distance, lane, a, b, id, visible, passive);
        maxSpeed *= scale;
        bias = maxSpeed;
    }

    public final void updateTarget(float playerPosition, int index) {
        if (position < playerPosition) {
            maxSpeed = bias * 1.1f;
        } else {
            maxSpeed = bias * 0.95f;
        }
    }

    /** Drives: full throttle, and keeps to its lane. */
    public final void think(long dt) {
        accelerate(dt);
    }
}
