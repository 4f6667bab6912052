/**
 * A friendly unit, shown blue on the radar.
 */
public class AlliedUnit extends Entity3D {
    public AlliedUnit(Effect scene, Gun gun, int renderDistance) {
        super(scene, gun, renderDistance);
    }
}
