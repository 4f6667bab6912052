/*
 * Drives one running MIDlet through a chain of JUnit tests that each continue from the screen the
 * previous test left. The class setup starts the harness and moves the jukebox selection to index
 * 3, so the name-ascending method order is required. Private fields and methods of the game
 * objects are read, written and invoked by name through reflection, via the harness accessors and
 * the local call helper. The helpers build on one another: scene() reads the engine's current
 * screen, the menu helpers read the planet menu from it, and the mission helpers read the player
 * camera, enemies and HUD from the game scene.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** RA's jobs (screen 3), reached from the jukebox, in the order a player meets them; one MIDlet for the class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaJobsTest {
    /**
     * PAUSE is a raw key code given straight to the harness press, with no Canvas constant behind
     * it. KEY_1 is used in test f to switch weapons.
     */
    static final int PAUSE = -8, KEY_1 = Canvas.KEY_NUM1;
    /**
     * Set at setup and read again in leaveTo after each return from RA, so restartRa and the
     * selectedIndex checks use the jukebox the harness then reports as current.
     */
    static Object jukebox;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The harness must be started before current() can return the jukebox object that the
        // later checks read.
        MidletHarness.start();
        jukebox = MidletHarness.current();
        // Each move waits for jukeboxIdle, so the next RIGHT is only sent after the slide has
        // finished. The selection then steps to 2 and then 3.
        MidletHarness.waitFor("the jukebox's games", () -> jukeboxIdle());
        MidletHarness.action(Canvas.RIGHT, "PR's neighbour", () -> MidletHarness.getInt(jukebox, "selectedIndex") == 2);
        MidletHarness.waitFor("the slide ends", () -> jukeboxIdle());
        MidletHarness.action(Canvas.RIGHT, "RA selected", () -> MidletHarness.getInt(jukebox, "selectedIndex") == 3);
        MidletHarness.waitFor("the slide ends", () -> jukeboxIdle());
    }

    static boolean jukeboxIdle() throws Exception {
        // Idle means state equals 1 and neither slide flag is set. All three values are read
        // reflectively from the jukebox object.
        return MidletHarness.getInt(jukebox, "state") == 1 && !MidletHarness.flag(jukebox, "slidingIn") && !MidletHarness.flag(jukebox, "slidingOut");
    }


    static int num(Object o, String name) throws Exception { return MidletHarness.getInt(o, name); }

    static float real(Object o, String name) throws Exception { return ((Float) MidletHarness.get(o, name)).floatValue(); }

    static Object call(Object o, String name, Object... args) throws Exception {
        // Walks the class and then its superclasses, and takes the first method whose name and
        // argument count match. Argument types are not compared, so two overloads with the same
        // count cannot be told apart. Primitive arguments must be passed boxed, e.g.
        // Integer.valueOf.
        for (Class k = o.getClass(); k != null; k = k.getSuperclass())
            for (Method m : k.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    // Needed so that private methods such as wrapText or takeDamage can be
                    // invoked.
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
        // Reached only when no class in the chain declares a method with that name and argument
        // count.
        throw new NoSuchMethodException(name);
    }

    /**
     * Reads a static field of the class named Config, e.g. soundOn or musicOn in test c.
     */
    static Object config(String name) throws Exception { return MidletHarness.getStatic("Config", name); }

    /** RA's current screen (SplashScreen, PlanetScene or GameScene). */
    static Object scene() throws Exception { return MidletHarness.get(MidletHarness.get(MidletHarness.current(), "engine"), "currentScreen"); }

    static boolean on(String name) throws Exception {
        // Compares the full class name from getName, so the given name matches only a class in the
        // default package.
        return MidletHarness.screen().equals("GameCanvasScreen") && scene().getClass().getName().equals(name);
    }

    // ---- the planet menu

    static Object menu() throws Exception { return MidletHarness.get(scene(), "menu"); }

    /**
     * The page number is the menu's selected field; the focused line is read separately through
     * focus().
     */
    static int page() throws Exception { return num(menu(), "selected"); }

    static Object focus() throws Exception { return MidletHarness.get(MidletHarness.get(menu(), "page"), "current"); }

    /**
     * Trimmed so that padding around a menu label does not break the equality checks.
     */
    static String focused() throws Exception { return ((String) MidletHarness.get(focus(), "text")).trim(); }

    static boolean menuShows(int page, String line) throws Exception {
        // All four must hold at once: the scene is PlanetScene, its mode is 45, the page matches,
        // and the focused line matches. The menu helpers use this as their arrival condition.
        return on("PlanetScene") && num(scene(), "mode") == 45 && page() == page && focused().equals(line);
    }

    /** The menu's key repeat: keys count only while it is below 0; each move or choice re-arms it. */
    static long menuTimer() throws Exception { return ((Long) MidletHarness.get(scene(), "timer")).longValue(); }

    /**
     * Lines have to be walked in menu order, because each press is only done when focus reaches
     * the named line.
     */
    static void down(String line) throws Exception { MidletHarness.action(Canvas.DOWN, line, () -> focused().equals(line)); }

    static void open(int page, String line) throws Exception {
        // Both open and back wait for the target page and the line expected to have focus there.
        MidletHarness.action(Canvas.FIRE, "page " + page, () -> menuShows(page, line));
    }

    static void back(int page, String line) throws Exception {
        MidletHarness.press(MidletHarness.LEFT_SOFT, "back to page " + page, () -> menuShows(page, line));
    }

    /** From the jukebox with RA selected: RA starts, shows its splash, then the main page on EXIT. */
    static void startRa() throws Exception {
        // The first condition only detects the switch to RA's canvas. The second waits until the
        // main page, 8, has EXIT focused.
        MidletHarness.action(Canvas.FIRE, "RA starts", () -> MidletHarness.screen().equals("GameCanvasScreen"));
        MidletHarness.waitFor("the main page", () -> menuShows(8, "EXIT"));
    }

    // ---- the mission

    static Object game() throws Exception { return scene(); }

    /**
     * The player is the terrain's camera. Its float fields posX, posZ and rotY drive all aiming
     * and distance checks.
     */
    static Object player() throws Exception { return MidletHarness.get(MidletHarness.get(game(), "terrain"), "camera"); }

    /**
     * Milliseconds of mission time, as shown by the 60000 limit in test j and the 2000 caps in
     * test h.
     */
    static int elapsed() throws Exception { return num(game(), "elapsedTime"); }

    /** Main page, BUILDINGS, DEPOT, then the briefing is left with FIRE. */
    static void startDepot() throws Exception {
        // Assumes the main page with EXIT focused. It walks four lines down to BUILDINGS, opens
        // page 11, then steps through seven entries to DEPOT.
        down("INFO");
        down("OPTIONS");
        down("CAMPAIGN");
        down("BUILDINGS");
        open(11, "HEADQUARTER");
        for (String b : new String[] { "POWER-PLANT", "ROBOT-PLANT", "SCI-LAB", "MINE", "SPACEPORT", "RADAR", "DEPOT" })
            down(b);
        // The first FIRE enters GameScene with the briefing up (ready and inMenu both set). The
        // second FIRE closes the briefing and starts the clock.
        MidletHarness.action(Canvas.FIRE, "the DEPOT briefing", () -> on("GameScene") && MidletHarness.flag(game(), "ready") && MidletHarness.flag(game(), "inMenu"));
        MidletHarness.action(Canvas.FIRE, "the mission runs", () -> !MidletHarness.flag(game(), "inMenu") && elapsed() > 0);
    }

    static String hud() throws Exception { return (String) MidletHarness.get(MidletHarness.get(game(), "hud"), "text"); }

    static boolean over() throws Exception { return on("GameScene") && MidletHarness.flag(game(), "gameOver"); }

    /** Degrees the player must turn right (negative: left) to face the trooper. */
    static float aimError(Object trooper) throws Exception {
        Object me = player(), it = MidletHarness.get(trooper, "camera");
        // atan2(-dx, dz) gives the heading to the trooper in degrees, with zero along +Z. Only the
        // X-Z plane is used.
        double want = Math.toDegrees(Math.atan2(-(real(it, "posX") - real(me, "posX")), real(it, "posZ") - real(me, "posZ")));
        // Java's % keeps the sign, so the result is folded into the range -180 to 180 on the next
        // line. Example: want 45, rotY 350 gives -305, which becomes 55, a turn right of 55
        // degrees.
        double d = (want - real(me, "rotY")) % 360;
        return (float) (d > 180 ? d - 360 : d < -180 ? d + 360 : d);
    }

    static double dist(Object trooper) throws Exception {
        Object me = player(), it = MidletHarness.get(trooper, "camera");
        // Horizontal distance in the X-Z plane; height is ignored.
        return Math.hypot(real(it, "posX") - real(me, "posX"), real(it, "posZ") - real(me, "posZ"));
    }

    /**
     * A trooper's hit points live on its game object, not on its camera.
     */
    static boolean alive(Object trooper) throws Exception { return num(MidletHarness.get(trooper, "game"), "hitPoints") > 0; }

    /** The live trooper the player faces most nearly, or null. */
    static Object nextTarget() throws Exception {
        Object best = null;
        for (Object e : (Object[]) MidletHarness.get(game(), "enemies"))
            if (alive(e) && (best == null || Math.abs(aimError(e)) < Math.abs(aimError(best))))
                best = e;
        return best;
    }

    /** Game over: the end screen takes a soft key after 3 s and RA hands back to the jukebox on RA. */
    static void leaveTo(int softKey) throws Exception {
        // phaseTimer has to pass 3000 before the end screen reacts to a soft key.
        MidletHarness.waitFor("the end screen takes keys", () -> num(game(), "phaseTimer") > 3000);
        MidletHarness.press(softKey, "the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        jukebox = MidletHarness.current();
        // RA must still be the jukebox selection after returning, and the MIDlet must not have
        // been destroyed.
        assertEquals(3, num(jukebox, "selectedIndex"));
        assertFalse(MidletHarness.destroyed);
    }

    /** The jukebox shows RA's demo pictures (FIRE skips each), then its buy screen; its menu continues to the games. */
    static void restartRa() throws Exception {
        // Needed after every return to the jukebox, as in tests i, j and z, since each of them
        // begins from the jukebox.
        MidletHarness.toTheGames(jukebox);
        startRa();
    }

    @Test
    public void a_splashThenTheMainPage() throws Exception {
        // The splash is checked before the main page, so a menu that skipped the splash would fail
        // here.
        MidletHarness.action(Canvas.FIRE, "RA starts", () -> MidletHarness.screen().equals("GameCanvasScreen"));
        MidletHarness.waitFor("the splash", () -> on("SplashScreen"));
        MidletHarness.waitFor("the main page", () -> menuShows(8, "EXIT"));
    }

    @Test
    public void b_infoOpensEachHelpTopicAndGoesBack() throws Exception {
        down("INFO");
        // Checks that UP moves focus back from INFO to EXIT before the INFO page is opened.
        MidletHarness.action(Canvas.UP, "EXIT", () -> focused().equals("EXIT"));
        down("INFO");
        open(9, "MISSION");
        String[] topics = { "MISSION", "CONTROLS", "RADAR", "WEAPONS", "ABOUT" };
        int[] pages = { 12, 14, 15, 16, 21 };
        // back always returns focus to MISSION, so topic i is reached by walking down through
        // topics 1 to i. For i = 2 that means CONTROLS, then RADAR, and FIRE then expects page 15.
        for (int i = 0; i < pages.length; i++) {
            for (int d = 1; d <= i; d++)
                down(topics[d]);
            final int topic = pages[i];
            MidletHarness.action(Canvas.FIRE, topics[i], () -> page() == topic);
            back(9, "MISSION");
        }
        back(8, "EXIT");
        // a help text's line break ends the line, and an o with acute accent is a letter, not a break
        String[] lines = (String[]) call(MidletHarness.get(scene(), "bar"), "wrapText", "a\u00f3b c\nd", Integer.valueOf(300));
        // The newline splits the text into two lines even though it fits in width 300. The
        // accented o stays inside the first line, which keeps its trailing space.
        assertEquals(2, lines.length);
        assertEquals("a" + (char) 170 + "b c ", lines[0]);
    }

    @Test
    public void c_optionsToggleSubtitlesAndMusic() throws Exception {
        down("INFO");
        down("OPTIONS");
        open(10, "SUBTITLES ON");
        // Turning subtitles off is checked through Config.soundOn, and the page must stay 10.
        MidletHarness.action(Canvas.FIRE, "subtitles off", () -> focused().equals("SUBTITLES OFF"));
        assertFalse(((Boolean) config("soundOn")).booleanValue());
        assertEquals(10, page());
        down("MUSIC ON");
        MidletHarness.action(Canvas.FIRE, "music off", () -> focused().equals("MUSIC OFF"));
        assertFalse(((Boolean) config("musicOn")).booleanValue());
        // The scene's music object is null while music is off and is present again once it is
        // turned back on.
        assertNull(MidletHarness.get(scene(), "music"));
        MidletHarness.action(Canvas.FIRE, "music on", () -> focused().equals("MUSIC ON"));
        assertTrue(((Boolean) config("musicOn")).booleanValue());
        assertNotNull(MidletHarness.get(scene(), "music"));
        back(8, "EXIT");
    }

    @Test
    public void d_buildingsListsTheBasesBuildingsWithOnlyTheDepotPlayable() throws Exception {
        down("INFO");
        down("OPTIONS");
        down("CAMPAIGN");
        down("BUILDINGS");
        open(11, "HEADQUARTER");
        // HEADQUARTER reports not ready, so choosing it must leave the page and focus unchanged.
        assertFalse(((Boolean) call(focus(), "isReady")).booleanValue());
        // FIRE only counts while the timer is below zero. Choosing re-arms it to a positive value,
        // and waiting for it to drop again ensures the choice was handled before the page is
        // checked.
        MidletHarness.waitFor("the menu takes keys", () -> menuTimer() < 0);
        MidletHarness.action(Canvas.FIRE, "HEADQUARTER chosen", () -> menuTimer() > 0);
        MidletHarness.waitFor("the choice is handled", () -> menuTimer() < 0);
        assertTrue("a disabled building does nothing", menuShows(11, "HEADQUARTER"));
        for (String b : new String[] { "POWER-PLANT", "ROBOT-PLANT", "SCI-LAB", "MINE", "SPACEPORT", "RADAR", "DEPOT" })
            down(b);
        // Among the steps checked here, DEPOT is the only one that reports ready.
        assertTrue(((Boolean) call(focus(), "isReady")).booleanValue());
    }

    @Test
    public void e_depotBriefingThenTheMissionStarts() throws Exception {
        // Continues from test d with DEPOT focused, so a single FIRE opens its briefing.
        MidletHarness.action(Canvas.FIRE, "the DEPOT briefing", () -> on("GameScene") && MidletHarness.flag(game(), "ready") && MidletHarness.flag(game(), "inMenu"));
        assertTrue(hud(), hud().startsWith("DEPOT"));
        MidletHarness.action(Canvas.FIRE, "the mission runs", () -> !MidletHarness.flag(game(), "inMenu") && elapsed() > 0);
        Object[] enemies = (Object[]) MidletHarness.get(game(), "enemies");
        // The DEPOT mission has exactly four troopers, and every one is an AiRacer.
        assertEquals(4, enemies.length);
        for (Object e : enemies)
            assertEquals("AiRacer", e.getClass().getName());
        final int t = elapsed();
        MidletHarness.waitFor("the mission clock runs", () -> elapsed() > t);
        // Music is expected here because test c left it switched on.
        assertNotNull("the mission music follows the option", MidletHarness.get(game(), "music"));
    }

    @Test
    public void f_moveTurnStrafePickUpSwitchAndFire() throws Exception {
        final Object me = player();
        final float z = real(me, "posZ");
        // the weapon 1 pick-up lies straight ahead of the start
        MidletHarness.action(Canvas.UP, "the pick-up", () -> num(game(), "selectedTarget") >= 0);
        assertTrue(real(me, "posZ") > z);
        assertEquals(1, num(game(), "activeWeapon"));
        assertTrue(hud(), hud().startsWith("WEAPON 1"));
        final float back = real(me, "posZ");
        MidletHarness.action(Canvas.DOWN, "back", () -> real(me, "posZ") < back);
        final float yaw = real(me, "rotY");
        MidletHarness.action(Canvas.LEFT, "turn left", () -> real(me, "rotY") < yaw);
        // The condition is measured against the yaw from before the left turn, so the right turn
        // has to undo the left one and go past it.
        MidletHarness.action(Canvas.RIGHT, "turn right", () -> real(me, "rotY") > yaw);
        final float x = real(me, "posX");
        // The left soft key strafes; more than 50 units of X movement counts as done.
        MidletHarness.press(MidletHarness.LEFT_SOFT, "strafe", () -> Math.abs(real(me, "posX") - x) > 50);
        final float x2 = real(me, "posX");
        // The product is negative only when X moves back against the first strafe. Example: x = 0
        // and x2 = -60 require posX above -60.
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "strafe back", () -> (real(me, "posX") - x2) * (x2 - x) < 0);
        // Key 1 cycles from weapon 1 to weapon 0. The front gun's ammo must then fall under FIRE.
        MidletHarness.press(KEY_1, "the next weapon", () -> num(game(), "activeWeapon") == 0);
        final Object gun = MidletHarness.get(game(), "frontGun");
        final int ammo = ((Integer) call(gun, "getAmmo")).intValue();
        MidletHarness.action(Canvas.FIRE, "shots", () -> ((Integer) call(gun, "getAmmo")).intValue() < ammo);
    }

    @Test
    public void g_pauseFreezesTheClockResumesAndAbandonsToTheMenu() throws Exception {
        MidletHarness.press(PAUSE, "paused", () -> MidletHarness.flag(game(), "paused"));
        final int t = elapsed();
        // cooldownTimer keeps advancing while paused, so it measures frames passing while elapsed
        // must stay frozen.
        final int cool = num(game(), "cooldownTimer");
        MidletHarness.waitFor("paused frames pass", () -> num(game(), "cooldownTimer") > cool + 300);
        assertEquals(t, elapsed());
        // a trooper's animation: two 30 ms ticks advance it by 2 * 25000 * 30 / 22 frame units, the leftover carried exactly
        Object racer = ((Object[]) MidletHarness.get(game(), "enemies"))[0];
        // The trooper's animation fields are saved so they can be restored after the direct
        // animate calls.
        Object[] was = { MidletHarness.get(racer, "state"), MidletHarness.get(racer, "frameIndex"), MidletHarness.get(racer, "frameRemainder") };
        MidletHarness.set(racer, "state", Short.valueOf((short) 1));
        MidletHarness.set(racer, "frameIndex", Integer.valueOf(0));
        MidletHarness.set(racer, "frameRemainder", Long.valueOf(0L));
        call(racer, "animate", Long.valueOf(30L));
        call(racer, "animate", Long.valueOf(30L));
        // One tick gives 750000 / 22 = 34090 remainder 20. Two ticks give 68180, and the carried
        // 40 adds one more, giving 68181. Without the carry the result would be 68180.
        assertEquals(68181, num(racer, "frameIndex"));
        // Restoring the saved values leaves the trooper's animation as it was for the rest of the
        // mission.
        MidletHarness.set(racer, "state", was[0]);
        MidletHarness.set(racer, "frameIndex", was[1]);
        MidletHarness.set(racer, "frameRemainder", was[2]);
        // The right soft key resumes and the left soft key abandons. Abandoning leaves the main
        // page with EXIT focused, which test h expects.
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "resumed", () -> !MidletHarness.flag(game(), "paused"));
        MidletHarness.waitFor("the clock runs again", () -> elapsed() > t);
        MidletHarness.press(PAUSE, "paused", () -> MidletHarness.flag(game(), "paused"));
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the main page", () -> menuShows(8, "EXIT"));
    }

    @Test
    public void h_aimedFireDownsEveryTrooperAndWinsTheScoreTable() throws Exception {
        startDepot();
        boolean locked = false;
        // Asks the canvas for the key code mapped to FIRE, so the held key matches the device
        // mapping.
        final int fire = ((Canvas) MidletHarness.current()).getKeyCode(Canvas.FIRE);
        // the trigger stays down (held through the harness's display) while the player turns and closes in
        MidletHarness.display().keyPressed(fire);
        try {
            while (!over()) {
                final Object it = nextTarget();
                if (it == null) {
                    MidletHarness.waitFor("the end of the mission", () -> over());
                    break;
                }
                final float d = aimError(it);
                // a trooper is hit inside +-300 units of its centre: the aim must be finer the further it stands
                final float tol = (float) Math.max(2, Math.min(8, Math.toDegrees(Math.atan(200 / dist(it)))));
                // t caps the closing and waiting steps at 2 s of mission time, so the loop picks a
                // target again even if nothing changes.
                final int t = elapsed();
                // Turning stops once the aim error passes half the tolerance from the side the
                // turn started on, or when the trooper falls or the game ends.
                if (Math.abs(d) > tol) // turn until in line; the turn speeds up while held
                    MidletHarness.action(d < 0 ? Canvas.LEFT : Canvas.RIGHT, "facing the trooper", () -> over() || !alive(it)
                            || (d < 0 ? aimError(it) > -tol / 2 : aimError(it) < tol / 2));
                else if (dist(it) > 2500) // close in
                    MidletHarness.action(Canvas.UP, "closer to the trooper", () -> over() || !alive(it) || dist(it) < 2000
                            || Math.abs(aimError(it)) > tol || elapsed() > t + 2000);
                else
                    MidletHarness.waitFor("the trooper is down", () -> over() || !alive(it)
                            || Math.abs(aimError(it)) > tol || elapsed() > t + 2000);
                // Records whether lockedTarget was non-negative at the end of any pass.
                locked |= num(game(), "lockedTarget") >= 0;
            }
        } finally {
            // Releasing in finally keeps FIRE from staying held into later tests if this one
            // fails.
            MidletHarness.display().keyReleased(fire);
        }
        assertTrue(hud(), MidletHarness.flag(game(), "gameWon"));
        assertTrue("a hit locks the target on", locked);
        for (Object e : (Object[]) MidletHarness.get(game(), "enemies"))
            assertFalse(alive(e));
        // The win must come within 60000, before the time limit tested in j.
        assertTrue(elapsed() < 60000);
        assertTrue(num(game(), "score") > 0);
        assertTrue(hud(), hud().startsWith("MISSION COMPLETE"));
        String[] labels = hud().split("\n");
        String[] values = ((String) MidletHarness.get(MidletHarness.get(game(), "summaryBox"), "text")).split("\n");
        assertEquals("MULTIPLIER", labels[3]); // each label stands beside its value
        assertTrue(values[3], values[3].endsWith("%"));
        leaveTo(MidletHarness.RIGHT_SOFT);
    }

    @Test
    public void i_healthZeroLosesTheMission() throws Exception {
        // Test h left RA for the jukebox, so RA is started again first.
        restartRa();
        startDepot();
        // shortcut: the player's body takes a deadly hit through its own damage call (the troopers need ~40 s)
        call(MidletHarness.get(game(), "terrain"), "takeDamage", Integer.valueOf(1000));
        MidletHarness.waitFor("game over", () -> over());
        assertFalse(MidletHarness.flag(game(), "gameWon"));
        // A lost mission shows exactly MISSION FAILED, and the left soft key also returns to the
        // jukebox.
        assertEquals("MISSION FAILED", hud());
        leaveTo(MidletHarness.LEFT_SOFT);
    }

    @Test
    public void j_demoTimeLimitEndsTheMission() throws Exception {
        restartRa();
        startDepot();
        // shortcut: the clock starts 5 s before the 60 s limit instead of a minute of play
        Field clock = game().getClass().getDeclaredField("elapsedTime");
        clock.setAccessible(true);
        clock.setInt(game(), 55000);
        MidletHarness.waitFor("game over", () -> over());
        assertTrue(elapsed() > 60000);
        assertFalse(MidletHarness.flag(game(), "gameWon"));
        // A timed-out mission is not won and shows exactly this HUD text.
        assertEquals("DEMOZEIT ABGELAUFEN!", hud());
        leaveTo(MidletHarness.RIGHT_SOFT);
    }

    @Test
    public void z_exitReturnsToTheJukebox() throws Exception {
        restartRa();
        // restartRa leaves EXIT focused on the main page, so FIRE returns to the jukebox with RA
        // still selected.
        MidletHarness.action(Canvas.FIRE, "the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        assertEquals(3, num(MidletHarness.current(), "selectedIndex"));
        assertFalse(MidletHarness.destroyed);
    }
}
