/*
 * Drives one running MIDlet through the jukebox's screens: browsing the games, the background
 * menu, the buy screen and its shop request, starting the first game, leaving it, and quitting.
 * The a_ to z_ prefixes with NAME_ASCENDING fix the order, and each test starts from the screen
 * the one before left, so they cannot run alone. Every read goes through MidletHarness by field
 * name, because the program's classes live in the emulator's own class loader. The state numbers
 * the tests wait for are 0 intro, 1 games, 2 background menu, 3 buy menu, 4 and 5 buy screens, 6
 * the demo shown after a game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jukebox's jobs, in the order a player meets them; one MIDlet for the whole class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JukeBoxTest {
    /**
     * The jukebox canvas currently shown; f_ replaces it once the game hands the display back.
     */
    static Object jukebox;

    @BeforeClass
    public static void startMidlet() throws Exception {
        MidletHarness.start();
        jukebox = MidletHarness.current();
        // Starting once here means every test shares one MIDlet, and a failure early on leaves the
        // later tests on the wrong screen.
        assertEquals("JukeBoxCanvas", MidletHarness.screen());
    }

    static int state() throws Exception { return MidletHarness.getInt(jukebox, "state"); }

    static int selected() throws Exception { return MidletHarness.getInt(jukebox, "selectedIndex"); }

    static long introTime() throws Exception { return ((Long) MidletHarness.get(jukebox, "introTime")).longValue(); }

    /**
     * Browsing counts as settled only in state 1 with neither slide running.
     */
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
        // Selections run from 1 to 5: LEFT on 1 wraps to 5, and RIGHT on 5 wraps back to 1.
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
        // destroyed is set by the harness's host proxy when the program calls notifyDestroyed, so
        // false means the menu did not end the MIDlet.
        assertFalse(MidletHarness.destroyed);
    }

    @Test
    public void d_buyScreenOpensTheSelectedGamesShopPage() throws Exception {
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the buy screen", () -> state() == 5);
        // Cleared first so that size 1 counts only the request this FIRE makes; the URL is the
        // assertion message, so a failure shows it.
        MidletHarness.requests.clear();
        MidletHarness.action(Canvas.FIRE, "a shop request", () -> MidletHarness.requests.size() == 1);
        assertTrue(MidletHarness.requests.get(0), MidletHarness.requests.get(0).indexOf("article=1384339") > 0);
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "back to the games", () -> state() == 1);
        // Leaving the buy screen keeps the game selected in b_.
        assertEquals(2, selected());
    }

    @Test
    public void e_fireStartsTheSelectedGame() throws Exception {
        MidletHarness.action(Canvas.LEFT, "the first game", () -> selected() == 1);
        MidletHarness.waitFor("the slide ends", () -> idle());
        // From game 2, LEFT returns to game 1, and FIRE on it hands the display to the game's own
        // canvas.
        MidletHarness.action(Canvas.FIRE, "the first game runs", () -> MidletHarness.screen().equals("GameScreen"));
    }

    static Object prScreen() throws Exception {
        // The game keeps its screens in SaveGame.screenManager; the class is found by name in the
        // MIDlet's loader.
        return MidletHarness.get(MidletHarness.getStatic("SaveGame", "screenManager"), "currentScreen");
    }

    static Object titlePage(Object title) throws Exception {
        return ((Object[]) MidletHarness.get(MidletHarness.get(title, "menu"), "screens"))[0];
    }

    @Test
    public void f_leavingAGameShowsTheDemoThenTheBuyMenu() throws Exception {
        // The first game's own way out: its music question, its title, then QUIT and YES.
        MidletHarness.action(Canvas.FIRE, "the splash", () -> prScreen().getClass().getName().equals("SplashScreen4"));
        MidletHarness.action(Canvas.FIRE, "the title", () -> prScreen().getClass().getName().equals("TitleScreen"));
        Object title = prScreen();
        // The menu's first page has no focused widget until it is built; waitFor treats the
        // exceptions of a half-built screen as not yet.
        MidletHarness.waitFor("the title menu", () -> MidletHarness.get(titlePage(title), "current") != null);
        Object page = titlePage(title);
        Object play = MidletHarness.get(page, "current");
        // play is the focused widget object, so any change of identity means UP moved the focus.
        MidletHarness.action(Canvas.UP, "QUIT", () -> MidletHarness.get(page, "current") != play);
        MidletHarness.action(Canvas.FIRE, "the quit question", () -> MidletHarness.getInt(MidletHarness.get(title, "menu"), "index") == 1);
        // The condition holds at once: the key is held only until waitFor returns, then released
        // after the press's cooldown.
        MidletHarness.action(Canvas.DOWN, "YES", () -> true);
        MidletHarness.action(Canvas.FIRE, "the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        jukebox = MidletHarness.current();
        // State 6 with selection 1: the jukebox shows its demo for the game just left.
        assertEquals(6, state());
        assertEquals(1, selected());
        // FIRE skips each demo picture; then the buy screen of the game just left
        MidletHarness.waitFor("the first picture", () -> introTime() > 500);
        // introTime jumps to 8500 or beyond when FIRE skips the first picture; the wait for more
        // than 500 first makes sure that picture is running.
        MidletHarness.action(Canvas.FIRE, "the second picture", () -> introTime() >= 8500);
        MidletHarness.waitFor("the second picture shows", () -> introTime() > 9500);
        MidletHarness.action(Canvas.FIRE, "the buy screen", () -> state() == 4);
        MidletHarness.requests.clear();
        MidletHarness.action(Canvas.FIRE, "a shop request", () -> MidletHarness.requests.size() == 1);
        // A different article than in d_, where game 2 was selected; here it is game 1's page.
        assertTrue(MidletHarness.requests.get(0), MidletHarness.requests.get(0).indexOf("article=1384341") > 0);
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "the buy menu", () -> state() == 3);
        MidletHarness.action(Canvas.DOWN, "buy", () -> MidletHarness.getInt(jukebox, "menuIndex") == 1);
        // The buy menu's entry at index 1 reopens the buy screen.
        MidletHarness.action(Canvas.FIRE, "the buy screen again", () -> state() == 4);
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "the buy menu", () -> state() == 3);
        // Reopened, the buy menu's entry for the games is the one FIRE takes without a move.
        MidletHarness.action(Canvas.FIRE, "back to the games", () -> state() == 1);
        assertFalse(MidletHarness.destroyed);
    }

    @Test
    public void z_backgroundMenuQuitEndsTheMidlet() throws Exception {
        // Named z so it runs last: it ends the MIDlet every other test needs.
        MidletHarness.waitFor("the games", () -> idle());
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "the background menu", () -> state() == 2);
        MidletHarness.action(Canvas.DOWN, "quit", () -> MidletHarness.getInt(jukebox, "menuIndex") == 1);
        MidletHarness.action(Canvas.FIRE, "the MIDlet ends", () -> MidletHarness.destroyed);
    }
}
