import javax.microedition.lcdui.Graphics;

/** A one-line caption centred on cx. */
public final class TextBanner {
    private Graphics graphics;
    private StringTable table;
    private int textId;
    private String text = "";
    private int cx;
    private int y;

    public TextBanner(Graphics graphics, StringTable table, int textId, int cx, int y) {
        this.graphics = graphics;
        this.table = table;
        this.textId = textId;
        this.cx = cx;
        this.y = y;
    }

    public final void setTextId(int textId) {
        this.textId = textId;
    }

    /** Takes the current text of the id; the scheduler may be null. */
    public final void schedule(SlotScheduler scheduler) {
        text = table.getString(textId);
    }

    public final void draw() {
        TextManager.selectItem(1);
        TextManager.drawText(text, cx - (TextManager.getTextWidth(text) >> 1), y);
    }
}
