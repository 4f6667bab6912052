/**
 * Implements Stage for a single health value, with its position read from the GameManager player
 * coordinates. setGravity sets health and records a positive copy in the static lastHealth,
 * setSpeed applies changes to health, and isWithinBounds tests a point against a square around the
 * player. Several other Stage methods return fixed values or do nothing.
 */
public final class Threat
        implements Stage {
    public static int lastHealth = 0;
    public static int detectRange = 500;
    private int health = 0;
    private boolean invulnerable = false;

    /**
     * Does nothing once health is 0 or less. A negative change is blocked while invulnerable;
     * positive ones always apply. Each applied change calls vibrate(100) when vibration is on.
     */
    public final void setSpeed(int i) {
        if (health <= 0) {
            return;
        }
        if (i >= 0 || !invulnerable) {
            health += i;
            if (Display2.vibrationOn) {
                Display2.display.vibrate(100);
            }
        }
    }

    public final int getScore() {
        return GameManager.getPlayerX();
    }

    public final int getLevel() {
        return GameManager.getPlayerY();
    }

    public final int getTimer() {
        return GameManager.getPlayerZ();
    }

    public final Node2 getCamera() {
        return null;
    }

    public final Node2 getRenderer() {
        return null;
    }

    public final int getLives() {
        return health;
    }

    public final ParticleEmitter getTexture() {
        return null;
    }

    /**
     * Returns true only when health has run out.
     */
    public final boolean isActive() {
        if (health <= 0) {
            return true;
        }
        return false;
    }

    public final void attachView(ChildList childList) {
    }

    /**
     * lastHealth takes newHealth when it is positive and 1 otherwise, so after this call it is
     * never 0 or less.
     */
    public final void setGravity(int newHealth) {
        health = newHealth;
        if (newHealth > 0) {
            lastHealth = newHealth;
            return;
        }
        lastHealth = 1;
    }

    public final void setLevel(int i) {
    }

    public final void spawnEntity(int x, int y, int z, int dx, int dy, int dz, SceneGroupNode sceneGroupNode, long time) {
    }

    public final boolean isPaused() {
        return true;
    }

    /**
     * Returns false once health is gone. Otherwise the point, shifted by GameManager's offsets,
     * must lie within detectRange of the player on both x and z; y is not tested. With range 500,
     * dx 500 passes and 501 fails.
     */
    public final boolean isWithinBounds(long x, long y, long z) {
        if (health <= 0) {
            return false;
        }
        int dx = (int) (x + GameManager.offsetX - GameManager.getPlayerX());
        int dz = (int) (z + GameManager.offsetZ - GameManager.getPlayerZ());
        return dx <= detectRange && dx >= -detectRange && dz <= detectRange && dz >= -detectRange;
    }

    public final int getMaxLevel() {
        return 0;
    }

    public final void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    public final void reset() {
    }
}
