/*
 * Starts the harness once and picks the third game in the jukebox, keeping its MainCanvas in gof,
 * which every test then shares. The tests run in name order, and each begins on the screen the one
 * before left, mostly the title menu, while c and d run inside the same flight. Helpers read
 * private fields through MidletHarness and call methods by name with reflection, so a renamed
 * field or method fails here as a missing member.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** GOF's jobs (screen 2), reached from the jukebox, in the order a player meets them; one MIDlet for the class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GofJobsTest {
    /**
     * The key code pressed to open the pause menu in flight.
     */
    static final int PAUSE = -8;
    static Object gof;

    @BeforeClass
    public static void startGof() throws Exception {
        MidletHarness.start();
        final Object jukebox = MidletHarness.current();
        // Waits until the jukebox is in state 1 with no slide running, so that the RIGHT and FIRE
        // presses below act on a settled list.
        MidletHarness.waitFor("the jukebox's games", () -> MidletHarness.getInt(jukebox, "state") == 1
                && !((Boolean) MidletHarness.get(jukebox, "slidingIn")).booleanValue()
                && !((Boolean) MidletHarness.get(jukebox, "slidingOut")).booleanValue());
        MidletHarness.action(Canvas.RIGHT, "GOF selected", () -> MidletHarness.getInt(jukebox, "selectedIndex") == 2);
        MidletHarness.action(Canvas.FIRE, "GOF starts", () -> MidletHarness.screen().equals("MainCanvas"));
        gof = MidletHarness.current();
    }

    /**
     * The active screen, read as gof.screen.current; every check on a screen goes through this
     * lookup.
     */
    static Object screen() throws Exception { return MidletHarness.get(MidletHarness.get(gof, "screen"), "current"); }

    static boolean on(String name) throws Exception { return screen().getClass().getName().equals(name); }

    static Object global(String name) throws Exception { return MidletHarness.getStatic("GameGlobals", name); }

    /**
     * Takes the first public method, inherited ones included, whose name and parameter count
     * match, without checking the types of the parameters. A Class passed as o is called
     * statically with a null receiver, and boxed arguments such as Integer are unboxed by invoke.
     */
    static Object call(Object o, String name, Object... args) throws Exception {
        Class k = o instanceof Class ? (Class) o : o.getClass();
        for (Method m : k.getMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                return m.invoke(o instanceof Class ? null : o, args);
        throw new NoSuchMethodException(name);
    }

    /**
     * Loads GameState2 through the game's own class loader so that its statics are the ones the
     * running game uses; call then treats the result as a static receiver.
     */
    static Object gameState() throws Exception { return gof.getClass().getClassLoader().loadClass("GameState2"); }

    /**
     * The title counts as shown only once the GameLoop screen has set its ready flag.
     */
    static boolean title() throws Exception {
        return on("GameLoop") && ((Boolean) MidletHarness.get(screen(), "ready")).booleanValue();
    }

    static Object menu() throws Exception { return MidletHarness.get(MidletHarness.get(screen(), "menuController"), "menu"); }

    static int row() throws Exception { return MidletHarness.getInt(menu(), "selectedRow"); }


    @Test
    public void a_musicChoiceThenLogosThenTitle() throws Exception {
        // DOWN sets step 1 (music off) and FIRE moves on to phase 1, the logos.
        MidletHarness.waitFor("the music choice", () -> on("SplashScreen3"));
        MidletHarness.action(Canvas.DOWN, "music off", () -> MidletHarness.getInt(screen(), "step") == 1);
        MidletHarness.action(Canvas.FIRE, "the logos", () -> MidletHarness.getInt(screen(), "phase") == 1);
        assertFalse(((Boolean) global("musicEnabled")).booleanValue());
        // FIRE pressed again during the logos must not restart their timer
        final long logoStart = ((Long) MidletHarness.get(screen(), "startTime")).longValue();
        MidletHarness.hold(Canvas.FIRE);
        assertEquals(logoStart, ((Long) MidletHarness.get(screen(), "startTime")).longValue());
        MidletHarness.waitFor("the title menu", () -> title());
        // Row 0 of tabItems holds the main page's entries, Start first and Exit fourth.
        Object[] rows = ((Object[][]) MidletHarness.get(menu(), "tabItems"))[0];
        assertEquals("Start", rows[0]);
        assertEquals("Exit", rows[3]);
        // a text with a line break is measured up to the break
        assertTrue(((Integer) call(global("soundPlayer"), "measureWidth", "Start\nExit")).intValue() > 0);
    }

    @Test
    public void b_optionsToggleAndAboutShowsTheVersion() throws Exception {
        // Test a switched the music off, so a single FIRE held on the first options row must turn
        // it back on.
        MidletHarness.action(Canvas.DOWN, "Options", () -> row() == 1);
        MidletHarness.action(Canvas.FIRE, "the options page", () -> MidletHarness.getInt(MidletHarness.get(screen(), "menuController"), "page") == 1);
        MidletHarness.hold(Canvas.FIRE);
        MidletHarness.waitFor("the music player opened", () -> !MidletHarness.flag(global("gameCanvas"), "fadeIn"));
        assertTrue("one press turns the music on", ((Boolean) global("musicEnabled")).booleanValue());
        MidletHarness.action(Canvas.DOWN, "vibration", () -> row() == 1);
        final boolean vibrate = ((Boolean) global("vibrateEnabled")).booleanValue();
        MidletHarness.action(Canvas.FIRE, "vibration toggled", () -> ((Boolean) global("vibrateEnabled")).booleanValue() != vibrate);
        // Toggling the option leaves the selection on row 1.
        assertEquals(1, row());
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the main page", () -> MidletHarness.getInt(MidletHarness.get(screen(), "menuController"), "page") == 0);
        // Back on the main page the selection starts again at row 0, so two DOWN presses reach
        // About.
        MidletHarness.action(Canvas.DOWN, "Options", () -> row() == 1);
        MidletHarness.action(Canvas.DOWN, "About", () -> row() == 2);
        MidletHarness.action(Canvas.FIRE, "the about page", () -> MidletHarness.getInt(MidletHarness.get(screen(), "menuController"), "page") == 2);
        assertEquals("v 1.0.0", ((Object[][]) MidletHarness.get(menu(), "tabItems"))[0][0]);
        MidletHarness.action(Canvas.FIRE, "the main page", () -> MidletHarness.getInt(MidletHarness.get(screen(), "menuController"), "page") == 0);
    }

    @Test
    public void c_startFliesMissionZeroArmedWithRadioMessages() throws Exception {
        // FIRE on row 0, Start, of the main page begins the flight.
        MidletHarness.action(Canvas.FIRE, "the flight", () -> on("GameStage") && MidletHarness.flag(screen(), "running"));
        Object stage = MidletHarness.get(screen(), "stage");
        // A new flight starts with nine enemies; tests g and h build on this count.
        assertEquals(9, MidletHarness.getInt(stage, "remainingEnemies"));
        final Object ship = MidletHarness.get(screen(), "vehicle");
        assertEquals(3, MidletHarness.getInt(ship, "weaponCount"));
        assertEquals(50, MidletHarness.getInt(MidletHarness.get(ship, "world"), "value")); // the shield generator
        Object meter = MidletHarness.get(screen(), "meter");
        MidletHarness.waitFor("a radio message", () -> MidletHarness.getInt(meter, "queued") > 0);
    }

    @Test
    public void d_steerFireAndSwitchWeapons() throws Exception {
        final Object ship = MidletHarness.get(screen(), "vehicle");
        final Object figure = MidletHarness.get(ship, "figure");
        final int x = ((Integer) call(figure, "getX")).intValue();
        MidletHarness.action(Canvas.RIGHT, "the ship turns off its straight course", () -> ((Integer) call(figure, "getX")).intValue() != x);
        // Shots of weapon 0 are tracked in tracks[0], and the first shot's alive flag turns true
        // once the laser fires.
        final Object[] laser = ((Object[][]) MidletHarness.get(MidletHarness.get(ship, "world"), "tracks"))[0];
        MidletHarness.action(Canvas.FIRE, "laser shots fly", () -> ((boolean[]) MidletHarness.get(laser[0], "alive"))[0]);
        // with the autofire option on, GAME_A (key 1 in the emulator) toggles autofire and the left soft key picks the weapon
        MidletHarness.press(Canvas.KEY_NUM1, "autofire on", () -> MidletHarness.flag(screen(), "boosting"));
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the next weapon", () -> MidletHarness.getInt(ship, "weaponIndex") == 1);
        MidletHarness.press(Canvas.KEY_NUM3, "the boost", () -> MidletHarness.flag(ship, "nitroActive"));
    }

    @Test
    public void e_pauseMenuResumesAndQuitsTheMission() throws Exception {
        MidletHarness.press(PAUSE, "the pause menu", () -> MidletHarness.flag(screen(), "paused"));
        // FIRE on the first pause row resumes.
        MidletHarness.action(Canvas.FIRE, "resumed", () -> !MidletHarness.flag(screen(), "paused"));
        MidletHarness.press(PAUSE, "the pause menu", () -> MidletHarness.flag(screen(), "paused"));
        final Object pause = MidletHarness.get(screen(), "input");
        // Down twice to row 2, Quit, which ends the flight and returns to the title for the next
        // test.
        MidletHarness.action(Canvas.DOWN, "Options", () -> MidletHarness.getInt(MidletHarness.get(pause, "menu"), "selectedRow") == 1);
        MidletHarness.action(Canvas.DOWN, "Quit", () -> MidletHarness.getInt(MidletHarness.get(pause, "menu"), "selectedRow") == 2);
        MidletHarness.action(Canvas.FIRE, "the title menu", () -> title());
    }

    @Test
    public void f_gameOverRetriesThenGoesToTheTitle() throws Exception {
        MidletHarness.action(Canvas.FIRE, "the flight", () -> on("GameStage") && MidletHarness.flag(screen(), "running"));
        // The first game over is answered with a retry and the second with the title menu.
        for (int i = 0; i < 2; i++) {
            // the hull is destroyed through the ship's own damage call
            call(MidletHarness.get(MidletHarness.get(screen(), "vehicle"), "world"), "subtract", Integer.valueOf(100000));
            MidletHarness.waitFor("game over", () -> MidletHarness.flag(screen(), "gameOver"));
            assertEquals("Ship destroyed", MidletHarness.get(screen(), "message"));
            if (i == 0)
                MidletHarness.press(MidletHarness.RIGHT_SOFT, "the retry", () -> !MidletHarness.flag(screen(), "gameOver")
                        && ((Integer) call(MidletHarness.get(screen(), "vehicle"), "getHealth")).intValue() > 0);
        }
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the title menu", () -> title());
    }

    @Test
    public void g_missionCompleteGivesLootAndReturnsToTheTitle() throws Exception {
        MidletHarness.action(Canvas.FIRE, "the flight", () -> on("GameStage") && MidletHarness.flag(screen(), "running"));
        Object stage = MidletHarness.get(screen(), "stage");
        // each enemy reports its death to the stage as the units do
        for (int i = 0; i < 9; i++)
            call(stage, "onEnemyDestroyed");
        MidletHarness.waitFor("the goal", () -> MidletHarness.flag(screen(), "goalReached"));
        // a suspend after the goal, as on an incoming call (MainCanvas has no showNotify), must not stop the stage
        call(gof, "hideNotify");
        MidletHarness.waitFor("the loot", () -> MidletHarness.flag(screen(), "showBonus"));
        MidletHarness.waitFor("the title menu", () -> title());
        // Finishing the mission moves the current stage from 0 to 1.
        assertEquals(1, ((Integer) call(gameState(), "getCurrentStage")).intValue());
    }

    /**
     * True once the shield value or the hull value has dropped below the reading taken at the
     * start of the flight.
     */
    static boolean hit(Object body, int shield, int hull) throws Exception {
        return MidletHarness.getInt(body, "value") < shield || MidletHarness.getInt(body, "current") < hull;
    }

    @Test
    public void h_fightersCloseInAndHitTheShipThenItsLaserDestroysAGun() throws Exception {
        MidletHarness.action(Canvas.FIRE, "the flight", () -> on("GameStage") && MidletHarness.flag(screen(), "running"));
        final Object stage = MidletHarness.get(screen(), "stage");
        final Object figure = MidletHarness.get(MidletHarness.get(screen(), "vehicle"), "figure");
        final Object body = MidletHarness.get(MidletHarness.get(screen(), "vehicle"), "world");
        // Read before the ship is moved, so any drop afterwards comes from enemy fire.
        final int shield = MidletHarness.getInt(body, "value"), hull = MidletHarness.getInt(body, "current");
        // The enemies wait about 350,000 units ahead, two minutes of flight, so the ship is placed
        // by reflection; from there it is play. First 40,000 units short of the fighters' muster
        // point and 20,000 above it, out of the carrier guns' reach: only fighters can hit it.
        Object muster = call(MidletHarness.get(stage, "bounds"), "getPoint", Integer.valueOf(2));
        call(figure, "setPosition", Integer.valueOf(MidletHarness.getInt(muster, "x")),
                Integer.valueOf(MidletHarness.getInt(muster, "y") + 20000), Integer.valueOf(MidletHarness.getInt(muster, "z") - 40000));
        // Each wait that times out throws an AssertionError, which is caught so the wait can run
        // again. The loop stops at three waits or as soon as a hit shows.
        for (int bound = 0; bound < 3 && !hit(body, shield, hull); bound++)
            try {
                MidletHarness.waitFor("a fighter's shot on the ship", () -> hit(body, shield, hull));
            } catch (AssertionError e) {
                // the fighters get three bounds to wake, turn and close in
            }
        assertTrue("a fighter's shot on the ship", hit(body, shield, hull));
        // Then 12,000 units behind carrier gun 4 with the gun dead ahead (a new flight faces +z).
        Object gun = MidletHarness.get(MidletHarness.get(((Object[]) MidletHarness.get(stage, "enemies"))[4], "drawable"), "transform");
        call(figure, "setPosition", MidletHarness.get(gun, "m03"), MidletHarness.get(gun, "m13"), Integer.valueOf(MidletHarness.getInt(gun, "m23") - 12000));
        // Keeps firing until one of the nine enemies is destroyed.
        MidletHarness.action(Canvas.FIRE, "a gun destroyed by the laser", () -> MidletHarness.getInt(stage, "remainingEnemies") == 8);
        // The ship can be lost during these fights, so the test leaves either through game over or
        // through the pause menu's Quit.
        if (MidletHarness.flag(screen(), "gameOver"))
            MidletHarness.press(MidletHarness.LEFT_SOFT, "the title menu", () -> title());
        else {
            MidletHarness.press(PAUSE, "the pause menu", () -> MidletHarness.flag(screen(), "paused"));
            final Object pause = MidletHarness.get(screen(), "input");
            MidletHarness.action(Canvas.DOWN, "Options", () -> MidletHarness.getInt(MidletHarness.get(pause, "menu"), "selectedRow") == 1);
            MidletHarness.action(Canvas.DOWN, "Quit", () -> MidletHarness.getInt(MidletHarness.get(pause, "menu"), "selectedRow") == 2);
            MidletHarness.action(Canvas.FIRE, "the title menu", () -> title());
        }
    }

    @Test
    public void z_exitReturnsToTheJukebox() throws Exception {
        // From row 0 of the title, three DOWN presses reach Exit.
        MidletHarness.action(Canvas.DOWN, "Options", () -> row() == 1);
        MidletHarness.action(Canvas.DOWN, "About", () -> row() == 2);
        MidletHarness.action(Canvas.DOWN, "Exit", () -> row() == 3);
        MidletHarness.action(Canvas.FIRE, "the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        // Exiting the game puts the jukebox in state 6 without destroying the harness's MIDlet.
        assertEquals(6, MidletHarness.getInt(MidletHarness.current(), "state"));
        assertFalse(MidletHarness.destroyed);
    }
}
