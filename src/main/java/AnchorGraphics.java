/*
 * Positions text, outlined and filled rectangles, rounded rectangles and images on a fixed-size
 * screen, working from an anchor value held in static state, so callers pass offsets and sizes
 * instead of absolute coordinates. init stores the shared Graphics context and the screen size and
 * resets the anchor, and setAnchor replaces the anchor later. Each public drawing method ANDs the
 * stored anchor with a caller mask and switches on the result to choose a placement formula.
 * Formulas in the rotated groups measure horizontal quantities against screenHeight and vertical
 * ones against screenWidth, which transposes the result on screen. drawWrappedText breaks text
 * into lines, hands each line to drawTextLine and TextManager, and returns how far the laid-out
 * text overflows its box.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Provides anchor-based drawing for full control over text and graphics
 * positioning. Enables text wrapping, centering, and anchoring at any edge
 * or corner of the screen.
 */
public final class AnchorGraphics {
    
    /** Graphics context for drawing */
    private static Graphics graphics;
    
    /** Current screen width */
    private static int screenWidth;
    
    /** Current screen height */
    private static int screenHeight;
    
    /** Current anchor value */
    private static int anchor;
    
    /**
     * Stores the Graphics context and screen size shared by every later call, and resets the
     * anchor. It must run before drawWrappedText or any shape or image method, because graphics
     * starts as null and those paths call methods on it. Calling it again, for example after the
     * canvas size changes, replaces all three values and discards any anchor chosen earlier with
     * setAnchor.
     */
    public static void init(Graphics g, int width, int height) {
        graphics = g;
        screenWidth = width;
        screenHeight = height;
        // The anchor outlives individual calls, so it is reset here. 61455 is also the first exact
        // value drawTextLine handles, so right after init wrapped lines go through
        // TextManager.drawTextBox until setAnchor picks another value.
        anchor = 61455;
    }
    
    /**
     * Replaces the anchor that every later drawing call reads. Nothing resets it after a draw, so
     * a value set for one element stays in force for the next until setAnchor or init runs again.
     * Any int is accepted: when anchor & mask equals no case label, the default branch of the
     * method runs, and drawTextLine draws only for its three exact values.
     */
    public static void setAnchor(int anchor) {
        AnchorGraphics.anchor = anchor;
    }
    
