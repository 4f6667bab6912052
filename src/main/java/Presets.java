/**
 * Default campaign values.
 */
public final class Presets {
    /** Area 12, mission 0: the scripted mission. */
    public static StageRecord defaultCharacter = new StageRecord(0, -1, 12, 0, 0);

    private Presets() {
    }
}
