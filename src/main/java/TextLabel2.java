/*
 * Holds one menu line's text, already passed through SpeechBubble's glyph mapping, and paints one
 * of three background images chosen from the Renderable2 state, then the text. The constructors
 * taking a TextSource look up the text by id before the shared constructor maps it. getWidth and
 * getHeight add the same padding that paint uses to inset the text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu line: a background (top = focused, mid = enabled, bottom = disabled) under its text.
 */
public final class TextLabel2 extends Renderable2 {
    private Graphics graphics;
    private SpeechBubble bubble;
    private String text;
    private int x;
    private int y;
    private Image top;
    private Image mid;
    private Image bottom;

    public TextLabel2(TextSource texts, int id, Graphics g, MenuAction action) {
        this(g, texts.getText(id), action);
    }

    /** The option text followed by text 16 (on) or 17 (off). */
    public TextLabel2(TextSource texts, int id, boolean on, Graphics g, MenuAction action) {
        // E.g. id 5 with on true gives text 5, a space, then text 16, and the whole string is then
        // mapped.
        this(g, texts.getText(id) + " " + texts.getText(on ? 16 : 17), action);
    }

    public TextLabel2(Graphics g, String text, MenuAction action) {
        super(action);
        graphics = g;
        bubble = new SpeechBubble();
        setText(text);
    }

    public final void clear() {
        // Skips the glyph mapping that setText applies.
        text = "";
    }

    public final void setText(String text) {
        this.text = bubble.mapGlyphs(text);
    }

    public final void setImages(Image top, Image mid, Image bottom) {
        this.top = top;
        this.mid = mid;
        this.bottom = bottom;
    }

    public final int getWidth() {
        // The 6 pixels cover the 3-pixel inset on each side of the text in paint.
        return bubble.measureText(text) + 6;
    }

    public final int getHeight() {
        return SpeechBubble.fontHeight + 4;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void paint() {
        // isSuspended is checked first, so a suspended item shows top whatever its readiness.
        Image background = isSuspended() ? top : (isReady() ? mid : bottom);
        // A missing image skips only the background; the text still paints.
        if (background != null) {
            graphics.drawImage(background, x, y, 0);
        }
        bubble.drawString(graphics, x + 3, y + 2, text);
    }
}