    /**
     * Lays out text inside a box derived from the anchor and from clipX and clipY. Lines break
     * after the last space seen before the running width reaches the box width, mid-word when no
     * usable space exists, and at '\n' or '\r'. Each line sits lineHeight below the previous one,
     * starting at alignY, and is handed to drawTextLine. The clip is narrowed to the box while
     * drawing and restored to the full screen before the method returns. The result is how far the
     * text, plus one extra line, exceeds the box height, or 0 when it fits.
     */
    public static int drawWrappedText(String text, int offset, int cursor, int clipX, 
                                      int clipY, int lineHeight, int mask, 
                                      boolean scrollable, int useAlign) {
        // alignX and alignY become the top-left corner of the text box, and clipWidth and
        // clipHeight its size. Depending on the case, clipX and clipY act either as the box size
        // along an axis or as a margin subtracted from the screen size.
        int alignX, alignY, clipWidth, clipHeight;
        
        // Only bits set in both anchor and useAlign take part in the match. A useAlign of 0 gives
        // 0, which no label equals, so the default box at the origin is used. Every branch assigns
        // all four values. The branches differ in how the corner is chosen (0, screen size minus
        // box size, the margin itself, or centred) and in whether clipX and clipY are sizes or
        // margins.
        switch (anchor & useAlign) {
            // With screenWidth 240, clipX 16 and clipY 40, this case gives a box at (0, 0) that is
            // 224 wide and 40 high. clipX is a right-hand margin here, while clipY is the box
            // height.
            case 20486:
                alignX = 0;
                alignY = 0;
                clipWidth = screenWidth - clipX;
                clipHeight = clipY;
                break;
            // clipX is now the width and clipY a bottom margin: on a 320-high screen, clipY 40
            // gives a box 280 high starting at the top.
            case 20489:
                alignX = 0;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = screenHeight - clipY;
                break;
            case 20490:
                alignX = 0;
                alignY = 0;
                clipWidth = screenWidth - clipX;
                clipHeight = screenHeight - clipY;
                break;
            case 24581:
                // screenWidth - clipX puts a clipX-wide box flush with the right edge. screenWidth
                // 240 and clipX 100 give alignX 140, so the box spans 140 to 240.
                alignX = screenWidth - clipX;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 24582:
                // clipX serves both as the left offset and as the margin in the width. clipX 20 on
                // a 240-wide screen starts the box at 20 and makes it 220 wide, so its right side
                // reaches the screen edge.
                alignX = clipX;
                alignY = 0;
                clipWidth = screenWidth - clipX;
                clipHeight = clipY;
                break;
            case 24585:
                alignX = screenWidth - clipX;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = screenHeight - clipY;
                break;
            case 24586:
                alignX = clipX;
                alignY = 0;
                clipWidth = screenWidth - clipX;
                clipHeight = screenHeight - clipY;
                break;
            case 28677:
                // Centres a clipX-wide box: (240 >> 1) - (100 >> 1) = 120 - 50 = 70, so the box
                // spans 70 to 170. Each half is truncated on its own, so clipX 101 also gives
                // alignX 70 and a box ending at 171.
                alignX = (screenWidth >> 1) - (clipX >> 1);
                alignY = 0;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 28678:
                // The shift binds more loosely than the subtraction, so this reads (screenWidth >>
                // 1) - ((screenWidth - 2 * clipX) >> 1). With 240 and clipX 20 the box is 200 wide
                // and alignX is 120 - 100 = 20, which makes clipX an equal margin on both sides. A
                // clipX above half the screen makes clipWidth negative.
                alignX = (screenWidth >> 1) - (screenWidth - (clipX << 1) >> 1);
                alignY = 0;
                clipWidth = screenWidth - (clipX << 1);
                clipHeight = clipY;
                break;
            case 28681:
                alignX = (screenWidth >> 1) - (clipX >> 1);
                alignY = 0;
                clipWidth = clipX;
                clipHeight = screenHeight - clipY;
                break;
            case 28682:
                alignX = (screenWidth >> 1) - (screenWidth - (clipX << 1) >> 1);
                alignY = 0;
                clipWidth = screenWidth - (clipX << 1);
                clipHeight = screenHeight - clipY;
                break;
            case 36869:
                alignX = 0;
                // screenHeight - clipY pins a clipY-high box to the bottom edge: screenHeight 320
                // and clipY 60 give alignY 260.
                alignY = screenHeight - clipY;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 36870:
                alignX = 0;
                alignY = screenHeight - clipY;
                clipWidth = screenWidth - clipX;
                clipHeight = clipY;
                break;
            case 36873:
                alignX = 0;
                // clipY is both the top offset and the bottom margin here. clipY 30 on a 320-high
                // screen starts the box at 30 and makes it 290 high, so it ends exactly at the
                // bottom edge.
                alignY = clipY;
                clipWidth = clipX;
                clipHeight = screenHeight - clipY;
                break;
            case 36874:
                alignX = 0;
                alignY = clipY;
                clipWidth = screenWidth - clipX;
                clipHeight = screenHeight - clipY;
                break;
            // Bottom-right corner: with clipX 100 and clipY 60 on a 240 by 320 screen the box
            // starts at (140, 260) and fills the corner.
            case 40965:
                alignX = screenWidth - clipX;
                alignY = screenHeight - clipY;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 40966:
                alignX = clipX;
                alignY = screenHeight - clipY;
                clipWidth = screenWidth - clipX;
                clipHeight = clipY;
                break;
            case 40969:
                alignX = screenWidth - clipX;
                alignY = clipY;
                clipWidth = clipX;
                clipHeight = screenHeight - clipY;
                break;
            case 40970:
                alignX = clipX;
                alignY = clipY;
                clipWidth = screenWidth - clipX;
                clipHeight = screenHeight - clipY;
                break;
            case 45061:
                alignX = (screenWidth >> 1) - (clipX >> 1);
                alignY = screenHeight - clipY;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 45062:
                alignX = (screenWidth >> 1) - (screenWidth - (clipX << 1) >> 1);
                alignY = screenHeight - clipY;
                clipWidth = screenWidth - (clipX << 1);
                clipHeight = clipY;
                break;
            case 45065:
                alignX = (screenWidth >> 1) - (clipX >> 1);
                alignY = clipY;
                clipWidth = clipX;
                clipHeight = screenHeight - clipY;
                break;
            case 45066:
                alignX = (screenWidth >> 1) - (screenWidth - (clipX << 1) >> 1);
                alignY = clipY;
                clipWidth = screenWidth - (clipX << 1);
                clipHeight = screenHeight - clipY;
                break;
            case 53253:
                alignX = 0;
                // Vertical centring, the same shape as the horizontal form: (320 >> 1) - (80 >> 1)
                // = 160 - 40 = 120, so an 80-high box spans 120 to 200.
                alignY = (screenHeight >> 1) - (clipY >> 1);
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 53254:
                alignX = 0;
                alignY = (screenHeight >> 1) - (clipY >> 1);
                clipWidth = screenWidth - clipX;
                clipHeight = clipY;
                break;
            case 53257:
                alignX = 0;
                // Same precedence as the horizontal margin form. clipY 40 on 320 gives a height of
                // 240 and alignY 160 - 120 = 40, leaving an equal 40-pixel margin above and below.
                alignY = (screenHeight >> 1) - (screenHeight - (clipY << 1) >> 1);
                clipWidth = clipX;
                clipHeight = screenHeight - (clipY << 1);
                break;
            case 53258:
                alignX = 0;
                alignY = (screenHeight >> 1) - (screenHeight - (clipY << 1) >> 1);
                clipWidth = screenWidth - clipX;
                clipHeight = screenHeight - (clipY << 1);
                break;
            case 57349:
                alignX = screenWidth - clipX;
                alignY = (screenHeight >> 1) - (clipY >> 1);
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 57350:
                alignX = clipX;
                alignY = (screenHeight >> 1) - (clipY >> 1);
                clipWidth = screenWidth - clipX;
                clipHeight = clipY;
                break;
            case 57353:
                alignX = screenWidth - clipX;
                alignY = (screenHeight >> 1) - (screenHeight - (clipY << 1) >> 1);
                clipWidth = clipX;
                clipHeight = screenHeight - (clipY << 1);
                break;
            case 57354:
                alignX = clipX;
                alignY = (screenHeight >> 1) - (screenHeight - (clipY << 1) >> 1);
                clipWidth = screenWidth - clipX;
                clipHeight = screenHeight - (clipY << 1);
                break;
            // Both axes centred: a 100 by 60 box on a 240 by 320 screen starts at (70, 130).
            case 61445:
                alignX = (screenWidth >> 1) - (clipX >> 1);
                alignY = (screenHeight >> 1) - (clipY >> 1);
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 61446:
                alignX = (screenWidth >> 1) - (screenWidth - (clipX << 1) >> 1);
                alignY = (screenHeight >> 1) - (clipY >> 1);
                clipWidth = screenWidth - (clipX << 1);
                clipHeight = clipY;
                break;
            case 61449:
                alignX = (screenWidth >> 1) - (clipX >> 1);
                alignY = (screenHeight >> 1) - (screenHeight - (clipY << 1) >> 1);
                clipWidth = clipX;
                clipHeight = screenHeight - (clipY << 1);
                break;
            // Equal margins on all four sides: clipX 20 and clipY 40 give a 200 by 240 box at (20,
            // 40).
            case 61450:
                alignX = (screenWidth >> 1) - (screenWidth - (clipX << 1) >> 1);
                alignY = (screenHeight >> 1) - (screenHeight - (clipY << 1) >> 1);
                clipWidth = screenWidth - (clipX << 1);
                clipHeight = screenHeight - (clipY << 1);
                break;
            // From here on, the cases measure horizontal quantities against screenHeight and
            // vertical ones against screenWidth, so the box is computed in a frame with swapped
            // axes. On a 240 by 320 screen this case with clipY 50 puts alignY at 240 - 50 = 190.
            // The clip itself is swapped back only for the two exact anchor values in the setClip
            // switch below.
            case 327760:
                alignX = 0;
                alignY = screenWidth - clipY;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 327776:
                alignX = 0;
                alignY = screenWidth - clipY;
                // clipX becomes a margin against screenHeight: clipX 20 on a 240 by 320 screen
                // gives a width of 300 in the swapped frame.
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 327824:
                alignX = 0;
                alignY = clipY;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 327840:
                alignX = 0;
                alignY = clipY;
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 393296:
                // Far-edge form in the swapped frame: screenHeight 320 and clipX 100 give alignX
                // 220.
                alignX = screenHeight - clipX;
                alignY = screenWidth - clipY;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 393312:
                alignX = clipX;
                alignY = screenWidth - clipY;
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 393360:
                alignX = screenHeight - clipX;
                alignY = clipY;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 393376:
                alignX = clipX;
                alignY = clipY;
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 458832:
                // Centring in the swapped frame: (320 >> 1) - (100 >> 1) = 160 - 50 = 110.
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = screenWidth - clipY;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 458848:
                // Equal margins in the swapped frame: screenHeight 320 and clipX 30 give a width
                // of 260 and alignX 160 - 130 = 30.
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = screenWidth - clipY;
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = clipY;
                break;
            case 458896:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = clipY;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 458912:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = clipY;
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = screenWidth - clipY;
                break;
            case 589904:
                // These cases keep the origin at (0, 0). They differ only in whether clipX and
                // clipY act as sizes or as margins against the swapped screen sizes.
                alignX = 0;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 589920:
                alignX = 0;
                alignY = 0;
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 589968:
                alignX = 0;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 589984:
                alignX = 0;
                alignY = 0;
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 655440:
                alignX = screenHeight - clipX;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 655456:
                alignX = clipX;
                alignY = 0;
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 655504:
                alignX = screenHeight - clipX;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 655520:
                alignX = clipX;
                alignY = 0;
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 720976:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = 0;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 720992:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = 0;
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = clipY;
                break;
            case 721040:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = 0;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 721056:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = 0;
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = screenWidth - clipY;
                break;
            case 852048:
                alignX = 0;
                // Centring along the swapped vertical axis: (240 >> 1) - (50 >> 1) = 120 - 25 =
                // 95.
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 852064:
                alignX = 0;
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 852112:
                alignX = 0;
                // clipY 20 gives a height of 240 - 40 = 200 and alignY 120 - 100 = 20, an equal
                // margin in the swapped frame.
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 852128:
                alignX = 0;
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 917584:
                alignX = screenHeight - clipX;
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 917600:
                alignX = clipX;
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 917648:
                alignX = screenHeight - clipX;
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 917664:
                alignX = clipX;
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 983120:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 983136:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = clipY;
                break;
            case 983184:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 983200:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = screenWidth - (clipY << 1);
                break;
            // This higher block uses the same swapped-frame formulas as the block above under
            // different case values. For example, this first case computes exactly what the 655440
            // case computes.
            case 5244160:
                alignX = screenHeight - clipX;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 5244416:
                alignX = clipX;
                alignY = 0;
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 5245184:
                alignX = screenHeight - clipX;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 5245440:
                alignX = clipX;
                alignY = 0;
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 6292736:
                alignX = 0;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 6292992:
                alignX = 0;
                alignY = 0;
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 6293760:
                alignX = 0;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 6294016:
                alignX = 0;
                alignY = 0;
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 7341312:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = 0;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 7341568:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = 0;
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = clipY;
                break;
            case 7342336:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = 0;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 7342592:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = 0;
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = screenWidth - clipY;
                break;
            case 9438464:
                alignX = screenHeight - clipX;
                alignY = screenWidth - clipY;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 9438720:
                alignX = clipX;
                alignY = screenWidth - clipY;
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 9439488:
                alignX = screenHeight - clipX;
                alignY = clipY;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 9439744:
                alignX = clipX;
                alignY = clipY;
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 10487040:
                alignX = 0;
                alignY = screenWidth - clipY;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 10487296:
                alignX = 0;
                alignY = screenWidth - clipY;
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 10488064:
                alignX = 0;
                alignY = clipY;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 10488320:
                alignX = 0;
                alignY = clipY;
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 11535616:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = screenWidth - clipY;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 11535872:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = screenWidth - clipY;
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = clipY;
                break;
            case 11536640:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = clipY;
                clipWidth = clipX;
                clipHeight = screenWidth - clipY;
                break;
            case 11536896:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = clipY;
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = screenWidth - clipY;
                break;
            case 13632768:
                alignX = screenHeight - clipX;
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 13633024:
                alignX = clipX;
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 13633792:
                alignX = screenHeight - clipX;
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 13634048:
                alignX = clipX;
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 14681344:
                alignX = 0;
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 14681600:
                alignX = 0;
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = screenHeight - clipX;
                clipHeight = clipY;
                break;
            case 14682368:
                alignX = 0;
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 14682624:
                alignX = 0;
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = screenHeight - clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 15729920:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = clipX;
                clipHeight = clipY;
                break;
            case 15730176:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = (screenWidth >> 1) - (clipY >> 1);
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = clipY;
                break;
            case 15730944:
                alignX = (screenHeight >> 1) - (clipX >> 1);
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = clipX;
                clipHeight = screenWidth - (clipY << 1);
                break;
            case 15731200:
                alignX = (screenHeight >> 1) - (screenHeight - (clipX << 1) >> 1);
                alignY = (screenWidth >> 1) - (screenWidth - (clipY << 1) >> 1);
                clipWidth = screenHeight - (clipX << 1);
                clipHeight = screenWidth - (clipY << 1);
                break;
            default:
                // Any other masked value, including 0, falls back to a box at the screen origin,
                // clipX wide and clipY high. clipX and clipY then act purely as sizes.
                alignX = 0;
                alignY = 0;
                clipWidth = clipX;
                clipHeight = clipY;
                break;
        }
        
        // candidate holds the index of the most recent space. firstWord holds the index where the
        // current unfinished line starts. Every line is drawn as the range from firstWord up to,
        // but not including, an end index.
        int candidate = 0;
        int firstWord = 0;
        // lineY starts one lineHeight above the box because every drawing branch adds lineHeight
        // before it draws. The first line therefore lands exactly at alignY: with alignY 40 and
        // lineHeight 16, lineY starts at 24 and the first line is drawn at 40.
        int lineY = alignY - lineHeight;
        // The running line width starts at half of TextManager.getCurrentItemWidth() rather than
        // 0. Every break resets it to the same value, so that amount is reserved on each line
        // before any character is counted.
        int totalHeight = TextManager.getCurrentItemWidth() >> 1;
        
        // setColor takes a packed 0xRRGGBB value. The colour stays on the shared Graphics after
        // this method returns, so later shape and image calls here use it unless the caller sets
        // another.
        graphics.setColor(0x0000FF00);
        
        // Rotated layouts swap the clip axes
        switch (anchor) {
            // This switch tests the whole anchor, not anchor & useAlign, so the swap applies only
            // to this exact value. Example: alignX 20, alignY 30, clipWidth 200 and clipHeight 100
            // give setClip(30, 20, 100, 200), a region 100 wide and 200 high on screen.
            case 983280:
                graphics.setClip(alignY, alignX, clipHeight, clipWidth);
                break;
            case 15732480:
                // The second exact value gets the same axis swap. drawTextLine has a branch for
                // each of these two values, which keeps clip and text placement paired.
                graphics.setClip(alignY, alignX, clipHeight, clipWidth);
                break;
            default:
                // Every other anchor, including 61455 as set by init, clips to the box exactly as
                // computed.
                graphics.setClip(alignX, alignY, clipWidth, clipHeight);
                break;
        }
        
        // Scans one character at a time. The word-break branch can move i back, but only to a
        // space at or after the current firstWord, and firstWord grows with each break. The scan
        // therefore always moves forward overall and ends.
        for (int i = 0; i < text.length(); i++) {
            // The space is recorded before the width test. If the space itself is the character
            // that overflows, the word break ends the line right after that space.
            if (text.charAt(i) == ' ') {
                candidate = i;
            }
            
            // Adds the width TextManager.measureText reports for the single character at i. The
            // running total is a sum of per-character widths. A '\n' or '\r' is measured and
            // counted too, before the line-end test sees it.
            totalHeight += TextManager.measureText(text, i, i + 1);
            
            // The overflow test runs before the line-end test. A '\n' or '\r' that pushes the
            // width to clipWidth is handled as a width break. On a word break the scan reaches
            // that character again after the space and treats it as a line end. On a hard break it
            // is simply the last character of the drawn line.
            if (totalHeight >= clipWidth) {
                // lineY moves down before the draw so each line sits below the previous one. lineY
                // is never compared with the box bottom, so lines past clipHeight are still passed
                // to drawTextLine, and the overflow shows up in the return value.
                lineY += lineHeight;
                
                // Breaks after the last space when that space lies inside the current line. Trace
                // "ab cd ef" with clipWidth 30, a start value of 4 and every character 6 wide. The
                // widths run a 10, b 16, space 22, c 28, d 34, and 34 reaches 30. So "ab " is
                // drawn and firstWord becomes 3. Then c 10, d 16, space 22, e 28, f 34 draws "cd
                // ". The loop ends after e 10 and f 16, leaving "ef" for the remainder.
                if (firstWord < candidate) {
                    // The end index candidate + 1 keeps the trailing space on the drawn line. The
                    // characters after it that were already measured are left off this line and
                    // measured again for the next one.
                    drawTextLine(text, firstWord, candidate + 1, alignX, lineY, clipWidth);
                    // Resetting to the starting value discards the widths measured past the space.
                    // They are added again as the scan walks forward from candidate + 1.
                    totalHeight = TextManager.getCurrentItemWidth() >> 1;
                    firstWord = candidate + 1;
                    // Moves the scan back to the break point. After the loop's own increment,
                    // scanning resumes at candidate + 1.
                    i = candidate;
                } else {
                    // Hard break when no space lies after firstWord: the overflowing character i
                    // stays on this line. With clipWidth 20, a start of 4 and 6-wide characters,
                    // "abcdefgh" runs a 10, b 16, c 22, so "abc" is drawn, then "def", and "gh" is
                    // left for the remainder. A line whose only space is its first character also
                    // lands here, because candidate then equals firstWord.
                    drawTextLine(text, firstWord, i + 1, alignX, lineY, clipWidth);
                    totalHeight = TextManager.getCurrentItemWidth() >> 1;
                    // candidate keeps its old value, which is now below firstWord. Later overflows
                    // in the same word keep taking this branch until a new space is seen.
                    firstWord = i + 1;
                }
            } else if (text.charAt(i) == '\n' || text.charAt(i) == '\r') {
                // Explicit line end. The drawn range includes the '\n' or '\r' itself, hence the
                // end index i + 1. A "\r\n" pair gives two breaks: '\r' ends the text line, then
                // '\n' ends a second line holding only '\n', so lineY advances twice.
                lineY += lineHeight;
                drawTextLine(text, firstWord, i + 1, alignX, lineY, clipWidth);
                // Same reset as the width breaks, so the next line starts with the reserved
                // half-width and begins measuring right after the line-end character.
                totalHeight = TextManager.getCurrentItemWidth() >> 1;
                firstWord = i + 1;
            }
        }
        
        // The remainder is drawn when at least one character is left after the last break.
        // With a length of 10, firstWord 9 draws character 9, while firstWord 10 draws
        // nothing. Empty text draws nothing.
        if (firstWord < text.length()) {
            // Advancing lineY here places the last line below the previous one and leaves lineY on
            // the last drawn line, which the overflow calculation below measures from.
            lineY += lineHeight;
            drawTextLine(text, firstWord, text.length(), alignX, lineY, clipWidth);
        }
        
        // Calculate the total scrollable height based on content and line height
        int prevTotalHeight = lineY + lineHeight;
        // Restores a full-screen clip on the shared Graphics, which was narrowed to the text box
        // above, so later drawing is not confined to that box. It runs before both returns.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Scroll if the content is larger than the available clip height (plus one line of overshoot)
        if (prevTotalHeight - alignY + lineHeight - clipHeight > 0) {
            // prevTotalHeight - alignY is the distance from the box top to the bottom of the last
            // line. Example: alignY 0, lineHeight 16 and three lines leave lineY at 32 and
            // prevTotalHeight at 48. With clipHeight 40 the result is 48 + 16 - 40 = 24. With
            // clipHeight 80 the difference is -16, so 0 is returned. Empty text still returns
            // lineHeight - clipHeight when that is positive, because prevTotalHeight then equals
            // alignY.
            return prevTotalHeight - alignY + lineHeight - clipHeight;
        }
        // Zero means the text plus one extra line fits within clipHeight. A negative difference is
        // never returned.
        return 0;
    }
    
