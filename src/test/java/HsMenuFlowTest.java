import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

/** HS menu actions route to the right screens through ScreenManager2. */
public class HsMenuFlowTest {
    /** A screen that remembers being switched to. */
    static final class Probe extends MenuHost {
        int prepared;
        public void prepare() { prepared++; }
        public int initialize() { return 0; }
        public void unload() {}
        public void handleKey(int key) {}
        public void handleState(long set, long clear) {}
        public void updateCamera() {}
        public void renderScene() {}
        public void paint() {}
    }

    private Probe[] probes;

    @Before
    public void setUp() {
        Display2.screenManager = new ScreenManager2(null, new LoadingScreen2());
        Display2.screens = new MenuHost[8];
        probes = new Probe[8];
        for (int i = 0; i < 8; i++) {
            Display2.screens[i] = probes[i] = new Probe();
        }
    }

    @Test
    public void mainMenuStartOpensMissionMap() {
        new StartGameAction(new GameScreen2()).execute();
        assertEquals(1, probes[4].prepared);
    }

    @Test
    public void actionsSwitchToTheirScreens() {
        new PlaybackTask(null).execute();
        assertEquals("title continues to the splash", 1, probes[0].prepared);
        new ResumeCallback(null).execute();
        assertEquals("main menu", 1, probes[1].prepared);
        new NavigateAction(null).execute();
        assertEquals("restart the mission", 1, probes[2].prepared);
    }

    @Test
    public void changeStateSetsAndClearsBitsAndDebriefBackClosesMenu() {
        MedalScreen medals = new MedalScreen();
        medals.changeState(2L | 4L, 0L);
        assertEquals(6L, medals.getState());
        new TimelineUpdateListener(medals).execute();
        assertEquals(4L, medals.getState());
    }

    @Test
    public void screenManagerSwapsInPendingScreenOnTick() throws Exception {
        Display2.screenManager.setScreen(probes[3]);
        Display2.screenManager.tick();
        java.lang.reflect.Field f = ScreenManager2.class.getDeclaredField("current");
        f.setAccessible(true);
        assertSame(probes[3], f.get(Display2.screenManager));
    }
}
