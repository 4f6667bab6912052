/*
 * Particle emitter that alternates between active periods, when emitShaped passes through to the
 * base emitter, and idle periods, when it emits nothing. update counts down a random length for
 * each period.
 */
import java.util.Random;

public final class PulsingUnit extends ParticleEmitter {
    private int activeTimer;
    private int idleTimer;
    private int minActive             = 1000;
    private int maxActive;
    private int minIdle;
    private int maxIdle;
    /**
     * Shared by all units and created lazily. dispose clears it, and the next constructor or
     * update creates a new one.
     */
    private static Random random;
    private boolean active       = false;

    public PulsingUnit(int maxParticles, int minSpeed, int maxSpeed, 
                                int minSpawnRate, int maxSpawnRate, 
                                int minLifespan, int maxActive, int minIdle, 
                                int maxIdle, Model model, 
                                DrawContext drawContext, Attachment wrapMode) {
        super(maxParticles, minSpeed, maxSpeed, minSpawnRate, 250, model, 
                      drawContext, wrapMode);

        this.maxActive = maxActive;
        this.minIdle = minIdle;
        this.maxIdle = maxIdle;
        if(random == null) { random = new Random(); }
        // Active periods fall in [1000, maxActive) and idle ones in [minIdle, maxIdle); nextInt
        // throws unless maxActive exceeds 1000 and maxIdle exceeds minIdle.
        activeTimer = random.nextInt(maxActive - minActive) + minActive;
        this.idleTimer = random.nextInt(maxIdle - minIdle) + minIdle;
        active = true;
    }
    public final void emitShaped(Node2 emitter) {
        if(!active) { return; }
        else { super.emitShaped(emitter); }
    }
    public final void update(int deltaTime) {
        // The base update runs on every call, whether the unit is active or idle.
        super.update(deltaTime);
        if(random == null) { random = new Random(); }
        if(active) {
            activeTimer -= deltaTime;
            // Each timer is refilled when it expires, ready for the next period of its kind;
            // overshoot is dropped, so a timer at 30 given a delta of 50 reaches -20 and is
            // replaced by a full new draw.
            if(activeTimer <= 0) {
                activeTimer = random.nextInt(maxActive - minActive) + minActive;
                active = false;
            }
        } else {
            this.idleTimer -= deltaTime;
            if(this.idleTimer <= 0) {
                this.idleTimer = random.nextInt(maxIdle - minIdle) + minIdle;
                active = true;
            }
        }
    }
    public final void dispose() {
        super.dispose();
        random = null;
    }
}
