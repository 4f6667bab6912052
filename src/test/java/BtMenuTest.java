import static org.junit.Assert.*;

import org.junit.Test;

/** BT's menu pages: focus walks the entries in reading order and comes back after a text page. */
public class BtMenuTest {

    private static StateMachine page(ButtonItem[] items) {
        StateMachine page = new StateMachine();
        MenuContainer list = new MenuContainer(200, 10, 240, 320, null);
        // Entries are appended last to first, as the screens do.
        for (int i = items.length - 1; i >= 0; i--) list.appendChild(items[i]);
        page.addChild(list);
        return page;
    }

    @Test
    public void focusReturnsToFirstEntryAfterAPageWithoutEntries() {
        ButtonItem help = new ButtonItem("HELP", null, new NoopTask());
        ButtonItem credits = new ButtonItem("CREDITS", null, new NoopTask());
        DrawMode menu = new DrawMode();
        menu.addPage(page(new ButtonItem[] {help, credits}));
        // A text page: no entry to focus.
        menu.addPage(page(new ButtonItem[0]));
        menu.init();
        menu.selectNext();
        assertSame(credits, ((StateMachine) pageOf(menu)).getFocus());
        menu.setPage(1);
        menu.setPage(0);
        assertSame(help, ((StateMachine) pageOf(menu)).getFocus());
    }

    private static Object pageOf(DrawMode menu) {
        try {
            java.lang.reflect.Field f = DrawMode.class.getDeclaredField("pages");
            f.setAccessible(true);
            return ((java.util.Vector) f.get(menu)).elementAt(menu.getCurrentPage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