    /**
     * Draws the range start to end of one line. It switches on the raw anchor, not a masked value,
     * so only the three exact values below produce output. Any other anchor draws nothing, even
     * one whose masked value chose a box in drawWrappedText. x and y are the corner and line
     * position computed there, and width is its clipWidth.
     */
    private static void drawTextLine(String text, int start, int end, int x, int y, int width) {
        switch (anchor) {
            case 61455:
                // Passes the line position unchanged, so for 61455, the value init sets, each line
                // appears at (alignX, lineY).
                TextManager.drawTextBox(text, start, end, x, y);
                break;
            case 983280:
                // Swapped placement for the first exact value: y turns into the first coordinate,
                // screenWidth - y - getCurrentItemWidth(), and x becomes the second. With
                // screenWidth 240, y 40 and a getCurrentItemWidth of 16, the first coordinate is
                // 184. Each following line, lineHeight further down in y, lowers it by lineHeight.
                TextManager.drawTextBoxCentered(text, start, end, screenWidth - y - TextManager.getCurrentItemWidth(), x);
                break;
            case 15732480:
                // For the second exact value, y is passed directly and the second coordinate is
                // width + x, the far end of the box along the swapped axis. x 20 and width 200
                // give 220.
                TextManager.drawTextBoxRight(text, start, end, y, width + x);
                break;
            // Any other anchor leaves the line undrawn, although drawWrappedText still advances
            // lineY and counts the line in its result.
            default:
                break;
        }
    }
    
    /**
     * Draws one unwrapped string through TextManager at a position chosen by anchor & mask. x and
     * y are offsets from the chosen edge or from the centre. getTextWidth(text) is subtracted
     * along the text's direction and getCurrentItemWidth() across it. Unlike the shape methods,
     * the default branch draws nothing, so a masked value with no case, for instance from mask 0,
     * leaves the string undrawn.
     */
    public static void drawAnchoredString(String text, int x, int y, int mask) {
        switch (anchor & mask) {
            case 20480:
                // Top-left form: x and y are used directly as the position.
                TextManager.drawText(text, x, y);
                break;
            case 24576:
                // Right-aligned: the text ends x pixels from the right edge. On a 240-wide screen,
                // a 60-wide string with x 5 starts at 175 and ends at 235.
                TextManager.drawText(text, screenWidth - TextManager.getTextWidth(text) - x, y);
                break;
            case 28672:
                // Centred horizontally, then shifted by x. Here x is a signed offset from the
                // centre rather than a margin: 120 - 30 + x places a 60-wide string at 90 + x.
                TextManager.drawText(text, (screenWidth >> 1) - (TextManager.getTextWidth(text) >> 1) + x, y);
                break;
            case 36864:
                // Bottom form: y is a margin from the bottom edge. screenHeight 320, y 4 and a
                // getCurrentItemWidth of 16 give a position of 300.
                TextManager.drawText(text, x, screenHeight - y - TextManager.getCurrentItemWidth());
                break;
            case 40960:
                TextManager.drawText(text, screenWidth - TextManager.getTextWidth(text) - x,
                                     screenHeight - TextManager.getCurrentItemWidth() - y);
                break;
            case 45056:
                TextManager.drawText(text, (screenWidth >> 1) - (TextManager.getTextWidth(text) >> 1) + x,
                                     screenHeight - y - TextManager.getCurrentItemWidth());
                break;
            case 53248:
                // Vertically centred and shifted by y: (320 >> 1) - (16 >> 1) + y = 152 + y.
                TextManager.drawText(text, x, (screenHeight >> 1) - (TextManager.getCurrentItemWidth() >> 1) + y);
                break;
            case 57344:
                TextManager.drawText(text, screenWidth - TextManager.getTextWidth(text) - x,
                                     (screenHeight >> 1) - (TextManager.getCurrentItemWidth() >> 1) + y);
                break;
            case 61440:
                TextManager.drawText(text, (screenWidth >> 1) - (TextManager.getTextWidth(text) >> 1) + x,
                                     (screenHeight >> 1) - (TextManager.getCurrentItemWidth() >> 1) + y);
                break;
            case 327680:
                // The rotated drawTextCentered group passes a first coordinate taken from the
                // horizontal screen axis and a second from the vertical one. So y moves the string
                // across the screen and x moves it along. Here screenWidth - y counts y from the
                // right edge: y 10 on 240 gives 230.
                TextManager.drawTextCentered(text, screenWidth - y, x);
                break;
            case 393216:
                // x becomes a margin from the bottom edge: screenHeight 320, a 60-wide string and
                // x 5 give 255.
                TextManager.drawTextCentered(text, screenWidth - y, screenHeight - TextManager.getTextWidth(text) - x);
                break;
            case 458752:
                TextManager.drawTextCentered(text, screenWidth - y, (screenHeight >> 1) - (TextManager.getTextWidth(text) >> 1) + x);
                break;
            case 589824:
                // The first coordinate is y plus getCurrentItemWidth(): y 10 with a value of 16
                // gives 26.
                TextManager.drawTextCentered(text, y + TextManager.getCurrentItemWidth(), x);
                break;
            case 655360:
                TextManager.drawTextCentered(text, y + TextManager.getCurrentItemWidth(), screenHeight - TextManager.getTextWidth(text) - x);
                break;
            case 720896:
                TextManager.drawTextCentered(text, y + TextManager.getCurrentItemWidth(), (screenHeight >> 1) - (TextManager.getTextWidth(text) >> 1) + x);
                break;
            case 851968:
                // (screenWidth >> 1) + (getCurrentItemWidth() >> 1) - y: on 240 with 16, y 0 gives
                // 128. y is subtracted, so a larger y gives a smaller first coordinate.
                TextManager.drawTextCentered(text, (screenWidth >> 1) +
                                             (TextManager.getCurrentItemWidth() >> 1) - y, x);
                break;
            case 917504:
                TextManager.drawTextCentered(text, (screenWidth >> 1) +
                                             (TextManager.getCurrentItemWidth() >> 1) - y, screenHeight - TextManager.getTextWidth(text) - x);
                break;
            case 983040:
                TextManager.drawTextCentered(text, (screenWidth >> 1) + (TextManager.getCurrentItemWidth() >> 1) - y, (screenHeight >>
                                                                                                       1) - (TextManager.getTextWidth(text) >> 1) + x);
                break;
            case 5242880:
                // The drawTextRight group passes y unchanged as the first coordinate and
                // screenHeight - x as the second. x 20 on a 320-high screen gives 300.
                TextManager.drawTextRight(text, y, screenHeight - x);
                break;
            case 6291456:
                // x + getTextWidth(text) is where a string starting at x ends: x 10 and a 60-wide
                // string give 70.
                TextManager.drawTextRight(text, y, x + TextManager.getTextWidth(text));
                break;
            case 7340032:
                // (320 >> 1) + (60 >> 1) - x = 190 - x. x is subtracted in this group, while the
                // drawTextCentered group adds it to the centred position.
                TextManager.drawTextRight(text, y, (screenHeight >> 1) + (TextManager.getTextWidth(text) >> 1) - x);
                break;
            case 9437184:
                // Both coordinates are counted from the far edges: 240 - 10 - 16 = 214 for y 10,
                // and 320 - x for the second.
                TextManager.drawTextRight(text, screenWidth - y - TextManager.getCurrentItemWidth(),
                                          screenHeight - x);
                break;
            case 10485760:
                TextManager.drawTextRight(text, screenWidth - y - TextManager.getCurrentItemWidth(),
                                          x + TextManager.getTextWidth(text));
                break;
            case 11534336:
                TextManager.drawTextRight(text, screenWidth - y - TextManager.getCurrentItemWidth(),
                                          (screenHeight >> 1) + (TextManager.getTextWidth(text) >> 1) - x);
                break;
            case 13631488:
                // Centred across the screen and shifted by y: (240 >> 1) - (16 >> 1) + y = 112 +
                // y.
                TextManager.drawTextRight(text, (screenWidth >> 1) - (TextManager.getCurrentItemWidth() >> 1) + y,
                                          screenHeight - x);
                break;
            case 14680064:
                TextManager.drawTextRight(text, (screenWidth >> 1) - (TextManager.getCurrentItemWidth() >> 1) + y,
                                          x + TextManager.getTextWidth(text));
                break;
            case 15728640:
                TextManager.drawTextRight(text, (screenWidth >> 1) - (TextManager.getCurrentItemWidth() >> 1) + y,
                                          (screenHeight >> 1) + (TextManager.getTextWidth(text) >> 1) - x);
                break;
            // Unmatched masked values draw no text at all.
            default:
                break;
        }
    }
    
