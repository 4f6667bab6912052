/*
 * Positions text, rectangle outlines, filled round rectangles and images against the screen's
 * left, right, top or bottom edge or its centre, using one Graphics and screen size held in static
 * fields. setup must run before any draw call, because the rect and image methods draw on the
 * stored Graphics and every method measures its offsets from the stored size. Each draw method
 * ANDs the stored anchor with its own mask and switches on the exact result, so the anchor decides
 * which bit groups of a mask take effect. Text goes through Console, and shapes and images go
 * straight to Graphics. In the two higher groups x runs down the screen and y across it, and
 * images there are drawn with Sprite.TRANS_ROT90 or TRANS_ROT270.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text, rectangles and images relative to the screen edges or centre.
 * The active anchor mask is ANDed with the mask passed to each call; the
 * resulting bit combination selects the placement (and, for the higher
 * bits, a rotated layout).
 */
public final class AnchoredPainter {

    /**
     * Written only by setup and read by every rect, round-rect and image case. Text cases go
     * through Console and do not read it, so before setup only drawAnchoredString can run without
     * a NullPointerException.
     */
    private static Graphics graphics;
    /**
     * The screen size in pixels that every edge and centre formula starts from. Halves are taken
     * with >> 1, so an odd width such as 241 puts the middle at 120, not 120.5.
     */
    private static int screenWidth, screenHeight;
    /**
     * A bit filter that is ANDed with each call's mask. The case values show placement in bits
     * 12-15 for the unrotated group, 16-19 for the group that images draw with TRANS_ROT90, and
     * 20-23 for the TRANS_ROT270 group. The three rect methods add size bits in 0-3, 4-7 and 8-11
     * for those same three groups.
     */
    private static int anchor;

    /**
     * Call this before any drawing, and again when the Graphics or the screen size changes,
     * because every method reads only these statics. It also resets the anchor, so call setAnchor
     * after setup, not before.
     */
    public static void setup(Graphics g, int screenWidth, int screenHeight) {
        AnchoredPainter.graphics = g;
        AnchoredPainter.screenWidth = screenWidth;
        AnchoredPainter.screenHeight = screenHeight;

        // 61455 is 0xF00F, so it passes only bits 0-3 and 12-15. Only the unrotated cases can then
        // match: 0x5000 to 0xF000 for text and images, and 0x5006 to 0xF00A for the rect methods.
        // A case such as 0x50000 or 0x50050 has bits outside this value, so it falls to each
        // method's default until setAnchor widens the filter.
        anchor = 61455;
    }

    /**
     * Replaces the filter for every later draw call until the next setAnchor or setup. With mask
     * 0x55000, anchor 0xF00F yields 0x5000 (unrotated left-top text), while anchor 0xF0000 yields
     * 0x50000 (the TRANS_ROT90 left-top case). One mask can therefore carry several layouts and
     * let the anchor pick one. An anchor of 0 makes every AND zero: text then draws nothing, and
     * the other methods take their default.
     */
    public static void setAnchor(int anchor) {
        AnchoredPainter.anchor = anchor;
    }

    /**
     * Works out a text position from the width and line height that Console reports, then hands it
     * to Console.drawText, drawTextCentered or drawTextRight. Only the 27 listed values draw
     * anything. A mask with any low size bit, such as 0x5005, matches no case and draws nothing,
     * so masks for text must carry placement bits only.
     */
    public static void drawAnchoredString(String str, int x, int y, int mask) {
        switch (anchor & mask) {
            case 20480:
                // Left-top: x and y pass through unchanged, so they are insets from the left and
                // top edges.
                Console.drawText(str, x, y);
                break;
            case 24576:
                // Right: x is the gap between the end of the text and the right edge. With
                // screenWidth 240, a text width of 60 and x 4, drawing starts at 176.
                Console.drawText(str, screenWidth - Console.getTextWidth(str) - x, y);
                break;
            case 28672:
                // Horizontal centre: half the text width comes off the screen middle, and x then
                // shifts the text, with a positive x moving it right. With screenWidth 240 and a
                // width of 61 the start is 120 - 30 = 90, because >> 1 rounds the half down.
                Console.drawText(str, (screenWidth >> 1) - (Console.getTextWidth(str) >> 1) + x, y);
                break;
            case 36864:
                // Bottom: y is the gap below the text, so the line height is subtracted as well.
                // With screenHeight 320, a height of 16 and y 2 the text starts at 302.
                Console.drawText(str, x, screenHeight - y - Console.getCurrentHeight());
                break;
            case 40960:
                // Right and bottom combine the two edge formulas. The order of the subtractions
                // differs from the cases around it, but the result is the same.
                Console.drawText(str, screenWidth - Console.getTextWidth(str) - x, screenHeight - Console.getCurrentHeight() - y);
                break;
            case 45056:
                // Bottom edge with horizontal centring. This is the same x formula as the
                // top-centre case and the same y formula as the left-bottom case.
                Console.drawText(str, (screenWidth >> 1) - (Console.getTextWidth(str) >> 1) + x, screenHeight - y - Console.getCurrentHeight());
                break;
            case 53248:
                // Vertical centre: half the line height comes off the screen middle, and y is a
                // signed offset, with a positive y moving the text down. With screenHeight 320 and
                // height 16 the top is 152 before y.
                Console.drawText(str, x, (screenHeight >> 1) - (Console.getCurrentHeight() >> 1) + y);
                break;
            case 57344:
                // Right edge with vertical centring. Each axis uses the formula from its own
                // single-edge case.
                Console.drawText(str, screenWidth - Console.getTextWidth(str) - x, (screenHeight >> 1) - (Console.getCurrentHeight() >> 1) + y);
                break;
            case 61440:
                // Both axes centred. With a 240 by 320 screen, a text width of 60, a height of 16
                // and zero offsets, the point is (90, 152).
                Console.drawText(str, (screenWidth >> 1) - (Console.getTextWidth(str) >> 1) + x, (screenHeight >> 1) - (Console.getCurrentHeight() >> 1) + y);
                break;
            case 327680:
                // The TRANS_ROT90 group calls drawTextCentered, and the axes swap. The first
                // argument is screenWidth - y, so y counts in from the right edge. The second
                // argument is the placement along the screen height, here x from the top.
                Console.drawTextCentered(str, screenWidth - y, x);
                break;
            case 393216:
                // The text width is taken from screenHeight, so in this group the width is
                // measured along the screen height. With screenHeight 320, a width of 60 and x 4
                // the second coordinate is 256.
                Console.drawTextCentered(str, screenWidth - y, screenHeight - Console.getTextWidth(str) - x);
                break;
            case 458752:
                // Centred along the height: half the text width comes off the vertical middle, and
                // x shifts it down when positive. With 320 and a width of 60 the value is 130
                // before x.
                Console.drawTextCentered(str, screenWidth - y, (screenHeight >> 1) - (Console.getTextWidth(str) >> 1) + x);
                break;
            case 589824:
                // Here the first coordinate grows with y and also adds the line height. With y 10
                // and a height of 16 it is 26, and x still counts from the top.
                Console.drawTextCentered(str, y + Console.getCurrentHeight(), x);
                break;
            case 655360:
                // The first coordinate is as in the case above. The second puts the text's far end
                // x pixels above the bottom, the same formula as the 0x60000 case.
                Console.drawTextCentered(str, y + Console.getCurrentHeight(), screenHeight - Console.getTextWidth(str) - x);
                break;
            case 720896:
                // The first coordinate is y plus the line height. The second centres the text
                // width on the screen's middle row and then adds x.
                Console.drawTextCentered(str, y + Console.getCurrentHeight(), (screenHeight >> 1) - (Console.getTextWidth(str) >> 1) + x);
                break;
            case 851968:
                // Centred across the width: half the line height is added to the middle and y is
                // subtracted, so a positive y moves the first coordinate left. With screenWidth
                // 240, a height of 16 and y 0 it is 128.
                Console.drawTextCentered(str, (screenWidth >> 1) + (Console.getCurrentHeight() >> 1) - y, x);
                break;
            case 917504:
                // Across-centre first coordinate with the bottom-anchored second coordinate,
                // screenHeight - width - x.
                Console.drawTextCentered(str, (screenWidth >> 1) + (Console.getCurrentHeight() >> 1) - y, screenHeight - Console.getTextWidth(str) - x);
                break;
            case 983040:
                // Both coordinates centred. With 240 by 320, a height of 16, a width of 60 and
                // zero offsets, the arguments are 128 and 130.
                Console.drawTextCentered(str, (screenWidth >> 1) + (Console.getCurrentHeight() >> 1) - y, (screenHeight >> 1) - (Console.getTextWidth(str) >> 1) + x);
                break;
            case 5242880:
                // The TRANS_ROT270 group calls drawTextRight with y as the first argument, so y
                // counts from the left edge. The second argument is screenHeight - x. With
                // screenHeight 320 and x 4 it is 316.
                Console.drawTextRight(str, y, screenHeight - x);
                break;
            case 6291456:
                // The second coordinate is x plus the text width. With x 4 and a width of 60 it is
                // 64.
                Console.drawTextRight(str, y, x + Console.getTextWidth(str));
                break;
            case 7340032:
                // Half the text width is added to the vertical middle and x is subtracted, so a
                // positive x lowers the value. With 320, a width of 60 and x 0 it is 190.
                Console.drawTextRight(str, y, (screenHeight >> 1) + (Console.getTextWidth(str) >> 1) - x);
                break;
            case 9437184:
                // The first coordinate is measured from the right edge, with the line height also
                // subtracted. With 240, y 2 and a height of 16 it is 222.
                Console.drawTextRight(str, screenWidth - y - Console.getCurrentHeight(), screenHeight - x);
                break;
            case 10485760:
                // Right-edge first coordinate as above, with x plus the text width as the second.
                Console.drawTextRight(str, screenWidth - y - Console.getCurrentHeight(), x + Console.getTextWidth(str));
                break;
            case 11534336:
                // Right-edge first coordinate, with the width-centred second coordinate from which
                // x is subtracted.
                Console.drawTextRight(str, screenWidth - y - Console.getCurrentHeight(), (screenHeight >> 1) + (Console.getTextWidth(str) >> 1) - x);
                break;
            case 13631488:
                // Centred across: half the line height comes off the middle and y is added, so a
                // positive y moves right. With 240, a height of 16 and y 0 it is 112.
                Console.drawTextRight(str, (screenWidth >> 1) - (Console.getCurrentHeight() >> 1) + y, screenHeight - x);
                break;
            case 14680064:
                // Centred first coordinate, with x plus the text width as the second.
                Console.drawTextRight(str, (screenWidth >> 1) - (Console.getCurrentHeight() >> 1) + y, x + Console.getTextWidth(str));
                break;
            case 15728640:
                // Both coordinates centred. With 240 by 320, a height of 16, a width of 60 and
                // zero offsets, the arguments are 112 and 190.
                Console.drawTextRight(str, (screenWidth >> 1) - (Console.getCurrentHeight() >> 1) + y, (screenHeight >> 1) + (Console.getTextWidth(str) >> 1) - x);
                break;
            // Every other value, including 0 when the anchor and the mask share no bits, draws no
            // text at all.
            default:
                break;
        }
    }

