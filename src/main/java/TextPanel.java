/*
 * Wraps a string into lines on the first draw, caches them, and paints a window of those lines
 * starting at firstLine, one Console row step apart. A scroll image is drawn centred at the bottom
 * while lines remain below the window. scrollUp and scrollDown move firstLine by one within the
 * wrapped range; before the first draw, scrollDown does nothing because no lines exist yet.
 * refreshChildren simply redraws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A box of word-wrapped text (a "\n" starts a new line) that scrolls line by line; the scroll
 * image shows while there is more text below.
 */
public final class TextPanel extends UiTreeNode {
    public static Image softScrollImage;
    private Graphics graphics;
    private String text;
    private int margin;
    private int lineGap;
    private int top;
    private int width;
    private int height;
    private String[] lines;
    private int firstLine;

    public TextPanel(Graphics g, String text, int margin, int lineGap, int top, int width, int height) {
        this.graphics = g;
        this.text = text;
        this.margin = margin;
        this.lineGap = lineGap;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public TextPanel(Graphics g, StringTable2 strings, int textId, int margin, int lineGap, int top, int width, int height) {
        this(g, strings.getString(textId), margin, lineGap, top, width, height);
    }

    public TextPanel(Graphics g, StringTable2 strings, int textId, String suffix, int margin, int lineGap, int top, int width, int height) {
        this(g, strings.getString(textId) + suffix, margin, lineGap, top, width, height);
    }

    public final void setContainer(StateMachine container) {
        activateChildren(container);
    }

    private void wrap() {
        // Widths are measured with Console style 0, the same style draw uses, so the wrapped lines
        // fit when drawn.
        Console.selectIndex(0);
        java.util.Vector out = new java.util.Vector();
        int start = 0;
        // Using <= lets a text ending in "\n" add a final empty line; e.g. "a\n" wraps to "a" and
        // "". An empty text gives one empty line.
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            String para = text.substring(start, nl < 0 ? text.length() : nl);
            String line = "";
            int i = 0;
            while (i < para.length()) {
                // Words split on single spaces, so two spaces in a row yield an empty word.
                int sp = para.indexOf(' ', i);
                String word = para.substring(i, sp < 0 ? para.length() : sp);
                String next = line.length() == 0 ? word : line + " " + word;
                // A word wider than the limit still gets a line of its own, because a break needs
                // a non-empty line first; e.g. width 100 and margin 10 give an 80-pixel limit.
                if (line.length() > 0 && Console.getTextWidth(next) > width - 2 * margin) {
                    out.addElement(line);
                    line = word;
                } else {
                    line = next;
                }
                // Moves past the space, or to the end when the paragraph has no more spaces.
                i = sp < 0 ? para.length() : sp + 1;
            }
            out.addElement(line);
            if (nl < 0) break;
            start = nl + 1;
        }
        lines = new String[out.size()];
        out.copyInto(lines);
    }

    private int visibleLines() {
        Console.selectIndex(0);
        // E.g. height 200, top 40, row height 12 and lineGap 10 give a step of 16 and (200 - 40 -
        // 20) / 16 = 8 lines; the result is never below 1.
        return Math.max(1, (height - top - 20) / (Console.getCurrentHeight() + lineGap / 5 + 2));
    }

    public final void scrollDown() {
        // Stops once the last line is already inside the window.
        if (lines != null && firstLine + visibleLines() < lines.length) firstLine++;
    }

    public final void scrollUp() {
        if (firstLine > 0) firstLine--;
    }

    public final void draw() {
        // Wrapping runs once, on the first draw, and the result is kept afterwards.
        if (lines == null) wrap();
        Console.selectIndex(0);
        int step = Console.getCurrentHeight() + lineGap / 5 + 2;
        int shown = visibleLines();
        for (int i = 0; i < shown && firstLine + i < lines.length; i++) {
            Console.drawText(lines[firstLine + i], margin, top + i * step);
        }
        // The image appears only while at least one wrapped line lies past the window.
        if (softScrollImage != null && firstLine + shown < lines.length) {
            graphics.drawImage(softScrollImage, width / 2, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public final void refreshChildren() {
        draw();
    }

    public void setNodeX(int n) { }
    public void setNodeY(int n) { }
    public int getNodeWidth() { return 0; }
    public int getNodeHeight() { return 0; }
    public int getNodeState() { return 0; }
    public int getNodeId() { return 0; }
    public boolean isEnabledNode() { return true; }
}