    /**
     * Outlines a rectangle placed by anchor & mask. In the unrotated cases, x and y are offsets or
     * margins, and width and height are sizes or, in some cases, margins from the far edge. The
     * rotated cases transpose the rectangle: the first drawRect coordinate comes from y and height
     * against screenWidth, the second from x and width against screenHeight. The default branch is
     * a plain drawRect at x, y with the given size, which is what mask 0 produces.
     */
    public static void drawAnchoredRect(int x, int y, int width, int height, int mask) {
        switch (anchor & mask) {
            case 20486:
                // Stretches to a right margin: the width passed is screenWidth - width - x. On 240
                // with x 10 and width 20, the outline spans 10 to 220, leaving width as the gap at
                // the right.
                graphics.drawRect(x, y, screenWidth - width - x, height);
                break;
            case 20489:
                // The same idea on the vertical axis: screenHeight 320, y 30 and height 40 give an
                // outline 250 high that ends 40 above the bottom.
                graphics.drawRect(x, y, width, screenHeight - height - y);
                break;
            case 20490:
                graphics.drawRect(x, y, screenWidth - width - x, screenHeight - height - y);
                break;
            case 24581:
                // Right-anchored: screenWidth - width - x puts the right side x from the edge.
                // 240, width 50 and x 10 give a left side at 180.
                graphics.drawRect(screenWidth - width - x, y, width, height);
                break;
            case 24582:
                // width supplies the left position and also enters the size. width 20 and x 10 on
                // 240 start the outline at 20 with a size of 210, so its right side is at 230, x
                // from the edge.
                graphics.drawRect(width, y, screenWidth - width - x, height);
                break;
            case 24585:
                graphics.drawRect(screenWidth - width - x, y, width, screenHeight - height - y);
                break;
            case 24586:
                graphics.drawRect(width, y, screenWidth - width - x, screenHeight - height - y);
                break;
            case 28677:
                // Centred, then offset by x: (240 >> 1) - (50 >> 1) + x = 95 + x.
                graphics.drawRect((screenWidth >> 1) - (width >> 1) + x, y, width, height);
                break;
            case 28678:
                // width is a margin on both sides: width 20 gives an outline 200 wide starting at
                // 120 - 100 = 20, then shifted by x.
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, y, screenWidth - (width << 1), height);
                break;
            case 28681:
                graphics.drawRect((screenWidth >> 1) - (width >> 1) + x, y, width, screenHeight - height - y);
                break;
            case 28682:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, y, screenWidth - (width << 1),
                                  screenHeight - height - y);
                break;
            case 36869:
                // Bottom-anchored: screenHeight - height - y. 320, height 40 and y 10 give a top
                // of 270.
                graphics.drawRect(x, screenHeight - height - y, width, height);
                break;
            case 36870:
                graphics.drawRect(x, screenHeight - height - y, screenWidth - width - x, height);
                break;
            case 36873:
                // height gives the top position and screenHeight - height - y the size, so height
                // 30 and y 10 span 30 to 310.
                graphics.drawRect(x, height, width, screenHeight - height - y);
                break;
            case 36874:
                graphics.drawRect(x, height, screenWidth - width - x, screenHeight - height - y);
                break;
            case 40965:
                graphics.drawRect(screenWidth - width - x, screenHeight - height - y, width, height);
                break;
            case 40966:
                graphics.drawRect(width, screenHeight - height - y, screenWidth - width - x, height);
                break;
            case 40969:
                graphics.drawRect(screenWidth - width - x, height, width, screenHeight - height - y);
                break;
            case 40970:
                graphics.drawRect(width, height, screenWidth - width - x, screenHeight - height - y);
                break;
            case 45061:
                graphics.drawRect((screenWidth >> 1) - (width >> 1) + x, screenHeight - height - y, width, height);
                break;
            case 45062:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, screenHeight - height - y,
                                  screenWidth - (width << 1), height);
                break;
            case 45065:
                graphics.drawRect((screenWidth >> 1) - (width >> 1) + x, height, width, screenHeight - height - y);
                break;
            case 45066:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, height, screenWidth - (width << 1),
                                  screenHeight - height - y);
                break;
            case 53253:
                // Vertically centred, then offset by y: (320 >> 1) - (40 >> 1) + y = 140 + y.
                graphics.drawRect(x, (screenHeight >> 1) - (height >> 1) + y, width, height);
                break;
            case 53254:
                graphics.drawRect(x, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width - x, height);
                break;
            case 53257:
                // height is a margin above and below: 40 gives an outline 240 high starting at 160
                // - 120 = 40, then shifted by y.
                graphics.drawRect(x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width, screenHeight - (height << 1));
                break;
            case 53258:
                graphics.drawRect(x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width - x,
                                  screenHeight - (height << 1));
                break;
            case 57349:
                graphics.drawRect(screenWidth - width - x, (screenHeight >> 1) - (height >> 1) + y, width, height);
                break;
            case 57350:
                graphics.drawRect(width, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width - x, height);
                break;
            case 57353:
                graphics.drawRect(screenWidth - width - x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width,
                                  screenHeight - (height << 1));
                break;
            case 57354:
                graphics.drawRect(width, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width - x,
                                  screenHeight - (height << 1));
                break;
            case 61445:
                graphics.drawRect((screenWidth >> 1) - (width >> 1) + x, (screenHeight >> 1) - (height >> 1) + y, width, height);
                break;
            case 61446:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, (screenHeight >> 1) - (height >> 1) + y,
                                  screenWidth - (width << 1), height);
                break;
            case 61449:
                graphics.drawRect((screenWidth >> 1) - (width >> 1) + x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y,
                                  width, screenHeight - (height << 1));
                break;
            case 61450:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x,
                                  (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y,
                                  screenWidth - (width << 1), screenHeight - (height << 1));
                break;
            case 327760:
                // First rotated case: the sizes are transposed, so the outline is height wide and
                // width tall, placed y from the right edge. 240, y 10 and height 30 give a left
                // side at 200; x is the top.
                graphics.drawRect(screenWidth - y - height, x, height, width);
                break;
            case 327776:
                graphics.drawRect(screenWidth - y - height, x, height, screenHeight - width - x);
                break;
            case 327824:
                // height becomes the left position and screenWidth - height - y the horizontal
                // size, the transposed form of the margin cases above.
                graphics.drawRect(height, x, screenWidth - height - y, width);
                break;
            case 327840:
                graphics.drawRect(height, x, screenWidth - height - y, screenHeight - width - x);
                break;
            case 393296:
                graphics.drawRect(screenWidth - y - height, screenHeight - width - x, height, width);
                break;
            case 393312:
                graphics.drawRect(screenWidth - y - height, width, height, screenHeight - width - x);
                break;
            case 393360:
                graphics.drawRect(height, screenHeight - width - x, screenWidth - height - y, width);
                break;
            case 393376:
                graphics.drawRect(height, width, screenWidth - height - y, screenHeight - width - x);
                break;
            case 458832:
                graphics.drawRect(screenWidth - y - height, (screenHeight >> 1) - (width >> 1) + x, height, width);
                break;
            case 458848:
                graphics.drawRect(screenWidth - y - height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, height,
                                  screenHeight - (width << 1));
                break;
            case 458896:
                graphics.drawRect(height, (screenHeight >> 1) - (width >> 1) + x, screenWidth - height - y, width);
                break;
            case 458912:
                graphics.drawRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - height - y,
                                  screenHeight - (width << 1));
                break;
            case 589904:
                // Plain transpose: the rectangle is drawn at (y, x) with size height by width. A
                // logical rectangle at x 5, y 10, 50 wide and 20 high becomes an outline 20 wide
                // and 50 high at (10, 5).
                graphics.drawRect(y, x, height, width);
                break;
            case 589920:
                graphics.drawRect(y, x, height, screenHeight - width - x);
                break;
            case 589968:
                graphics.drawRect(y, x, screenWidth - height - y, width);
                break;
            case 589984:
                graphics.drawRect(y, x, screenWidth - height - y, screenHeight - width - x);
                break;
            case 655440:
                graphics.drawRect(y, screenHeight - width - x, height, width);
                break;
            case 655456:
                graphics.drawRect(y, width, height, screenHeight - width - x);
                break;
            case 655504:
                graphics.drawRect(y, screenHeight - width - x, screenWidth - height - y, width);
                break;
            case 655520:
                graphics.drawRect(y, width, screenWidth - height - y, screenHeight - width - x);
                break;
            case 720976:
                graphics.drawRect(y, (screenHeight >> 1) - (width >> 1) + x, height, width);
                break;
            case 720992:
                graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, height, screenHeight - (width << 1));
                break;
            case 721040:
                graphics.drawRect(y, (screenHeight >> 1) - (width >> 1) + x, screenWidth - height - y, width);
                break;
            case 721056:
                graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - height - y,
                                  screenHeight - (width << 1));
                break;
            case 852048:
                // (screenWidth >> 1) - (height >> 1) - y: on 240 with height 30, y 0 gives 105. y
                // is subtracted, so a larger y moves it left.
                graphics.drawRect((screenWidth >> 1) - (height >> 1) - y, x, height, width);
                break;
            case 852064:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) - y, x, height, screenHeight - width - x);
                break;
            case 852112:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, x, screenWidth - (height << 1), width);
                break;
            case 852128:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, x, screenWidth - (height << 1),
                                  screenHeight - width - x);
                break;
            case 917584:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) - y, screenHeight - width - x, height, width);
                break;
            case 917600:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) - y, width, height, screenHeight - width - x);
                break;
            case 917648:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, screenHeight - width - x,
                                  screenWidth - (height << 1), width);
                break;
            case 917664:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, width, screenWidth - (height << 1),
                                  screenHeight - width - x);
                break;
            case 983120:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (width >> 1) + x, height, width);
                break;
            case 983136:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x,
                                  height, screenHeight - (width << 1));
                break;
            case 983184:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, (screenHeight >> 1) - (width >> 1) + x,
                                  screenWidth - (height << 1), width);
                break;
            case 983200:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y,
                                  (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x,
                                  screenWidth - (height << 1), screenHeight - (width << 1));
                break;
            case 5244160:
                // In this group x is measured from the bottom edge: screenHeight - x - width with
                // 320, x 10 and width 50 gives a top of 260.
                graphics.drawRect(y, screenHeight - x - width, height, width);
                break;
            case 5244416:
                graphics.drawRect(y, width, height, screenHeight - width - x);
                break;
            case 5245184:
                graphics.drawRect(y, screenHeight - x - width, screenWidth - height - y, width);
                break;
            case 5245440:
                graphics.drawRect(y, width, screenWidth - height - y, screenHeight - width - x);
                break;
            case 6292736:
                // The same transpose as the 589904 case: drawn at (y, x), height wide and width
                // tall.
                graphics.drawRect(y, x, height, width);
                break;
            case 6292992:
                graphics.drawRect(y, x, height, screenHeight - width - x);
                break;
            case 6293760:
                graphics.drawRect(y, x, screenWidth - height - y, width);
                break;
            case 6294016:
                graphics.drawRect(y, x, screenWidth - height - y, screenHeight - width - x);
                break;
            case 7341312:
                // x is subtracted from the vertical centre here, whereas the matching case in the
                // earlier rotated group adds it: the top is 160 - 25 - x for width 50.
                graphics.drawRect(y, (screenHeight >> 1) - (width >> 1) - x, height, width);
                break;
            case 7341568:
                graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, height, screenHeight - (width << 1));
                break;
            case 7342336:
                graphics.drawRect(y, (screenHeight >> 1) - (width >> 1) - x, screenWidth - height - y, width);
                break;
            case 7342592:
                graphics.drawRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - height - y,
                                  screenHeight - (width << 1));
                break;
            case 9438464:
                graphics.drawRect(screenWidth - height - y, screenHeight - x - width, height, width);
                break;
            case 9438720:
                graphics.drawRect(screenWidth - height - y, width, height, screenHeight - width - x);
                break;
            case 9439488:
                graphics.drawRect(height, screenHeight - x - width, screenWidth - height - y, width);
                break;
            case 9439744:
                graphics.drawRect(height, width, screenWidth - height - y, screenHeight - width - x);
                break;
            case 10487040:
                graphics.drawRect(screenWidth - height - y, x, height, width);
                break;
            case 10487296:
                graphics.drawRect(screenWidth - height - y, x, height, screenHeight - width - x);
                break;
            case 10488064:
                graphics.drawRect(height, x, screenWidth - height - y, width);
                break;
            case 10488320:
                graphics.drawRect(height, x, screenWidth - height - y, screenHeight - width - x);
                break;
            case 11535616:
                graphics.drawRect(screenWidth - height - y, (screenHeight >> 1) - (width >> 1) - x, height, width);
                break;
            case 11535872:
                graphics.drawRect(screenWidth - height - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, height,
                                  screenHeight - (width << 1));
                break;
            case 11536640:
                graphics.drawRect(height, (screenHeight >> 1) - (width >> 1) - x, screenWidth - height - y, width);
                break;
            case 11536896:
                graphics.drawRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - height - y,
                                  screenHeight - (width << 1));
                break;
            case 13632768:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) + y, screenHeight - x - width, height, width);
                break;
            case 13633024:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) + y, width, height, screenHeight - width - x);
                break;
            case 13633792:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, screenHeight - x - width,
                                  screenWidth - (height << 1), width);
                break;
            case 13634048:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, width, screenWidth - (height << 1),
                                  screenHeight - width - x);
                break;
            case 14681344:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) + y, x, height, width);
                break;
            case 14681600:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) + y, x, height, screenHeight - width - x);
                break;
            case 14682368:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, x, screenWidth - (height << 1), width);
                break;
            case 14682624:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, x, screenWidth - (height << 1),
                                  screenHeight - width - x);
                break;
            case 15729920:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (width >> 1) - x, height, width);
                break;
            case 15730176:
                graphics.drawRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x,
                                  height, screenHeight - (width << 1));
                break;
            case 15730944:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, (screenHeight >> 1) - (width >> 1) - x,
                                  screenWidth - (height << 1), width);
                break;
            case 15731200:
                graphics.drawRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y,
                                  (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x,
                                  screenWidth - (height << 1), screenHeight - (width << 1));
                break;
            default:
                // Unmatched masked values, including those from mask 0, draw the rectangle exactly
                // as given.
                graphics.drawRect(x, y, width, height);
                break;
        }
    }
    
    /**
     * Outlines a rounded rectangle with 2 by 2 corner arcs, placing it by anchor & mask as
     * drawAnchoredRect does. Its unrotated branches take the left side from 0, from screenWidth -
     * width, from width, or from the centre. Its rotated branches take the top from 0, from
     * screenHeight - width, from width, or from the centre.
     */
    public static void drawAnchoredRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int mask) {
        switch (anchor & mask) {
            case 20486:
                // Left side fixed at 0 with a width of screenWidth - width, so width is the gap
                // left at the right: 240 and 20 give an outline 220 wide.
                graphics.drawRoundRect(0, y, screenWidth - width, height, 2, 2);
                break;
            case 20489:
                graphics.drawRoundRect(0, y, width, screenHeight - height - y, 2, 2);
                break;
            case 20490:
                graphics.drawRoundRect(0, y, screenWidth - width, screenHeight - height - y, 2, 2);
                break;
            case 24581:
                // Flush against the right edge: 240 - 50 puts the left side at 190.
                graphics.drawRoundRect(screenWidth - width, y, width, height, 2, 2);
                break;
            case 24582:
                graphics.drawRoundRect(width, y, screenWidth - width, height, 2, 2);
                break;
            case 24585:
                graphics.drawRoundRect(screenWidth - width, y, width, screenHeight - height - y, 2, 2);
                break;
            case 24586:
                graphics.drawRoundRect(width, y, screenWidth - width, screenHeight - height - y, 2, 2);
                break;
            case 28677:
                // Centred horizontally: (240 >> 1) - (50 >> 1) = 95, with an outline width wide.
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1), y, width, height, 2, 2);
                break;
            case 28678:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), y, screenWidth - (width << 1), height, 2, 2);
                break;
            case 28681:
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1), y, width, screenHeight - height - y, 2, 2);
                break;
            case 28682:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), y, screenWidth - (width << 1),
                                       screenHeight - height - y, 2, 2);
                break;
            case 36869:
                // Bottom-anchored: screenHeight - height - y. 320, height 40 and y 10 give a top
                // of 270.
                graphics.drawRoundRect(0, screenHeight - height - y, width, height, 2, 2);
                break;
            case 36870:
                graphics.drawRoundRect(0, screenHeight - height - y, screenWidth - width, height, 2, 2);
                break;
            case 36873:
                graphics.drawRoundRect(0, height, width, screenHeight - height - y, 2, 2);
                break;
            case 36874:
                graphics.drawRoundRect(0, height, screenWidth - width, screenHeight - height - y, 2, 2);
                break;
            case 40965:
                graphics.drawRoundRect(screenWidth - width, screenHeight - height - y, width, height, 2, 2);
                break;
            case 40966:
                graphics.drawRoundRect(width, screenHeight - height - y, screenWidth - width, height, 2, 2);
                break;
            case 40969:
                graphics.drawRoundRect(screenWidth - width, height, width, screenHeight - height - y, 2, 2);
                break;
            case 40970:
                graphics.drawRoundRect(width, height, screenWidth - width, screenHeight - height - y, 2, 2);
                break;
            case 45061:
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1), screenHeight - height - y, width, height, 2, 2);
                break;
            case 45062:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), screenHeight - height - y,
                                       screenWidth - (width << 1), height, 2, 2);
                break;
            case 45065:
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1), height, width, screenHeight - height - y, 2, 2);
                break;
            case 45066:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), height, screenWidth - (width << 1),
                                       screenHeight - height - y, 2, 2);
                break;
            case 53253:
                graphics.drawRoundRect(0, (screenHeight >> 1) - (height >> 1) + y, width, height, 2, 2);
                break;
            case 53254:
                graphics.drawRoundRect(0, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width, height, 2, 2);
                break;
            case 53257:
                graphics.drawRoundRect(0, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width, screenHeight - (height << 1),
                                       2, 2);
                break;
            case 53258:
                graphics.drawRoundRect(0, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width, screenHeight -
                                       (height << 1), 2, 2);
                break;
            case 57349:
                graphics.drawRoundRect(screenWidth - width, (screenHeight >> 1) - (height >> 1) + y, width, height, 2, 2);
                break;
            case 57350:
                graphics.drawRoundRect(width, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width, height, 2, 2);
                break;
            case 57353:
                graphics.drawRoundRect(screenWidth - width, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width, screenHeight -
                                       (height << 1), 2, 2);
                break;
            case 57354:
                graphics.drawRoundRect(width, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width, screenHeight -
                                       (height << 1), 2, 2);
                break;
            case 61445:
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1), (screenHeight >> 1) - (height >> 1) + y, width, height, 2, 2);
                break;
            case 61446:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), (screenHeight >> 1) - (height >> 1) + y,
                                       screenWidth - (width << 1), height, 2, 2);
                break;
            case 61449:
                graphics.drawRoundRect((screenWidth >> 1) - (width >> 1), (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y,
                                       width, screenHeight - (height << 1), 2, 2);
                break;
            case 61450:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1),
                                       (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y,
                                       screenWidth - (width << 1), screenHeight - (height << 1), 2, 2);
                break;
            case 327760:
                // Transposed outline, height wide and width tall, placed y from the right edge
                // with its top at 0: 240 - 10 - 30 = 200.
                graphics.drawRoundRect(screenWidth - y - height, 0, height, width, 2, 2);
                break;
            case 327776:
                graphics.drawRoundRect(screenWidth - y - height, 0, height, screenHeight - width, 2, 2);
                break;
            case 327824:
                graphics.drawRoundRect(height, 0, screenWidth - height - y, width, 2, 2);
                break;
            case 327840:
                graphics.drawRoundRect(height, 0, screenWidth - height - y, screenHeight - width, 2, 2);
                break;
            case 393296:
                graphics.drawRoundRect(screenWidth - y - height, screenHeight - width, height, width, 2, 2);
                break;
            case 393312:
                graphics.drawRoundRect(screenWidth - y - height, width, height, screenHeight - width, 2, 2);
                break;
            case 393360:
                graphics.drawRoundRect(height, screenHeight - width, screenWidth - height - y, width, 2, 2);
                break;
            case 393376:
                graphics.drawRoundRect(height, width, screenWidth - height - y, screenHeight - width, 2, 2);
                break;
            case 458832:
                graphics.drawRoundRect(screenWidth - y - height, (screenHeight >> 1) - (width >> 1), height, width, 2, 2);
                break;
            case 458848:
                graphics.drawRoundRect(screenWidth - y - height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), height,
                                       screenHeight - (width << 1), 2, 2);
                break;
            case 458896:
                graphics.drawRoundRect(height, (screenHeight >> 1) - (width >> 1), screenWidth - height - y, width, 2, 2);
                break;
            case 458912:
                graphics.drawRoundRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - height - y,
                                       screenHeight - (width << 1), 2, 2);
                break;
            case 589904:
                // Plain transpose anchored at (y, 0), height wide and width tall.
                graphics.drawRoundRect(y, 0, height, width, 2, 2);
                break;
            case 589920:
                graphics.drawRoundRect(y, 0, height, screenHeight - width, 2, 2);
                break;
            case 589968:
                graphics.drawRoundRect(y, 0, screenWidth - height - y, width, 2, 2);
                break;
            case 589984:
                graphics.drawRoundRect(y, 0, screenWidth - height - y, screenHeight - width, 2, 2);
                break;
            case 655440:
                graphics.drawRoundRect(y, screenHeight - width, height, width, 2, 2);
                break;
            case 655456:
                graphics.drawRoundRect(y, width, height, screenHeight - width, 2, 2);
                break;
            case 655504:
                graphics.drawRoundRect(y, screenHeight - width, screenWidth - height - y, width, 2, 2);
                break;
            case 655520:
                graphics.drawRoundRect(y, width, screenWidth - height - y, screenHeight - width, 2, 2);
                break;
            case 720976:
                graphics.drawRoundRect(y, (screenHeight >> 1) - (width >> 1), height, width, 2, 2);
                break;
            case 720992:
                graphics.drawRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), height, screenHeight - (width << 1), 2, 2);
                break;
            case 721040:
                graphics.drawRoundRect(y, (screenHeight >> 1) - (width >> 1), screenWidth - height - y, width, 2, 2);
                break;
            case 721056:
                graphics.drawRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - height - y,
                                       screenHeight - (width << 1), 2, 2);
                break;
            case 852048:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) - y, 0, height, width, 2, 2);
                break;
            case 852064:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) - y, 0, height, screenHeight - width, 2, 2);
                break;
            case 852112:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, 0, screenWidth - (height << 1), width,
                                       2, 2);
                break;
            case 852128:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, 0, screenWidth - (height << 1),
                                       screenHeight - width, 2, 2);
                break;
            case 917584:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) - y, screenHeight - width, height, width, 2, 2);
                break;
            case 917600:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) - y, width, height, screenHeight - width, 2, 2);
                break;
            case 917648:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, screenHeight - width,
                                       screenWidth - (height << 1), width, 2, 2);
                break;
            case 917664:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, width, screenWidth - (height << 1),
                                       screenHeight - width, 2, 2);
                break;
            case 983120:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (width >> 1), height, width, 2, 2);
                break;
            case 983136:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1),
                                       height, screenHeight - (width << 1), 2, 2);
                break;
            case 983184:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, (screenHeight >> 1) - (width >> 1),
                                       screenWidth - (height << 1), width, 2, 2);
                break;
            case 983200:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y,
                                       (screenHeight >> 1) - (screenHeight - (width << 1) >> 1),
                                       screenWidth - (height << 1), screenHeight - (width << 1), 2, 2);
                break;
            case 5244160:
                graphics.drawRoundRect(y, screenHeight - width, height, width, 2, 2);
                break;
            case 5244416:
                graphics.drawRoundRect(y, width, height, screenHeight - width, 2, 2);
                break;
            case 5245184:
                graphics.drawRoundRect(y, screenHeight - width, screenWidth - height - y, width, 2, 2);
                break;
            case 5245440:
                graphics.drawRoundRect(y, width, screenWidth - height - y, screenHeight - width, 2, 2);
                break;
            case 6292736:
                graphics.drawRoundRect(y, 0, height, width, 2, 2);
                break;
            case 6292992:
                graphics.drawRoundRect(y, 0, height, screenHeight - width, 2, 2);
                break;
            case 6293760:
                graphics.drawRoundRect(y, 0, screenWidth - height - y, width, 2, 2);
                break;
            case 6294016:
                graphics.drawRoundRect(y, 0, screenWidth - height - y, screenHeight - width, 2, 2);
                break;
            case 7341312:
                graphics.drawRoundRect(y, (screenHeight >> 1) - (width >> 1), height, width, 2, 2);
                break;
            case 7341568:
                graphics.drawRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), height, screenHeight - (width << 1), 2, 2);
                break;
            case 7342336:
                graphics.drawRoundRect(y, (screenHeight >> 1) - (width >> 1), screenWidth - height - y, width, 2, 2);
                break;
            case 7342592:
                graphics.drawRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - height - y,
                                       screenHeight - (width << 1), 2, 2);
                break;
            case 9438464:
                graphics.drawRoundRect(screenWidth - height - y, screenHeight - width, height, width, 2, 2);
                break;
            case 9438720:
                graphics.drawRoundRect(screenWidth - height - y, width, height, screenHeight - width, 2, 2);
                break;
            case 9439488:
                graphics.drawRoundRect(height, screenHeight - width, screenWidth - height - y, width, 2, 2);
                break;
            case 9439744:
                graphics.drawRoundRect(height, width, screenWidth - height - y, screenHeight - width, 2, 2);
                break;
            case 10487040:
                graphics.drawRoundRect(screenWidth - height - y, 0, height, width, 2, 2);
                break;
            case 10487296:
                graphics.drawRoundRect(screenWidth - height - y, 0, height, screenHeight - width, 2, 2);
                break;
            case 10488064:
                graphics.drawRoundRect(height, 0, screenWidth - height - y, width, 2, 2);
                break;
            case 10488320:
                graphics.drawRoundRect(height, 0, screenWidth - height - y, screenHeight - width, 2, 2);
                break;
            case 11535616:
                graphics.drawRoundRect(screenWidth - height - y, (screenHeight >> 1) - (width >> 1), height, width, 2, 2);
                break;
            case 11535872:
                graphics.drawRoundRect(screenWidth - height - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), height,
                                       screenHeight - (width << 1), 2, 2);
                break;
            case 11536640:
                graphics.drawRoundRect(height, (screenHeight >> 1) - (width >> 1), screenWidth - height - y, width, 2, 2);
                break;
            case 11536896:
                graphics.drawRoundRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - height - y,
                                       screenHeight - (width << 1), 2, 2);
                break;
            case 13632768:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) + y, screenHeight - width, height, width, 2, 2);
                break;
            case 13633024:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) + y, width, height, screenHeight - width, 2, 2);
                break;
            case 13633792:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, screenHeight - width,
                                       screenWidth - (height << 1), width, 2, 2);
                break;
            case 13634048:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, width, screenWidth - (height << 1),
                                       screenHeight - width, 2, 2);
                break;
            case 14681344:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) + y, 0, height, width, 2, 2);
                break;
            case 14681600:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) + y, 0, height, screenHeight - width, 2, 2);
                break;
            case 14682368:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, 0, screenWidth - (height << 1), width,
                                       2, 2);
                break;
            case 14682624:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, 0, screenWidth - (height << 1),
                                       screenHeight - width, 2, 2);
                break;
            case 15729920:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (width >> 1), height, width, 2, 2);
                break;
            case 15730176:
                graphics.drawRoundRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1),
                                       height, screenHeight - (width << 1), 2, 2);
                break;
            case 15730944:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, (screenHeight >> 1) - (width >> 1),
                                       screenWidth - (height << 1), width, 2, 2);
                break;
            case 15731200:
                graphics.drawRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y,
                                       (screenHeight >> 1) - (screenHeight - (width << 1) >> 1),
                                       screenWidth - (height << 1), screenHeight - (width << 1), 2, 2);
                break;
            default:
                // Unmatched masked values draw the outline at (0, y) with the given size.
                graphics.drawRoundRect(0, y, width, height, 2, 2);
                break;
        }
    }
    
    /**
     * Fills a rectangle using, case by case, the positions and sizes drawAnchoredRect uses for
     * outlines, so both calls with the same arguments and mask place the shape alike. In MIDP,
     * fillRect covers width by height pixels while drawRect's outline reaches one pixel further
     * right and down. The outline's right and bottom edges therefore lie just outside the fill.
     */
    public static void fillAnchoredRect(int x, int y, int width, int height, int mask) {
        switch (anchor & mask) {
            case 20486:
                // Example: on 240 with x 10 and width 20, the fill runs from 10 to 220, leaving
                // width as the right-hand gap.
                graphics.fillRect(x, y, screenWidth - width - x, height);
                break;
            case 20489:
                graphics.fillRect(x, y, width, screenHeight - height - y);
                break;
            case 20490:
                graphics.fillRect(x, y, screenWidth - width - x, screenHeight - height - y);
                break;
            case 24581:
                graphics.fillRect(screenWidth - width - x, y, width, height);
                break;
            case 24582:
                // width gives the left position and the size is screenWidth - width - x: width 20
                // and x 10 on 240 fill 20 to 230.
                graphics.fillRect(width, y, screenWidth - width - x, height);
                break;
            case 24585:
                graphics.fillRect(screenWidth - width - x, y, width, screenHeight - height - y);
                break;
            case 24586:
                graphics.fillRect(width, y, screenWidth - width - x, screenHeight - height - y);
                break;
            case 28677:
                // Centred, then offset by x: (240 >> 1) - (50 >> 1) + x = 95 + x.
                graphics.fillRect((screenWidth >> 1) - (width >> 1) + x, y, width, height);
                break;
            case 28678:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, y, screenWidth - (width << 1), height);
                break;
            case 28681:
                graphics.fillRect((screenWidth >> 1) - (width >> 1) + x, y, width, screenHeight - height - y);
                break;
            case 28682:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, y, screenWidth - (width << 1),
                                  screenHeight - height - y);
                break;
            case 36869:
                // Bottom-anchored: 320 - 40 - 10 = 270 for height 40 and y 10.
                graphics.fillRect(x, screenHeight - height - y, width, height);
                break;
            case 36870:
                graphics.fillRect(x, screenHeight - height - y, screenWidth - width - x, height);
                break;
            case 36873:
                graphics.fillRect(x, height, width, screenHeight - height - y);
                break;
            case 36874:
                graphics.fillRect(x, height, screenWidth - width - x, screenHeight - height - y);
                break;
            case 40965:
                graphics.fillRect(screenWidth - width - x, screenHeight - height - y, width, height);
                break;
            case 40966:
                graphics.fillRect(width, screenHeight - height - y, screenWidth - width - x, height);
                break;
            case 40969:
                graphics.fillRect(screenWidth - width - x, height, width, screenHeight - height - y);
                break;
            case 40970:
                graphics.fillRect(width, height, screenWidth - width - x, screenHeight - height - y);
                break;
            case 45061:
                graphics.fillRect((screenWidth >> 1) - (width >> 1) + x, screenHeight - height - y, width, height);
                break;
            case 45062:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, screenHeight - height - y,
                                  screenWidth - (width << 1), height);
                break;
            case 45065:
                graphics.fillRect((screenWidth >> 1) - (width >> 1) + x, height, width, screenHeight - height - y);
                break;
            case 45066:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, height, screenWidth - (width << 1),
                                  screenHeight - height - y);
                break;
            case 53253:
                graphics.fillRect(x, (screenHeight >> 1) - (height >> 1) + y, width, height);
                break;
            case 53254:
                graphics.fillRect(x, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width - x, height);
                break;
            case 53257:
                graphics.fillRect(x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width, screenHeight - (height << 1));
                break;
            case 53258:
                graphics.fillRect(x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width - x,
                                  screenHeight - (height << 1));
                break;
            case 57349:
                graphics.fillRect(screenWidth - width - x, (screenHeight >> 1) - (height >> 1) + y, width, height);
                break;
            case 57350:
                graphics.fillRect(width, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width - x, height);
                break;
            case 57353:
                graphics.fillRect(screenWidth - width - x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width,
                                  screenHeight - (height << 1));
                break;
            case 57354:
                graphics.fillRect(width, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width - x,
                                  screenHeight - (height << 1));
                break;
            case 61445:
                graphics.fillRect((screenWidth >> 1) - (width >> 1) + x, (screenHeight >> 1) - (height >> 1) + y, width, height);
                break;
            case 61446:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x, (screenHeight >> 1) - (height >> 1) + y,
                                  screenWidth - (width << 1), height);
                break;
            case 61449:
                graphics.fillRect((screenWidth >> 1) - (width >> 1) + x, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y,
                                  width, screenHeight - (height << 1));
                break;
            case 61450:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1) + x,
                                  (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y,
                                  screenWidth - (width << 1), screenHeight - (height << 1));
                break;
            case 327760:
                // Transposed fill placed y from the right edge: 240 - 10 - 30 = 200 for y 10 and
                // height 30, with x as the top.
                graphics.fillRect(screenWidth - y - height, x, height, width);
                break;
            case 327776:
                graphics.fillRect(screenWidth - y - height, x, height, screenHeight - width - x);
                break;
            case 327824:
                graphics.fillRect(height, x, screenWidth - height - y, width);
                break;
            case 327840:
                graphics.fillRect(height, x, screenWidth - height - y, screenHeight - width - x);
                break;
            case 393296:
                graphics.fillRect(screenWidth - y - height, screenHeight - width - x, height, width);
                break;
            case 393312:
                graphics.fillRect(screenWidth - y - height, width, height, screenHeight - width - x);
                break;
            case 393360:
                graphics.fillRect(height, screenHeight - width - x, screenWidth - height - y, width);
                break;
            case 393376:
                graphics.fillRect(height, width, screenWidth - height - y, screenHeight - width - x);
                break;
            case 458832:
                graphics.fillRect(screenWidth - y - height, (screenHeight >> 1) - (width >> 1) + x, height, width);
                break;
            case 458848:
                graphics.fillRect(screenWidth - y - height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, height,
                                  screenHeight - (width << 1));
                break;
            case 458896:
                graphics.fillRect(height, (screenHeight >> 1) - (width >> 1) + x, screenWidth - height - y, width);
                break;
            case 458912:
                graphics.fillRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - height - y,
                                  screenHeight - (width << 1));
                break;
            case 589904:
                // Plain transpose: filled at (y, x), height wide and width tall.
                graphics.fillRect(y, x, height, width);
                break;
            case 589920:
                graphics.fillRect(y, x, height, screenHeight - width - x);
                break;
            case 589968:
                graphics.fillRect(y, x, screenWidth - height - y, width);
                break;
            case 589984:
                graphics.fillRect(y, x, screenWidth - height - y, screenHeight - width - x);
                break;
            case 655440:
                graphics.fillRect(y, screenHeight - width - x, height, width);
                break;
            case 655456:
                graphics.fillRect(y, width, height, screenHeight - width - x);
                break;
            case 655504:
                graphics.fillRect(y, screenHeight - width - x, screenWidth - height - y, width);
                break;
            case 655520:
                graphics.fillRect(y, width, screenWidth - height - y, screenHeight - width - x);
                break;
            case 720976:
                graphics.fillRect(y, (screenHeight >> 1) - (width >> 1) + x, height, width);
                break;
            case 720992:
                graphics.fillRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, height, screenHeight - (width << 1));
                break;
            case 721040:
                graphics.fillRect(y, (screenHeight >> 1) - (width >> 1) + x, screenWidth - height - y, width);
                break;
            case 721056:
                graphics.fillRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x, screenWidth - height - y,
                                  screenHeight - (width << 1));
                break;
            case 852048:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) - y, x, height, width);
                break;
            case 852064:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) - y, x, height, screenHeight - width - x);
                break;
            case 852112:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, x, screenWidth - (height << 1), width);
                break;
            case 852128:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, x, screenWidth - (height << 1),
                                  screenHeight - width - x);
                break;
            case 917584:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) - y, screenHeight - width - x, height, width);
                break;
            case 917600:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) - y, width, height, screenHeight - width - x);
                break;
            case 917648:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, screenHeight - width - x,
                                  screenWidth - (height << 1), width);
                break;
            case 917664:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, width, screenWidth - (height << 1),
                                  screenHeight - width - x);
                break;
            case 983120:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (width >> 1) + x, height, width);
                break;
            case 983136:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x,
                                  height, screenHeight - (width << 1));
                break;
            case 983184:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, (screenHeight >> 1) - (width >> 1) + x,
                                  screenWidth - (height << 1), width);
                break;
            case 983200:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y,
                                  (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) + x,
                                  screenWidth - (height << 1), screenHeight - (width << 1));
                break;
            case 5244160:
                // x measured from the bottom edge: 320 - 10 - 50 = 260 for x 10 and width 50.
                graphics.fillRect(y, screenHeight - x - width, height, width);
                break;
            case 5244416:
                graphics.fillRect(y, width, height, screenHeight - width - x);
                break;
            case 5245184:
                graphics.fillRect(y, screenHeight - x - width, screenWidth - height - y, width);
                break;
            case 5245440:
                graphics.fillRect(y, width, screenWidth - height - y, screenHeight - width - x);
                break;
            case 6292736:
                graphics.fillRect(y, x, height, width);
                break;
            case 6292992:
                graphics.fillRect(y, x, height, screenHeight - width - x);
                break;
            case 6293760:
                graphics.fillRect(y, x, screenWidth - height - y, width);
                break;
            case 6294016:
                graphics.fillRect(y, x, screenWidth - height - y, screenHeight - width - x);
                break;
            case 7341312:
                graphics.fillRect(y, (screenHeight >> 1) - (width >> 1) - x, height, width);
                break;
            case 7341568:
                graphics.fillRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, height, screenHeight - (width << 1));
                break;
            case 7342336:
                graphics.fillRect(y, (screenHeight >> 1) - (width >> 1) - x, screenWidth - height - y, width);
                break;
            case 7342592:
                graphics.fillRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - height - y,
                                  screenHeight - (width << 1));
                break;
            case 9438464:
                graphics.fillRect(screenWidth - height - y, screenHeight - x - width, height, width);
                break;
            case 9438720:
                graphics.fillRect(screenWidth - height - y, width, height, screenHeight - width - x);
                break;
            case 9439488:
                graphics.fillRect(height, screenHeight - x - width, screenWidth - height - y, width);
                break;
            case 9439744:
                graphics.fillRect(height, width, screenWidth - height - y, screenHeight - width - x);
                break;
            case 10487040:
                graphics.fillRect(screenWidth - height - y, x, height, width);
                break;
            case 10487296:
                graphics.fillRect(screenWidth - height - y, x, height, screenHeight - width - x);
                break;
            case 10488064:
                graphics.fillRect(height, x, screenWidth - height - y, width);
                break;
            case 10488320:
                graphics.fillRect(height, x, screenWidth - height - y, screenHeight - width - x);
                break;
            case 11535616:
                graphics.fillRect(screenWidth - height - y, (screenHeight >> 1) - (width >> 1) - x, height, width);
                break;
            case 11535872:
                graphics.fillRect(screenWidth - height - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, height,
                                  screenHeight - (width << 1));
                break;
            case 11536640:
                graphics.fillRect(height, (screenHeight >> 1) - (width >> 1) - x, screenWidth - height - y, width);
                break;
            case 11536896:
                graphics.fillRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x, screenWidth - height - y,
                                  screenHeight - (width << 1));
                break;
            case 13632768:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) + y, screenHeight - x - width, height, width);
                break;
            case 13633024:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) + y, width, height, screenHeight - width - x);
                break;
            case 13633792:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, screenHeight - x - width,
                                  screenWidth - (height << 1), width);
                break;
            case 13634048:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, width, screenWidth - (height << 1),
                                  screenHeight - width - x);
                break;
            case 14681344:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) + y, x, height, width);
                break;
            case 14681600:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) + y, x, height, screenHeight - width - x);
                break;
            case 14682368:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, x, screenWidth - (height << 1), width);
                break;
            case 14682624:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, x, screenWidth - (height << 1),
                                  screenHeight - width - x);
                break;
            case 15729920:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (width >> 1) - x, height, width);
                break;
            case 15730176:
                graphics.fillRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x,
                                  height, screenHeight - (width << 1));
                break;
            case 15730944:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, (screenHeight >> 1) - (width >> 1) - x,
                                  screenWidth - (height << 1), width);
                break;
            case 15731200:
                graphics.fillRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y,
                                  (screenHeight >> 1) - (screenHeight - (width << 1) >> 1) - x,
                                  screenWidth - (height << 1), screenHeight - (width << 1));
                break;
            default:
                // Unmatched masked values fill the rectangle exactly as given.
                graphics.fillRect(x, y, width, height);
                break;
        }
    }
    
    /**
     * Fills a rounded rectangle at the positions drawAnchoredRoundRect uses, with the caller's
     * arcWidth and arcHeight. In the rotated branches the two arc values are passed in swapped
     * order, matching the transposed box so the corners keep their shape on screen.
     */
    public static void fillAnchoredRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int mask) {
        switch (anchor & mask) {
            case 20486:
                // Left side fixed at 0 and width screenWidth - width: 240 and 20 give a fill 220
                // wide with the caller's arcs.
                graphics.fillRoundRect(0, y, screenWidth - width, height, arcWidth, arcHeight);
                break;
            case 20489:
                graphics.fillRoundRect(0, y, width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 20490:
                graphics.fillRoundRect(0, y, screenWidth - width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 24581:
                graphics.fillRoundRect(screenWidth - width, y, width, height, arcWidth, arcHeight);
                break;
            case 24582:
                graphics.fillRoundRect(width, y, screenWidth - width, height, arcWidth, arcHeight);
                break;
            case 24585:
                graphics.fillRoundRect(screenWidth - width, y, width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 24586:
                graphics.fillRoundRect(width, y, screenWidth - width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 28677:
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1), y, width, height, arcWidth, arcHeight);
                break;
            case 28678:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), y, screenWidth - (width << 1), height,
                                       arcWidth, arcHeight);
                break;
            case 28681:
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1), y, width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 28682:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), y, screenWidth - (width << 1),
                                       screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 36869:
                graphics.fillRoundRect(0, screenHeight - height - y, width, height, arcWidth, arcHeight);
                break;
            case 36870:
                graphics.fillRoundRect(0, screenHeight - height - y, screenWidth - width, height, arcWidth, arcHeight);
                break;
            case 36873:
                graphics.fillRoundRect(0, height, width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 36874:
                graphics.fillRoundRect(0, height, screenWidth - width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 40965:
                graphics.fillRoundRect(screenWidth - width, screenHeight - height - y, width, height, arcWidth, arcHeight);
                break;
            case 40966:
                graphics.fillRoundRect(width, screenHeight - height - y, screenWidth - width, height, arcWidth, arcHeight);
                break;
            case 40969:
                graphics.fillRoundRect(screenWidth - width, height, width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 40970:
                graphics.fillRoundRect(width, height, screenWidth - width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 45061:
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1), screenHeight - height - y, width, height, arcWidth, arcHeight);
                break;
            case 45062:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), screenHeight - height - y,
                                       screenWidth - (width << 1), height, arcWidth, arcHeight);
                break;
            case 45065:
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1), height, width, screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 45066:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), height, screenWidth - (width << 1),
                                       screenHeight - height - y, arcWidth, arcHeight);
                break;
            case 53253:
                graphics.fillRoundRect(0, (screenHeight >> 1) - (height >> 1) + y, width, height, arcWidth, arcHeight);
                break;
            case 53254:
                graphics.fillRoundRect(0, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width, height, arcWidth, arcHeight);
                break;
            case 53257:
                graphics.fillRoundRect(0, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width, screenHeight - (height << 1),
                                       arcWidth, arcHeight);
                break;
            case 53258:
                graphics.fillRoundRect(0, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width, screenHeight -
                                       (height << 1), arcWidth, arcHeight);
                break;
            case 57349:
                graphics.fillRoundRect(screenWidth - width, (screenHeight >> 1) - (height >> 1) + y, width, height, arcWidth, arcHeight);
                break;
            case 57350:
                graphics.fillRoundRect(width, (screenHeight >> 1) - (height >> 1) + y, screenWidth - width, height, arcWidth, arcHeight);
                break;
            case 57353:
                graphics.fillRoundRect(screenWidth - width, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, width, screenHeight -
                                       (height << 1), arcWidth, arcHeight);
                break;
            case 57354:
                graphics.fillRoundRect(width, (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y, screenWidth - width, screenHeight -
                                       (height << 1), arcWidth, arcHeight);
                break;
            case 61445:
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1), (screenHeight >> 1) - (height >> 1) + y, width, height,
                                       arcWidth, arcHeight);
                break;
            case 61446:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1), (screenHeight >> 1) - (height >> 1) + y,
                                       screenWidth - (width << 1), height, arcWidth, arcHeight);
                break;
            case 61449:
                graphics.fillRoundRect((screenWidth >> 1) - (width >> 1), (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y,
                                       width, screenHeight - (height << 1), arcWidth, arcHeight);
                break;
            case 61450:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (width << 1) >> 1),
                                       (screenHeight >> 1) - (screenHeight - (height << 1) >> 1) + y,
                                       screenWidth - (width << 1), screenHeight - (height << 1), arcWidth, arcHeight);
                break;
            case 327760:
                // The arc values swap along with the box. A logical box 40 wide and 20 high with
                // arcs 8 by 4 is filled 20 wide and 40 high with arcs 4 by 8.
                graphics.fillRoundRect(screenWidth - y - height, 0, height, width, arcHeight, arcWidth);
                break;
            case 327776:
                graphics.fillRoundRect(screenWidth - y - height, 0, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 327824:
                graphics.fillRoundRect(height, 0, screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 327840:
                graphics.fillRoundRect(height, 0, screenWidth - height - y, screenHeight - width, arcHeight, arcWidth);
                break;
            case 393296:
                graphics.fillRoundRect(screenWidth - y - height, screenHeight - width, height, width, arcHeight, arcWidth);
                break;
            case 393312:
                graphics.fillRoundRect(screenWidth - y - height, width, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 393360:
                graphics.fillRoundRect(height, screenHeight - width, screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 393376:
                graphics.fillRoundRect(height, width, screenWidth - height - y, screenHeight - width, arcHeight, arcWidth);
                break;
            case 458832:
                graphics.fillRoundRect(screenWidth - y - height, (screenHeight >> 1) - (width >> 1), height, width, arcHeight, arcWidth);
                break;
            case 458848:
                graphics.fillRoundRect(screenWidth - y - height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), height,
                                       screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            case 458896:
                graphics.fillRoundRect(height, (screenHeight >> 1) - (width >> 1), screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 458912:
                graphics.fillRoundRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - height - y,
                                       screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            case 589904:
                graphics.fillRoundRect(y, 0, height, width, arcHeight, arcWidth);
                break;
            case 589920:
                graphics.fillRoundRect(y, 0, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 589968:
                graphics.fillRoundRect(y, 0, screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 589984:
                graphics.fillRoundRect(y, 0, screenWidth - height - y, screenHeight - width, arcHeight, arcWidth);
                break;
            case 655440:
                graphics.fillRoundRect(y, screenHeight - width, height, width, arcHeight, arcWidth);
                break;
            case 655456:
                graphics.fillRoundRect(y, width, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 655504:
                graphics.fillRoundRect(y, screenHeight - width, screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 655520:
                graphics.fillRoundRect(y, width, screenWidth - height - y, screenHeight - width, arcHeight, arcWidth);
                break;
            case 720976:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (width >> 1), height, width, arcHeight, arcWidth);
                break;
            case 720992:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), height, screenHeight - (width << 1),
                                       arcHeight, arcWidth);
                break;
            case 721040:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (width >> 1), screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 721056:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - height - y,
                                       screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            case 852048:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, 0, height, width, arcHeight, arcWidth);
                break;
            case 852064:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, 0, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 852112:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, 0, screenWidth - (height << 1), width,
                                       arcHeight, arcWidth);
                break;
            case 852128:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, 0, screenWidth - (height << 1),
                                       screenHeight - width, arcHeight, arcWidth);
                break;
            case 917584:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, screenHeight - width, height, width, arcHeight, arcWidth);
                break;
            case 917600:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, width, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 917648:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, screenHeight - width,
                                       screenWidth - (height << 1), width, arcHeight, arcWidth);
                break;
            case 917664:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, width, screenWidth - (height << 1),
                                       screenHeight - width, arcHeight, arcWidth);
                break;
            case 983120:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (width >> 1), height, width,
                                       arcHeight, arcWidth);
                break;
            case 983136:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1),
                                       height, screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            case 983184:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y, (screenHeight >> 1) - (width >> 1),
                                       screenWidth - (height << 1), width, arcHeight, arcWidth);
                break;
            case 983200:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) - y,
                                       (screenHeight >> 1) - (screenHeight - (width << 1) >> 1),
                                       screenWidth - (height << 1), screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            case 5244160:
                graphics.fillRoundRect(y, screenHeight - width, height, width, arcHeight, arcWidth);
                break;
            case 5244416:
                graphics.fillRoundRect(y, width, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 5245184:
                graphics.fillRoundRect(y, screenHeight - width, screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 5245440:
                graphics.fillRoundRect(y, width, screenWidth - height - y, screenHeight - width, arcHeight, arcWidth);
                break;
            case 6292736:
                graphics.fillRoundRect(y, 0, height, width, arcHeight, arcWidth);
                break;
            case 6292992:
                graphics.fillRoundRect(y, 0, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 6293760:
                graphics.fillRoundRect(y, 0, screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 6294016:
                graphics.fillRoundRect(y, 0, screenWidth - height - y, screenHeight - width, arcHeight, arcWidth);
                break;
            case 7341312:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (width >> 1), height, width, arcHeight, arcWidth);
                break;
            case 7341568:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), height, screenHeight - (width << 1),
                                       arcHeight, arcWidth);
                break;
            case 7342336:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (width >> 1), screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 7342592:
                graphics.fillRoundRect(y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - height - y,
                                       screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            case 9438464:
                graphics.fillRoundRect(screenWidth - height - y, screenHeight - width, height, width, arcHeight, arcWidth);
                break;
            case 9438720:
                graphics.fillRoundRect(screenWidth - height - y, width, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 9439488:
                graphics.fillRoundRect(height, screenHeight - width, screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 9439744:
                graphics.fillRoundRect(height, width, screenWidth - height - y, screenHeight - width, arcHeight, arcWidth);
                break;
            case 10487040:
                graphics.fillRoundRect(screenWidth - height - y, 0, height, width, arcHeight, arcWidth);
                break;
            case 10487296:
                graphics.fillRoundRect(screenWidth - height - y, 0, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 10488064:
                graphics.fillRoundRect(height, 0, screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 10488320:
                graphics.fillRoundRect(height, 0, screenWidth - height - y, screenHeight - width, arcHeight, arcWidth);
                break;
            case 11535616:
                graphics.fillRoundRect(screenWidth - height - y, (screenHeight >> 1) - (width >> 1), height, width, arcHeight, arcWidth);
                break;
            case 11535872:
                graphics.fillRoundRect(screenWidth - height - y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), height,
                                       screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            case 11536640:
                graphics.fillRoundRect(height, (screenHeight >> 1) - (width >> 1), screenWidth - height - y, width, arcHeight, arcWidth);
                break;
            case 11536896:
                graphics.fillRoundRect(height, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1), screenWidth - height - y,
                                       screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            case 13632768:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, screenHeight - width, height, width, arcHeight, arcWidth);
                break;
            case 13633024:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, width, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 13633792:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, screenHeight - width,
                                       screenWidth - (height << 1), width, arcHeight, arcWidth);
                break;
            case 13634048:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, width, screenWidth - (height << 1),
                                       screenHeight - width, arcHeight, arcWidth);
                break;
            case 14681344:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, 0, height, width, arcHeight, arcWidth);
                break;
            case 14681600:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, 0, height, screenHeight - width, arcHeight, arcWidth);
                break;
            case 14682368:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, 0, screenWidth - (height << 1), width,
                                       arcHeight, arcWidth);
                break;
            case 14682624:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, 0, screenWidth - (height << 1),
                                       screenHeight - width, arcHeight, arcWidth);
                break;
            case 15729920:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (width >> 1), height, width,
                                       arcHeight, arcWidth);
                break;
            case 15730176:
                graphics.fillRoundRect((screenWidth >> 1) - (height >> 1) + y, (screenHeight >> 1) - (screenHeight - (width << 1) >> 1),
                                       height, screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            case 15730944:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y, (screenHeight >> 1) - (width >> 1),
                                       screenWidth - (height << 1), width, arcHeight, arcWidth);
                break;
            case 15731200:
                graphics.fillRoundRect((screenWidth >> 1) - (screenWidth - (height << 1) >> 1) + y,
                                       (screenHeight >> 1) - (screenHeight - (width << 1) >> 1),
                                       screenWidth - (height << 1), screenHeight - (width << 1), arcHeight, arcWidth);
                break;
            default:
                // Unmatched masked values fill at (0, y) with the given size and arcs.
                graphics.fillRoundRect(0, y, width, height, arcWidth, arcHeight);
                break;
        }
    }
    
    /**
     * Draws an image relative to the anchor. Unrotated cases call drawImage. Rotated cases call
     * drawRegion over the whole image with Sprite.TRANS_ROT90 or TRANS_ROT270. Each call passes
     * anchor 0, which MIDP treats as TOP | LEFT, so the coordinates are the drawn image's
     * top-left. A quarter turn swaps the image's extents, so rotated branches subtract
     * img.getHeight() horizontally and img.getWidth() vertically. Unmatched values draw the image
     * unrotated at x, y.
     */
    public static void drawAnchoredImage(Image img, int x, int y, int mask) {
        switch (anchor & mask) {
            case 24576:
                // On a 240-wide screen, a 40-wide image with x 8 is drawn at 192, ending 8 from
                // the right edge.
                graphics.drawImage(img, screenWidth - img.getWidth() - x, y, 0);
                break;
            case 28672:
                // Centred horizontally, then offset by x: (240 >> 1) - (40 >> 1) + x = 100 + x for
                // a 40-wide image.
                graphics.drawImage(img, (screenWidth >> 1) - (img.getWidth() >> 1) + x, y, 0);
                break;
            case 36864:
                // Bottom-anchored: 320 - 30 - y for a 30-high image.
                graphics.drawImage(img, x, screenHeight - img.getHeight() - y, 0);
                break;
            case 40960:
                graphics.drawImage(img, screenWidth - img.getWidth() - x, screenHeight - img.getHeight() - y, 0);
                break;
            case 45056:
                graphics.drawImage(img, (screenWidth >> 1) - (img.getWidth() >> 1) + x, screenHeight - img.getHeight() - y, 0);
                break;
            case 53248:
                // Vertically centred, then offset by y: (320 >> 1) - (30 >> 1) + y = 145 + y for a
                // 30-high image.
                graphics.drawImage(img, x, (screenHeight >> 1) - (img.getHeight() >> 1) + y, 0);
                break;
            case 57344:
                graphics.drawImage(img, screenWidth - img.getWidth() - x, (screenHeight >> 1) - (img.getHeight() >> 1) + y, 0);
                break;
            case 61440:
                graphics.drawImage(img, (screenWidth >> 1) - (img.getWidth() >> 1) + x, (screenHeight >> 1) - (img.getHeight() >> 1) + y, 0);
                break;
            case 327680:
                // After TRANS_ROT90, a 40 by 20 image occupies 20 by 40. The left side is
                // therefore 240 - y - 20: y 10 gives 210, and the image ends 10 from the right
                // edge, with x as its top.
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT90, screenWidth - y - img.getHeight(), x, 0);
                break;
            case 393216:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT90, screenWidth - y - img.getHeight(), screenHeight - img.getWidth() - x, 0);
                break;
            case 458752:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT90, screenWidth - y - img.getHeight(),
                                    (screenHeight >> 1) - (img.getWidth() >> 1) + x, 0);
                break;
            case 589824:
                // Rotated image placed at (y, x) with no edge adjustment.
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT90, y, x, 0);
                break;
            case 655360:
                // x is a bottom margin: 320 - 40 - x for a 40-wide source image, whose width runs
                // vertically after the turn.
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT90, y, screenHeight - img.getWidth() - x, 0);
                break;
            case 720896:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT90, y, (screenHeight >> 1) - (img.getWidth() >> 1) + x, 0);
                break;
            case 851968:
                // (240 >> 1) - (20 >> 1) - y = 110 - y for a 20-high source image, whose height
                // runs horizontally after the turn.
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT90, (screenWidth >> 1) -
                                    (img.getHeight() >> 1) - y, x, 0);
                break;
            case 917504:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT90, (screenWidth >> 1) -
                                    (img.getHeight() >> 1) - y, screenHeight - img.getWidth() - x, 0);
                break;
            case 983040:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT90, (screenWidth >> 1) -
                                    (img.getHeight() >> 1) - y, (screenHeight >> 1) -
                                    (img.getWidth() >> 1) + x, 0);
                break;
            case 5242880:
                // TRANS_ROT270 group: the image turns the other way and x is measured from the
                // bottom: 320 - x - 40 for a 40-wide source.
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT270, y, screenHeight - x - img.getWidth(), 0);
                break;
            case 6291456:
                // Turned the other way and placed at (y, x) with no edge adjustment.
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT270, y, x, 0);
                break;
            case 7340032:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT270, y, (screenHeight >> 1) -
                                    (img.getWidth() >> 1) - x, 0);
                break;
            case 9437184:
                // Right and bottom margins together: the image is drawn at 240 - 20 - y and 320 -
                // x - 40 for a 40 by 20 source.
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT270, screenWidth - img.getHeight() - y,
                                    screenHeight - x - img.getWidth(), 0);
                break;
            case 10485760:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT270, screenWidth - img.getHeight() - y,
                                    x, 0);
                break;
            case 11534336:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT270, screenWidth - img.getHeight() - y,
                                    (screenHeight >> 1) - (img.getWidth() >> 1) - x, 0);
                break;
            case 13631488:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT270, (screenWidth >> 1) -
                                    (img.getHeight() >> 1) + y, screenHeight - x - img.getWidth(), 0);
                break;
            case 14680064:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT270, (screenWidth >> 1) -
                                    (img.getHeight() >> 1) + y, x, 0);
                break;
            case 15728640:
                graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                                    Sprite.TRANS_ROT270, (screenWidth >> 1) -
                                    (img.getHeight() >> 1) + y, (screenHeight >> 1) -
                                    (img.getWidth() >> 1) - x, 0);
                break;
            default:
                // Unmatched masked values, including those from mask 0, draw the image unrotated
                // at x, y.
                graphics.drawImage(img, x, y, 0);
                break;
        }
    }
}
