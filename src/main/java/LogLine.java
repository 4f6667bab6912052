import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font from a sheet of 16 x 6 glyph cells holding the characters 32 to 127. Text is drawn
 * upright, turned by 90 degrees (drawTextCentered) or by 270 degrees (drawTextRight). offset is the
 * line height that Console hands out (set by advance); gap is the extra space after each glyph (set
 * by reset).
 */
public final class LogLine {
    private Image sheet;
    private Graphics graphics;
    private int cellWidth;
    private int cellHeight;
    private int offset;
    private int gap;

    public LogLine(String imagePath, Graphics g) {
        graphics = g;
        sheet = ImageLoader.load(imagePath);
        if (sheet != null) {
            cellWidth = sheet.getWidth() / 16;
            cellHeight = sheet.getHeight() / 6;
        }
    }

    private int glyph(char c) {
        return c < 32 || c > 127 ? 31 : c - 32;
    }

    /** transform 0 upright, 5 turned 90 degrees, 6 turned 270 degrees (Sprite transforms). */
    private void draw(String text, int x, int y, int transform) {
        if (sheet == null || text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            int g = glyph(text.charAt(i));
            graphics.drawRegion(sheet, (g & 15) * cellWidth, (g >> 4) * cellHeight, cellWidth, cellHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
            if (transform == 0) {
                x += cellWidth + gap;
            } else if (transform == 5) {
                y += cellWidth + gap;
            } else {
                y -= cellWidth + gap;
            }
        }
    }

    public final void drawText(String text, int x, int y) {
        draw(text, x, y, 0);
    }

    /** x is the right edge of the turned line, which runs down from y. */
    public final void drawTextCentered(String text, int x, int y) {
        draw(text, x - cellHeight, y, 5);
    }

    /** x is the left edge of the turned line, which runs up from y. */
    public final void drawTextRight(String text, int x, int y) {
        draw(text, x, y - cellWidth, 6);
    }

    public final int getTextWidth(String text) {
        return text == null ? 0 : text.length() * (cellWidth + gap);
    }

    public final int getOffset() {
        return offset;
    }

    public final int getHeight() {
        return cellHeight;
    }

    public final void reset(int value) {
        gap = value;
    }

    public final void advance(int amount) {
        offset += amount;
    }
}
