/**
 * Text ids of the mission texts, by [stage][level]: briefing, start message, counter label, and
 * the message of each of the nine pick-ups.
 */
public final class GameText {
    public static final int[][][] briefingTexts = { { { 70 }, { 70 }, { 70 }, { 70 }, { 70 }, { 70 }, { 70 }, { 70 } },
            { { 70 }, { 70 }, { 70 }, { 70 }, { 70 }, { 70 }, { 70 }, { 70 } } };
    public static final int[][] startTexts = { { 71, 71, 71, 71, 71, 71, 71, 71 }, { 71, 71, 71, 71, 71, 71, 71, 71 } };
    public static final int[] counterTexts = { 72, 72 };
    public static final int[] pickupTexts = { 73, 74, 75, 76, 77, 78, 79, 80, 81 };
}
