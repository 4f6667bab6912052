import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** HS (jukebox screen 5) run through the MIDlet: music question, logos, main menu, mission map. */
public class HsGameTest {
    /** A class as the MIDlet's own class loader sees it. */
    static Class hsClass(String name) throws Exception {
        return MidletHarness.midlet().getClass().getClassLoader().loadClass(name);
    }

    /** The class name of the HS screen ScreenManager2 runs. */
    static String hs() throws Exception {
        Object manager = hsClass("Display2").getField("screenManager").get(null);
        Object current = manager == null ? null : MidletHarness.get(manager, "current");
        return current == null ? "" : current.getClass().getName();
    }

    @BeforeClass
    public static void startHs() throws Exception {
        MidletHarness.start();
        final Object jukebox = MidletHarness.current();
        MidletHarness.waitFor("the jukebox is idle", () -> MidletHarness.getInt(jukebox, "state") == 1
                && !((Boolean) MidletHarness.get(jukebox, "slidingIn")).booleanValue());
        MidletHarness.action(javax.microedition.lcdui.Canvas.LEFT, "game 5", () -> MidletHarness.getInt(jukebox, "selectedIndex") == 5);
        MidletHarness.waitFor("the slide ends", () -> !((Boolean) MidletHarness.get(jukebox, "slidingIn")).booleanValue()
                && !((Boolean) MidletHarness.get(jukebox, "slidingOut")).booleanValue());
        MidletHarness.action(javax.microedition.lcdui.Canvas.FIRE, "HS starts", () -> "MenuHost2".equals(MidletHarness.screen()));
        MidletHarness.waitFor("HS shows the music question", () -> "MenuHost2".equals(MidletHarness.screen()) && "TitleScene".equals(hs()));
    }

    @Test
    public void titleLogosMainMenuAndMissionMap() throws Exception {
        assertEquals("Start", hsClass("LanguageLoader").getMethod("getString", new Class[] { int.class }).invoke(null, new Object[] { new Integer(1) }));
        MidletHarness.press(MidletHarness.LEFT_SOFT, "the logos start", () -> "SplashScreen2".equals(hs()));
        MidletHarness.waitFor("the main menu follows the logos", () -> "GameScreen2".equals(hs()));
        Thread.sleep(1500); // the page types in
        MidletHarness.press(MidletHarness.LEFT_SOFT, "Start opens the mission map", () -> "MissionSelectScreen".equals(hs()));
        MidletHarness.press(MidletHarness.RIGHT_SOFT, "back returns to the main menu", () -> "GameScreen2".equals(hs()));
    }
}
