import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** BT's level files load completely through LevelLoader and give a closed track to race on. */
public class BtLevelLoaderTest {

    private static void loadFully(String path) {
        int steps = 0;
        while (LevelLoader.loadLevel(path, false) != 0) {
            assertTrue("load of " + path + " does not end", ++steps < 1000);
        }
    }

    @After
    public void tearDown() {
        LevelLoader.unload();
    }

    @Test
    public void firstLevelGivesStartPoseCheckpointsPathAndCamera() {
        loadFully("/BurningTires/content/level/1.wb1");
        assertEquals("CITY RING 1", LevelLoader.trackName);
        assertEquals(6000.0F, LevelLoader.cameraPose[0], 0.0F);
        assertEquals(8000.0F, LevelLoader.cameraPose[2], 0.0F);
        assertEquals(-90.0F, LevelLoader.cameraPose[3], 0.0F);
        // Pair 0 is never tested; four checkpoints follow.
        assertEquals(10, LevelLoader.checkpoints.length);
        assertEquals(8, LevelLoader.cameraPath.getPointCount());
        assertEquals(14000.0F, LevelLoader.cameraPath.getCoord(2, 0), 0.0F);
        assertNotNull(LevelLoader.createSimulation(8000, 8000));
    }

    @Test
    public void everyLevelTheGameNamesLoads() {
        for (int i = 1; i <= 12; i++) {
            loadFully("/BurningTires/content/level/" + i + ".wb1");
            assertNotNull("level " + i, LevelLoader.cameraPath);
            assertTrue("level " + i, LevelLoader.checkpoints.length >= 4);
            LevelLoader.unload();
        }
        loadFully("/BurningTires/content/level/splash.wb1");
        assertNotNull(LevelLoader.cameraPath);
    }
}
