/*
 * Draws strings in one bold, small, proportional system font, coloured by the top-left pixel of an
 * image loaded at construction, with optional extra pixels between characters. The left, centre
 * and right methods and their box variants all go through one private draw. When the spacing is
 * zero, that draw hands the string to Graphics.drawString; otherwise it places each character
 * itself. stringWidth, measure and the box variants use the same width and height rules, so layout
 * matches what is drawn.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One text style of TextManager. It draws with the system font in the colour of the first pixel
 * of its font sheet; offset adds that many pixels between characters.
 */
public final class TextItem {
    private Graphics graphics;
    private Font font;
    /**
     * White stays the colour when the sheet fails to load or read, because the empty catch leaves
     * this value untouched.
     */
    private int color = 0xFFFFFF;
    private int offset;

    public TextItem(String path, Graphics graphics) {
        this.graphics = graphics;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        try {
            Image sheet = ImageLoader2.loadScrambledImage(path);
            int[] argb = new int[1];
            sheet.getRGB(argb, 0, 1, 0, 0, 1, 1);
            // Masking drops the alpha byte, so Graphics.setColor gets a plain RGB value.
            this.color = argb[0] & 0xFFFFFF;
        } catch (Exception e) {
        }
    }

    private void draw(String text, int x, int y, int anchor) {
        graphics.setFont(font);
        graphics.setColor(color);
        // With no spacing, the platform resolves the anchor itself.
        if (offset == 0) {
            graphics.drawString(text, x, y, anchor);
            return;
        }
        // Anchors are resolved by hand because each character below is drawn top-left; e.g.
        // HCENTER with w = 30 moves x back by 15.
        int w = stringWidth(text);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        for (int i = 0; i < text.length(); i++) {
            graphics.drawChar(text.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            // Each step adds the glyph width plus the spacing, the same sum stringWidth uses.
            x += font.charWidth(text.charAt(i)) + offset;
        }
    }

    public final void drawLeft(String text, int x, int y) {
        draw(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawCenter(String text, int x, int y) {
        draw(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    public final void drawRight(String text, int x, int y) {
        draw(text, x, y, Graphics.TOP | Graphics.RIGHT);
    }

    public final void drawBoxLeft(String text, int x, int y, int w, int h) {
        // Vertical centring in the box: h = 20 with a 14-pixel font draws at y + 3; the box width
        // plays no part for left alignment.
        drawLeft(text, x, y + ((h - getHeight()) >> 1));
    }

    public final void drawBoxCenter(String text, int x, int y, int w, int h) {
        drawCenter(text, x + (w >> 1), y + ((h - getHeight()) >> 1));
    }

    public final void drawBoxRight(String text, int x, int y, int w, int h) {
        drawRight(text, x + w, y + ((h - getHeight()) >> 1));
    }

    public final int stringWidth(String text) {
        // Spacing is counted once per character, including after the last one: "abc" with offset 2
        // measures 6 pixels wider than the font reports.
        return font.stringWidth(text) + offset * text.length();
    }

    /** Returns the x where text drawn from cursorX ends. */
    public final int measure(String text, int cursorX, int cursorY) {
        return cursorX + stringWidth(text);
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void scroll(int delta) {
        // Changes the spacing cumulatively; a negative delta tightens the text.
        this.offset += delta;
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int getWidth() {
        // The width of the single glyph 'W', not of any string.
        return font.charWidth('W');
    }
}
