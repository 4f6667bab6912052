import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Starts O2JukeBoxMIDlet headless in this JVM (once), in MicroEmulator's own MIDlet class loader as the
 * emulator runs it, and presses keys on the current screen. The program's classes live in that loader:
 * tests read them by reflection and name, never by cast.
 */
public final class MidletHarness {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static final long BOUND = 30000;

    public interface Condition { boolean holds() throws Exception; }

    public static synchronized void start() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            final String[] args = { "--propertiesjad", "O2JukeBox.jad", "--resizableDevice", "240", "320",
                    "--rms", "memory", "--appclasspath", "target/classes", "O2JukeBoxMIDlet" };
            Thread t = new Thread(() -> org.microemu.app.Headless.main(args));
            t.setDaemon(true);
            t.start();
        }
        waitFor("the MIDlet shows a screen", () -> MIDletBridge.getMIDletAccess() != null
                && display() != null && display().getCurrent() != null);
        watchHost();
    }

    /** Shop URLs the program asked the host to open, and whether it asked to end. */
    public static final java.util.List<String> requests = new java.util.Vector<String>();
    public static volatile boolean destroyed;

    /** Routes the host's platformRequest and notifyDestroyed here, everything else to the emulator. */
    static void watchHost() {
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        if (Proxy.isProxyClass(host.getClass())) return;
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MidletHarness.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, (p, m, a) -> {
                    if (m.getName().equals("platformRequest")) { requests.add((String) a[0]); return Boolean.FALSE; }
                    if (m.getName().equals("notifyDestroyed")) { destroyed = true; return null; }
                    return m.invoke(host, a);
                }));
    }

    public static Object midlet() { return MIDletBridge.getCurrentMIDlet(); }

    static DisplayAccess display() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }

    public static Displayable current() { return display().getCurrent(); }

    /** The simple class name of the current screen. */
    public static String screen() { return current().getClass().getName(); }

    /** Waits, with a generous bound, until the condition holds; fails the test otherwise. */
    public static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + BOUND;
        while (true) {
            try {
                if (c.holds()) return;
            } catch (RuntimeException e) {
                // the screen is still being built
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting until " + what);
            Thread.sleep(20);
        }
    }

    /** Holds a raw key code down until the condition holds, then releases it. */
    public static void press(int keyCode, String what, Condition c) throws Exception {
        display().keyPressed(keyCode);
        try {
            waitFor(what, c);
        } finally {
            if (MIDletBridge.getMIDletAccess() != null) // gone once the MIDlet has ended
                display().keyReleased(keyCode);
        }
        Thread.sleep(250); // past the screens' 200 ms input cooldown
    }

    /** From the jukebox's demo pictures after a game: FIRE past them, the buy screen's menu, on to its games. */
    public static void toTheGames(final Object jukebox) throws Exception {
        if (getInt(jukebox, "state") == 6) {
            action(Canvas.FIRE, "the second picture", () -> ((Number) get(jukebox, "introTime")).intValue() >= 8500 || getInt(jukebox, "state") != 6);
            action(Canvas.FIRE, "the end of the demo", () -> ((Number) get(jukebox, "introTime")).intValue() >= 17500 || getInt(jukebox, "state") != 6);
        }
        waitFor("the buy screen", () -> getInt(jukebox, "state") == 4);
        press(RIGHT_SOFT, "the buy menu", () -> getInt(jukebox, "state") == 3);
        action(Canvas.FIRE, "the games", () -> getInt(jukebox, "state") == 1);
        waitFor("the games stand still", () -> !flag(jukebox, "slidingIn") && !flag(jukebox, "slidingOut"));
    }

    /** Presses a game action as a hand does: held about 150 ms, then released. */
    public static void hold(int gameAction) throws Exception {
        int keyCode = ((Canvas) current()).getKeyCode(gameAction);
        display().keyPressed(keyCode);
        Thread.sleep(150);
        display().keyReleased(keyCode);
    }

    /** Holds a game action (Canvas.LEFT, Canvas.FIRE, ...) down until the condition holds. */
    public static void action(int gameAction, String what, Condition c) throws Exception {
        press(((Canvas) current()).getKeyCode(gameAction), what, c);
    }

    /** The field of that name (any access) of the object's class or a superclass. */
    static Field field(Object o, String name) throws Exception {
        for (Class k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Reads a field of the object (any access), searching its superclasses. */
    public static Object get(Object o, String name) throws Exception { return field(o, name).get(o); }

    public static void set(Object o, String name, Object value) throws Exception { field(o, name).set(o, value); }

    public static boolean flag(Object o, String name) throws Exception { return ((Boolean) get(o, name)).booleanValue(); }

    public static int getInt(Object o, String name) throws Exception { return ((Integer) get(o, name)).intValue(); }

    /** Reads a static field of one of the program's classes, as loaded in the MIDlet's class loader. */
    public static Object getStatic(String className, String name) throws Exception { return staticField(className, name).get(null); }

    public static void setStatic(String className, String name, Object value) throws Exception {
        staticField(className, name).set(null, value);
    }

    static Field staticField(String className, String name) throws Exception {
        Field f = Class.forName(className, true, midlet().getClass().getClassLoader()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
