import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * BT's Bluetooth race (jobs: host with a track and a car, join with a car, race, win/lose, leave):
 * two MIDlet instances in two JVMs on the emulated stack, each opening RaceScreen3's two-player
 * page (9, behind the disabled main-menu entries) directly; the host takes item 47, the other
 * instance item 48. Both race in RaceStage. The joining instance arrives with another track of its
 * own, which the host's level packet replaces.
 */
public class BtBluetoothRaceTest {
    @Test
    public void hostAndJoinerRaceAndLeave() throws Exception {
        BluetoothPair pair = BluetoothPair.run(BtBluetoothRaceTest.class, 240000);
        String log = pair.tail();
        // join: the joiner races on the host's track and is counted as a buddy
        assertEquals(log, pair.server.get("track"), pair.client.get("track"));
        assertEquals(log, "1", pair.client.get("buddies"));
        // race: the host crosses the line first and wins, the joiner sees it and loses
        assertEquals(log, "1", pair.server.get("outcome"));
        assertEquals(log, "0", pair.client.get("outcome"));
        assertEquals(log, "true", pair.client.get("opponentFinished"));
        // leave: the joiner goes back to the menu, the host loses the link and follows
        assertEquals(log, "true", pair.client.get("left"));
        // a host that leaves before anybody joins stops offering its race
        assertEquals(log, "0", pair.server.get("offersAfterLeaving"));
        assertEquals(log, "true", pair.server.get("linkLost"));
    }

    /** One side, run as its own JVM: "server" (host) or "client" (joiner). */
    public static void main(String[] args) throws Exception {
        final boolean host = args[0].equals("server");
        try {
            MidletHarness.start();
            final Object jukebox = MidletHarness.current();
            MidletHarness.waitFor("the jukebox's games", () -> MidletHarness.getInt(jukebox, "state") == 1);
            while (MidletHarness.getInt(jukebox, "selectedIndex") != 4) {
                final int before = MidletHarness.getInt(jukebox, "selectedIndex");
                MidletHarness.waitFor("the slide ends", () -> !MidletHarness.flag(jukebox, "slidingIn") && !MidletHarness.flag(jukebox, "slidingOut"));
                MidletHarness.action(Canvas.LEFT, "the previous game", () -> MidletHarness.getInt(jukebox, "selectedIndex") != before);
            }
            MidletHarness.waitFor("the slide ends", () -> !MidletHarness.flag(jukebox, "slidingIn") && !MidletHarness.flag(jukebox, "slidingOut"));
            MidletHarness.action(Canvas.FIRE, "BT starts", () -> MidletHarness.screen().equals("MainCanvas2"));
            // language, then sound, then the intro: FIRE until the menu
            while (!on("RaceScreen3")) fire();
            if (!host) MidletHarness.setStatic("GameState", "trackIndex", Integer.valueOf(5));
            boolean leftOnce = !host;
            do { // the joiner joins again while the host is not offering its race yet
                final Object title = cs();
                MidletHarness.waitFor("the menu", () -> MidletHarness.flag(title, "running"));
                // the two-player page sits behind the disabled main-menu entries: opened directly
                final Object menu = MidletHarness.get(title, "menu");
                menu.getClass().getMethod("setPage", int.class).invoke(menu, Integer.valueOf(9));
                MidletHarness.waitFor("the two-player page", () -> MidletHarness.getInt(menu, "current") == 9);
                Thread.sleep(300);
                for (int i = 0; i < 3 && focus(menu) != (host ? 47 : 48); i++) {
                    final int before = focus(menu);
                    MidletHarness.action(Canvas.DOWN, "the next item", () -> focus(menu) != before);
                }
                // host: the track, then the car; joiner: the car
                while (!on("RaceStage")) fire();
                final Object race = cs();
                if (!leftOnce) { // the host leaves once before anybody joins, then offers again
                    leftOnce = true;
                    MidletHarness.press(MidletHarness.LEFT_SOFT, "the menu", () -> on("RaceScreen3"));
                    BluetoothPair.report("offersAfterLeaving", offers());
                    continue;
                }
                // the host waits for the joiner; a joiner that found no race leaves and tries again
                for (long end = System.currentTimeMillis() + (host ? 150000 : 15000); MidletHarness.flag(race, "waitingForLink")
                        && System.currentTimeMillis() < end; )
                    Thread.sleep(50);
                if (!host && MidletHarness.flag(race, "waitingForLink"))
                    MidletHarness.press(MidletHarness.LEFT_SOFT, "the menu", () -> on("RaceScreen3"));
            } while (on("RaceScreen3"));
            final Object race = cs();
            BluetoothPair.report("track", MidletHarness.getStatic("GameState", "trackIndex"));
            MidletHarness.waitFor("the start", () -> ((Long) MidletHarness.get(race, "countdown")).longValue() < 0);
            // shortcut: three laps take minutes of play; the host is put over the line
            if (host) MidletHarness.set(MidletHarness.get(race, "laps"), "finished", Boolean.TRUE);
            MidletHarness.waitFor("the result", () -> MidletHarness.getInt(race, "outcome") != -1);
            BluetoothPair.report("outcome", MidletHarness.get(race, "outcome"));
            BluetoothPair.report("opponentFinished", MidletHarness.get(race, "opponentFinished"));
            if (host) {
                MidletHarness.waitFor("the link is lost", () -> on("RaceScreen3"));
                BluetoothPair.report("linkLost", Boolean.TRUE);
            } else {
                Object buddies = Class.forName("GameState", true, MidletHarness.midlet().getClass().getClassLoader())
                        .getMethod("getBuddies").invoke(null);
                BluetoothPair.report("buddies", buddies == null ? 0 : ((String[]) buddies).length / 2);
                Thread.sleep(1500);
                MidletHarness.press(MidletHarness.LEFT_SOFT, "the menu", () -> on("RaceScreen3"));
                BluetoothPair.report("left", Boolean.TRUE);
            }
        } catch (Throwable e) {
            e.printStackTrace(System.out);
            try { System.out.println("on " + cs()); } catch (Throwable t) { }
        }
        System.exit(0);
    }


    static Object cs() throws Exception { return MidletHarness.get(MidletHarness.getStatic("GameState", "screenManager"), "current"); }

    static boolean on(String name) throws Exception {
        return cs().getClass().getName().equals(name) && MidletHarness.get(MidletHarness.getStatic("GameState", "screenManager"), "pending") == null;
    }

    /** Threads still in the host's LocalLink, after a moment for them to end. */
    static int offers() throws Exception {
        int count = 0;
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            count = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack)
                    if (frame.getClassName().equals("LocalLink")) count++;
            if (count == 0) break;
        }
        return count;
    }

    /** The text id of the focused item on the menu's page. */
    static int focus(Object menu) throws Exception {
        Object page = ((java.util.Vector) MidletHarness.get(menu, "pages")).elementAt(MidletHarness.getInt(menu, "current"));
        Object item = page.getClass().getMethod("getFocus").invoke(page);
        return item == null ? -1 : ((Number) MidletHarness.get(item, "textId")).intValue();
    }

    /** FIRE held for a moment, or until the screen changes. */
    static void fire() throws Exception {
        final Object screen = cs();
        final long until = System.currentTimeMillis() + 300;
        MidletHarness.action(Canvas.FIRE, "a moment", () -> cs() != screen || System.currentTimeMillis() > until);
    }
}
