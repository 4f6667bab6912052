import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PR's data the jobs (PrJobsTest) do not reach: the text tables of the unused languages, the riders not raced there. */
public class PrDataTest {
    /** The eight handles of every level/NN.prt: a closed loop of radius 16000 on the ground. */
    static TrackCamera track() {
        TrackCamera track = new TrackCamera();
        track.reset();
        track.addShape();
        track.addShapeVertices(new int[] {-2048, 0, 2048, 0});
        track.addShapeFaces(1, new int[] {0, 0, 63, 0, 63, 63, 0, 63, 1});
        track.setShapeRange(0, 0);
        for (int k = 0; k < 8; k++) {
            double a = 2 * Math.PI * k / 8;
            track.addTrackPoint(new int[] {(int) Math.round(16000 * Math.sin(a)), 0, (int) Math.round(16000 * Math.cos(a)),
                    (int) Math.round(4096 * Math.cos(a)), 0, (int) Math.round(-4096 * Math.sin(a)), 0, 4096, 0, 800, 4096, 4, 0});
        }
        track.precompute();
        return track;
    }

    /** The language pages are not reached by the jobs (the code skips them); their tables still hold every text. */
    @Test
    public void everyLanguageHoldsAllTexts() {
        StringTable table = new StringTable();
        for (int language = 0; language < 5; language++) {
            table.setLanguage(language);
            assertEquals("QUIT", table.getString(0));
            assertEquals("OF", table.getString(87));
        }
    }

    @Test
    public void riderSetupGivesTheStatsAndThePilotName() {
        StageLoader.profile = track();
        PlayerRider shadow = new PlayerRider();
        shadow.load("rider_12_setup", false, 0, 0, 190, 302, 12, true);
        assertEquals(3.75f, shadow.maxSpeed, 0.001f);
        assertEquals(2.8f, shadow.getVehicleType(), 0.001f);
        assertEquals(100, shadow.maxHealth);
        assertEquals("SHADOW", shadow.displayName);
        PlayerRider dark = new PlayerRider();
        dark.load("rider_8_setup", true, 6800, 200, 190, 302, 8, false, true);
        assertEquals("H. DARK", dark.displayName);
        assertEquals(6800f / StageLoader.profile.getTotalLength(), dark.position, 0.0001f);
        assertTrue(dark.maxSpeed < shadow.maxSpeed);
    }
}
