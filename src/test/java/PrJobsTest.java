/*
 * Plays through the first jukebox game in the order a player meets its screens, on one MIDlet
 * shared by every test, so the a_ to j_ prefixes with NAME_ASCENDING are load-bearing: each test
 * starts where the one before stopped, and i_ checks values set by c_, d_, e_ and g_. All state is
 * read and written by field name through MidletHarness. Menus are driven by text id: focus moves
 * UP or DOWN until the wanted id is on the focused row, choose holds FIRE until the page takes it.
 * Races are shortened by setting a rider's position near the line.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * PR's jobs (screen 1), reached from the jukebox, in the order a player meets them; one MIDlet for the class.
 * The championship and the time trial sit behind disabled entries and are opened directly.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrJobsTest {
    /**
     * Reassigned in h_ when the game hands the display back, since i_ must drive whichever jukebox
     * canvas is then shown.
     */
    static Object jukebox;

    @BeforeClass
    public static void startPr() throws Exception {
        MidletHarness.start();
        jukebox = MidletHarness.current();
        enterFromTheJukebox();
    }

    static void enterFromTheJukebox() throws Exception {
        MidletHarness.waitFor("the jukebox's games", () -> num(jukebox, "state") == 1
                && !MidletHarness.flag(jukebox, "slidingIn") && !MidletHarness.flag(jukebox, "slidingOut"));
        // Selection 1 is the game these tests play; the jukebox shows it again after leaving the
        // game, which i_ relies on when entering a second time.
        assertEquals(1, num(jukebox, "selectedIndex"));
        MidletHarness.action(Canvas.FIRE, "PR starts", () -> MidletHarness.screen().equals("GameScreen"));
    }

    // ---- reading the program's state by name


    static int num(Object o, String name) throws Exception { return ((Number) MidletHarness.get(o, name)).intValue(); }

    static Object save(String name) throws Exception { return MidletHarness.getStatic("SaveGame", name); }

    static boolean saveFlag(String name) throws Exception { return ((Boolean) save(name)).booleanValue(); }

    /**
     * Number, not Integer, because some SaveGame fields are stored as bytes: i_ writes difficulty
     * as a Byte.
     */
    static int saveNum(String name) throws Exception { return ((Number) save(name)).intValue(); }

    static int staticNum(String className, String name) throws Exception {
        return ((Number) MidletHarness.getStatic(className, name)).intValue();
    }

    static Object screenManager() throws Exception { return save("screenManager"); }

    /** PR's current screen (SaveGame.screenManager.currentScreen). */
    static Object cs() throws Exception { return MidletHarness.get(screenManager(), "currentScreen"); }

    /** The named screen is current and started. */
    static boolean on(String name) throws Exception {
        // screenPending stays true while a screen change is under way; without that check a new
        // screen could be used before it has started.
        return cs().getClass().getName().equals(name) && !MidletHarness.flag(screenManager(), "screenPending");
    }

    static boolean title() throws Exception {
        // Only in this state do the title menu's keys count; the fade is tracked by a static field
        // of TitleScreen, the rest by fields of the current screen.
        return on("TitleScreen") && MidletHarness.flag(cs(), "running") && !MidletHarness.flag(cs(), "transitioning")
                && !((Boolean) MidletHarness.getStatic("TitleScreen", "fadingIn")).booleanValue();
    }

    /**
     * Race screens keep their state statically; the values the tests wait for are 1 camera sweep,
     * 3 racing, 4 results, 5 pause or finish menu, 6 finished.
     */
    static int raceState() throws Exception { return staticNum("RaceScreen2", "state"); }

    static int trialState() throws Exception { return staticNum("RaceScreen5", "state"); }

    // ---- the menus (ScreenManager3 of pages, each a SlotScheduler with a focused widget)

    static Object menu() throws Exception { return MidletHarness.get(cs(), "menu"); }

    /**
     * The number of the menu's current page, used as an index into its screens array.
     */
    static int index() throws Exception { return MidletHarness.getInt(menu(), "index"); }

    static Object page(Object menu) throws Exception {
        return ((Object[]) MidletHarness.get(menu, "screens"))[MidletHarness.getInt(menu, "index")];
    }

    /** The text id on the focused row. */
    static int label(Object page) throws Exception {
        Object w = MidletHarness.get(page, "current");
        String k = w.getClass().getName();
        // Toggle rows show one of two ids, whichever currentIndex holds; any other widget gives
        // -1, which matches no wanted id.
        return k.equals("TextToggleButton") ? num(w, "currentIndex") : k.equals("TextLabel") ? num(w, "textIndex") : -1;
    }

    /** Moves the focus with UP or DOWN until one of the text ids is on it. */
    static void focus(int direction, int... ids) throws Exception {
        final Object page = page(menu());
        // At most ten moves, so a missing id fails rather than looping; the failure names only the
        // first id wanted.
        for (int i = 0; i < 10; i++) {
            int shown = label(page);
            for (int id : ids)
                if (shown == id) return;
            final Object before = MidletHarness.get(page, "current");
            // The wait is for a different focused widget object, so the next label read sees the
            // new row and not the old one.
            MidletHarness.action(direction, "the focus moves", () -> MidletHarness.get(page, "current") != before);
        }
        fail("text " + ids[0] + " is not on the page");
    }

    static boolean taken(Object page) throws Exception {
        // Any one of these three flags means the page has accepted the key, which may be before
        // the chosen row has had its effect.
        return MidletHarness.flag(page, "queued") || MidletHarness.flag(page, "slotRequested") || MidletHarness.flag(page, "done");
    }

    /** Chooses the focused row: FIRE is held until the page has taken it (before the row acts). */
    static void choose() throws Exception {
        final Object page = page(menu());
        // The page object is fixed before the press, so the condition watches the page the key
        // went to even if the menu moves on to another.
        MidletHarness.action(Canvas.FIRE, "the row is chosen", () -> taken(page));
    }

    /** Presses the page's left soft key (back) until the page has taken it. */
    static void back() throws Exception {
        final Object page = page(menu());
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the soft key is taken", () -> taken(page));
    }

    /**
     * For example openPage(DOWN, 3, 3) focuses the row with text 3, chooses it and waits until the
     * menu shows page 3.
     */
    static void openPage(int direction, int id, final int page) throws Exception {
        focus(direction, id);
        choose();
        MidletHarness.waitFor("menu page " + page, () -> index() == page);
    }

    static String text(Object page) throws Exception {
        // The indicator is searched under the page's head, not the page itself.
        Object indicator = find(MidletHarness.get(page, "head"), "Indicator");
        StringBuffer b = new StringBuffer();
        // Every line, the last included, ends with a newline, which is why b_ checks for a version
        // line ending in one.
        for (Object line : (Vector) MidletHarness.get(indicator, "lines"))
            b.append(line).append('\n');
        return b.toString();
    }

    /**
     * Depth first: a node is checked, then everything under its first child, then its next
     * sibling; the first match wins, null when there is none.
     */
    static Object find(Object node, String className) throws Exception {
        for (; node != null; node = MidletHarness.get(node, "nextSibling")) {
            if (node.getClass().getName().equals(className)) return node;
            Object found = find(MidletHarness.get(node, "firstChild"), className);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the call between two frames of PR's loop (flushFrame is synchronized on the canvas). */
    static void betweenFrames(Object target, String method, Object arg) throws Exception {
        // Holding the canvas's monitor keeps the call out of a frame being drawn; the first public
        // method of that name with one parameter is taken.
        synchronized (MidletHarness.current()) {
            for (Method m : target.getClass().getMethods())
                if (m.getName().equals(method) && m.getParameterTypes().length == 1) {
                    m.invoke(target, arg);
                    return;
                }
        }
        // Reached only when no such method exists, after the lock is released.
        throw new NoSuchMethodException(method);
    }

    // ---- the screens that take FIRE on a panel

    /** FIRE on the planet screen until its bottom panel starts to close. */
    static void firePlanet() throws Exception {
        final Object box = MidletHarness.get(cs(), "bottomButton");
        // The closing of the bottom panel is the sign the planet screen took the key.
        MidletHarness.action(Canvas.FIRE, "the planet is taken", () -> !MidletHarness.flag(box, "open"));
    }

    static void fireRider() throws Exception {
        final Object box = MidletHarness.get(cs(), "rightPanel");
        MidletHarness.action(Canvas.FIRE, "the rider is taken", () -> !MidletHarness.flag(box, "open"));
    }

    /** Skips the camera sweep and waits for the racing state. */
    static Object raceStarts() throws Exception {
        // The race opens in state 1, the sweep; FIRE is held until it leaves that state, then
        // state 3 follows after the countdown.
        MidletHarness.waitFor("the race", () -> on("RaceScreen2"));
        MidletHarness.action(Canvas.FIRE, "the sweep is skipped", () -> raceState() != 1);
        MidletHarness.waitFor("the countdown ends", () -> raceState() == 3);
        // The player's rider, returned so a test can read or set its position.
        return MidletHarness.get(cs(), "player");
    }

    static void pause() throws Exception {
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the pause menu", () -> raceState() == 5);
        // The pause menu takes keys only once finishSubstate reaches 2; choosing earlier could be
        // lost.
        MidletHarness.waitFor("the pause menu takes keys", () -> num(cs(), "finishSubstate") == 2);
    }

    @Test
    public void a_musicChoiceThenSplashThenTitle() throws Exception {
        // the language page is skipped: the music page opens first
        MidletHarness.waitFor("the music page", () -> on("MenuScreen") && MidletHarness.flag(cs(), "initialized"));
        // The music page is page 1 with text 85 focused first; choosing 86 below it leaves the
        // music off.
        assertEquals(1, index());
        assertEquals(85, label(page(menu())));
        focus(Canvas.DOWN, 86);
        choose();
        MidletHarness.waitFor("the splash", () -> on("SplashScreen4"));
        assertFalse(saveFlag("musicOn"));
        // the splash ends by itself
        MidletHarness.waitFor("the title menu", () -> title());
        assertEquals(0, index());
        // The main page opens on text 54, the row that f_ and j_ use to reach page 11.
        assertEquals(54, label(page(menu())));
    }

    @Test
    public void b_creditsHelpAndAboutWithTheVersion() throws Exception {
        // Page 3 holds the info rows: 4 opens page 8, 6 page 7, 8 page 6, and back from each
        // returns to page 3.
        openPage(Canvas.DOWN, 3, 3);
        openPage(Canvas.DOWN, 4, 8);
        assertTrue("the credits run over several lines", text(page(menu())).split("\n").length > 1);
        back();
        MidletHarness.waitFor("the info page", () -> index() == 3);
        openPage(Canvas.DOWN, 6, 7);
        back();
        MidletHarness.waitFor("the info page", () -> index() == 3);
        openPage(Canvas.DOWN, 8, 6);
        // The message is the whole text, so a failure shows what the page holds.
        assertTrue(text(page(menu())), text(page(menu())).endsWith("\nv.1.0.0\n"));
        back();
        MidletHarness.waitFor("the info page", () -> index() == 3);
        back();
        MidletHarness.waitFor("the main page", () -> index() == 0);
    }

    @Test
    public void c_optionsMusicVibrationDetail() throws Exception {
        openPage(Canvas.DOWN, 10, 4);
        // Either id is accepted on toggle rows since the row shows whichever matches the current
        // setting; a_ left music off, so choosing turns it on.
        focus(Canvas.DOWN, 85, 86);
        choose();
        MidletHarness.waitFor("music on", () -> saveFlag("musicOn"));
        focus(Canvas.DOWN, 12, 13);
        choose();
        MidletHarness.waitFor("vibration off", () -> !saveFlag("sfxOn"));
        focus(Canvas.DOWN, 14, 15);
        choose();
        // Detail is held in SaveGame.difficulty, here 1; i_ later expects this value back.
        MidletHarness.waitFor("low detail", () -> saveNum("difficulty") == 1);
        back();
        MidletHarness.waitFor("the main page", () -> index() == 0);
    }

    @Test
    public void d_tutorialWalksCheckpointsAndHudThenIsDone() throws Exception {
        openPage(Canvas.DOWN, 54, 11);
        // Page 11 is opened through text 54 from the main page.
        assertEquals("TUTORIAL on top until it is done", 82, label(page(menu())));
        choose();
        MidletHarness.waitFor("the tutorial", () -> on("RaceScreen8"));
        int checkpoints = 0, hud = -1;
        // Up to 30 FIRE presses; each waits until the tutorial's combined state changes or the
        // screen is left, so no press is counted twice.
        for (int i = 0; i < 30 && on("RaceScreen8"); i++) {
            final Object t = cs();
            final String before = tutorial(t);
            MidletHarness.action(Canvas.FIRE, "the tutorial moves on", () -> !on("RaceScreen8") || !tutorial(t).equals(before));
            if (on("RaceScreen8")) {
                checkpoints = Math.max(checkpoints, num(t, "checkpointIndex"));
                // HUD steps are counted by lapIndex, but only while the static phase is 2.
                if (staticNum("RaceScreen8", "phase") == 2) hud = Math.max(hud, num(t, "lapIndex"));
            }
        }
        // The largest values seen: three checkpoints, and HUD step 6.
        assertEquals(3, checkpoints);
        assertEquals(6, hud);
        assertTrue(saveFlag("tutorialDone"));
        MidletHarness.waitFor("the title menu", () -> title());
    }

    static String tutorial(Object t) throws Exception {
        // Phase, checkpoint, HUD step and overlay flag in one string, so a change in any of them
        // counts as the tutorial moving on.
        return staticNum("RaceScreen8", "phase") + " " + num(t, "checkpointIndex") + " " + num(t, "lapIndex") + " "
                + MidletHarness.getStatic("RaceScreen8", "overlayShown");
    }

    @Test
    public void e_championshipNewRaceGivesStandingsAndTheNextPlanet() throws Exception {
        // CHAMPIONSHIP is a disabled entry: its page is opened directly
        betweenFrames(menu(), "setCurrent", Integer.valueOf(2));
        // Page 2 is the championship page, where text 39 starts a new one.
        MidletHarness.waitFor("the championship page", () -> index() == 2);
        focus(Canvas.DOWN, 39);
        choose();
        MidletHarness.waitFor("the planets", () -> on("PlanetSelectScreen") && MidletHarness.flag(cs(), "isReady"));
        assertTrue(saveFlag("careerMode"));
        firePlanet();
        MidletHarness.waitFor("the riders", () -> on("RiderSelectScreen"));
        fireRider();
        // After the rider, the planet screen opens again for the championship's planet before the
        // race.
        MidletHarness.waitFor("the saved championship's planet", () -> on("PlanetSelectScreen") && MidletHarness.flag(cs(), "isReady"));
        assertTrue(saveFlag("inGame"));
        // A new championship starts with every score at zero.
        for (int s : (int[]) save("scores"))
            assertEquals(0, s);
        firePlanet();
        Object player = raceStarts();
        // shortcut: a lap takes about 15 s of play; the player is put near the line
        MidletHarness.set(player, "position", Float.valueOf(0.97f));
        MidletHarness.waitFor("the finish", () -> raceState() == 6);
        final Object race = cs();
        MidletHarness.action(Canvas.FIRE, "the results", () -> raceState() == 4);
        // FIRE moves from the finish to state 4, then to resultPhase 1, where the placements are
        // filled in.
        MidletHarness.action(Canvas.FIRE, "the standings", () -> num(race, "resultPhase") == 1);
        int[] placements = (int[]) MidletHarness.get(race, "placements");
        assertEquals(1, placements[0]);
        // 21 is 1 + 2 + 3 + 4 + 5 + 6, the sum when the six riders hold places 1 to 6; the player,
        // put near the line, must be first.
        assertEquals(21, placements[0] + placements[1] + placements[2] + placements[3] + placements[4] + placements[5]);
        // resultPhase 4 is reached after the standings; by then the next planet and the saved
        // selection are written.
        MidletHarness.action(Canvas.FIRE, "the next planet", () -> num(race, "resultPhase") == 4);
        assertEquals(2, saveNum("planetIndex"));
        byte[] saved = (byte[]) save("selectionBytes");
        assertEquals(2, saved[0]);
        // The saved selection's first byte is the planet, 2, and its second the pilot.
        assertEquals(saveNum("pilotIndex"), saved[1]);
        MidletHarness.waitFor("the next planet", () -> on("PlanetSelectScreen") && MidletHarness.flag(cs(), "isReady"));
    }

    @Test
    public void f_pauseMenuResumesTogglesRestartsAndLeaves() throws Exception {
        // Starts from the next planet's screen that e_ left open.
        firePlanet();
        final Object player = raceStarts();
        // Waiting until the rider moves makes the pause interrupt the racing state, which
        // savedState then records as 3.
        MidletHarness.waitFor("the rider moves", () -> ((Float) MidletHarness.get(player, "position")).floatValue() > 0.005f);
        pause();
        assertEquals(3, staticNum("RaceScreen2", "savedState"));
        // The pause menu opens on text 45, resume.
        assertEquals(45, label(page(menu())));
        choose();
        MidletHarness.waitFor("resumed", () -> raceState() == 3);

        pause();
        final boolean vibration = saveFlag("sfxOn");
        focus(Canvas.DOWN, 12, 13);
        choose();
        MidletHarness.waitFor("vibration toggled", () -> saveFlag("sfxOn") != vibration);
        // After a toggle the focus is back on text 45 before the next focus move starts.
        MidletHarness.waitFor("the pause menu takes keys", () -> label(page(menu())) == 45);
        focus(Canvas.DOWN, 44);
        choose();
        MidletHarness.waitFor("the race restarts", () -> on("RaceScreen2") && raceState() == 1);
        // A restart returns to the sweep, state 1, with the new player's position at zero.
        assertEquals(0f, ((Float) MidletHarness.get(MidletHarness.get(cs(), "player"), "position")).floatValue(), 0f);

        pause();
        // Text 46 on the pause menu opens page 1, whose text 32 leaves to the title; tempIndex 0
        // is the focus it opens with.
        openPage(Canvas.DOWN, 46, 1);
        assertEquals(0, num(cs(), "tempIndex"));
        focus(Canvas.DOWN, 32);
        choose();
        MidletHarness.waitFor("the title menu", () -> title());
        // Leaving the race ends the championship's inGame flag.
        assertFalse(saveFlag("inGame"));
    }

    @Test
    public void g_timeTrialSetsTheBestTime() throws Exception {
        // the time trial entry is disabled: its screen is opened directly
        betweenFrames(screenManager(), "setScreen", ((Object[]) save("screens"))[7]);
        MidletHarness.waitFor("the time trial", () -> on("RaceScreen5"));
        final Object trial = cs();
        // a pause during the fly-in keeps the fly-in's time: on resuming, the sweep goes on
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the pause menu", () -> trialState() == 5);
        // previousState 1 shows the pause came during the sweep.
        assertEquals(1, staticNum("RaceScreen5", "previousState"));
        MidletHarness.waitFor("the pause menu takes keys", () -> num(trial, "phase") == 2);
        focus(Canvas.DOWN, 45);
        choose();
        MidletHarness.waitFor("resumed", () -> trialState() != 5);
        // Resuming returns to the sweep with time left on it rather than to the countdown.
        MidletHarness.waitFor("the sweep goes on", () -> trialState() == 1 && ((Long) MidletHarness.get(trial, "remainingTime")).longValue() > 0);
        MidletHarness.action(Canvas.FIRE, "the sweep is skipped", () -> trialState() != 1);
        MidletHarness.waitFor("the countdown ends", () -> trialState() == 3);
        // shortcut: the lap takes about 28 s alone; the rider is put near the line
        MidletHarness.set(MidletHarness.get(trial, "rider"), "position", Float.valueOf(0.97f));
        MidletHarness.waitFor("the finish", () -> trialState() == 4);
        // Best times are stored per planet at planetIndex - 1.
        final int slot = saveNum("planetIndex") - 1;
        MidletHarness.waitFor("a new record", () -> MidletHarness.flag(trial, "newRecord"));
        long raceTime = ((Long) MidletHarness.get(trial, "raceTime")).longValue();
        assertTrue(raceTime > 0);
        // The lap just run becomes the stored best time for the planet.
        assertEquals(raceTime, ((long[]) save("bestTimes"))[slot]);
        MidletHarness.action(Canvas.FIRE, "the finish menu", () -> trialState() == 5);
        MidletHarness.waitFor("the finish menu takes keys", () -> num(trial, "phase") == 2);
        // The finish menu is the time trial's page 2; 46 then 32 leave it for the title as in f_.
        assertEquals(2, index());
        openPage(Canvas.DOWN, 46, 1);
        focus(Canvas.DOWN, 32);
        choose();
        MidletHarness.waitFor("the title menu", () -> title());
    }

    @Test
    public void h_quitFromTheMainMenuReturnsToTheJukebox() throws Exception {
        // UP to text 0, whose English text PrDataTest checks as QUIT, opens page 1; there 33 is
        // focused first and 32 leaves the game.
        openPage(Canvas.UP, 0, 1);
        assertEquals(33, label(page(menu())));
        focus(Canvas.DOWN, 32);
        choose();
        MidletHarness.waitFor("the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        jukebox = MidletHarness.current();
        // State 6: the jukebox shows the demo for the game just left.
        assertEquals(6, num(jukebox, "state"));
        assertFalse(MidletHarness.destroyed);
    }

    @Test
    public void i_savesAreRestoredOnReentry() throws Exception {
        // back to the games: past the demo pictures and the buy screen
        MidletHarness.toTheGames(jukebox);
        // what was saved on leaving is changed in memory; entering PR must read it back
        final int detail = saveNum("difficulty");
        final boolean vibration = saveFlag("sfxOn");
        final long[] best = ((long[]) save("bestTimes")).clone();
        final byte[] championship = ((byte[]) save("selectionBytes")).clone();
        assertEquals(1, detail);
        assertTrue(saveFlag("tutorialDone"));
        assertEquals(2, championship[0]);
        assertTrue(best[saveNum("planetIndex") - 1] > 0);
        // Overwriting the in-memory copies means the later assertions pass only if entering the
        // game reads the saved data back.
        MidletHarness.setStatic("SaveGame", "difficulty", Byte.valueOf((byte) 2));
        MidletHarness.setStatic("SaveGame", "sfxOn", Boolean.valueOf(!vibration));
        MidletHarness.setStatic("SaveGame", "tutorialDone", Boolean.FALSE);
        Arrays.fill((long[]) save("bestTimes"), 0L);
        ((byte[]) save("selectionBytes"))[0] = -1;
        enterFromTheJukebox();
        MidletHarness.waitFor("the music page", () -> on("MenuScreen") && MidletHarness.flag(cs(), "initialized"));
        // No focus move: the music page's first row is chosen this time, which turns the music on.
        choose();
        MidletHarness.action(Canvas.FIRE, "the splash is skipped", () -> on("TitleScreen"));
        assertTrue(saveFlag("musicOn"));
        assertEquals(detail, saveNum("difficulty"));
        assertEquals(vibration, saveFlag("sfxOn"));
        assertTrue(saveFlag("tutorialDone"));
        assertArrayEquals(best, (long[]) save("bestTimes"));
        // Checked against clones taken before the overwrite.
        assertArrayEquals(championship, (byte[]) save("selectionBytes"));
        MidletHarness.waitFor("the title menu", () -> title());
    }

    @Test
    public void j_singleRaceOfSixToTheFinishThenBackToTheJukebox() throws Exception {
        openPage(Canvas.DOWN, 54, 11);
        // Text 16 on page 11 starts a single race, which is not career mode.
        focus(Canvas.DOWN, 16);
        choose();
        MidletHarness.waitFor("the planets", () -> on("PlanetSelectScreen") && MidletHarness.flag(cs(), "isReady"));
        assertFalse(saveFlag("careerMode"));
        firePlanet();
        MidletHarness.waitFor("the planet is shown", () -> num(cs(), "phase") == 1);
        // The first FIRE shows the planet, phase 1, and the second chooses it.
        firePlanet();
        MidletHarness.waitFor("the riders", () -> on("RiderSelectScreen"));
        // the panel turns its page after 2.7 s and slides in again with the chosen rider's data
        final Object riders = cs(), hud = MidletHarness.get(riders, "hud");
        MidletHarness.waitFor("the panel's next page", () -> num(hud, "flags") == 2 && MidletHarness.flag(hud, "visible"));
        final int chosen = num(riders, "selected");
        // Once the panel has turned to its second page it holds the selected rider's index and the
        // name from that rider's displayName.
        assertEquals(chosen, num(hud, "index"));
        assertEquals(MidletHarness.get(((Object[]) MidletHarness.get(riders, "riders"))[chosen], "displayName"), MidletHarness.get(hud, "name"));
        fireRider();
        int points = 0;
        // The scores before the race, so the race's own points can be found by difference.
        for (int s : (int[]) save("scores"))
            points += s;
        final Object player = raceStarts();
        assertEquals(6, ((Object[]) MidletHarness.get(cs(), "racers")).length);
        MidletHarness.waitFor("the riders race", () -> raceState() == 3
                && ((Float) MidletHarness.get(player, "position")).floatValue() > 0.1f);
        MidletHarness.waitFor("the finish", () -> raceState() == 6);
        // the six places score 10 + 6 + 4 + 3 + 2 + 1
        for (int s : (int[]) save("scores"))
            points -= s;
        // The scores grew by 26, the sum of 10 + 6 + 4 + 3 + 2 + 1 handed out to the six places.
        assertEquals(-26, points);
        MidletHarness.action(Canvas.FIRE, "the results", () -> raceState() == 4);
        // Out of a single race, FIRE on the results goes back to the jukebox without ending the
        // MIDlet.
        MidletHarness.action(Canvas.FIRE, "the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        assertFalse(MidletHarness.destroyed);
    }
}
