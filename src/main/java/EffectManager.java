/**
 * A blue-laser unit.
 */
public class EffectManager extends Entity3D {
    /**
     * Adds nothing of its own; all behaviour comes from Entity3D.
     */
    public EffectManager(Effect scene, Gun gun, int renderDistance) {
        super(scene, gun, renderDistance);
    }
}
