/**
 * Builds the units that a ground object calls in. No unit type is called in by this build's
 * missions, so spawnEntity hands out none (its caller checks for null).
 */
public final class EntityFactory {
    public static Stage spawnEntity(int kind, int x, int y, int z, int rx, int ry, int rz, SceneGroupNode group, long generation) {
        return null;
    }
}
