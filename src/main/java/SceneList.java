import java.util.Vector;

/**
 * The pages of a menu with one current page; the screens hand their key groups to it.
 */
public final class SceneList {
    private final Vector scenes = new Vector();
    private MenuPanel current;

    public final void addScene(MenuPanel panel) {
        scenes.addElement(panel);
        if (current == null) {
            current = panel;
            panel.open();
        }
    }

    public final void switchTo(int index) {
        current = (MenuPanel) scenes.elementAt(index);
        current.open();
    }

    /** Up. */
    public final void leaveCurrent() {
        current.prev();
    }

    /** Select: the left soft-key slot. */
    public final void paintCurrent() {
        current.onPause();
    }

    /** Select, after paintCurrent: finishes the typing of a page still opening. */
    public final void tickCurrent() {
        current.skip();
    }

    /** Down. */
    public final void exitCurrent() {
        current.next();
    }

    /** Back: the right soft-key slot. */
    public final void showCurrent() {
        current.onResume();
    }

    /** Draws and animates the current page; once a frame. */
    public final void enterCurrent() {
        current.paint();
    }
}
