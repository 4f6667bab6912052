/*
 * select splits the text into lines that fit the box. draw paints the optional image, then as many
 * lines as fit starting at firstLine, while onBack and onForward move firstLine by one. enterAll
 * registers the box with the SlotScheduler, so that scheduler's up and down keys drive the scroll.
 * The SceneNode3 getters return layout fields (width, y and height), and setPriority and setLayer
 * overwrite x and y.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A word-wrapped text box that scrolls a line at a time. The box starts x from the left and y
 * from the top, is width - 2x wide and ends bottomGap above height. The soft_scroll arrow shows
 * while more text follows below.
 */
public final class Indicator extends SceneNode3 {
    public static Image softScrollImage;
    private Graphics graphics;
    private StringTable table;
    private String suffix;
    private int x;
    private int y;
    private int bottomGap;
    private int width;
    private int height;
    private Vector lines = new Vector();
    /**
     * Index of the top line shown; onBack keeps it at 0 or more, and onForward only advances it
     * while lines remain hidden below.
     */
    private int firstLine;
    private Image image;

    public Indicator(Graphics graphics, StringTable table, int textId, int x, int y, int bottomGap, int width, int height) {
        this(graphics, table, textId, "", x, y, bottomGap, width, height);
    }

    public Indicator(Graphics graphics, StringTable table, int textId, String suffix, int x, int y, int bottomGap, int width, int height) {
        this.graphics = graphics;
        this.table = table;
        this.suffix = suffix;
        this.x = x;
        this.y = y;
        this.bottomGap = bottomGap;
        this.width = width;
        this.height = height;
        select(textId);
    }

    /** Shows text textId (plus the suffix) from its first line. */
    public final void select(int textId) {
        String text = table.getString(textId) + suffix;
        lines.removeAllElements();
        firstLine = 0;
        // 4 px narrower than the box, which leaves room for the 2 px text inset that draw uses.
        int boxWidth = width - 2 * x - 4;
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i <= text.length(); i++) {
            // A virtual newline after the last character flushes the final line, so an empty text
            // still gives one empty line.
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            // Measures the text from the line start through the current character; the i > start
            // test stops a single character that is wider than the box from producing an empty
            // line.
            if (TextManager.getTextWidth(text.substring(start, i + 1)) > boxWidth && i > start) {
                // Breaks at the last space and drops it, so "ab cd" with "ab c" too wide gives the
                // line "ab" and the next line starts at "c". A word with no space in it is cut
                // before character i, which then starts the next line.
                int end = lastSpace > start ? lastSpace : i;
                lines.addElement(text.substring(start, end));
                start = lastSpace > start ? lastSpace + 1 : i;
                lastSpace = -1;
            }
        }
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    /** Makes this box the one the scheduler's up and down keys scroll; null only lays out. */
    public final void setListener(SlotScheduler scheduler) {
        if (scheduler != null) {
            scheduler.setListener(this);
        }
    }

    private int visibleLines() {
        int lineHeight = TextManager.getCurrentItemHeight();
        // Counts the lines between y and bottomGap above height, after the image; the result is at
        // least 1, so a very small box still shows and scrolls one line.
        int n = (height - bottomGap - y - (image != null ? image.getHeight() : 0)) / lineHeight;
        return n < 1 ? 1 : n;
    }

    /** Scrolls up one line. */
    public final void onBack() {
        if (firstLine > 0) {
            firstLine--;
        }
    }

    /** Scrolls down one line while text is hidden below. */
    public final void onForward() {
        // Stops once the last line is visible.
        if (firstLine + visibleLines() < lines.size()) {
            firstLine++;
        }
    }

    public final void draw() {
        TextManager.selectItem(0);
        int lineHeight = TextManager.getCurrentItemHeight();
        int lineY = y;
        if (image != null) {
            // The image is centred at half the width, and the lines start below it.
            graphics.drawImage(image, width >> 1, lineY, Graphics.TOP | Graphics.HCENTER);
            lineY += image.getHeight();
        }
        int shown = visibleLines();
        for (int i = firstLine; i < lines.size() && i < firstLine + shown; i++) {
            TextManager.drawText((String) lines.elementAt(i), x + 2, lineY);
            lineY += lineHeight;
        }
        // The arrow is drawn only while lines are hidden below, at the bottom of the box.
        if (firstLine + shown < lines.size() && softScrollImage != null) {
            graphics.drawImage(softScrollImage, width >> 1, height - bottomGap, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public final void enterAll(SlotScheduler scheduler) {
        setListener(scheduler);
    }

    public final void exitAll(SlotScheduler scheduler) {
    }

    public final void updateAll() {
        draw();
    }

    public final int getPriority() {
        return width;
    }

    public final int getIndex() {
        return y;
    }

    public final int getDepth() {
        return height;
    }

    public final void setPriority(int p) {
        x = p;
    }

    public final void setLayer(int l) {
        y = l;
    }

    public final boolean isActive() {
        return true;
    }
}
