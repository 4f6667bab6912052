/*
 * Moves the player's body by writing x and z into its transform's translation and ticks a
 * LapTracker with a fake clock after each move. It then checks isStateB and getStateC for a layout
 * of three checkpoints. setUp gives each test a fresh EmptyNode body and a clock at zero.
 */
import static org.junit.Assert.*;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import org.junit.Before;
import org.junit.Test;

/** BT's lap rule: checkpoints count only in order, and the race ends after the last lap. */
public class BtLapTrackerTest {

    // Pair 0 is unused; three checkpoints follow.
    private static final int[] CHECKPOINTS = {0, 0, 5000, 0, 5000, 5000, 0, 5000};

    /**
     * The clock passed to tick, which advances by 100 on every driveTo, so the tracker always sees
     * rising times.
     */
    private long time;

    @Before
    public void setUp() {
        Race.playerBody = new EmptyNode();
        time = 0;
    }

    private void driveTo(LapTracker tracker, int x, int z) {
        AffineTrans t = new AffineTrans();
        t.setIdentity();
        t.m03 = x;
        t.m23 = z;
        Race.playerBody.setTransform(t);
        time += 100;
        tracker.tick(time);
    }

    private void driveLap(LapTracker tracker) {
        // Starts at pair 1 because pair 0 is unused. With eight entries it visits (5000,0),
        // (5000,5000) and (0,5000) in order, each reached as the point 500 further in x and 500
        // lower in z, such as (5500,-500).
        for (int i = 1; 2 * i < CHECKPOINTS.length; i++) {
            driveTo(tracker, CHECKPOINTS[2 * i] + 500, CHECKPOINTS[2 * i + 1] - 500);
        }
    }

    @Test
    public void checkpointsOutOfOrderOrTooFarDoNotCount() {
        LapTracker tracker = new LapTracker(CHECKPOINTS, 1);
        // Visits the second and third checkpoints before the first, then a point 1,000 in z off
        // the first, and none of these may finish the lap.
        driveTo(tracker, 5000, 5000);
        driveTo(tracker, 0, 5000);
        driveTo(tracker, 5000, 1000);
        assertFalse(tracker.isStateB());
        // The three checkpoints in order then finish the one-lap race, since the earlier visits
        // did not count.
        driveTo(tracker, 5000, 0);
        driveTo(tracker, 5000, 5000);
        driveTo(tracker, 0, 5000);
        assertTrue(tracker.isStateB());
    }

    @Test
    public void twoLapRaceNeedsBothLaps() { // the Bluetooth race runs several laps; the job tests one
        LapTracker tracker = new LapTracker(CHECKPOINTS, 2);
        driveLap(tracker);
        assertFalse(tracker.isStateB());
        assertEquals(2, tracker.getStateC());
        driveLap(tracker);
        assertTrue(tracker.isStateB());
    }
}
