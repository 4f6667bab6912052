import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jukebox's jobs, in the order a player meets them; one MIDlet for the whole class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JukeBoxTest {
    static Object jukebox;

    @BeforeClass
    public static void startMidlet() throws Exception {
        MidletHarness.start();
        jukebox = MidletHarness.current();
        assertEquals("JukeBoxCanvas", MidletHarness.screen());
    }

    static int state() throws Exception { return MidletHarness.getInt(jukebox, "state"); }

    static int selected() throws Exception { return MidletHarness.getInt(jukebox, "selectedIndex"); }

    static boolean idle() throws Exception {
        return state() == 1 && !((Boolean) MidletHarness.get(jukebox, "slidingIn")).booleanValue()
                && !((Boolean) MidletHarness.get(jukebox, "slidingOut")).booleanValue();
    }

    @Test
    public void a_introShowsTheLogosThenSlidesInTheFirstGame() throws Exception {
        assertEquals(0, state());
        MidletHarness.waitFor("the intro ends", () -> idle());
        assertEquals(1, selected());
    }

    @Test
    public void b_browsingWrapsBothWays() throws Exception {
        MidletHarness.action(Canvas.LEFT, "the last game", () -> selected() == 5);
        MidletHarness.waitFor("the slide ends", () -> idle());
        MidletHarness.action(Canvas.RIGHT, "the first game", () -> selected() == 1);
        MidletHarness.waitFor("the slide ends", () -> idle());
        MidletHarness.action(Canvas.RIGHT, "the second game", () -> selected() == 2);
        MidletHarness.waitFor("the slide ends", () -> idle());
    }

    @Test
    public void c_backgroundMenuContinues() throws Exception {
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "the background menu", () -> state() == 2);
        MidletHarness.action(Canvas.FIRE, "back to the games", () -> state() == 1);
        assertFalse(MidletHarness.destroyed);
    }

    @Test
    public void d_buyScreenOpensTheSelectedGamesShopPage() throws Exception {
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the buy screen", () -> state() == 5);
        MidletHarness.requests.clear();
        MidletHarness.action(Canvas.FIRE, "a shop request", () -> MidletHarness.requests.size() == 1);
        assertTrue(MidletHarness.requests.get(0), MidletHarness.requests.get(0).indexOf("article=1384339") > 0);
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "back to the games", () -> state() == 1);
        assertEquals(2, selected());
    }

    @Test
    public void z_backgroundMenuQuitEndsTheMidlet() throws Exception {
        MidletHarness.waitFor("the games", () -> idle());
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "the background menu", () -> state() == 2);
        MidletHarness.action(Canvas.DOWN, "quit", () -> MidletHarness.getInt(jukebox, "menuIndex") == 1);
        MidletHarness.action(Canvas.FIRE, "the MIDlet ends", () -> MidletHarness.destroyed);
    }
}
