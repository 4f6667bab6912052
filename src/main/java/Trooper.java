/**
 * A unit that the win rule ignores while active and that the radar hides from the defending side.
 */
public class Trooper extends Entity3D {
    public Trooper(Effect scene, Gun gun, int renderDistance) {
        super(scene, gun, renderDistance);
    }
}
