/*
 * Loads each level file by calling LevelLoader.loadLevel again until it returns 0, then checks
 * that the loader has set a camera path and a checkpoint array. unload runs between levels and
 * after the test, so every load starts on an emptied loader.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Every BT level file loads completely through LevelLoader (the job tests race on levels 1 to 3 only). */
public class BtLevelLoaderTest {

    private static void loadFully(String path) {
        int steps = 0;
        // A nonzero return makes the loop call again, and the thousandth nonzero return fails the
        // test, so a load that never ends stops instead of hanging.
        while (LevelLoader.loadLevel(path, false) != 0) {
            assertTrue("load of " + path + " does not end", ++steps < 1000);
        }
    }

    @After
    public void tearDown() {
        LevelLoader.unload();
    }

    @Test
    public void everyLevelTheGameNamesLoads() {
        for (int i = 1; i <= 12; i++) {
            loadFully("/BurningTires/content/level/" + i + ".wb1");
            assertNotNull("level " + i, LevelLoader.cameraPath);
            // At least four entries in the checkpoint array.
            assertTrue("level " + i, LevelLoader.checkpoints.length >= 4);
            LevelLoader.unload();
        }
        loadFully("/BurningTires/content/level/splash.wb1");
        assertNotNull(LevelLoader.cameraPath);
    }
}
