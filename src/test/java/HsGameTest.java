/*
 * Plays the HS game end to end through the MIDlet harness, reading and writing the game's statics
 * by reflection through the MIDlet's own class loader. The helpers find the running screen through
 * Display2.screenManager, and find the page and entry through whichever menu field that screen
 * has. Each key is followed by a wait on a condition that shows the key took effect. Tests run in
 * name order, and each one starts on the screen the previous one left. startHs enters HS once for
 * the whole class, so reordering or renaming tests breaks the chain.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** HS (jukebox screen 5) run through the MIDlet, one test per job in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HsGameTest {
    /**
     * The left soft key selects and the right soft key goes back on every HS screen these tests
     * use.
     */
    static final int SELECT = MidletHarness.LEFT_SOFT, BACK = MidletHarness.RIGHT_SOFT;

    /** A class as the MIDlet's own class loader sees it. */
    static Class hsClass(String name) throws Exception {
        // Classes from different loaders are distinct in Java, each with its own statics, so a
        // class must be looked up through the MIDlet's loader to read the running game's state.
        return MidletHarness.midlet().getClass().getClassLoader().loadClass(name);
    }

    /**
     * Reads a static field of any class in the MIDlet's loader; setAccessible lets it reach
     * non-public fields as well.
     */
    static Object st(String c, String f) throws Exception { java.lang.reflect.Field x = hsClass(c).getDeclaredField(f); x.setAccessible(true); return x.get(null); }

    /**
     * getField finds only public fields, so this reaches Display2's public statics only.
     */
    static Object d2(String field) throws Exception { return hsClass("Display2").getField(field).get(null); }

    static void setD2(String field, Object value) throws Exception { hsClass("Display2").getField(field).set(null, value); }

    static boolean flag(String field) throws Exception { return ((Boolean) d2(field)).booleanValue(); }

    /**
     * Reads element i of an array field as a Number, so it works for short arrays such as ratings
     * as well as int arrays such as scores.
     */
    static int d2Int(String field, int i) throws Exception { return ((Number) Array.get(d2(field), i)).intValue(); }

    /** The HS screen ScreenManager2 runs, once it runs it. */
    static Object current() throws Exception {
        Object manager = d2("screenManager");
        // Yields null while there is no manager or its state is not 0, that is, while a change of
        // screens is under way; callers see no screen until the change settles.
        return manager == null || ((Number) MidletHarness.get(manager, "state")).intValue() != 0 ? null : MidletHarness.get(manager, "current");
    }

    static String hs() throws Exception {
        Object current = current();
        // An empty name, rather than null, lets the waits compare with equals and simply keep
        // waiting during a change of screens.
        return current == null ? "" : current.getClass().getName();
    }

    /**
     * Reads the current screen's flags; the tests read bit 2 as paused, and the highest set bit as
     * the tutorial page.
     */
    static long state() throws Exception { return ((Long) MidletHarness.get(current(), "flags")).longValue(); }

    /** The menu page list of the current screen. */
    static Object menu() throws Exception {
        // The first of these fields that the current screen declares is its menu;
        // MidletHarness.get throws NoSuchFieldException for a field the screen lacks, so the next
        // name is tried.
        String[] names = { "sceneRoot", "scene", "commandMenu", "pauseMenu" };
        for (int i = 0; i < names.length; i++) {
            try {
                return MidletHarness.get(current(), names[i]);
            } catch (NoSuchFieldException e) {
                // another screen
            }
        }
        throw new NoSuchFieldException("menu");
    }

    static Object panel() throws Exception { return MidletHarness.get(menu(), "current"); }

    /**
     * The page is the position of the shown panel in the menu's scenes Vector, or -1 if that panel
     * is not in it.
     */
    static int page() throws Exception { return ((Vector) MidletHarness.get(menu(), "scenes")).indexOf(panel()); }

    static int item() throws Exception { return MidletHarness.getInt(MidletHarness.get(panel(), "content"), "current"); }

    /** Waits until the page has typed in and takes keys. */
    static void idle() throws Exception {
        // A panel in state 1 takes keys; a key pressed while the page is still typing in could be
        // lost.
        MidletHarness.waitFor("the page takes keys", () -> MidletHarness.getInt(panel(), "state") == 1);
    }

    /** Moves the selection down to the entry. */
    static void moveTo(int target) throws Exception {
        // Presses DOWN one step at a time and waits for the index to change each time. The target
        // must be an entry the menu can land on, because the menu wraps and skips disabled entries
        // (see test b).
        while (item() != target) {
            // Captured in a final local so the wait's lambda can compare against it.
            final int before = item();
            MidletHarness.action(Canvas.DOWN, "the next entry", () -> item() != before);
        }
    }

    /** Chooses the entry on the current page once it takes keys. */
    static void choose(int entry, String what, MidletHarness.Condition c) throws Exception {
        idle();
        moveTo(entry);
        MidletHarness.press(SELECT, what, c);
    }

    static void showPage(final int p) throws Exception {
        MidletHarness.waitFor("page " + p, () -> page() == p);
    }

    static void enterHs() throws Exception {
        final Object jukebox = MidletHarness.current();
        // The jukebox takes keys only in state 1 with no slide running, so keys sent earlier could
        // be lost.
        MidletHarness.waitFor("the jukebox is idle", () -> MidletHarness.getInt(jukebox, "state") == 1
                && !((Boolean) MidletHarness.get(jukebox, "slidingIn")).booleanValue()
                && !((Boolean) MidletHarness.get(jukebox, "slidingOut")).booleanValue());
        // HS is jukebox entry 5. Each LEFT moves one entry, and the next key waits for that slide
        // to end.
        while (MidletHarness.getInt(jukebox, "selectedIndex") != 5) {
            final int at = MidletHarness.getInt(jukebox, "selectedIndex");
            MidletHarness.action(Canvas.LEFT, "the next game", () -> MidletHarness.getInt(jukebox, "selectedIndex") != at);
            MidletHarness.waitFor("the slide ends", () -> !((Boolean) MidletHarness.get(jukebox, "slidingIn")).booleanValue()
                    && !((Boolean) MidletHarness.get(jukebox, "slidingOut")).booleanValue());
        }
        // FIRE first switches the display to MenuHost2; the HS title screen appears inside it
        // later, so the two are awaited in turn.
        MidletHarness.action(Canvas.FIRE, "HS starts", () -> "MenuHost2".equals(MidletHarness.screen()));
        MidletHarness.waitFor("HS shows the music question", () -> "TitleScene".equals(hs()));
    }

    /** From the title to the main menu. */
    static void toMainMenu() throws Exception {
        idle();
        MidletHarness.press(SELECT, "the logos start", () -> "SplashScreen2".equals(hs()));
        MidletHarness.waitFor("the main menu follows the logos", () -> "GameScreen2".equals(hs()));
    }

    /** From the main menu (or the map) into the mission of that slot of the map. */
    static void launchMission(final int slot) throws Exception {
        // The map is opened through main-menu entry 1 only when it is not already showing; after a
        // finished mission the map can already be the screen.
        if (!"MissionSelectScreen".equals(hs())) choose(1, "Start opens the mission map", () -> "MissionSelectScreen".equals(hs()));
        // The map takes keys once its selectDelay is negative and its flags are exactly 4; it is
        // checked again after every move.
        MidletHarness.waitFor("the map takes keys", () -> ((Number) MidletHarness.get(current(), "selectDelay")).longValue() < 0 && state() == 4);
        while (MidletHarness.getInt(current(), "selectedLevel") != slot) {
            final int at = MidletHarness.getInt(current(), "selectedLevel");
            // Picks the direction from where the cursor stands; for example, from slot 0 to slot 2
            // it presses DOWN twice.
            MidletHarness.action(at < slot ? Canvas.DOWN : Canvas.UP, "the next slot", () -> MidletHarness.getInt(current(), "selectedLevel") != at);
            MidletHarness.waitFor("the map takes keys", () -> ((Number) MidletHarness.get(current(), "selectDelay")).longValue() < 0);
        }
        // Flags of 8 mark the briefing, which is awaited the same way before SELECT starts the
        // mission.
        MidletHarness.press(SELECT, "the briefing", () -> state() == 8);
        MidletHarness.waitFor("the briefing takes keys", () -> ((Number) MidletHarness.get(current(), "selectDelay")).longValue() < 0);
        MidletHarness.press(SELECT, "the mission starts", () -> "LevelScreen".equals(hs()));
        // Display2.lastMission holds the slot minus one; launching slot 2 leaves it at 1.
        assertEquals(slot - 1, ((Number) d2("lastMission")).intValue());
    }

    static void launchMission() throws Exception { launchMission(2); }

    /** Flies strip by strip (each within the harness's bound), the game action held (0: none), until the screen shows. */
    static void fly(int gameAction, final String screen) throws Exception {
        // Turns the game action into this canvas's key code; 0 means no key is held.
        int code = gameAction == 0 ? 0 : ((Canvas) MidletHarness.current()).getKeyCode(gameAction);
        if (code != 0) MidletHarness.display().keyPressed(code);
        try {
            while (!screen.equals(hs())) {
                final Object strip = st("GameManager", "generation");
                // A wait lasts only until the next strip, seen as a change of
                // GameManager.generation, so a long flight never exceeds a single wait's bound.
                MidletHarness.waitFor("the next strip or " + screen, () -> screen.equals(hs()) || !strip.equals(st("GameManager", "generation")));
            }
        } finally {
            // The held key is released even if a wait fails, so the next test does not start with
            // it pressed.
            if (code != 0) MidletHarness.display().keyReleased(code);
        }
    }

    /** The helicopter's health. */
    static int lives() throws Exception {
        // Health is read through GameManager.getTrackEvents and its getLives method, both looked
        // up by name.
        Object threat = hsClass("GameManager").getMethod("getTrackEvents").invoke(null);
        return ((Number) threat.getClass().getMethod("getLives").invoke(threat)).intValue();
    }

    /** What the program prints on System.err while the step runs. */
    static String errDuring(MidletHarness.Condition step) throws Exception {
        java.io.PrintStream before = System.err;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        // The stream flushes on every write, so the whole log is in the buffer once the step
        // returns.
        System.setErr(new java.io.PrintStream(log, true));
        try {
            step.holds();
        } finally {
            // System.err is restored even when the step fails, so later tests print normally.
            System.setErr(before);
        }
        return log.toString();
    }

    @BeforeClass
    public static void startHs() throws Exception {
        MidletHarness.start();
        // Runs once for the class; every test after it starts from the screen the previous test
        // left.
        enterHs();
    }

    @Test
    public void a_musicQuestionThenLogos() throws Exception {
        // Language string 1 reading "Start" shows the language table is loaded before any menu is
        // used.
        assertEquals("Start", hsClass("LanguageLoader").getMethod("getString", new Class[] { int.class }).invoke(null, new Object[] { new Integer(1) }));
        idle();
        final boolean music = flag("musicOn");
        // Pressing BACK on the title switches music; pressing it twice leaves the setting as it
        // was.
        MidletHarness.press(BACK, "the music is switched", () -> flag("musicOn") != music);
        MidletHarness.press(BACK, "the music is switched back", () -> flag("musicOn") == music);
        MidletHarness.press(SELECT, "the logos start", () -> "SplashScreen2".equals(hs()));
        MidletHarness.waitFor("the main menu follows the logos", () -> "GameScreen2".equals(hs()));
    }

    @Test
    public void b_mainMenuSkipsTheDisabledTutorialEntry() throws Exception {
        showPage(0);
        idle();
        // The cursor starts on entry 1 because entry 0, the tutorial, is disabled. UP from 1 wraps
        // to the last entry, 5, and DOWN from 5 wraps past 0 back to 1.
        assertEquals(1, item());
        MidletHarness.action(Canvas.UP, "the last entry", () -> item() == 5);
        MidletHarness.action(Canvas.DOWN, "past entry 0 to Start", () -> item() == 1);
    }

    @Test
    public void c_settingsSwitchMusicAndSound() throws Exception {
        // Main-menu entry 2 opens page 1, whose entries 0 and 1 switch music and sound; music
        // stays switched when the test leaves.
        choose(2, "the settings page", () -> page() == 1);
        idle();
        final boolean music = flag("musicOn"), sound = flag("soundOn");
        MidletHarness.press(SELECT, "music switched", () -> flag("musicOn") != music);
        MidletHarness.action(Canvas.DOWN, "sound effects", () -> item() == 1);
        MidletHarness.press(SELECT, "sound switched", () -> flag("soundOn") != sound);
        MidletHarness.press(SELECT, "sound switched back", () -> flag("soundOn") == sound);
        MidletHarness.press(BACK, "the main menu", () -> page() == 0);
    }

    @Test
    public void d_helpPagesReturnToTheHelpMenu() throws Exception {
        // Entry 3 opens help page 3, and its entries 0 and 1 open pages 5 and 6; BACK from either
        // returns to page 3.
        choose(3, "the help menu", () -> page() == 3);
        choose(0, "the first help page", () -> page() == 5);
        MidletHarness.action(Canvas.DOWN, "scrolls", () -> true);
        MidletHarness.press(BACK, "the help menu", () -> page() == 3);
        choose(1, "the second help page", () -> page() == 6);
        MidletHarness.press(BACK, "the help menu", () -> page() == 3);
        MidletHarness.press(BACK, "the main menu", () -> page() == 0);
    }

    @Test
    public void e_aboutPage() throws Exception {
        choose(4, "the about page", () -> page() == 2);
        idle();
        MidletHarness.press(BACK, "the main menu", () -> page() == 0);
    }

    @Test
    public void f_tutorialPagesBehindTheDisabledEntry() throws Exception {
        idle();
        // The tutorial cannot be reached through its disabled menu entry, so screen 6 is handed to
        // ScreenManager2.setScreen directly.
        Object tutorial = Array.get(d2("screens"), 6);
        hsClass("ScreenManager2").getMethod("setScreen", new Class[] { hsClass("MenuHost") }).invoke(d2("screenManager"), new Object[] { tutorial });
        MidletHarness.waitFor("the tutorial", () -> "StageMenu".equals(hs()));
        // Each tutorial page sets its own flag bit, 4, 8, 16, 32 and then 64. Every page needs two
        // SELECTs: the first cuts the countdown, the second moves to the bit one place higher.
        for (long page = 4; page <= 64; page <<= 1) {
            final long p = page;
            MidletHarness.waitFor("page " + p, () -> Long.highestOneBit(state()) == p);
            MidletHarness.press(SELECT, "the countdown is cut", () -> ((Long) MidletHarness.get(current(), "countdown")).longValue() < 0);
            MidletHarness.press(SELECT, "the next page", () -> Long.highestOneBit(state()) == p << 1);
        }
        // After the 64 page, one more pair of SELECTs leaves the tutorial for the main menu.
        MidletHarness.press(SELECT, "the last countdown is cut", () -> ((Long) MidletHarness.get(current(), "countdown")).longValue() < 0);
        MidletHarness.press(SELECT, "the main menu after the last page", () -> "GameScreen2".equals(hs()));
    }

    @Test
    public void g_pauseMenuResumesSwitchesSoundRestartsAndLeaves() throws Exception {
        // In the pause menu, entry 0 resumes, entry 1 switches sound, entry 2 restarts and entry 3
        // goes to the main menu.
        launchMission();
        MidletHarness.press(BACK, "paused", () -> (state() & 2) != 0);
        choose(0, "resumed", () -> (state() & 2) == 0);
        MidletHarness.press(BACK, "paused", () -> (state() & 2) != 0);
        final boolean sound = flag("soundOn");
        choose(1, "sound switched", () -> flag("soundOn") != sound);
        choose(1, "sound switched back", () -> flag("soundOn") == sound);
        // A restart is recognised by GameManager.lanes becoming a new array, because the screen's
        // name alone does not change.
        final Object lanes = hsClass("GameManager").getField("lanes").get(null);
        choose(2, "the mission restarts", () -> "LevelScreen".equals(hs()) && hsClass("GameManager").getField("lanes").get(null) != lanes);
        // A restarted mission starts with all flags clear, so it is no longer paused.
        assertEquals(0, state());
        MidletHarness.press(BACK, "paused", () -> (state() & 2) != 0);
        choose(3, "the main menu", () -> "GameScreen2".equals(hs()));
    }

    @Test
    public void h_missionFlyFireAndFinish() throws Exception {
        launchMission();
        MidletHarness.action(Canvas.LEFT, "steers", () -> true);
        // Key '0' fires a rocket, and FIRE is held until at least one target counts as destroyed.
        MidletHarness.press('0', "a rocket", () -> true);
        MidletHarness.action(Canvas.FIRE, "a target is destroyed", () -> ((Integer) d2("destroyedCount")).intValue() > 0);
        // past the first strip, each strip's number is the count passed plus its place in view
        MidletHarness.waitFor("strips numbered in order", () -> {
            long passed = ((Long) st("GameManager", "generation")).longValue();
            Object[] lanes = (Object[]) st("GameManager", "lanes");
            for (int i = 0; i < lanes.length; i++)
                if (((Long) lanes[i].getClass().getMethod("getIndex").invoke(lanes[i])).longValue() != passed + i) return false;
            // passed > 0 keeps the very first strip, where generation is still 0, from satisfying
            // the wait.
            return passed > 0;
        });
        // Flies with no key held until the medal screen appears, and test i continues from that
        // screen.
        fly(0, "MedalScreen");
        assertTrue(((Number) hsClass("LevelScreen").getMethod("score").invoke(null)).intValue() > 0);
        // 255 is taken as the starting health; anything lower shows the helicopter was hit.
        assertTrue("the enemies fire back", lives() < 255);
    }

    @Test
    public void i_debriefMenuAndMedals() throws Exception {
        // Starts on the medal screen left by test h; BACK opens and then closes its menu without
        // leaving the screen.
        MidletHarness.press(BACK, "the debrief menu", () -> (state() & 2) != 0);
        idle();
        MidletHarness.press(BACK, "the menu closes", () -> (state() & 2) == 0);
        int medals = ((Number) MidletHarness.get(current(), "medalFlags")).intValue();
        // Each SELECT, sent once the reveal timer is negative, changes medalFlags; the loop ends
        // when no flags are left.
        while (medals != 0) {
            final int before = medals;
            MidletHarness.waitFor("the reveal takes keys", () -> ((Long) MidletHarness.get(current(), "timerMs")).longValue() < 0);
            MidletHarness.press(SELECT, "a medal", () -> ((Number) MidletHarness.get(current(), "medalFlags")).intValue() != before);
            medals = ((Number) MidletHarness.get(current(), "medalFlags")).intValue();
        }
        // Mission 1's rating may use only bits inside 0x777 and must have at least one of them
        // set.
        assertEquals(d2Int("ratings", 1) & 0x777, d2Int("ratings", 1));
        assertTrue(d2Int("ratings", 1) != 0);
        MidletHarness.waitFor("the reveal takes keys", () -> ((Long) MidletHarness.get(current(), "timerMs")).longValue() < 0);
        MidletHarness.press(SELECT, "the high scores", () -> "HighScoreScreen".equals(hs()));
        // Finishing the slot-2 mission moves lastMission from 1 to 2, and test l relies on that.
        assertEquals(2, ((Number) d2("lastMission")).intValue());
    }

    @Test
    public void j_highScoreNameByMultiTapAndTable() throws Exception {
        assertEquals(0, state());
        // Key '2' gives a pending "A", and Clear (-8) drops it, leaving "_". After a pause the
        // pending letter is committed, giving "A_". Key '3' then adds one of D, E or F.
        MidletHarness.press('2', "the key's first letter", () -> "A".equals(((Object) MidletHarness.get(MidletHarness.get(current(), "nameInput"), "text"))));
        MidletHarness.press(-8, "Clear drops the lone pending letter", () -> "_".equals(MidletHarness.get(MidletHarness.get(current(), "nameInput"), "text")));
        MidletHarness.press('2', "the key's first letter again", () -> "A".equals(MidletHarness.get(MidletHarness.get(current(), "nameInput"), "text")));
        MidletHarness.waitFor("the letter is committed", () -> "A_".equals(MidletHarness.get(MidletHarness.get(current(), "nameInput"), "text")));
        MidletHarness.press('3', "a second letter", () -> ((String) MidletHarness.get(MidletHarness.get(current(), "nameInput"), "text")).matches("A[DEF]"));
        MidletHarness.press(-8, "Clear drops only the pending letter", () -> "A_".equals(MidletHarness.get(MidletHarness.get(current(), "nameInput"), "text")));
        MidletHarness.press('3', "the second letter again", () -> ((String) MidletHarness.get(MidletHarness.get(current(), "nameInput"), "text")).matches("A[DEF]"));
        final String name = (String) MidletHarness.get(MidletHarness.get(current(), "nameInput"), "text");
        // SELECT stores the name and switches the screen to flags 4, the score table.
        MidletHarness.press(SELECT, "the table", () -> state() == 4);
        final Object box = MidletHarness.get(current(), "scoreBox");
        // The table's box must end at or above the bottom of the screen.
        assertTrue("the table's box lies on the screen", MidletHarness.getInt(box, "y") + MidletHarness.getInt(box, "height") <= ((Number) d2("screenHeight")).intValue());
        assertEquals(name, Array.get(d2("names"), 0));
        assertTrue(d2Int("scores", 0) > 0);
        MidletHarness.action(Canvas.RIGHT, "scrolls", () -> true);
        MidletHarness.press(SELECT, "the main menu", () -> "GameScreen2".equals(hs()));
    }

    @Test
    public void k_exitThroughTheConfirmPageToTheJukebox() throws Exception {
        // Main-menu entry 5 opens confirm page 4 with the cursor on 1. Entry 0 is disabled, so UP
        // wraps to 2, and choose then steps DOWN around to 1.
        choose(5, "the confirm page", () -> page() == 4);
        idle();
        assertEquals(1, item());
        MidletHarness.action(Canvas.UP, "past the disabled question to No", () -> item() == 2);
        // Anything printed on System.err while leaving is captured, so a NullPointerException that
        // is printed rather than thrown still fails the test.
        String err = errDuring(() -> { choose(1, "the jukebox", () -> "JukeBoxCanvas".equals(MidletHarness.screen())); return true; });
        assertFalse(err, err.contains("NullPointerException"));
        assertEquals(6, MidletHarness.getInt(MidletHarness.current(), "state"));
    }

    @Test
    public void l_savedProgressComesBackFromTheRecordStore() throws Exception {
        // Rating, name, lastMission and music are changed only in memory; entering HS again must
        // bring back the saved values.
        short rating = ((Number) Array.get(d2("ratings"), 1)).shortValue();
        Array.set(d2("ratings"), 1, new Short((short) 0));
        Array.set(d2("names"), 0, "");
        setD2("lastMission", new Integer(-1));
        final boolean music = flag("musicOn");
        setD2("musicOn", Boolean.valueOf(!music));
        final Object jukebox = MidletHarness.current();
        // FIRE skips the demo (state 4), BACK opens its menu (state 3), and FIRE returns to the
        // game list (state 1).
        MidletHarness.action(Canvas.FIRE, "the demo is skipped", () -> MidletHarness.getInt(jukebox, "state") == 4);
        MidletHarness.press(BACK, "the menu of the demo", () -> MidletHarness.getInt(jukebox, "state") == 3);
        MidletHarness.action(Canvas.FIRE, "the games", () -> MidletHarness.getInt(jukebox, "state") == 1);
        enterHs();
        assertEquals(rating, ((Number) Array.get(d2("ratings"), 1)).shortValue());
        assertTrue(((String) Array.get(d2("names"), 0)).startsWith("A"));
        assertEquals(music, flag("musicOn"));
        toMainMenu();
        choose(1, "the mission map", () -> "MissionSelectScreen".equals(hs()));
        // The map opens on slot 3, one past the lastMission of 2 left by test i.
        assertEquals(3, MidletHarness.getInt(current(), "selectedLevel"));
    }

    @Test
    public void m_enemiesShootTheHelicopterDownAndKillsCount() throws Exception {
        // Slot 8 is flown with FIRE held and no steering, until the helicopter is shot down and
        // the high-score screen shows.
        launchMission(8);
        fly(Canvas.FIRE, "HighScoreScreen"); // firing, never dodging
        assertTrue(lives() <= 0);
        int kinds = 0;
        // Counts more than one kind of enemy killed, across the nine kill counters.
        for (int i = 0; i < 9; i++) kinds += d2Int("counts", i) > 0 ? 1 : 0;
        assertTrue("kills of more than one kind", kinds > 1);
        final int score = ((Number) hsClass("LevelScreen").getMethod("score").invoke(null)).intValue();
        MidletHarness.press(SELECT, "the table", () -> state() == 4);
        boolean shown = false;
        // The run's score must appear among the ten entries of the table.
        for (int i = 0; i < 10; i++) shown |= d2Int("scores", i) == score;
        assertTrue(shown);
        MidletHarness.press(SELECT, "the main menu", () -> "GameScreen2".equals(hs()));
    }

    @Test
    public void n_missionFlownWithoutFiringEnds() throws Exception {
        launchMission();
        // Holding UP without firing must end the mission with none of the 0x111 medal bits set.
        fly(Canvas.UP, "MedalScreen");
        assertEquals(0, ((Number) MidletHarness.get(current(), "medalFlags")).intValue() & 0x111);
    }

    @Test
    public void o_quitFromThePauseMenu() throws Exception {
        // Starts on the medal screen left by test n. Entry 2 of its menu restarts the mission, and
        // pause entry 4 leaves for the jukebox.
        MidletHarness.press(BACK, "the debrief menu", () -> (state() & 2) != 0);
        choose(2, "the mission restarts", () -> "LevelScreen".equals(hs()));
        MidletHarness.press(BACK, "paused", () -> (state() & 2) != 0);
        String err = errDuring(() -> { choose(4, "the jukebox", () -> "JukeBoxCanvas".equals(MidletHarness.screen())); return true; });
        assertFalse(err, err.contains("NullPointerException"));
    }
}
