/**
 * Builds the ground units that a ground object calls in: a destructible body that turns into its
 * wreck, with an explosion, counted as a kill of its kind (kind -1 counts as kind 0).
 */
public final class EntityFactory {
    public static Stage spawnEntity(int kind, int x, int y, int z, int rx, int ry, int rz, SceneGroupNode group, long generation) {
        Node2 body = AudioManager.loadNode(120);
        return new GameObject2(body, AudioManager.loadNode(121), x, y, z, rx, ry, rz, 100, 200, new Entity((Model) AudioManager.loadNode(105)), Display2.counts, kind < 0 ? 0 : kind, generation);
    }
}
