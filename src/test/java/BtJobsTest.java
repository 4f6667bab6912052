import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * BT's jobs (screen 4), reached from the jukebox, in the order a player meets them; one MIDlet for the class.
 * The championship and the buddy list sit behind disabled entries and are opened directly. Menu
 * moves, the car choice, the presses that open a menu or the name prompt and those that leave a
 * menu for another screen are held as a hand holds them (150 ms); other keys are tapped (one frame).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BtJobsTest {
    static Object jukebox;
    static int upHeld, steerHeld;

    @BeforeClass
    public static void startBt() throws Exception {
        MidletHarness.start();
        jukebox = MidletHarness.current();
        saveAHost("Host", "0123456789AB");
        enterFromTheGames();
    }

    /** A host found by an earlier join, as BluetoothLink saves it (record 1 of "BTBuddies": count, name, address). */
    static void saveAHost(String name, String address) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeUTF(name);
        out.writeUTF(address);
        RecordStore rs = RecordStore.openRecordStore("BTBuddies", true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
    }

    static boolean idle() throws Exception {
        return num(jukebox, "state") == 1 && !MidletHarness.flag(jukebox, "slidingIn") && !MidletHarness.flag(jukebox, "slidingOut");
    }

    /** From the jukebox's games: BT is the fourth, reached leftwards (1, 5, 4). */
    static void enterFromTheGames() throws Exception {
        MidletHarness.waitFor("the jukebox's games", () -> idle());
        while (num(jukebox, "selectedIndex") != 4) {
            final int from = num(jukebox, "selectedIndex");
            MidletHarness.action(Canvas.LEFT, "the previous game", () -> num(jukebox, "selectedIndex") != from);
            MidletHarness.waitFor("the slide ends", () -> idle());
        }
        tap(Canvas.FIRE);
        MidletHarness.waitFor("BT starts", () -> MidletHarness.screen().equals("MainCanvas2") && on("LoadingBarScreen"));
    }

    /** From the jukebox's demo pictures after a game: past the pictures and the buy screen to the games. */
    static void enterAgain() throws Exception {
        jukebox = MidletHarness.current();
        MidletHarness.toTheGames(jukebox);
        enterFromTheGames();
    }

    static void backInTheJukebox() throws Exception {
        MidletHarness.waitFor("the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        assertEquals(6, num(MidletHarness.current(), "state"));
        assertEquals(4, num(MidletHarness.current(), "selectedIndex"));
        assertFalse(MidletHarness.destroyed);
    }

    // ---- reading the program's state by name


    static int num(Object o, String name) throws Exception { return ((Number) MidletHarness.get(o, name)).intValue(); }

    static long time(Object o, String name) throws Exception { return ((Long) MidletHarness.get(o, name)).longValue(); }

    static Object gs(String name) throws Exception { return MidletHarness.getStatic("GameState", name); }

    static int gsNum(String name) throws Exception { return ((Number) gs(name)).intValue(); }

    static boolean gsFlag(String name) throws Exception { return ((Boolean) gs(name)).booleanValue(); }

    /** BT's current screen (GameState.screenManager.current), once no other one is pending. */
    static Object cs() throws Exception { return MidletHarness.get(gs("screenManager"), "current"); }

    /** The named screen is current and started: read between two frames (renderFrame is synchronized on the canvas). */
    static boolean on(String name) throws Exception {
        synchronized (MidletHarness.current()) {
            return cs().getClass().getName().equals(name) && MidletHarness.get(gs("screenManager"), "pending") == null;
        }
    }

    static boolean mainMenu() throws Exception { return on("RaceScreen3") && MidletHarness.flag(cs(), "running"); }

    // ---- the menus (DrawMode of pages, each a StateMachine with a focused entry)

    static Object menu() throws Exception { return MidletHarness.get(cs(), on("LoadingBarScreen") ? "menuRoot" : "menu"); }

    static int page() throws Exception { return num(menu(), "current"); }

    static Object pageNode() throws Exception { return ((Vector) MidletHarness.get(menu(), "pages")).elementAt(page()); }

    static Object focused() throws Exception { return MidletHarness.get(pageNode(), "focus"); }

    /** The text id of the focused entry (fixed labels give their text). */
    static Object label() throws Exception {
        Object item = focused();
        if (item == null) return null;
        Object fixed = MidletHarness.get(item, "label");
        return fixed != null ? fixed : Integer.valueOf(num(item, "textId"));
    }

    static boolean focusOn(Object id) throws Exception { return id.equals(label()); }

    /** A game action pressed and released at once: the canvas latches it for exactly one frame. */
    static void tap(int gameAction) throws Exception {
        int code = ((Canvas) MidletHarness.current()).getKeyCode(gameAction);
        MidletHarness.display().keyPressed(code);
        MidletHarness.display().keyReleased(code);
    }

    /** Waits until the screen has run two more frames (its clock field has moved twice). */
    static void twoFrames(final Object screen, final String clock) throws Exception {
        for (int i = 0; i < 2; i++) {
            final long before = time(screen, clock);
            MidletHarness.waitFor("a frame of " + screen.getClass().getName() + " (still on it)", () -> time(screen, clock) != before);
        }
    }

    /** The current screen's key guard has run out (each screen ignores keys for a while after one). */
    static boolean takesKeys() throws Exception {
        Object s = cs();
        String k = s.getClass().getName();
        if (k.equals("LoadingBarScreen")) return num(s, "elapsedTime") < 0;
        if (k.equals("RaceScreen3")) return num(s, "countdown") < 0;
        if (k.equals("GameplayScreen")) return time(s, "trackCountdownMillis") < 0;
        if (k.equals("MenuScene2")) return time(s, "cooldown") < 0 && num(s, "phase") == 0;
        if (k.equals("RaceScreen")) return time(s, "inputCooldownMillis") < 0;
        return true;
    }

    /** Taps the key once the screen takes keys, and waits for its effect. */
    static void key(int gameAction, String what, MidletHarness.Condition c) throws Exception {
        MidletHarness.waitFor("the screen takes keys", () -> takesKeys());
        tap(gameAction);
        MidletHarness.waitFor(what, c);
    }

    /** The same with the key held as a hand holds it. */
    static void hold(int gameAction, String what, MidletHarness.Condition c) throws Exception {
        MidletHarness.waitFor("the screen takes keys", () -> takesKeys());
        MidletHarness.hold(gameAction);
        MidletHarness.waitFor(what, c);
    }

    /** Moves the focus one entry (the key held) and returns the new entry's text. */
    static Object step(int gameAction) throws Exception {
        final Object before = focused();
        hold(gameAction, "the focus moves", () -> focused() != before);
        return label();
    }

    /** Moves the focus until the entry with this text is on it. */
    static void move(int gameAction, Object id) throws Exception {
        for (int i = 0; i < 8 && !focusOn(id); i++)
            step(gameAction);
        assertEquals(id, label());
    }

    static void back(final int toPage) throws Exception {
        MidletHarness.press(MidletHarness.LEFT_SOFT, "menu page " + toPage, () -> page() == toPage);
    }

    /** A text of the current language. */
    static Object text(int id) throws Exception { return ((Object[]) MidletHarness.getStatic("StringTable2", "strings"))[id]; }

    static Object textOn(Object node) throws Exception {
        for (; node != null; node = MidletHarness.get(node, "nextSibling")) {
            if (node.getClass().getName().equals("TextPanel")) return MidletHarness.get(node, "text");
            Object found = textOn(MidletHarness.get(node, "firstChild"));
            if (found != null) return found;
        }
        return null;
    }

    // ---- the race (RaceScreen)

    static Object[] racers() throws Exception { return (Object[]) MidletHarness.get(cs(), "racers"); }

    static long raceTime() throws Exception { return time(cs(), "raceTimeMillis"); }

    /** The pause menu open and taking keys (its 1000 ms guard over). */
    static void pause() throws Exception {
        final Object race = cs();
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the pause menu", () -> MidletHarness.flag(race, "paused") && MidletHarness.flag(race, "menuOpen"));
    }

    /** From the main menu: PLAY, CITY, the first track, the first car, gear shifting on, the intro. */
    static Object startSingleRace() throws Exception {
        return startSingleRace(0, true);
    }

    /** As above; unlocked > 0: steps through the cars first and races the last playable one. */
    static Object startSingleRace(int unlocked, boolean shifting) throws Exception {
        move(Canvas.UP, Integer.valueOf(0));
        key(Canvas.FIRE, "the track types", () -> page() == 11);
        assertEquals(Integer.valueOf(30), label());
        key(Canvas.FIRE, "the tracks", () -> on("GameplayScreen"));
        assertEquals(0, gsNum("trackGroup"));
        assertEquals(0, gsNum("trackIndex"));
        key(Canvas.FIRE, "the cars", () -> on("MenuScene2"));
        if (unlocked > 0)
            carsUnlocked(unlocked);
        chooseTheCar(shifting);
        return intro();
    }

    /** Cars 0 .. unlocked-1 are playable; the next shows the lock and refuses FIRE; back to the last playable one. */
    static void carsUnlocked(final int unlocked) throws Exception {
        final Object cars = cs();
        for (int car = 1; car <= unlocked; car++) {
            final int id = car;
            hold(Canvas.RIGHT, "car " + car, () -> gsNum("playerCarId") == id && num(cars, "phase") == 0);
            assertEquals("car " + car + " playable", car < unlocked, MidletHarness.flag(cars, "canPlay"));
        }
        MidletHarness.hold(Canvas.FIRE);
        twoFrames(cars, "now");
        assertFalse("a locked car is refused", MidletHarness.flag(cars, "optionsOpen"));
        hold(Canvas.LEFT, "the last playable car", () -> gsNum("playerCarId") == unlocked - 1 && num(cars, "phase") == 0);
    }

    /** FIRE opens the gearbox menu and the same press picks nothing; each entry is labelled by what it sets. */
    static void chooseTheCar(boolean shifting) throws Exception {
        final Object cars = cs();
        hold(Canvas.FIRE, "the gearbox", () -> MidletHarness.flag(cars, "optionsOpen"));
        twoFrames(cars, "now");
        assertEquals("nothing picked yet", 0, num(cars, "phase"));
        assertEquals(Integer.valueOf(26), label());
        final Object entry = shifting ? label() : step(Canvas.DOWN);
        assertEquals(Integer.valueOf(shifting ? 26 : 27), entry);
        // held as a hand does: the intro must not take the same press
        hold(Canvas.FIRE, "the race", () -> on("RaceScreen"));
        assertEquals(shifting, ((Boolean) MidletHarness.getStatic("VehicleController", "reversing")).booleanValue());
        assertEquals(shifting ? "MANUAL" : "AUTOMATIC", text(((Integer) entry).intValue()));
    }

    static Object intro() throws Exception {
        MidletHarness.waitFor("the race", () -> on("RaceScreen") && MidletHarness.flag(cs(), "running"));
        final Object race = cs();
        twoFrames(race, "lastTimeMillis"); // the key up, so that the tap below is a new press
        assertTrue(MidletHarness.flag(race, "introPending"));
        key(Canvas.FIRE, "the intro ends", () -> !MidletHarness.flag(race, "introPending"));
        MidletHarness.waitFor("the countdown ends", () -> time(race, "raceTimeMillis") > 0);
        return race;
    }

    // ---- the autopilot: UP held, LEFT or RIGHT towards the next checkpoint

    static void steer(int gameAction) throws Exception {
        int code = gameAction == 0 ? 0 : ((Canvas) MidletHarness.current()).getKeyCode(gameAction);
        if (code == steerHeld) return;
        if (steerHeld != 0) MidletHarness.display().keyReleased(steerHeld);
        if (code != 0) MidletHarness.display().keyPressed(code);
        steerHeld = code;
    }

    /** One steering step; true once the player's tracker has passed checkpoint pair n (or finished). */
    static boolean drivePast(Object tracker, int n) throws Exception {
        if (MidletHarness.flag(tracker, "finished")) return true;
        if (num(tracker, "nextCheckpoint") > n) return true;
        int[] cp = (int[]) MidletHarness.get(tracker, "checkpoints");
        int next = num(tracker, "nextCheckpoint");
        steerTowards(cp[2 * next], cp[2 * next + 1]);
        return false;
    }

    /** The player's car body: its transform (m03, m13, m23 = x, y, z). */
    static Object car() throws Exception { return MidletHarness.get(MidletHarness.getStatic("Race", "playerBody"), "transform"); }

    static void steerTowards(int targetX, int targetZ) throws Exception {
        Object t = car();
        double x = num(t, "m03"), z = num(t, "m23"), fx = num(t, "m02"), fz = num(t, "m22");
        double tx = targetX - x, tz = targetZ - z;
        double a = Math.atan2(fx * tz - fz * tx, fx * tx + fz * tz);
        steer(a > 0.25 ? Canvas.LEFT : a < -0.25 ? Canvas.RIGHT : 0);
    }

    /** Drives (UP held) at a point far beyond the level's last row of tiles, and on into the edge for 1.5 s. */
    static void driveIntoTheEdge() throws Exception {
        upHeld = ((Canvas) MidletHarness.current()).getKeyCode(Canvas.UP);
        MidletHarness.display().keyPressed(upHeld);
        try {
            MidletHarness.waitFor("the level's edge", () -> { steerTowards(10000, 60000); return num(car(), "m23") > 21500; });
            final long until = System.currentTimeMillis() + 1500;
            MidletHarness.waitFor("on into it", () -> { steerTowards(10000, 60000); return System.currentTimeMillis() > until; });
        } finally {
            steer(0);
            MidletHarness.display().keyReleased(upHeld);
            upHeld = 0;
        }
    }

    /** Drives to the finish, checkpoint by checkpoint (each well within the harness's bound). */
    static void driveToTheFinish(final Object race) throws Exception {
        final Object tracker = racers()[0];
        upHeld = ((Canvas) MidletHarness.current()).getKeyCode(Canvas.UP);
        MidletHarness.display().keyPressed(upHeld);
        try {
            for (int lap = 1; !MidletHarness.flag(tracker, "finished"); lap++) {
                assertTrue("a one-lap race ends", lap <= 2);
                for (int n = 1; 2 * n < ((int[]) MidletHarness.get(tracker, "checkpoints")).length; n++) {
                    final int pair = n;
                    MidletHarness.waitFor("checkpoint " + n, () -> drivePast(tracker, pair));
                }
            }
        } finally {
            steer(0);
            MidletHarness.display().keyReleased(upHeld);
            upHeld = 0;
        }
    }

    /** Shortcut: a lap takes about 30 s of play; the player's tracker is set to its last checkpoint, just ahead. */
    static void driveAShortcut(Object race) throws Exception {
        Object tracker = racers()[0];
        MidletHarness.set(tracker, "nextCheckpoint", Integer.valueOf(((int[]) MidletHarness.get(tracker, "checkpoints")).length / 2 - 1));
        driveToTheFinish(race);
    }

    // ---- the jobs

    @Test
    public void a_languageThenSoundThenIntroThenMainMenu() throws Exception {
        MidletHarness.waitFor("the language page", () -> page() == 0 && focused() != null);
        assertEquals("English", label());
        assertEquals(0, gsNum("language"));
        key(Canvas.FIRE, "the sound page", () -> page() == 1);
        assertEquals(1, gsNum("language"));
        assertEquals(Integer.valueOf(6), label());
        assertEquals(Integer.valueOf(7), step(Canvas.DOWN));
        key(Canvas.FIRE, "the intro", () -> on("SplashScreen5"));
        assertFalse(gsFlag("musicOn"));
        // the intro flight ends by itself
        MidletHarness.waitFor("the main menu", () -> mainMenu());
        assertEquals(0, page());
        assertEquals(Integer.valueOf(0), label());
        assertEquals("PLAY", text(0));
    }

    @Test
    public void b_optionsDetailSoundVibrationControls() throws Exception {
        move(Canvas.DOWN, Integer.valueOf(3));
        key(Canvas.FIRE, "the options", () -> page() == 1);
        assertEquals(Integer.valueOf(25), label());
        key(Canvas.FIRE, "the detail levels", () -> page() == 10);
        key(Canvas.FIRE, "low detail", () -> gsNum("difficulty") == 0);
        back(1);
        final boolean vibration = gsFlag("vibrationOn");
        final int controls = gsNum("controlMode");
        step(Canvas.DOWN);
        key(Canvas.FIRE, "sound on", () -> gsFlag("musicOn"));
        step(Canvas.DOWN);
        key(Canvas.FIRE, "vibration toggled", () -> gsFlag("vibrationOn") != vibration);
        assertEquals(gsFlag("vibrationOn"), ((Boolean) MidletHarness.getStatic("VehicleController", "vibrateEnabled")).booleanValue());
        step(Canvas.DOWN);
        key(Canvas.FIRE, "the other controls", () -> gsNum("controlMode") != controls);
        back(0);
    }

    @Test
    public void c_infoPagesHelpCreditsAboutWithTheVersion() throws Exception {
        move(Canvas.DOWN, Integer.valueOf(4));
        key(Canvas.FIRE, "the info page", () -> page() == 2);
        assertEquals(Integer.valueOf(13), label());
        key(Canvas.FIRE, "help", () -> page() == 3);
        assertEquals(text(14), textOn(pageNode()));
        back(2);
        assertEquals("back from a page without entries, on the first entry again", Integer.valueOf(13), label());
        move(Canvas.DOWN, Integer.valueOf(15));
        key(Canvas.FIRE, "credits", () -> page() == 4);
        assertEquals(text(16), textOn(pageNode()));
        back(2);
        move(Canvas.DOWN, Integer.valueOf(17));
        key(Canvas.FIRE, "about", () -> page() == 6);
        assertEquals(text(18) + "\nv.1.0.0", textOn(pageNode()));
        back(2);
        back(0);
    }

    /** Types the name on the prompt and answers OK or CANCEL; the menu comes back and the prompt stays closed. */
    static void answer(String name, boolean ok) throws Exception {
        final Object screen = cs(), prompt = MidletHarness.current();
        ((TextField) MidletHarness.get(prompt, "textInput")).setString(name);
        MidletHarness.display().commandAction((Command) MidletHarness.get(prompt, ok ? "confirmCommand" : "cancelCommand"), (Displayable) prompt);
        MidletHarness.waitFor("the menu", () -> MidletHarness.screen().equals("MainCanvas2"));
        twoFrames(screen, "lastTime");
        twoFrames(screen, "lastTime");
        assertEquals("the prompt stays closed", "MainCanvas2", MidletHarness.screen());
    }

    @Test
    public void ca_buddyListShowsTheSavedHostAndRenamesIt() throws Exception {
        // BLUETOOTH is a disabled entry: the buddy list is opened directly
        MidletHarness.set(menu(), "current", Integer.valueOf(15));
        move(Canvas.DOWN, "Host");
        key(Canvas.FIRE, "the host's page", () -> page() == 16);
        move(Canvas.DOWN, "Rename");
        // FIRE opens the name prompt at once; the key is let go on the prompt
        final int fire = ((Canvas) MidletHarness.current()).getKeyCode(Canvas.FIRE);
        MidletHarness.waitFor("the screen takes keys", () -> takesKeys());
        MidletHarness.display().keyPressed(fire);
        MidletHarness.waitFor("the name prompt", () -> MidletHarness.screen().equals("InputForm"));
        Thread.sleep(150);
        MidletHarness.display().keyReleased(fire);
        answer("Rival", true);
        assertEquals("Rival", gs("currentSearch"));
        // the canvas missed that FIRE going up: the next press opens the prompt as it is let go
        MidletHarness.hold(Canvas.FIRE);
        MidletHarness.waitFor("the name prompt", () -> MidletHarness.screen().equals("InputForm"));
        answer("Other", false);
        assertEquals("Rival", gs("currentSearch"));
        // leaving the host's page drops its address: New Search searches instead of connecting
        back(15);
        assertNull(gs("selectedAddress"));
        move(Canvas.DOWN, "Rival");
        back(9);
        back(0);
    }

    @Test
    public void d_pauseMenuContinuesRestartsTogglesAndLeaves() throws Exception {
        // at start only the first car is playable
        final Object race = startSingleRace(1, true);
        // after a long frame (400 ms carried, 8 steps) the race catches up at 7 steps a frame
        final long before;
        synchronized (MidletHarness.current()) {
            MidletHarness.set(race, "lapTimeAccumulator", Long.valueOf(400));
            before = raceTime();
        }
        MidletHarness.waitFor("the carried time is used up", () -> time(race, "lapTimeAccumulator") < 400);
        assertTrue(raceTime() > before);
        pause();
        assertEquals(Integer.valueOf(55), label());
        final long paused = raceTime();
        key(Canvas.FIRE, "resumed", () -> !MidletHarness.flag(race, "paused") && !MidletHarness.flag(race, "menuOpen"));
        MidletHarness.waitFor("the race goes on", () -> raceTime() > paused);

        pause();
        assertEquals(Integer.valueOf(56), step(Canvas.DOWN));
        key(Canvas.FIRE, "the race restarts", () -> MidletHarness.flag(race, "introPending") && raceTime() == 0 && MidletHarness.flag(race, "running"));
        intro();

        pause();
        move(Canvas.DOWN, Integer.valueOf(57));
        final Object sound = step(Canvas.DOWN);
        assertTrue(sound.equals(Integer.valueOf(6)) || sound.equals(Integer.valueOf(7)));
        final boolean music = gsFlag("musicOn");
        key(Canvas.FIRE, "sound toggled", () -> gsFlag("musicOn") != music);
        final Object vibrate = step(Canvas.DOWN);
        assertTrue(vibrate.equals(Integer.valueOf(9)) || vibrate.equals(Integer.valueOf(10)));
        final boolean vibration = gsFlag("vibrationOn");
        key(Canvas.FIRE, "vibration toggled", () -> gsFlag("vibrationOn") != vibration);
        assertEquals(!vibration, ((Boolean) MidletHarness.getStatic("VehicleController", "vibrateEnabled")).booleanValue());

        move(Canvas.UP, Integer.valueOf(57));
        key(Canvas.FIRE, "are you sure", () -> page() == 2);
        assertEquals(Integer.valueOf(64), label());
        assertEquals(Integer.valueOf(63), step(Canvas.DOWN));
        hold(Canvas.FIRE, "the main menu", () -> mainMenu());
        twoFrames(cs(), "lastTime");
        assertTrue("the same press opens nothing there", mainMenu());
        assertEquals(11, page());
        back(0);
    }

    @Test
    public void e_cupOfThreeRacesGivesStandingsAndUnlocks() throws Exception {
        // CHAMPIONSHIP is a disabled entry: its page is opened directly, without a focus yet
        MidletHarness.set(menu(), "current", Integer.valueOf(13));
        move(Canvas.DOWN, Integer.valueOf(49));
        key(Canvas.FIRE, "the cup's tracks", () -> on("GameplayScreen"));
        assertEquals(3, gsNum("trackGroup"));
        for (int race = 0; race < 3; race++) {
            MidletHarness.waitFor("the cup's next track", () -> on("GameplayScreen"));
            assertEquals(race, gsNum("trackIndex"));
            if (race == 0) {
                key(Canvas.FIRE, "the cars", () -> on("MenuScene2"));
                chooseTheCar(true);
            } else
                key(Canvas.FIRE, "the race", () -> on("RaceScreen"));
            final Object r = intro();
            if (race == 1) {
                // driven off the edge: the level's walls keep the car on its 6 x 6 tiles (z up to 22528)
                driveIntoTheEdge();
                assertTrue("on the level", num(car(), "m23") < 22528 && num(car(), "m13") > -200);
            }
            driveAShortcut(r);
            key(Canvas.FIRE, "the standings", () -> num(r, "phase") == 2);
            // its rows are a line apart: each font keeps the line height (10) set at start
            for (Object line : (Object[]) MidletHarness.getStatic("Console", "logs"))
                assertEquals(10, num(line, "offset"));
            if (race == 2)
                key(Canvas.FIRE, "the cup's result", () -> num(r, "phase") == 3);
            key(Canvas.FIRE, "the replay", () -> num(r, "phase") == 1);
            key(Canvas.FIRE, "the race ends", () -> !on("RaceScreen"));
        }
        MidletHarness.waitFor("the main menu", () -> mainMenu());
        assertEquals(3, gsNum("trackIndex"));
        assertEquals(1, ((int[]) gs("cupResults"))[0]);
        assertEquals(3, gsNum("unlockCount"));
        assertEquals(5, gsNum("unlockedTrack"));
        if (page() != 0) back(0);
    }

    @Test
    public void f_singleRaceDrivenToTheFinishThenRankingReplayAndTheJukebox() throws Exception {
        ((long[]) gs("lapTimes"))[0] = 0L; // the cup's shortcut race set one on this track
        // the gold cup has unlocked two more cars; automatic gearbox
        final Object race = startSingleRace(3, false);
        assertEquals(4, racers().length);
        driveToTheFinish(race);
        final long own = time(racers()[0], "elapsedTime");
        // the three computer cars race the same lap, on after the player's finish
        for (int i = 1; i < 4; i++) {
            final Object car = racers()[i];
            MidletHarness.waitFor("computer car " + i + " passes two checkpoints", () -> MidletHarness.flag(car, "finished") || num(car, "targetIndex") > 2);
        }
        key(Canvas.FIRE, "the replay", () -> num(race, "phase") == 1);
        // shortcut: the replay is set to its last 300 ms; it starts again from the beginning
        final long end = raceTime();
        synchronized (MidletHarness.current()) {
            MidletHarness.set(race, "replayTimeMillis", Long.valueOf(end - 300));
        }
        MidletHarness.waitFor("the replay loops", () -> time(race, "replayTimeMillis") < end - 1000);
        key(Canvas.FIRE, "the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        backInTheJukebox();
        assertEquals("the player's own time is the best time", own, ((long[]) gs("lapTimes"))[0]);
        assertTrue(own > 0 && own < end);
    }

    @Test
    public void g_progressAndSettingsAreRestoredOnReentryThenQuitToTheJukebox() throws Exception {
        final long best = ((long[]) gs("lapTimes"))[0];
        final boolean vibration = gsFlag("vibrationOn");
        final int controls = gsNum("controlMode");
        assertTrue(best > 0);
        // what was saved is changed in memory; entering BT must read it back
        ((long[]) gs("lapTimes"))[0] = 0L;
        ((int[]) gs("cupResults"))[0] = 0;
        MidletHarness.setStatic("GameState", "vibrationOn", Boolean.valueOf(!vibration));
        MidletHarness.setStatic("GameState", "controlMode", Integer.valueOf(controls + 1));
        MidletHarness.setStatic("GameState", "difficulty", Integer.valueOf(2));
        MidletHarness.setStatic("GameState", "unlockCount", Integer.valueOf(1));
        enterAgain();
        MidletHarness.waitFor("the language page", () -> page() == 0 && focused() != null);
        assertEquals(best, ((long[]) gs("lapTimes"))[0]);
        assertEquals(1, ((int[]) gs("cupResults"))[0]);
        assertEquals(vibration, gsFlag("vibrationOn"));
        assertEquals(controls, gsNum("controlMode"));
        assertEquals(0, gsNum("difficulty"));
        assertEquals(3, gsNum("unlockCount"));
        key(Canvas.FIRE, "the sound page", () -> page() == 1);
        key(Canvas.FIRE, "the intro", () -> on("SplashScreen5"));
        MidletHarness.waitFor("the main menu", () -> mainMenu());
        // quit from the main menu
        move(Canvas.DOWN, Integer.valueOf(5));
        key(Canvas.FIRE, "are you sure", () -> page() == 17);
        assertEquals(Integer.valueOf(64), label());
        assertEquals(Integer.valueOf(63), step(Canvas.DOWN));
        key(Canvas.FIRE, "the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        backInTheJukebox();
    }

    @Test
    public void h_pauseMenuExitReturnsToTheJukebox() throws Exception {
        enterAgain();
        MidletHarness.waitFor("the language page", () -> page() == 0 && focused() != null);
        key(Canvas.FIRE, "the sound page", () -> page() == 1);
        key(Canvas.FIRE, "the intro", () -> on("SplashScreen5"));
        MidletHarness.waitFor("the main menu", () -> mainMenu());
        startSingleRace();
        pause();
        assertEquals(Integer.valueOf(5), step(Canvas.UP));
        key(Canvas.FIRE, "are you sure", () -> page() == 1);
        assertEquals(Integer.valueOf(64), label());
        assertEquals(Integer.valueOf(63), step(Canvas.DOWN));
        key(Canvas.FIRE, "the jukebox", () -> MidletHarness.screen().equals("JukeBoxCanvas"));
        backInTheJukebox();
    }
}
