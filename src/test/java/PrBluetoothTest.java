import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * PR's Bluetooth race (jobs: host, join, race of 3 laps, win/lose, rematch, leave, link loss): two
 * MIDlet instances in two JVMs on the emulated stack, each opening TitleScreen's two-player page (10,
 * behind the disabled BLUETOOTH entry) directly. The server picks the planet and its rider, the
 * client its rider; both race in RaceScene. The client arrives with another planet of its own, which
 * the server's setup packet replaces.
 */
public class PrBluetoothTest {
    @Test
    public void serverAndClientRaceRematchAndLeave() throws Exception {
        BluetoothPair pair = BluetoothPair.run(PrBluetoothTest.class, 240000);
        String log = pair.tail();
        // join: each side races the other's rider; the client on the server's planet
        assertEquals(log, pair.server.get("pilot"), pair.client.get("opponentRider"));
        assertEquals(log, pair.client.get("pilot"), pair.server.get("opponentRider"));
        assertEquals(log, pair.server.get("planet"), pair.client.get("planet"));
        // race: the server crosses the line after 3 laps and wins, the client loses; each saw the
        // other's rider state and place
        assertEquals(log, "57", pair.server.get("result"));
        assertEquals(log, "56", pair.client.get("result"));
        assertTrue(log, Float.parseFloat(pair.client.get("opponentPosition")) >= 3);
        // rematch (FIRE on the server's result): both count down again on the same link
        assertEquals(log, "true", pair.server.get("race2"));
        assertEquals(log, "true", pair.client.get("race2"));
        // leave (left soft on the client): the server loses the link; both are back on the title
        assertEquals(log, "true", pair.client.get("left"));
        assertEquals(log, "true", pair.server.get("linkLost"));
    }

