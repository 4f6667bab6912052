/**
 * Only passes interval and time through to TiltCamera.
 */
public final class ConfigPreset extends TiltCamera {

    static {
        // Preset table built here but never used
        int[][] matrices2 = {
            {0, 2000, 2600, 800, 256, -1300, 0, 700, 3000, 2000, 600, 800, 128, -1300, 0, 700}
        };
    }

    public ConfigPreset(int interval, int time) {
        super(interval, time);
    }
}
