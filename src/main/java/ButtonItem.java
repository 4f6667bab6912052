/*
 * Text comes from getText and size from the Console font. refreshChildren draws the text at posX,
 * posY, choosing the style from the task's enabled state and the focus.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text entry, from the string table or fixed. Font line 1 draws the focused entry, line 0 the
 * others; an entry whose task is not enabled is drawn in grey.
 */
public class ButtonItem extends Page {
    public static Image icon;
    protected StringTable2 strings;
    protected int textId;
    protected String label;
    protected Graphics graphics;
    protected Task task;

    public ButtonItem(StringTable2 strings, int textId, Graphics g, Task task) {
        this(strings, textId, g, task, true);
    }

    public ButtonItem(StringTable2 strings, int textId, Graphics g, Task task, boolean selectable) {
        super(task, (short) -1, selectable);
        this.strings = strings;
        this.textId = textId;
        this.graphics = g;
        this.task = task;
    }

    public ButtonItem(String label, Graphics g, Task task) {
        this(label, g, task, true);
    }

    public ButtonItem(String label, Graphics g, Task task, boolean selectable) {
        // With no string table, getText returns the fixed label.
        this((StringTable2) null, 0, g, task, selectable);
        this.label = label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getText() {
        // A fixed label wins over the table; with neither set, null is returned.
        return label != null || strings == null ? label : strings.getString(textId);
    }

    public int getNodeId() {
        Console.selectIndex(0);
        return Console.getCurrentHeight();
    }

    public int getNodeState() {
        Console.selectIndex(0);
        return Console.getTextWidth(getText());
    }

    public void refreshChildren() {
        // Disabled entries bypass Console and are drawn with the Graphics context's current font.
        if (task != null && !task.isEnabled()) {
            graphics.setColor(0x808080);
            graphics.drawString(getText(), posX, posY, Graphics.TOP | Graphics.LEFT);
        } else {
            Console.selectIndex(focused ? 1 : 0);
            Console.drawText(getText(), posX, posY);
        }
    }
}