    /** One side, run as its own JVM: "server" or "client". */
    public static void main(String[] args) throws Exception {
        final boolean server = args[0].equals("server");
        try {
            MidletHarness.start();
            Object jukebox = MidletHarness.current();
            MidletHarness.waitFor("the jukebox's games", () -> MidletHarness.getInt(jukebox, "state") == 1
                    && !MidletHarness.flag(jukebox, "slidingIn") && !MidletHarness.flag(jukebox, "slidingOut"));
            MidletHarness.action(Canvas.FIRE, "PR starts", () -> MidletHarness.screen().equals("GameScreen"));
            MidletHarness.waitFor("the music page", () -> on("MenuScreen") && MidletHarness.flag(cs(), "initialized"));
            choose();
            MidletHarness.waitFor("the splash", () -> on("SplashScreen4"));
            MidletHarness.action(Canvas.FIRE, "the title", () -> on("TitleScreen"));
            if (!server) MidletHarness.setStatic("SaveGame", "planetIndex", Integer.valueOf(4));
            do { // the client joins again while the server is not offering its race yet
                MidletHarness.waitFor("the title menu", () -> on("TitleScreen") && MidletHarness.flag(cs(), "running")
                        && !((Boolean) MidletHarness.getStatic("TitleScreen", "fadingIn")).booleanValue());
                // the two-player page sits behind the disabled BLUETOOTH entry: opened directly
                final Object menu = MidletHarness.get(cs(), "menu");
                synchronized (MidletHarness.current()) {
                    menu.getClass().getMethod("setCurrent", int.class).invoke(menu, Integer.valueOf(10));
                }
                MidletHarness.waitFor("the two-player page", () -> MidletHarness.getInt(menu, "index") == 10);
                final Object page = page(menu);
                for (int i = 0; i < 3 && !MidletHarness.get(MidletHarness.get(page, "current"), "text").equals(server ? "SERVER" : "CLIENT"); i++) {
                    final Object row = MidletHarness.get(page, "current");
                    int direction = row.getClass().getMethod("getNext").invoke(row) != null ? Canvas.DOWN : Canvas.UP;
                    MidletHarness.action(direction, "the next row", () -> MidletHarness.get(page, "current") != row);
                }
                choose();
                if (server) {
                    MidletHarness.waitFor("the planets", () -> on("PlanetSelectScreen") && MidletHarness.flag(cs(), "isReady"));
                    final Object planets = cs();
                    MidletHarness.action(Canvas.FIRE, "the planet is taken", () -> !MidletHarness.flag(MidletHarness.get(planets, "bottomButton"), "open"));
                    MidletHarness.waitFor("the planet is shown", () -> ((Number) MidletHarness.get(planets, "phase")).intValue() == 1);
                    MidletHarness.action(Canvas.FIRE, "the planet is chosen", () -> !MidletHarness.flag(MidletHarness.get(planets, "bottomButton"), "open"));
                }
                MidletHarness.waitFor("the riders", () -> on("RiderSelectScreen") && is(MidletHarness.get(cs(), "rightPanel"), "isShown"));
                final Object riders = MidletHarness.get(cs(), "rightPanel");
                MidletHarness.action(Canvas.FIRE, "the rider is taken", () -> !MidletHarness.flag(riders, "open"));
                MidletHarness.waitFor("the waiting screen", () -> on("RaceScene"));
                MidletHarness.waitFor("the link or the title", () -> phase() != 6 || on("TitleScreen"));
            } while (on("TitleScreen"));
            final Object race = cs();
            BluetoothPair.report("pilot", save("pilotIndex"));
            MidletHarness.waitFor("the race", () -> phase() == 3);
            BluetoothPair.report("planet", save("planetIndex"));
            BluetoothPair.report("opponentRider", MidletHarness.get(race, "opponentIndex"));
            final Object player = MidletHarness.get(race, "player"), opponent = MidletHarness.get(race, "opponent");
            MidletHarness.waitFor("the other rider moves", () -> position(opponent) > 0.01f);
            // shortcut: three laps take about 45 s of play; the server is put near the line
            if (server) MidletHarness.set(player, "position", Float.valueOf(2.97f));
            MidletHarness.waitFor("the finish", () -> phase() == 4 && MidletHarness.get(race, "penaltyIndicator") != null);
            String text = MidletHarness.get(MidletHarness.get(race, "penaltyIndicator"), "lines").toString();
            Object strings = save("strings");
            Method getString = strings.getClass().getMethod("getString", int.class);
            for (int id = 56; id <= 57; id++)
                if (text.equals("[" + getString.invoke(strings, Integer.valueOf(id)) + "]")) BluetoothPair.report("result", id);
            // the client runs the other rider on between packets, so it may see the line crossed a
            // frame before the server's last state lands and sets the position again
            if (!server) MidletHarness.waitFor("the other rider's last state", () -> position(opponent) >= 3);
            BluetoothPair.report("opponentPosition", Float.valueOf(position(opponent)));
            if (server) { // FIRE on the result asks for a rematch
                MidletHarness.waitFor("the rider stops", () -> ((Float) MidletHarness.get(player, "speed")).floatValue() <= 0);
                MidletHarness.action(Canvas.FIRE, "a rematch", () -> phase() != 4);
            }
            MidletHarness.waitFor("the second race", () -> phase() == 3);
            BluetoothPair.report("race2", Boolean.TRUE);
            if (server) {
                MidletHarness.waitFor("the link is lost", () -> on("TitleScreen"));
                BluetoothPair.report("linkLost", Boolean.TRUE);
            } else {
                Thread.sleep(1000);
                MidletHarness.press(MidletHarness.LEFT_SOFT, "the title", () -> on("TitleScreen"));
                BluetoothPair.report("left", Boolean.TRUE);
            }
        } catch (Throwable e) {
            e.printStackTrace(System.out);
            try { System.out.println("on " + cs() + ", phase " + phase()); } catch (Throwable t) { }
        }
        System.exit(0);
    }


    static boolean is(Object o, String method) throws Exception {
        return ((Boolean) o.getClass().getMethod(method).invoke(o)).booleanValue();
    }

    static Object save(String name) throws Exception { return MidletHarness.getStatic("SaveGame", name); }

    static int phase() throws Exception { return ((Number) MidletHarness.getStatic("RaceScene", "phase")).intValue(); }

    static float position(Object rider) throws Exception { return ((Float) MidletHarness.get(rider, "position")).floatValue(); }

    /** PR's current screen. */
    static Object cs() throws Exception { return MidletHarness.get(save("screenManager"), "currentScreen"); }

    static boolean on(String name) throws Exception {
        return cs().getClass().getName().equals(name) && !MidletHarness.flag(save("screenManager"), "screenPending");
    }

    static Object page(Object menu) throws Exception {
        return ((Object[]) MidletHarness.get(menu, "screens"))[MidletHarness.getInt(menu, "index")];
    }

    /** FIRE on the current menu page until the page has taken it. */
    static void choose() throws Exception {
        final Object page = page(MidletHarness.get(cs(), "menu"));
        MidletHarness.action(Canvas.FIRE, "the row is chosen", () -> MidletHarness.flag(page, "queued") || MidletHarness.flag(page, "slotRequested") || MidletHarness.flag(page, "done"));
    }

    /** Sets a field of the object, or of SaveGame when it is null. */
}
