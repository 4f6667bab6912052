/*
 * Draws a titled list of texts that are looked up once in the constructor, for ids first through
 * last, and passed through the bubble's glyph mapping. Each paint draws the title, skips one
 * line's height, then draws the entries one font height plus a pixel apart, each with a small
 * white square before it when the state at the same index has a non-negative selectedIndex.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A list of the texts first..last under a title, one per line; a line whose state holds a
 * selection is marked.
 */
public final class SelectionPanel extends Entity2 {
    private Graphics graphics;
    private int x;
    private int y;
    private SpeechBubble bubble;
    private String title;
    private String[] entries;
    private SelectionState[] states;

    public SelectionPanel(Graphics g, int x, int y, int width, int height, TextSource texts, int first, int last, int titleId, SelectionState[] states) {
        graphics = g;
        this.x = x;
        this.y = y;
        this.states = states;
        bubble = new SpeechBubble(x, y, x + width);
        title = bubble.mapGlyphs(texts.getText(titleId));
        entries = new String[last - first + 1];
        for (int i = 0; i < entries.length; ++i) {
            entries[i] = bubble.mapGlyphs(texts.getText(first + i));
        }
    }

    public final void paint() {
        bubble.drawString(graphics, x + 4, y + 4, title);
        int lineY = y + 4 + SpeechBubble.fontHeight * 2;
        for (int i = 0; i < entries.length; ++i) {
            // Entries past the end of the states array are drawn without a marker instead of
            // failing.
            if (i < states.length && states[i].selectedIndex >= 0) {
                graphics.setColor(0xffffff);
                graphics.fillRect(x + 2, lineY + SpeechBubble.fontHeight / 2, 3, 3);
            }
            bubble.drawString(graphics, x + 8, lineY, entries[i]);
            lineY += SpeechBubble.fontHeight + 1;
        }
    }
}
