/**
 * Counts the terrain strips passed in the current mission; post is called for each one.
 */
public final class EventBusManager {
    public static int lanesPassed;
    public static int lastSeed;

    public static void post(int seed) {
        lastSeed = seed;
        lanesPassed++;
    }
}
