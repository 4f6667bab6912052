/*
 * Checks mission rules without running the MIDlet. LevelScreen.tier maps 4096, 2048 and 1024 to
 * 0x100, 0x10 and 1, and maps 1023 to 0. LevelScreen.score sums the Display2 kill counts times
 * their weights. A MissionLevel hands out item ids until update clears them.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Mission rules: medal tiers, the kill score and the mission data ids the load preloads. */
public class HsMissionRulesTest {
    @Test
    public void medalTiersFollowQuarterSteps() {
        assertEquals(0x100, LevelScreen.tier(4096));
        assertEquals(0x10, LevelScreen.tier(2048));
        assertEquals(1, LevelScreen.tier(1024));
        assertEquals(0, LevelScreen.tier(1023));
    }

    @Test
    public void scoreIsKillsTimesWeights() {
        // Display2.counts is static and other tests can change it, so every entry is zeroed before
        // the two counts below are set.
        for (int i = 0; i < Display2.counts.length; i++) {
            Display2.counts[i] = 0;
        }
        Display2.counts[0] = 3;
        Display2.counts[8] = 1;
        assertEquals(3 * Display2.weights[0] + Display2.weights[8], LevelScreen.score());
    }

    @Test
    public void missionLevelHandsOutModelIdsAndReleasesThem() {
        MissionLevel level = new MissionLevel(0);
        assertEquals(27, level.getItems()[0].getIndices()[0]);
        level.update();
        assertEquals(null, level.getItems());
    }
}
