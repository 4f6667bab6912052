/**
 * Framed labels for the map and the high-score screen: yellow when highlighted, grey otherwise.
 * Anchor bit 2 centres on the screen with x as an offset; otherwise x is the left edge (anchor 3
 * centres on x). y is the top.
 */
public final class TextPainter {
    public static void draw(String text, boolean highlighted, int x, int y, byte anchor) {
        int w = Display2.font.stringWidth(text) + 6;
        int h = Display2.font.getHeight() + 2;
        int left = left(w, x, anchor);
        Display2.graphics.setColor(0);
        Display2.graphics.fillRect(left, y, w, h);
        Display2.graphics.setColor(highlighted ? 0xFFD30B : 0x8B8B8B);
        Display2.graphics.drawRect(left, y, w, h);
        Display2.graphics.drawString(text, left + 3, y + 1, 0);
    }

    public static void drawBox(int w, int h, boolean highlighted, int x, int y, byte anchor) {
        int left = left(w, x, anchor);
        Display2.graphics.setColor(highlighted ? 0xFFD30B : 0x8B8B8B);
        Display2.graphics.drawRect(left, y, w, h);
    }

    private static int left(int w, int x, byte anchor) {
        if ((anchor & 16) != 0) {
            return (Display2.width >> 1) - (w >> 1) + x;
        }
        if ((anchor & 1) != 0) {
            return x - (w >> 1);
        }
        return x;
    }
}
