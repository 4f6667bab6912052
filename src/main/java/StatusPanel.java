/*
 * Draws a framed help panel whose title and wrapped body are prepared once in the constructor.
 * paint outlines the panel one pixel inside its bounds, rules a line under the title row, centres
 * the title by its measured width and draws the body lines starting two font heights below the
 * top.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A help page: its title at the top and its body text wrapped to the panel width.
 */
public final class StatusPanel extends Entity2 {
    private Graphics graphics;
    private int x;
    private int y;
    private int width;
    private int height;
    private SpeechBubble bubble;
    private String title;
    private String[] lines;

    public StatusPanel(Graphics g, int x, int y, int width, int height, TextSource texts, int titleId, int bodyId) {
        graphics = g;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        bubble = new SpeechBubble(x + 6, y, x + width - 6);
        title = bubble.mapGlyphs(texts.getText(titleId));
        // Lines wrap 6 pixels inside the right edge, matching the bubble's margins.
        lines = bubble.wrapText(texts.getText(bodyId), x + width - 6);
    }

    public final void paint() {
        graphics.setColor(0x2d4363);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.drawLine(x + 1, y + SpeechBubble.fontHeight + 6, x + width - 2, y + SpeechBubble.fontHeight + 6);
        bubble.drawString(graphics, x + (width - bubble.measureText(title)) / 2, y + 4, title);
        bubble.drawLines(graphics, lines, x + 6, y + SpeechBubble.fontHeight * 2 + 4);
    }
}