    /**
     * Draws an outline with Graphics.drawRect, which covers width + 1 by height + 1 pixels and
     * draws nothing if either size is negative. In the unrotated group, bits 0-1 choose the
     * horizontal extent: 01 is the width as given and 10 is screenWidth minus width. Bits 2-3
     * choose the vertical extent: 01 passes 0, giving one horizontal line, and 10 passes
     * screenHeight - y. The two higher groups use bits 4-7 and 8-11 in a similar way.
     */
    public static void drawAnchoredRect(int x, int y, int width, int height, int anchor) {
        // The mask parameter is named anchor and hides the field, so the field is read here as
        // AnchoredPainter.anchor. Without that qualifier the parameter would be ANDed with itself,
        // and every mask bit would pass whatever setAnchor set.
        switch (AnchoredPainter.anchor & anchor) {
            case 20486:
                // Left edge with stretched width: the line starts at column 0 and spans
                // screenWidth - width, so width is the margin kept on the right. If width exceeds
                // screenWidth the span is negative and drawRect draws nothing.
                graphics.drawRect(0, y, screenWidth - width, 0);
                break;
            case 20489:
                // Stretched height runs from y down screenHeight - y rows. With screenHeight 320
                // and y 40 the outline is 280 tall.
                graphics.drawRect(0, y, width, screenHeight - y);
                break;
            case 20490:
                // Both extents stretched: width sets the right margin and y sets the top, with the
                // outline running down screenHeight - y rows.
                graphics.drawRect(0, y, screenWidth - width, screenHeight - y);
                break;
            case 24581:
                // Right edge with fixed width: width is the outline's own size, set flush with the
                // right edge. With 240 and 30 it starts at 210.
                graphics.drawRect(screenWidth - width, y, width, 0);
                break;
            case 24582:
                // Right edge with stretched width starts at column width and spans screenWidth -
                // width, so here width is the left margin.
                graphics.drawRect(width, y, screenWidth - width, 0);
                break;
            case 24585:
                // Right edge with fixed width and stretched height: starts at screenWidth - width
                // and runs from y down screenHeight - y rows.
                graphics.drawRect(screenWidth - width, y, width, screenHeight - y);
                break;
            case 24586:
                graphics.drawRect(width, y, screenWidth - width, screenHeight - y);
                break;
            case 28677:
                // Centre with fixed width: half the width comes off the middle. With 240 and 31
                // the start is 120 - 15 = 105.
                graphics.drawRect((screenWidth >> 1) - (width >> 1), y, width, 0);
                break;
            case 28678:
                // Shift binds more loosely than minus, so the inner term is (screenWidth - 2 ×
                // width) >> 1. With 240 and 20 the span is 200 and starts at 120 - 100 = 20,
                // leaving width pixels clear on each side.
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), y, screenWidth - (width << 1), 0);
                break;
            case 28681:
                // Centred fixed width, stretched from y down screenHeight - y rows.
                graphics.drawRect((screenWidth >> 1) - (width >> 1), y, width, screenHeight - y);
                break;
            case 28682:
                // Centred and stretched across as above, and stretched from y down screenHeight -
                // y rows.
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), y, screenWidth - (width << 1), screenHeight - y);
                break;
            case 36869:
                // Bottom with fixed height: y counts up from the bottom edge, so the line sits on
                // row screenHeight - y.
                graphics.drawRect(0, screenHeight - y, width, 0);
                break;
            case 36870:
                // Bottom line on row screenHeight - y, stretched across to screenWidth - width.
                graphics.drawRect(0, screenHeight - y, screenWidth - width, 0);
                break;
            case 36873:
                // Bottom with stretched height starts at row 0 and spans screenHeight - y, so y
                // becomes the margin left below.
                graphics.drawRect(0, 0, width, screenHeight - y);
                break;
            case 36874:
                // As above, with the width stretched to screenWidth - width.
                graphics.drawRect(0, 0, screenWidth - width, screenHeight - y);
                break;
            case 40965:
                // Right and bottom: the line starts at screenWidth - width on row screenHeight -
                // y.
                graphics.drawRect(screenWidth - width, screenHeight - y, width, 0);
                break;
            case 40966:
                // Bottom line from column width to the right edge.
                graphics.drawRect(width, screenHeight - y, screenWidth - width, 0);
                break;
            case 40969:
                // Flush right and fixed width, running down from row 0 with y left clear at the
                // bottom.
                graphics.drawRect(screenWidth - width, 0, width, screenHeight - y);
                break;
            case 40970:
                // Stretched both ways from the top edge, from column width, with y left clear at
                // the bottom.
                graphics.drawRect(width, 0, screenWidth - width, screenHeight - y);
                break;
            case 45061:
                // Centred fixed width on row screenHeight - y.
                graphics.drawRect((screenWidth >> 1) - (width >> 1), screenHeight - y, width, 0);
                break;
            case 45062:
                // Centred stretched width on row screenHeight - y, with width pixels clear on each
                // side.
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), screenHeight - y, screenWidth - (width << 1), 0);
                break;
            case 45065:
                // Centred fixed width, from row 0 down screenHeight - y rows.
                graphics.drawRect((screenWidth >> 1) - (width >> 1), 0, width, screenHeight - y);
                break;
            case 45066:
                // Centred stretched width, from row 0 down screenHeight - y rows.
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), 0, screenWidth - (width << 1), screenHeight - y);
                break;
            case 53253:
                // Vertical centre with fixed height: y is added to the middle row, so the line
                // sits y rows below it. No half-size is subtracted because the height passed is 0.
                graphics.drawRect(0, (screenHeight >> 1) + y, width, 0);
                break;
            case 53254:
                // Line y rows below the middle, stretched across to screenWidth - width.
                graphics.drawRect(0, (screenHeight >> 1) + y, screenWidth - width, 0);
                break;
            case 53257:
                // The two halves of screenHeight cancel, so the top is simply y and the outline is
                // a full screenHeight tall from there.
                graphics.drawRect(0, (screenHeight >> 1) - (screenHeight >> 1) + y, width, screenHeight);
                break;
            case 53258:
                graphics.drawRect(0, (screenHeight >> 1) - (screenHeight >> 1) + y, screenWidth - width, screenHeight);
                break;
            case 57349:
                // Flush right with fixed width, on the row y below the middle.
                graphics.drawRect(screenWidth - width, (screenHeight >> 1) + y, width, 0);
                break;
            case 57350:
                // From column width to the right edge, on the row y below the middle.
                graphics.drawRect(width, (screenHeight >> 1) + y, screenWidth - width, 0);
                break;
            case 57353:
                // The halves cancel again, so the outline runs from row y, screenHeight tall,
                // flush with the right edge.
                graphics.drawRect(screenWidth - width, (screenHeight >> 1) - (screenHeight >> 1) + y, width, screenHeight);
                break;
            case 57354:
                graphics.drawRect(width, (screenHeight >> 1) - (screenHeight >> 1) + y, screenWidth - width, screenHeight);
                break;
            case 61445:
                // Centred fixed width on the row y below the middle. With 240, 31 and screenHeight
                // 320 it starts at (105, 160 + y).
                graphics.drawRect((screenWidth >> 1) - (width >> 1), (screenHeight >> 1) + y, width, 0);
                break;
            case 61446:
                // Centred stretched width on the row y below the middle.
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), (screenHeight >> 1) + y, screenWidth - (width << 1), 0);
                break;
            case 61449:
                // Centred fixed width, screenHeight tall from row y.
                graphics.drawRect((screenWidth >> 1) - (width >> 1), (screenHeight >> 1) - (screenHeight >> 1) + y, width, screenHeight);
                break;
            case 61450:
                // Centred stretched width, screenHeight tall from row y.
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), (screenHeight >> 1) - (screenHeight >> 1) + y, screenWidth - (width << 1), screenHeight);
                break;
            case 327760:
                // Size bits 4-7 for the group at 0x50000. 0x50 gives a vertical line of length
                // width from the top, and 0x60 one of length screenHeight - width. 0x90 and 0xA0
                // give a box screenWidth - y wide from the left edge. Here y counts in from the
                // right edge, as in the matching text and image cases.
                graphics.drawRect(screenWidth - y, 0, 0, width);
                break;
            case 327776:
                // The vertical line at column screenWidth - y runs from the top to screenHeight -
                // width, so width is the margin left at the bottom.
                graphics.drawRect(screenWidth - y, 0, 0, screenHeight - width);
                break;
            case 327824:
                // Stretched across: the box starts at column 0 and ends at screenWidth - y, so y
                // is the right margin.
                graphics.drawRect(0, 0, screenWidth - y, width);
                break;
            case 327840:
                // Stretched both ways: screenWidth - y wide and screenHeight - width tall from the
                // corner.
                graphics.drawRect(0, 0, screenWidth - y, screenHeight - width);
                break;
            case 393296:
                // Far end along the height: the line ends at the bottom edge. With screenHeight
                // 320 and width 50 it starts at row 270.
                graphics.drawRect(screenWidth - y, screenHeight - width, 0, width);
                break;
            case 393312:
                // Stretched at the far end: the line starts at row width and runs to the bottom,
                // so width is the top margin.
                graphics.drawRect(screenWidth - y, width, 0, screenHeight - width);
                break;
            case 393360:
                // Box screenWidth - y wide, sitting flush with the bottom and width tall.
                graphics.drawRect(0, screenHeight - width, screenWidth - y, width);
                break;
            case 393376:
                // Box screenWidth - y wide, from row width to the bottom.
                graphics.drawRect(0, width, screenWidth - y, screenHeight - width);
                break;
            case 458832:
                // Centred along the height: with 320 and width 50 the top is 160 - 25 = 135.
                graphics.drawRect(screenWidth - y, (screenHeight >> 1) - (width >> 1), 0, width);
                break;
            case 458848:
                // The span is screenHeight - 2 × width, centred on the middle row. With 320 and 40
                // it is 240 long and starts at row 40.
                graphics.drawRect(screenWidth - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), 0, screenHeight - (width << 1));
                break;
            case 458896:
                // Box screenWidth - y wide, centred along the height.
                graphics.drawRect(0, (screenHeight >> 1) - (width >> 1), screenWidth - y, width);
                break;
            case 458912:
                // Box screenWidth - y wide, centred and stretched along the height.
                graphics.drawRect(0, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - y, screenHeight - (width << 1));
                break;
            case 589904:
                // This group measures from the left edge instead: the line sits at column y, width
                // long from the top.
                graphics.drawRect(y, 0, 0, width);
                break;
            case 589920:
                // Line at column y, from the top to screenHeight - width.
                graphics.drawRect(y, 0, 0, screenHeight - width);
                break;
            case 589968:
                // Box from column y to the right edge, screenWidth - y wide. With 240 and y 10 it
                // covers columns 10 to 240.
                graphics.drawRect(y, 0, screenWidth - y, width);
                break;
            case 589984:
                // Box from column y to the right edge, screenHeight - width tall.
                graphics.drawRect(y, 0, screenWidth - y, screenHeight - width);
                break;
            case 655440:
                // Line at column y, flush with the bottom and width long.
                graphics.drawRect(y, screenHeight - width, 0, width);
                break;
            case 655456:
                // Line at column y, from row width to the bottom.
                graphics.drawRect(y, width, 0, screenHeight - width);
                break;
            case 655504:
                graphics.drawRect(y, screenHeight - width, screenWidth - y, width);
                break;
            case 655520:
                graphics.drawRect(y, width, screenWidth - y, screenHeight - width);
                break;
            case 720976:
                // Line at column y, centred along the height.
                graphics.drawRect(y, (screenHeight >> 1) - (width >> 1), 0, width);
                break;
            case 720992:
                // Line at column y, centred and stretched along the height with width clear at
                // each end.
                graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), 0, screenHeight - (width << 1));
                break;
            case 721040:
                graphics.drawRect(y, (screenHeight >> 1) - (width >> 1), screenWidth - y, width);
                break;
            case 721056:
                graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - y, screenHeight - (width << 1));
                break;
            case 852048:
                // Centre-across group with fixed extent: the line sits y columns left of the
                // middle.
                graphics.drawRect((screenWidth >> 1) - y, 0, 0, width);
                break;
            case 852064:
                // Line y columns left of the middle, from the top to screenHeight - width.
                graphics.drawRect((screenWidth >> 1) - y, 0, 0, screenHeight - width);
                break;
            case 852112:
                // The halves cancel, so the box starts at column -y and is a full screenWidth
                // wide.
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) - y, 0, screenWidth, width);
                break;
            case 852128:
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) - y, 0, screenWidth, screenHeight - width);
                break;
            case 917584:
                // Line y columns left of the middle, flush with the bottom and width long.
                graphics.drawRect((screenWidth >> 1) - y, screenHeight - width, 0, width);
                break;
            case 917600:
                graphics.drawRect((screenWidth >> 1) - y, width, 0, screenHeight - width);
                break;
            case 917648:
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) - y, screenHeight - width, screenWidth, width);
                break;
            case 917664:
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) - y, width, screenWidth, screenHeight - width);
                break;
            case 983120:
                // Line y columns left of the middle, centred along the height.
                graphics.drawRect((screenWidth >> 1) - y, (screenHeight >> 1) - (width >> 1), 0, width);
                break;
            case 983136:
                graphics.drawRect((screenWidth >> 1) - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), 0, screenHeight - (width << 1));
                break;
            case 983184:
                // Box from column -y, a full screenWidth wide, centred along the height.
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) - y, (screenHeight >> 1) - (width >> 1), screenWidth, width);
                break;
            case 983200:
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth, screenHeight - (width << 1));
                break;
            case 5244160:
                // Size bits 8-11 for the group at 0x500000. 0x500 gives the same outline as case
                // 0xA0050: a line at column y, width long and flush with the bottom edge.
                graphics.drawRect(y, screenHeight - width, 0, width);
                break;
            case 5244416:
                // Same arguments as case 0xA0060: a line at column y from row width to the bottom.
                graphics.drawRect(y, width, 0, screenHeight - width);
                break;
            case 5245184:
                graphics.drawRect(y, screenHeight - width, screenWidth - y, width);
                break;
            case 5245440:
                graphics.drawRect(y, width, screenWidth - y, screenHeight - width);
                break;
            case 6292736:
                // Same arguments as case 0x90050: a line at column y, width long from the top
                // edge.
                graphics.drawRect(y, 0, 0, width);
                break;
            case 6292992:
                graphics.drawRect(y, 0, 0, screenHeight - width);
                break;
            case 6293760:
                // Same arguments as case 0x90090: a box from column y to the right edge, width
                // tall from the top.
                graphics.drawRect(y, 0, screenWidth - y, width);
                break;
            case 6294016:
                graphics.drawRect(y, 0, screenWidth - y, screenHeight - width);
                break;
            case 7341312:
                // Line at column y, centred on the middle row. With 320 and width 50 the top is
                // 135.
                graphics.drawRect(y, (screenHeight >> 1) - (width >> 1), 0, width);
                break;
            case 7341568:
                // Line at column y, centred and stretched along the height. With 320 and 40 it
                // covers rows 40 to 280.
                graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), 0, screenHeight - (width << 1));
                break;
            case 7342336:
                graphics.drawRect(y, (screenHeight >> 1) - (width >> 1), screenWidth - y, width);
                break;
            case 7342592:
                graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - y, screenHeight - (width << 1));
                break;
            case 9438464:
                // Right-edge outline with the same arguments as case 0x60050: column screenWidth -
                // y, flush with the bottom.
                graphics.drawRect(screenWidth - y, screenHeight - width, 0, width);
                break;
            case 9438720:
                graphics.drawRect(screenWidth - y, width, 0, screenHeight - width);
                break;
            case 9439488:
                // Box screenWidth - y wide from the left edge, flush with the bottom.
                graphics.drawRect(0, screenHeight - width, screenWidth - y, width);
                break;
            case 9439744:
                graphics.drawRect(0, width, screenWidth - y, screenHeight - width);
                break;
            case 10487040:
                // Same arguments as case 0x50050: a line at column screenWidth - y, width long
                // from the top.
                graphics.drawRect(screenWidth - y, 0, 0, width);
                break;
            case 10487296:
                graphics.drawRect(screenWidth - y, 0, 0, screenHeight - width);
                break;
            case 10488064:
                // Box screenWidth - y wide and width tall from the top-left corner.
                graphics.drawRect(0, 0, screenWidth - y, width);
                break;
            case 10488320:
                graphics.drawRect(0, 0, screenWidth - y, screenHeight - width);
                break;
            case 11535616:
                // Line at column screenWidth - y, centred along the height.
                graphics.drawRect(screenWidth - y, (screenHeight >> 1) - (width >> 1), 0, width);
                break;
            case 11535872:
                graphics.drawRect(screenWidth - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), 0, screenHeight - (width << 1));
                break;
            case 11536640:
                // Box screenWidth - y wide, centred along the height.
                graphics.drawRect(0, (screenHeight >> 1) - (width >> 1), screenWidth - y, width);
                break;
            case 11536896:
                graphics.drawRect(0, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - y, screenHeight - (width << 1));
                break;
            case 13632768:
                // The line sits y columns right of the middle, whereas the group at 0xD0000 puts
                // it y columns left.
                graphics.drawRect((screenWidth >> 1) + y, screenHeight - width, 0, width);
                break;
            case 13633024:
                graphics.drawRect((screenWidth >> 1) + y, width, 0, screenHeight - width);
                break;
            case 13633792:
                // The halves cancel, so the box starts at column y, screenWidth wide and flush
                // with the bottom.
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) + y, screenHeight - width, screenWidth, width);
                break;
            case 13634048:
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) + y, width, screenWidth, screenHeight - width);
                break;
            case 14681344:
                // Line y columns right of the middle, width long from the top.
                graphics.drawRect((screenWidth >> 1) + y, 0, 0, width);
                break;
            case 14681600:
                graphics.drawRect((screenWidth >> 1) + y, 0, 0, screenHeight - width);
                break;
            case 14682368:
                // Box from column y, screenWidth wide and width tall from the top.
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) + y, 0, screenWidth, width);
                break;
            case 14682624:
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) + y, 0, screenWidth, screenHeight - width);
                break;
            case 15729920:
                // Line y columns right of the middle, centred along the height.
                graphics.drawRect((screenWidth >> 1) + y, (screenHeight >> 1) - (width >> 1), 0, width);
                break;
            case 15730176:
                graphics.drawRect((screenWidth >> 1) + y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), 0, screenHeight - (width << 1));
                break;
            case 15730944:
                // Box from column y, screenWidth wide, centred along the height.
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) + y, (screenHeight >> 1) - (width >> 1), screenWidth, width);
                break;
            case 15731200:
                graphics.drawRect((screenWidth >> 1) - (screenWidth >> 1) + y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth, screenHeight - (width << 1));
                break;
            default:
                // Any unmatched value, including 0x5005 and 0 itself, still draws here: a
                // horizontal line from (0, y), width + 1 pixels long. drawAnchoredString, by
                // contrast, draws nothing in that situation.
                graphics.drawRect(0, y, width, 0);
                break;
        }
    }

    /**
     * Uses the same case values and size bits as drawAnchoredRect. The outline's size across the
     * fixed axis is the constant 105, and its offset from the near edge there is built from the
     * constants 5, 105 and 52. Only x and width set the position and length along the other axis.
     */
    public static void drawAnchoredRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int mask) {
        switch (anchor & mask) {
            case 20486:
                // x is the left inset and width the right margin. With screenWidth 240,
                // x 10 and width 20 the outline runs from 10 to 220. Corners use a 5 by
                // 5 arc in every case of this method.
                graphics.drawRoundRect(x, 5, screenWidth - width - x, 105, 5, 5);
                break;
            case 20489:
                // A stretched height here is screenHeight - 110 starting at row 5. With
                // screenHeight 320 the outline spans rows 5 to 215, leaving 105 rows free below.
                graphics.drawRoundRect(x, 5, width, screenHeight - 105 - 5, 5, 5);
                break;
            case 20490:
                graphics.drawRoundRect(x, 5, screenWidth - width - x, screenHeight - 105 - 5, 5, 5);
                break;
            case 24581:
                // Right edge with fixed width: x is the gap to the right edge. With 240, width 60
                // and x 4 the outline starts at 176.
                graphics.drawRoundRect(screenWidth - width - x, 5, width, 105, 5, 5);
                break;
            case 24582:
                // Right edge with stretched width: the left side is at column width and the span
                // is screenWidth - width - x. With 240, width 20 and x 10 it covers columns 20 to
                // 230.
                graphics.drawRoundRect(width, 5, screenWidth - width - x, 105, 5, 5);
                break;
            case 24585:
                graphics.drawRoundRect(screenWidth - width - x, 5, width, screenHeight - 105 - 5, 5, 5);
                break;
            case 24586:
                graphics.drawRoundRect(width, 5, screenWidth - width - x, screenHeight - 105 - 5, 5, 5);
                break;
            case 28677:
                // Centred fixed width shifted by x. With 240, width 60 and x 0 the left side is
                // 90.
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1) + x, 5, width, 105, 5, 5);
                break;
            case 28678:
                // Centred stretched width keeps width pixels clear on each side before x shifts
                // it. With 240 and 20 it starts at 20 and is 200 wide.
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, 5, screenWidth - (width << 1), 105, 5, 5);
                break;
            case 28681:
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1) + x, 5, width, screenHeight - 105 - 5, 5, 5);
                break;
            case 28682:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, 5, screenWidth - (width << 1), screenHeight - 105 - 5, 5, 5);
                break;
            case 36869:
                // Bottom with fixed height: the top is screenHeight - 110, so the 105-row outline
                // ends 5 rows above the bottom. With 320 it spans rows 210 to 315.
                graphics.drawRoundRect(x, screenHeight - 105 - 5, width, 105, 5, 5);
                break;
            case 36870:
                graphics.drawRoundRect(x, screenHeight - 105 - 5, screenWidth - width - x, 105, 5, 5);
                break;
            case 36873:
                // Bottom with stretched height: it runs from row 105 down screenHeight - 110 rows.
                // With 320 that is rows 105 to 315.
                graphics.drawRoundRect(x, 105, width, screenHeight - 105 - 5, 5, 5);
                break;
            case 36874:
                graphics.drawRoundRect(x, 105, screenWidth - width - x, screenHeight - 105 - 5, 5, 5);
                break;
            case 40965:
                // Right edge and bottom: columns screenWidth - width - x onward, and rows
                // screenHeight - 110 onward.
                graphics.drawRoundRect(screenWidth - width - x, screenHeight - 105 - 5, width, 105, 5, 5);
                break;
            case 40966:
                graphics.drawRoundRect(width, screenHeight - 105 - 5, screenWidth - width - x, 105, 5, 5);
                break;
            case 40969:
                graphics.drawRoundRect(screenWidth - width - x, 105, width, screenHeight - 105 - 5, 5, 5);
                break;
            case 40970:
                graphics.drawRoundRect(width, 105, screenWidth - width - x, screenHeight - 105 - 5, 5, 5);
                break;
            case 45061:
                // Centred fixed width, placed in the bottom band from row screenHeight - 110.
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1) + x, screenHeight - 105 - 5, width, 105, 5, 5);
                break;
            case 45062:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, screenHeight - 105 - 5, screenWidth - (width << 1), 105, 5, 5);
                break;
            case 45065:
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1) + x, 105, width, screenHeight - 105 - 5, 5, 5);
                break;
            case 45066:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, 105, screenWidth - (width << 1), screenHeight - 105 - 5, 5, 5);
                break;
            case 53253:
                // Vertical centre with fixed height: the top is screenHeight / 2 - 47. With 320 it
                // is 113 and the outline reaches row 218.
                graphics.drawRoundRect(x, (screenHeight >> 1) - 52 + 5, width, 105, 5, 5);
                break;
            case 53254:
                graphics.drawRoundRect(x, (screenHeight >> 1) - 52 + 5, screenWidth - width - x, 105, 5, 5);
                break;
            case 53257:
                // Stretched at the vertical centre: with 320, (320 - 210) >> 1 is 55, so the top
                // is 160 - 55 + 5 = 110 and the height 110, ending at row 220.
                graphics.drawRoundRect(x, (screenHeight >> 1) - (screenHeight - 210 >> 1) + 5, width, screenHeight - 210, 5, 5);
                break;
            case 53258:
                graphics.drawRoundRect(x, (screenHeight >> 1) - (screenHeight - 210 >> 1) + 5, screenWidth - width - x, screenHeight - 210, 5, 5);
                break;
            case 57349:
                // Right edge with fixed width, in the same centred band as the case above.
                graphics.drawRoundRect(screenWidth - width - x, (screenHeight >> 1) - 52 + 5, width, 105, 5, 5);
                break;
            case 57350:
                graphics.drawRoundRect(width, (screenHeight >> 1) - 52 + 5, screenWidth - width - x, 105, 5, 5);
                break;
            case 57353:
                graphics.drawRoundRect(screenWidth - width - x, (screenHeight >> 1) - (screenHeight - 210 >> 1) + 5, width, screenHeight - 210, 5, 5);
                break;
            case 57354:
                graphics.drawRoundRect(width, (screenHeight >> 1) - (screenHeight - 210 >> 1) + 5, screenWidth - width - x, screenHeight - 210, 5, 5);
                break;
            case 61445:
                // Centred on both axes with a fixed size, using the 113-row top from the worked
                // case when screenHeight is 320.
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1) + x, (screenHeight >> 1) - 52 + 5, width, 105, 5, 5);
                break;
            case 61446:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, (screenHeight >> 1) - 52 + 5, screenWidth - (width << 1), 105, 5, 5);
                break;
            case 61449:
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1) + x, (screenHeight >> 1) - (screenHeight - 210 >> 1) + 5, width, screenHeight - 210, 5, 5);
                break;
            case 61450:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, (screenHeight >> 1) - (screenHeight - 210 >> 1) + 5, screenWidth - (width << 1), screenHeight - 210, 5, 5);
                break;
            case 327760:
                // This group keeps 105 as the extent across the screen. The left side is
                // screenWidth - 110, so with 240 the outline spans columns 130 to 235. x is the
                // inset from the top and width the length down.
                graphics.drawRoundRect(screenWidth - 5 - 105, x, 105, width, 5, 5);
                break;
            case 327776:
                // Stretched down: from row x to screenHeight - width, so width is the bottom
                // margin. With 320, x 10 and width 20 it covers rows 10 to 300.
                graphics.drawRoundRect(screenWidth - 5 - 105, x, 105, screenHeight - width - x, 5, 5);
                break;
            case 327824:
                // Stretched across: from column 105, screenWidth - 110 wide. With 240 that is
                // columns 105 to 235.
                graphics.drawRoundRect(105, x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 327840:
                graphics.drawRoundRect(105, x, screenWidth - 105 - 5, screenHeight - width - x, 5, 5);
                break;
            case 393296:
                // Far end along the height: the top is screenHeight - width - x, so x is the gap
                // to the bottom edge.
                graphics.drawRoundRect(screenWidth - 5 - 105, screenHeight - width - x, 105, width, 5, 5);
                break;
            case 393312:
                // Far end and stretched: starts at row width and runs screenHeight - width - x
                // rows, so width is the top margin and x the bottom margin.
                graphics.drawRoundRect(screenWidth - 5 - 105, width, 105, screenHeight - width - x, 5, 5);
                break;
            case 393360:
                graphics.drawRoundRect(105, screenHeight - width - x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 393376:
                graphics.drawRoundRect(105, width, screenWidth - 105 - 5, screenHeight - width - x, 5, 5);
                break;
            case 458832:
                // Centred along the height and shifted down by a positive x. With 320, width 60
                // and x 0 the top is 130.
                graphics.drawRoundRect(screenWidth - 5 - 105, (screenHeight >> 1) - (width >> 1) + x, 105, width, 5, 5);
                break;
            case 458848:
                // Centred and stretched along the height, with width rows clear at each end before
                // x shifts it.
                graphics.drawRoundRect(screenWidth - 5 - 105, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, 105, screenHeight - (width << 1), 5, 5);
                break;
            case 458896:
                graphics.drawRoundRect(105, (screenHeight >> 1) - (width >> 1) + x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 458912:
                graphics.drawRoundRect(105, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - 105 - 5, screenHeight - (width << 1), 5, 5);
                break;
            case 589904:
                // This group starts at column 5 for both across extents. A fixed extent covers
                // columns 5 to 110. A stretched one is screenWidth - 110 wide, so with 240 it
                // covers 5 to 135.
                graphics.drawRoundRect(5, x, 105, width, 5, 5);
                break;
            case 589920:
                graphics.drawRoundRect(5, x, 105, screenHeight - width - x, 5, 5);
                break;
            case 589968:
                graphics.drawRoundRect(5, x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 589984:
                graphics.drawRoundRect(5, x, screenWidth - 105 - 5, screenHeight - width - x, 5, 5);
                break;
            case 655440:
                // Column 5, flush against the bottom with x rows clear below.
                graphics.drawRoundRect(5, screenHeight - width - x, 105, width, 5, 5);
                break;
            case 655456:
                graphics.drawRoundRect(5, width, 105, screenHeight - width - x, 5, 5);
                break;
            case 655504:
                graphics.drawRoundRect(5, screenHeight - width - x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 655520:
                graphics.drawRoundRect(5, width, screenWidth - 105 - 5, screenHeight - width - x, 5, 5);
                break;
            case 720976:
                // Column 5, centred along the height and shifted down by x.
                graphics.drawRoundRect(5, (screenHeight >> 1) - (width >> 1) + x, 105, width, 5, 5);
                break;
            case 720992:
                graphics.drawRoundRect(5, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, 105, screenHeight - (width << 1), 5, 5);
                break;
            case 721040:
                graphics.drawRoundRect(5, (screenHeight >> 1) - (width >> 1) + x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 721056:
                graphics.drawRoundRect(5, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - 105 - 5, screenHeight - (width << 1), 5, 5);
                break;
            case 852048:
                // Centre across with fixed extent: the left side is screenWidth / 2 - 57. With 240
                // it is 63, and the 105-wide outline reaches column 168.
                graphics.drawRoundRect((screenWidth >> 1) - 52 - 5, x, 105, width, 5, 5);
                break;
            case 852064:
                graphics.drawRoundRect((screenWidth >> 1) - 52 - 5, x, 105, screenHeight - width - x, 5, 5);
                break;
            case 852112:
                // Stretched across at the centre: with 240, (240 - 210) >> 1 is 15, so the left
                // side is 120 - 15 - 5 = 100 and the width is 30.
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) - 5, x, screenWidth - 210, width, 5, 5);
                break;
            case 852128:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) - 5, x, screenWidth - 210, screenHeight - width - x, 5, 5);
                break;
            case 917584:
                // Centre-across band of 105 columns, flush against the bottom with x rows clear
                // below.
                graphics.drawRoundRect((screenWidth >> 1) - 52 - 5, screenHeight - width - x, 105, width, 5, 5);
                break;
            case 917600:
                graphics.drawRoundRect((screenWidth >> 1) - 52 - 5, width, 105, screenHeight - width - x, 5, 5);
                break;
            case 917648:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) - 5, screenHeight - width - x, screenWidth - 210, width, 5, 5);
                break;
            case 917664:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) - 5, width, screenWidth - 210, screenHeight - width - x, 5, 5);
                break;
            case 983120:
                // Centre-across band, centred along the height and shifted down by x.
                graphics.drawRoundRect((screenWidth >> 1) - 52 - 5, (screenHeight >> 1) - (width >> 1) + x, 105, width, 5, 5);
                break;
            case 983136:
                graphics.drawRoundRect((screenWidth >> 1) - 52 - 5, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, 105, screenHeight - (width << 1), 5, 5);
                break;
            case 983184:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) - 5, (screenHeight >> 1) - (width >> 1) + x, screenWidth - 210, width, 5, 5);
                break;
            case 983200:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) - 5, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - 210, screenHeight - (width << 1), 5, 5);
                break;
            case 5244160:
                // Group at 0x500000: column 5, with x as the gap below the outline. With 320, x 10
                // and width 50 the top is 260. The outline is the same as case 0xA0050.
                graphics.drawRoundRect(5, screenHeight - x - width, 105, width, 5, 5);
                break;
            case 5244416:
                graphics.drawRoundRect(5, width, 105, screenHeight - width - x, 5, 5);
                break;
            case 5245184:
                graphics.drawRoundRect(5, screenHeight - x - width, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 5245440:
                graphics.drawRoundRect(5, width, screenWidth - 105 - 5, screenHeight - width - x, 5, 5);
                break;
            case 6292736:
                // Same arguments as case 0x90050: column 5, with x as the inset from the top.
                graphics.drawRoundRect(5, x, 105, width, 5, 5);
                break;
            case 6292992:
                graphics.drawRoundRect(5, x, 105, screenHeight - width - x, 5, 5);
                break;
            case 6293760:
                graphics.drawRoundRect(5, x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 6294016:
                graphics.drawRoundRect(5, x, screenWidth - 105 - 5, screenHeight - width - x, 5, 5);
                break;
            case 7341312:
                // At this centre x is subtracted, so a positive x moves the outline up, the
                // reverse of the group at 0x70000.
                graphics.drawRoundRect(5, (screenHeight >> 1) - (width >> 1) - x, 105, width, 5, 5);
                break;
            case 7341568:
                graphics.drawRoundRect(5, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, 105, screenHeight - (width << 1), 5, 5);
                break;
            case 7342336:
                graphics.drawRoundRect(5, (screenHeight >> 1) - (width >> 1) - x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 7342592:
                graphics.drawRoundRect(5, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - 105 - 5, screenHeight - (width << 1), 5, 5);
                break;
            case 9438464:
                // Right band: columns screenWidth - 110 to screenWidth - 5, with x rows clear
                // below.
                graphics.drawRoundRect(screenWidth - 105 - 5, screenHeight - x - width, 105, width, 5, 5);
                break;
            case 9438720:
                graphics.drawRoundRect(screenWidth - 105 - 5, width, 105, screenHeight - width - x, 5, 5);
                break;
            case 9439488:
                // Stretched across from column 105, flush against the bottom with x rows clear
                // below.
                graphics.drawRoundRect(105, screenHeight - x - width, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 9439744:
                graphics.drawRoundRect(105, width, screenWidth - 105 - 5, screenHeight - width - x, 5, 5);
                break;
            case 10487040:
                // Same arguments as case 0x50050: the right band with x as the inset from the top.
                graphics.drawRoundRect(screenWidth - 105 - 5, x, 105, width, 5, 5);
                break;
            case 10487296:
                graphics.drawRoundRect(screenWidth - 105 - 5, x, 105, screenHeight - width - x, 5, 5);
                break;
            case 10488064:
                graphics.drawRoundRect(105, x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 10488320:
                graphics.drawRoundRect(105, x, screenWidth - 105 - 5, screenHeight - width - x, 5, 5);
                break;
            case 11535616:
                // Right band, centred along the height and moved up by a positive x.
                graphics.drawRoundRect(screenWidth - 105 - 5, (screenHeight >> 1) - (width >> 1) - x, 105, width, 5, 5);
                break;
            case 11535872:
                graphics.drawRoundRect(screenWidth - 105 - 5, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, 105, screenHeight - (width << 1), 5, 5);
                break;
            case 11536640:
                graphics.drawRoundRect(105, (screenHeight >> 1) - (width >> 1) - x, screenWidth - 105 - 5, width, 5, 5);
                break;
            case 11536896:
                graphics.drawRoundRect(105, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - 105 - 5, screenHeight - (width << 1), 5, 5);
                break;
            case 13632768:
                // Centre across with fixed extent: the left side is screenWidth / 2 - 47. With 240
                // it is 73, and the outline reaches column 178.
                graphics.drawRoundRect((screenWidth >> 1) - 52 + 5, screenHeight - x - width, 105, width, 5, 5);
                break;
            case 13633024:
                graphics.drawRoundRect((screenWidth >> 1) - 52 + 5, width, 105, screenHeight - width - x, 5, 5);
                break;
            case 13633792:
                // Stretched across at the centre: with 240 the left side is 120 - 15 + 5 = 110,
                // and the outline is 30 wide.
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) + 5, screenHeight - x - width, screenWidth - 210, width, 5, 5);
                break;
            case 13634048:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) + 5, width, screenWidth - 210, screenHeight - width - x, 5, 5);
                break;
            case 14681344:
                // Centre-across band from column 73 on a 240 screen, with x as the inset from the
                // top.
                graphics.drawRoundRect((screenWidth >> 1) - 52 + 5, x, 105, width, 5, 5);
                break;
            case 14681600:
                graphics.drawRoundRect((screenWidth >> 1) - 52 + 5, x, 105, screenHeight - width - x, 5, 5);
                break;
            case 14682368:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) + 5, x, screenWidth - 210, width, 5, 5);
                break;
            case 14682624:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) + 5, x, screenWidth - 210, screenHeight - width - x, 5, 5);
                break;
            case 15729920:
                // Centre-across band, centred along the height and moved up by a positive x.
                graphics.drawRoundRect((screenWidth >> 1) - 52 + 5, (screenHeight >> 1) - (width >> 1) - x, 105, width, 5, 5);
                break;
            case 15730176:
                graphics.drawRoundRect((screenWidth >> 1) - 52 + 5, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, 105, screenHeight - (width << 1), 5, 5);
                break;
            case 15730944:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) + 5, (screenHeight >> 1) - (width >> 1) - x, screenWidth - 210, width, 5, 5);
                break;
            case 15731200:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - 210 >> 1) + 5, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - 210, screenHeight - (width << 1), 5, 5);
                break;
            default:
                // Unmatched combinations, including 0x5005, outline a width-by-105 rectangle at
                // (x, 5).
                graphics.drawRoundRect(x, 5, width, 105, 5, 5);
                break;
        }
    }

    /**
     * Fills a round rectangle using the same placement and size bits as drawAnchoredRect. In the
     * unrotated groups, x is the horizontal inset or centre offset and y the
     * vertical one. width and height are either the size, or, when stretched, the margin at the
     * edge opposite the inset.
     */
    public static void fillAnchoredRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int mask) {
        // The combined value must equal one of the cases exactly. With anchor 0xF00F, mask 0x6005
        // gives 0x6005, the right-top fill with fixed size, while mask 0x60050 gives 0 and takes
        // the unanchored default. A width or height that reaches zero or less in any formula makes
        // fillRoundRect fill nothing.
        switch (anchor & mask) {
            case 20486:
                // With screenWidth 240, x 10 and width 20 the fill covers x 10 to 220,
                // so x is the left margin and width the right.
                graphics.fillRoundRect(x, y, screenWidth - width - x, height, 5, 5);
                break;
            case 20489:
                // With a stretched height, y is the top margin and height the bottom margin.
                // With screenHeight 320, y 8 and height 40 the fill covers y 8 to 280.
                graphics.fillRoundRect(x, y, width, screenHeight - height - y, 5, 5);
                break;
            case 20490:
                graphics.fillRoundRect(x, y, screenWidth - width - x, screenHeight - height - y, 5, 5);
                break;
            case 24581:
                // Right edge with fixed width: x is the gap to the right edge. With 240, width 60
                // and x 4 the fill starts at 176.
                graphics.fillRoundRect(screenWidth - width - x, y, width, height, 5, 5);
                break;
            case 24582:
                // Right placement with a stretched width swaps the margins: width is on the left
                // and x on the right.
                graphics.fillRoundRect(width, y, screenWidth - width - x, height, 5, 5);
                break;
            case 24585:
                // Flush right with fixed width, and stretched from y down to height rows above the
                // bottom.
                graphics.fillRoundRect(screenWidth - width - x, y, width, screenHeight - height - y, 5, 5);
                break;
            case 24586:
                graphics.fillRoundRect(width, y, screenWidth - width - x, screenHeight - height - y, 5, 5);
                break;
            case 28677:
                // Centred fixed width shifted by x. With 240 and width 61 the start is 120 - 30 =
                // 90 before x.
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1) + x, y, width, height, 5, 5);
                break;
            case 28678:
                // The shift covers the whole difference, so the band keeps width pixels clear on
                // each side before x moves it sideways.
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, y, screenWidth - (width << 1), height, 5, 5);
                break;
            case 28681:
                // Centred fixed width, stretched vertically with y as the top margin and height as
                // the bottom margin.
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1) + x, y, width, screenHeight - height - y, 5, 5);
                break;
            case 28682:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, y, screenWidth - (width << 1), screenHeight - height - y, 5, 5);
                break;
            case 36869:
                // Bottom with fixed height: y is the gap below the fill. With 320, height 40 and y
                // 8 the top is 272.
                graphics.fillRoundRect(x, screenHeight - height - y, width, height, 5, 5);
                break;
            case 36870:
                graphics.fillRoundRect(x, screenHeight - height - y, screenWidth - width - x, height, 5, 5);
                break;
            case 36873:
                // Bottom placement with a stretched height reverses the vertical margins: height
                // is at the top and y at the bottom.
                graphics.fillRoundRect(x, height, width, screenHeight - height - y, 5, 5);
                break;
            case 36874:
                graphics.fillRoundRect(x, height, screenWidth - width - x, screenHeight - height - y, 5, 5);
                break;
            case 40965:
                // Right and bottom with fixed size: x and y are the gaps to the right and bottom
                // edges.
                graphics.fillRoundRect(screenWidth - width - x, screenHeight - height - y, width, height, 5, 5);
                break;
            case 40966:
                // Bottom band with the margins reversed across: width on the left and x on the
                // right.
                graphics.fillRoundRect(width, screenHeight - height - y, screenWidth - width - x, height, 5, 5);
                break;
            case 40969:
                // Right with fixed width, and vertically stretched with height as the top margin
                // and y as the bottom margin.
                graphics.fillRoundRect(screenWidth - width - x, height, width, screenHeight - height - y, 5, 5);
                break;
            case 40970:
                graphics.fillRoundRect(width, height, screenWidth - width - x, screenHeight - height - y, 5, 5);
                break;
            case 45061:
                // Centred fixed width shifted by x, with y as the gap below.
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1) + x, screenHeight - height - y, width, height, 5, 5);
                break;
            case 45062:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, screenHeight - height - y, screenWidth - (width << 1), height, 5, 5);
                break;
            case 45065:
                // Centred fixed width, stretched vertically with the reversed bottom margins.
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1) + x, height, width, screenHeight - height - y, 5, 5);
                break;
            case 45066:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, height, screenWidth - (width << 1), screenHeight - height - y, 5, 5);
                break;
            case 53253:
                // At the vertical centre, y is a signed offset. With screenHeight 320,
                // height 41 and y 0 the top is 160 - 20 = 140.
                graphics.fillRoundRect(x, (screenHeight >> 1) - (height >> 1) + y, width, height, 5, 5);
                break;
            case 53254:
                graphics.fillRoundRect(x, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width - x, height, 5, 5);
                break;
            case 53257:
                // Stretched at the vertical centre, the span is screenHeight - 2 × height, leaving
                // height pixels above and below before y shifts it. With screenHeight 320
                // and height 40 the span is 240 and starts at 40.
                graphics.fillRoundRect(x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width, screenHeight - (height << 1), 5, 5);
                break;
            case 53258:
                graphics.fillRoundRect(x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width - x, screenHeight - (height << 1), 5, 5);
                break;
            case 57349:
                // Flush right with x clear, centred vertically and moved down by a positive y.
                graphics.fillRoundRect(screenWidth - width - x, (screenHeight >> 1) - (height >> 1) + y, width, height, 5, 5);
                break;
            case 57350:
                // Width as the left margin and x as the right, centred vertically.
                graphics.fillRoundRect(width, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width - x, height, 5, 5);
                break;
            case 57353:
                // Flush right, stretched around the vertical centre with height rows clear above
                // and below.
                graphics.fillRoundRect(screenWidth - width - x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width, screenHeight - (height << 1), 5, 5);
                break;
            case 57354:
                graphics.fillRoundRect(width, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width - x, screenHeight - (height << 1), 5, 5);
                break;
            case 61445:
                // Both axes centred. A 60 by 40 fill on a 240 by 320 screen with zero offsets
                // lands at (90, 140).
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1) + x, (screenHeight >> 1) - (height >> 1) + y, width, height, 5, 5);
                break;
            case 61446:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, (screenHeight >> 1) - (height >> 1) + y, screenWidth - (width << 1), height, 5, 5);
                break;
            case 61449:
                // Centred fixed width, stretched around the vertical centre, then shifted by x and
                // y.
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1) + x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width, screenHeight - (height << 1), 5, 5);
                break;
            case 61450:
                // Both stretched and centred, so width and height each become a margin on both
                // sides of their axis. On 240 by 320 with 20 and 40 the fill is 200 by 240 at (20,
                // 40).
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - (width << 1), screenHeight - (height << 1), 5, 5);
                break;
            case 327760:
                // The 90° group swaps the roles of the arguments. height is the extent across the
                // screen and width the extent down it; y is the inset from the right edge
                // and x the inset from the top. With screenWidth 240, y 5 and
                // height 30 the fill starts at x 205 and is 30 wide.
                graphics.fillRoundRect(screenWidth - y - height, x, height, width, 5, 5);
                break;
            case 327776:
                // Stretched down: from row x to screenHeight - width, so width is the bottom
                // margin. The fill is height wide.
                graphics.fillRoundRect(screenWidth - y - height, x, height, screenHeight - width - x, 5, 5);
                break;
            case 327824:
                // Stretched across: from column height to screenWidth - y. With 240, height 30 and
                // y 5 it covers columns 30 to 235.
                graphics.fillRoundRect(height, x, screenWidth - height - y, width, 5, 5);
                break;
            case 327840:
                graphics.fillRoundRect(height, x, screenWidth - height - y, screenHeight - width - x, 5, 5);
                break;
            case 393296:
                // Far end down: x is the gap below. With 320, width 50 and x 10 the top is 260.
                graphics.fillRoundRect(screenWidth - y - height, screenHeight - width - x, height, width, 5, 5);
                break;
            case 393312:
                // Stretched down with the margins reversed: width at the top and x at the bottom.
                graphics.fillRoundRect(screenWidth - y - height, width, height, screenHeight - width - x, 5, 5);
                break;
            case 393360:
                graphics.fillRoundRect(height, screenHeight - width - x, screenWidth - height - y, width, 5, 5);
                break;
            case 393376:
                graphics.fillRoundRect(height, width, screenWidth - height - y, screenHeight - width - x, 5, 5);
                break;
            case 458832:
                // Centred down and moved lower by a positive x. With 320, width 60 and x 0 the top
                // is 130.
                graphics.fillRoundRect(screenWidth - y - height, (screenHeight >> 1) - (width >> 1) + x, height, width, 5, 5);
                break;
            case 458848:
                graphics.fillRoundRect(screenWidth - y - height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, height, screenHeight - (width << 1), 5, 5);
                break;
            case 458896:
                // Stretched across, centred down and moved lower by a positive x.
                graphics.fillRoundRect(height, (screenHeight >> 1) - (width >> 1) + x, screenWidth - height - y, width, 5, 5);
                break;
            case 458912:
                graphics.fillRoundRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - height - y, screenHeight - (width << 1), 5, 5);
                break;
            case 589904:
                // The 90° frame's bottom is the screen's left edge, so y becomes the inset
                // from the left instead of from the right.
                graphics.fillRoundRect(y, x, height, width, 5, 5);
                break;
            case 589920:
                // From the left inset y, stretched down with x at the top and width at the bottom.
                graphics.fillRoundRect(y, x, height, screenHeight - width - x, 5, 5);
                break;
            case 589968:
                // From column y to height pixels short of the right edge.
                graphics.fillRoundRect(y, x, screenWidth - height - y, width, 5, 5);
                break;
            case 589984:
                graphics.fillRoundRect(y, x, screenWidth - height - y, screenHeight - width - x, 5, 5);
                break;
            case 655440:
                // Same fill as case 0x500500: column y, with x as the gap below.
                graphics.fillRoundRect(y, screenHeight - width - x, height, width, 5, 5);
                break;
            case 655456:
                graphics.fillRoundRect(y, width, height, screenHeight - width - x, 5, 5);
                break;
            case 655504:
                graphics.fillRoundRect(y, screenHeight - width - x, screenWidth - height - y, width, 5, 5);
                break;
            case 655520:
                graphics.fillRoundRect(y, width, screenWidth - height - y, screenHeight - width - x, 5, 5);
                break;
            case 720976:
                // Column y, centred down and moved lower by a positive x.
                graphics.fillRoundRect(y, (screenHeight >> 1) - (width >> 1) + x, height, width, 5, 5);
                break;
            case 720992:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, height, screenHeight - (width << 1), 5, 5);
                break;
            case 721040:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (width >> 1) + x, screenWidth - height - y, width, 5, 5);
                break;
            case 721056:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - height - y, screenHeight - (width << 1), 5, 5);
                break;
            case 852048:
                // Centred across with y subtracted, so a positive y moves left. With 240, height
                // 30 and y 0 the left side is 105.
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, x, height, width, 5, 5);
                break;
            case 852064:
                // Centred across and stretched down with x at the top and width at the bottom.
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, x, height, screenHeight - width - x, 5, 5);
                break;
            case 852112:
                // Stretched across in the 90° group, the span is screenWidth - 2 × height, and
                // y then shifts it left.
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, x, screenWidth - (height << 1), width, 5, 5);
                break;
            case 852128:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, x, screenWidth - (height << 1), screenHeight - width - x, 5, 5);
                break;
            case 917584:
                // Centred across, with x as the gap below.
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, screenHeight - width - x, height, width, 5, 5);
                break;
            case 917600:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, width, height, screenHeight - width - x, 5, 5);
                break;
            case 917648:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, screenHeight - width - x, screenWidth - (height << 1), width, 5, 5);
                break;
            case 917664:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, width, screenWidth - (height << 1), screenHeight - width - x, 5, 5);
                break;
            case 983120:
                // Centred on both axes: y moves it left and x moves it down.
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (width >> 1) + x, height, width, 5, 5);
                break;
            case 983136:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, height, screenHeight - (width << 1), 5, 5);
                break;
            case 983184:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, (screenHeight >> 1) - (width >> 1) + x, screenWidth - (height << 1), width, 5, 5);
                break;
            case 983200:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - (height << 1), screenHeight - (width << 1), 5, 5);
                break;
            case 5244160:
                // In 270° left-top, y is the inset from the screen's left and x
                // the gap between the fill's lower edge and the screen bottom.
                graphics.fillRoundRect(y, screenHeight - x - width, height, width, 5, 5);
                break;
            case 5244416:
                // Column y, stretched down with width at the top and x at the bottom.
                graphics.fillRoundRect(y, width, height, screenHeight - width - x, 5, 5);
                break;
            case 5245184:
                graphics.fillRoundRect(y, screenHeight - x - width, screenWidth - height - y, width, 5, 5);
                break;
            case 5245440:
                graphics.fillRoundRect(y, width, screenWidth - height - y, screenHeight - width - x, 5, 5);
                break;
            case 6292736:
                // Same fill as case 0x90050, so here x is the inset from the top.
                graphics.fillRoundRect(y, x, height, width, 5, 5);
                break;
            case 6292992:
                // Column y, stretched down with x at the top and width at the bottom.
                graphics.fillRoundRect(y, x, height, screenHeight - width - x, 5, 5);
                break;
            case 6293760:
                // From column y across to height pixels short of the right edge, with x as the
                // inset from the top.
                graphics.fillRoundRect(y, x, screenWidth - height - y, width, 5, 5);
                break;
            case 6294016:
                graphics.fillRoundRect(y, x, screenWidth - height - y, screenHeight - width - x, 5, 5);
                break;
            case 7341312:
                // At the 270° vertical centre x is subtracted, so a positive value moves
                // the fill up, the reverse of the 90° group.
                graphics.fillRoundRect(y, (screenHeight >> 1) - (width >> 1) - x, height, width, 5, 5);
                break;
            case 7341568:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, height, screenHeight - (width << 1), 5, 5);
                break;
            case 7342336:
                // Stretched across from y, centred down and moved up by a positive x.
                graphics.fillRoundRect(y, (screenHeight >> 1) - (width >> 1) - x, screenWidth - height - y, width, 5, 5);
                break;
            case 7342592:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - height - y, screenHeight - (width << 1), 5, 5);
                break;
            case 9438464:
                // Flush with the right edge less y, with x as the gap below. This is the same fill
                // as case 0x60050.
                graphics.fillRoundRect(screenWidth - height - y, screenHeight - x - width, height, width, 5, 5);
                break;
            case 9438720:
                graphics.fillRoundRect(screenWidth - height - y, width, height, screenHeight - width - x, 5, 5);
                break;
            case 9439488:
                // Stretched across from column height, with x as the gap below.
                graphics.fillRoundRect(height, screenHeight - x - width, screenWidth - height - y, width, 5, 5);
                break;
            case 9439744:
                graphics.fillRoundRect(height, width, screenWidth - height - y, screenHeight - width - x, 5, 5);
                break;
            case 10487040:
                // Same fill as case 0x50050: flush right less y, with x as the inset from the top.
                graphics.fillRoundRect(screenWidth - height - y, x, height, width, 5, 5);
                break;
            case 10487296:
                graphics.fillRoundRect(screenWidth - height - y, x, height, screenHeight - width - x, 5, 5);
                break;
            case 10488064:
                // Stretched across from column height, with x as the inset from the top.
                graphics.fillRoundRect(height, x, screenWidth - height - y, width, 5, 5);
                break;
            case 10488320:
                graphics.fillRoundRect(height, x, screenWidth - height - y, screenHeight - width - x, 5, 5);
                break;
            case 11535616:
                // Flush right less y, centred down and moved up by a positive x.
                graphics.fillRoundRect(screenWidth - height - y, (screenHeight >> 1) - (width >> 1) - x, height, width, 5, 5);
                break;
            case 11535872:
                graphics.fillRoundRect(screenWidth - height - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, height, screenHeight - (width << 1), 5, 5);
                break;
            case 11536640:
                // Stretched across from column height, centred down and moved up by a positive x.
                graphics.fillRoundRect(height, (screenHeight >> 1) - (width >> 1) - x, screenWidth - height - y, width, 5, 5);
                break;
            case 11536896:
                graphics.fillRoundRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - height - y, screenHeight - (width << 1), 5, 5);
                break;
            case 13632768:
                // At the 270° horizontal centre y is added, whereas the 90° group subtracts
                // it.
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, screenHeight - x - width, height, width, 5, 5);
                break;
            case 13633024:
                // Centred across and moved right by y, stretched down with width at the top and x
                // at the bottom.
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, width, height, screenHeight - width - x, 5, 5);
                break;
            case 13633792:
                // Stretched across in the 270° group the span is again screenWidth - 2 × height,
                // but y shifts it right.
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, screenHeight - x - width, screenWidth - (height << 1), width, 5, 5);
                break;
            case 13634048:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, width, screenWidth - (height << 1), screenHeight - width - x, 5, 5);
                break;
            case 14681344:
                // Centred across and moved right by y, with x as the inset from the top. With 240,
                // height 30 and y 0 the left side is 105.
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, x, height, width, 5, 5);
                break;
            case 14681600:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, x, height, screenHeight - width - x, 5, 5);
                break;
            case 14682368:
                // Stretched across at the centre and moved right by y, with x as the inset from
                // the top.
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, x, screenWidth - (height << 1), width, 5, 5);
                break;
            case 14682624:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, x, screenWidth - (height << 1), screenHeight - width - x, 5, 5);
                break;
            case 15729920:
                // Centred on both axes: y moves it right and x moves it up.
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (width >> 1) - x, height, width, 5, 5);
                break;
            case 15730176:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, height, screenHeight - (width << 1), 5, 5);
                break;
            case 15730944:
                // Stretched across at the centre, centred down, with the same signs as the case
                // above.
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, (screenHeight >> 1) - (width >> 1) - x, screenWidth - (height << 1), width, 5, 5);
                break;
            case 15731200:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - (height << 1), screenHeight - (width << 1), 5, 5);
                break;
            default:
                // Unmatched combinations, including left-top with a fixed size (0x5005), fill at
                // (x, y) with the given width and height and no anchoring.
                graphics.fillRoundRect(x, y, width, height, 5, 5);
                break;
        }
    }

    /**
     * The unrotated cases use drawImage, and the two higher groups use drawRegion over the whole
     * image with Sprite.TRANS_ROT90 or TRANS_ROT270. Both calls pass anchor 0, which Graphics
     * treats as TOP|LEFT, so each computed point is the drawn image's top-left corner. After
     * either transform the image is getHeight() wide and getWidth() tall, so those cases swap the
     * two sizes.
     */
    public static void drawAnchoredImage(Image image, int x, int y, int mask) {
        switch (anchor & mask) {
            // There is no 0x5000 case. Left-top reaches the default, which draws at (x, y) as that
            // case would.
            case 24576:
                // Right edge: x is the gap to it. A 48-wide image on a 240 screen with x 4 starts
                // at 188.
                graphics.drawImage(image, screenWidth - image.getWidth() - x, y, 0);
                break;
            case 28672:
                // Centred across and shifted by x. A 48-wide image on 240 starts at 96 before x.
                graphics.drawImage(image, (screenWidth >> 1) - (image.getWidth() >> 1) + x, y, 0);
                break;
            case 36864:
                // Bottom: y is the gap below. A 32-tall image on a 320 screen with y 2 starts at
                // row 286.
                graphics.drawImage(image, x, screenHeight - image.getHeight() - y, 0);
                break;
            case 40960:
                graphics.drawImage(image, screenWidth - image.getWidth() - x, screenHeight - image.getHeight() - y, 0);
                break;
            case 45056:
                graphics.drawImage(image, (screenWidth >> 1) - (image.getWidth() >> 1) + x, screenHeight - image.getHeight() - y, 0);
                break;
            case 53248:
                // Centred vertically and moved down by a positive y. A 32-tall image on 320 starts
                // at row 144 before y.
                graphics.drawImage(image, x, (screenHeight >> 1) - (image.getHeight() >> 1) + y, 0);
                break;
            case 57344:
                graphics.drawImage(image, screenWidth - image.getWidth() - x, (screenHeight >> 1) - (image.getHeight() >> 1) + y, 0);
                break;
            case 61440:
                // Centred on both axes. A 48 by 32 image on 240 by 320 lands at (96, 144) with
                // zero offsets.
                graphics.drawImage(image, (screenWidth >> 1) - (image.getWidth() >> 1) + x, (screenHeight >> 1) - (image.getHeight() >> 1) + y, 0);
                break;
            case 327680:
                // The rotated image is getHeight() wide, so its left side is screenWidth - y -
                // getHeight() and y is the gap to the right edge. With 240, an image height of 32
                // and y 4 it is 204. x is the inset from the top.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, screenWidth - y - image.getHeight(), x, 0);
                break;
            case 393216:
                // Along the screen height the rotated image is getWidth() tall. With 320, a width
                // of 48 and x 4 the top is 268.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, screenWidth - y - image.getHeight(), screenHeight - image.getWidth() - x, 0);
                break;
            case 458752:
                // Centred along the height using half of getWidth(), then moved down by a positive
                // x.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, screenWidth - y - image.getHeight(), (screenHeight >> 1) - (image.getWidth() >> 1) + x, 0);
                break;
            case 589824:
                // Against the left edge: y is the inset from the left and x the inset from the
                // top.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, y, x, 0);
                break;
            case 655360:
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, y, screenHeight - image.getWidth() - x, 0);
                break;
            case 720896:
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, y, (screenHeight >> 1) - (image.getWidth() >> 1) + x, 0);
                break;
            case 851968:
                // Centred across and moved left by a positive y. With 240, an image height of 32
                // and y 0 the left side is 104.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, (screenWidth >> 1) - (image.getHeight() >> 1) - y, x, 0);
                break;
            case 917504:
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, (screenWidth >> 1) - (image.getHeight() >> 1) - y, screenHeight - image.getWidth() - x, 0);
                break;
            case 983040:
                // Centred on both axes: y moves it left and x moves it down.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, (screenWidth >> 1) - (image.getHeight() >> 1) - y, (screenHeight >> 1) - (image.getWidth() >> 1) + x, 0);
                break;
            case 5242880:
                // The TRANS_ROT270 group: the rotated image's lower edge is x above the screen
                // bottom. With 320, a width of 48 and x 4 the top is 268, and y is the inset from
                // the left.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, y, screenHeight - x - image.getWidth(), 0);
                break;
            case 6291456:
                // Top-left at (y, x), so x here counts from the top edge.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, y, x, 0);
                break;
            case 7340032:
                // At this centre x is subtracted, so a positive x moves the image up, the reverse
                // of the TRANS_ROT90 group.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, y, (screenHeight >> 1) - (image.getWidth() >> 1) - x, 0);
                break;
            case 9437184:
                // Right edge: the left side is screenWidth - getHeight() - y, with x as the gap
                // below.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, screenWidth - image.getHeight() - y, screenHeight - x - image.getWidth(), 0);
                break;
            case 10485760:
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, screenWidth - image.getHeight() - y, x, 0);
                break;
            case 11534336:
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, screenWidth - image.getHeight() - y, (screenHeight >> 1) - (image.getWidth() >> 1) - x, 0);
                break;
            case 13631488:
                // Centred across and moved right by a positive y. With 240, an image height of 32
                // and y 0 the left side is 104.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, (screenWidth >> 1) - (image.getHeight() >> 1) + y, screenHeight - x - image.getWidth(), 0);
                break;
            case 14680064:
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, (screenWidth >> 1) - (image.getHeight() >> 1) + y, x, 0);
                break;
            case 15728640:
                // Centred on both axes: y moves it right and x moves it up.
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, (screenWidth >> 1) - (image.getHeight() >> 1) + y, (screenHeight >> 1) - (image.getWidth() >> 1) - x, 0);
                break;
            default:
                // Any unmatched value draws the image unanchored at (x, y). That includes 0 when
                // the anchor and mask share no bits, and masks carrying size bits such as 0x5005.
                graphics.drawImage(image, x, y, 0);
                break;
        }
    }
}
