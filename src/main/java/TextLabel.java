/*
 * Selectable menu label whose text is either a fixed string or an entry of a StringTable.
 * setTextIndex and setLayout resolve the text, turn it to upper case and measure it with item 0,
 * so one of them must run before draw, getWidth or getHeight give useful values. draw selects item
 * 1 when the label is highlighted and 0 otherwise. Position is set from outside through setX and
 * setY.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Menu widget that displays a line of text.
 */
public final class TextLabel extends Widget
{

    /**
     * -1 means the text is a fixed string rather than a table entry.
     */
    private int textIndex = -1;
    private String text;
    private StringTable textTable;
    private Graphics graphics;
    private int x, y;
    private int width, height;

    public TextLabel(String text, Graphics graphics, ActionHandler onShow)
    {
	this(text, graphics, -1, onShow);
    }

    private TextLabel(String text, Graphics graphics, int startIndex, ActionHandler onShow)
    {
	super(onShow);
	this.graphics = graphics;
	this.text = text;
    }

    public TextLabel(StringTable textTable, int textIndex, Graphics graphics, ActionHandler onShow)
    {
	this(textTable, textIndex, graphics, -1, onShow);
    }

    private TextLabel(StringTable textTable, int textIndex, Graphics graphics, int startIndex,
	    ActionHandler onShow)
    {
	super(onShow);

	this.textTable = textTable;
	this.textIndex = textIndex;
	this.graphics = graphics;
    }

    public final void setTextIndex(int index)
    {
	textIndex = index;
	// With index -1 the current text is kept, so the label must already hold text before
	// toUpperCase runs.
	if (index != -1)
	{
	    text = textTable.getString(index);
	}
	text = text.toUpperCase();
	width = TextManager.getStringWidth(text, 0);
	height = TextManager.getFirstItemHeight(0);
    }

    public final void draw()
    {
	if (highlighted)
	{
	    TextManager.selectItem(1);
	}
	else
	{
	    TextManager.selectItem(0);
	}
	TextManager.drawText(text, x, y);
	super.draw();
    }

    public final boolean isSelectable()
    {
	return true;
    }

    public final int getHeight()
    {
	return height;
    }

    public final int getWidth()
    {
	return width;
    }

    public final int getY()
    {
	return y;
    }

    public final void setX(int x)
    {
	this.x = x;
    }

    public final void setY(int y)
    {
	this.y = y;
    }

    /**
     * The text is resolved and measured before the superclass lays out, so the layout sees the
     * current width and height.
     */
    public final void setLayout(SlotScheduler layout)
    {
	if (textIndex != -1)
	{
	    text = textTable.getString(textIndex);
	}
	text = text.toUpperCase();
	width = TextManager.getStringWidth(text, 0);
	height = TextManager.getFirstItemHeight(0);
	super.setLayout(layout);
    }
}
