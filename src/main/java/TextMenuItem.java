import javax.microedition.lcdui.Graphics;

/**
 * A two-state entry: firing runs the task and swaps the shown text with the other one.
 */
public final class TextMenuItem extends ButtonItem {
    private int otherId;

    public TextMenuItem(StringTable2 strings, int textId, int otherId, Graphics g, Task task) {
        super(strings, textId, g, task);
        this.otherId = otherId;
    }

    public final void onFire() {
        int id = textId;
        textId = otherId;
        otherId = id;
    }
}
