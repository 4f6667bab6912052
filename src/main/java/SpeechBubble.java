/*
 * Renders text into a framed box on a MIDP Graphics, using a bitmap font sheet and a table of
 * per-glyph advance widths, both chosen by the static clip size. Text first goes through
 * mapGlyphs, which turns accented letters and a line break into codes the sheet holds. nextLine
 * then wraps it word by word against the box's right edge, and renderText copies each glyph's
 * pixel rows into one ARGB image that paint draws each frame. paint also fills and outlines the
 * box, blinks a small arrow placed by the last nextLine call, and steps two side panels that slide
 * shut or open over the text according to scrollState. The font state is static and shared by
 * every instance, so setClipSize and releaseFont affect all bubbles, while the other public
 * methods reuse the same font for direct drawing and build framed or ruled images from raw pixels.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {
    static {
        new Random();
    }
    /**
     * Clip size last given to setClipSize. Its width picks the font in loadFont: 128 selects the
     * 8-px font and anything else the 14-px one. Both values restore the clip after per-glyph
     * drawing.
     */
    private static int currentFontClipWidth;
    private static int currentFontClipHeight;
    /**
     * Set by loadFont even when the sheet image fails to load, and cleared by releaseFont.
     * Constructors load the font only while it is false.
     */
    private static boolean fontLoaded = false;
    /**
     * Advance width in pixels for each glyph, indexed by mapped character code minus 32. With 156
     * entries it covers codes 32 to 187, and any other code gives an index out of range.
     */
    private static byte[] charWidths;
    private static Image fontImage = null;
    /**
     * Glyph height in pixels, 8 or 14, set by loadFont. Line spacing, image height and arrow
     * placement all derive from it.
     */
    public static int fontHeight;
    private static final int PAD = 4;
    /**
     * Height of the rendered text image, lines * fontHeight + 2, set by renderText. paint uses it
     * for the fill, outline and panel heights.
     */
    private int textHeight = 0;
    /**
     * right - left is the width of the text image, and right is also the wrap limit that
     * renderText passes to nextLine.
     */
    private int left;
    private int top;
    private int right;
    /**
     * Unmapped text last rendered. paint passes it back to renderText when an instant scroll turns
     * into a closing one.
     */
    private String text = null;
    private Image textImage;
    private boolean showArrow;
    private boolean visible = true;
    /**
     * Written by nextLine as a side effect, so after a wrap it holds the position worked out by
     * the last call that reached the end of its loop.
     */
    private int arrowX;
    /**
     * Fill colour for the box and for the sliding panels. paint draws the fill only when the top
     * byte is nonzero, so the default 0xff0000 draws no fill, but the panels use this colour
     * regardless.
     */
    private int borderColor = 0xff0000;
    /**
     * setOutlineColor clears its lowest bit. paint draws the outline only when the top byte is
     * nonzero, so the default 0 draws none.
     */
    private int outlineColor = 0;
    /**
     * -1 sets all bits, and MIDP setColor uses only the low 24, so the arrow is white by default.
     */
    private int arrowColor = -1;
    /**
     * With an icon present, this selects which of two first-line offsets nextLine uses; see
     * getTextInset and the firstLine branch in nextLine.
     */
    private boolean iconBeforeText = true;
    private int accentColor = -1;
    
    private int borderWidth = 2;
    private int borderInset = 0;
    private int arrowOffsetY = 0;
    private int reserved = 0;
    /**
     * Static and shared. setText sets it to null, and while it is null every first-line offset and
     * inset falls back to PAD.
     */
    private static Image iconImage = null;
    /**
     * paint draws rounded corners for 1 or 3 and square ones for any other value.
     */
    private int shape = 3;
    /**
     * Accumulates paint's delta. The arrow shows while the timer is under 600, and the timer wraps
     * to 0 once it reaches 1000.
     */
    private int blinkTimer;
    /**
     * Lets renderText rebuild the image while the state is still SCROLL_INSTANT. It is set when an
     * instant scroll reaches its limit and cleared by the next opening or closing step.
     */
    private boolean scrolling = false;
    private String pendingText;
    /**
     * Holds one of the SCROLL_ constants. The copy constructor copies it and setText resets it to
     * SCROLL_NONE.
     */
    private int scrollState = SCROLL_NONE;
    // Describes what speech bubble is currently doing
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_OPENING = 1;
    private static final int SCROLL_CLOSING = 2;
    /**
     * An instant scroll grows like an opening one, then at the limit re-renders and closes; see
     * paint.
     */
    private static final int SCROLL_INSTANT = 3;
    /**
     * Panel width at which the box is fully covered. Two panels of (w - 8) / 2 + step each span at
     * least w - 8 plus two steps.
     */
    private int scrollLimit;
    /**
     * Pixels each panel grows or shrinks per paint. It is final and fixed by the constructor from
     * the width.
     */
    private final int scrollStep;
    private int scrollOffset; //used for scrolling effect

    // <editor-fold defaultstate="collapsed" desc=" Speech Bubble Constructors ">
    public SpeechBubble() {
        // Delegates with all bounds 0, so the width is 0. scrollStep becomes -8 / 15, which Java
        // truncates to 0, and scrollLimit becomes -4, so the panels never move. This path still
        // loads the font if needed.
        this(0, 0, 0);
        this.borderWidth = 0;
        this.borderInset = 0;
        this.textHeight = 0;
    }

    public static void setClipSize(int newWidth, int newHeight) {
        // Reloading only on a change keeps repeated calls with the same size from rereading the
        // sheet. The font is chosen from the new width and is shared by all instances.
        if (newWidth != currentFontClipWidth || newHeight != currentFontClipHeight) {
            currentFontClipWidth = newWidth;
            currentFontClipHeight = newHeight;
            loadFont();
        }
    }

    public SpeechBubble(SpeechBubble bubble, int left, int top, int right) {
        // Copies the style and scroll state of bubble but not its text, image or arrow position,
        // so the copy shows no text until setText renders it.
        this(left, top, right);
        this.textHeight = bubble.textHeight;
        this.iconBeforeText = bubble.iconBeforeText;
        this.showArrow = bubble.showArrow;
        this.visible = bubble.visible;
        this.scrollState = bubble.scrollState;
        this.borderColor = bubble.borderColor;
        this.outlineColor = bubble.outlineColor;
        this.borderWidth = bubble.borderWidth;
        this.accentColor = bubble.accentColor;
        this.borderInset = bubble.borderInset;
        this.shape = bubble.shape;
        this.arrowColor = bubble.arrowColor;
    }

    public SpeechBubble(int left, int top, int right) {
        // Loads the font with whatever clip size is current. If setClipSize has not run yet the
        // width is 0, and the 14-px font is chosen.
        if (!fontLoaded) {
            loadFont();
        }

        this.left = left;
        this.top = top;
        this.right = right;
        // Example for a 128-px-wide bubble: (128 - 8) / 15 = 8 px per step and a limit of 120 / 2
        // + 8 = 68. The two panels then reach 136 px together and cover the box.
        this.scrollStep = (right - left - 8) / 15;
        this.scrollLimit = (right - left - 8) / 2 + this.scrollStep;
    }
    // </editor-fold>

    public final void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public final void setOutlineColor(int outlineColor) {
        // The lowest bit is masked off, so 0xFF000001 becomes 0xFF000000. The top byte still
        // decides whether paint draws the outline.
        this.outlineColor = outlineColor & ~1;
    }

    public final void resetShape(int shape) {
        // Restores the default rounded shape 3.
        this.shape = 3;
    }

    public final void resetInset(int borderInset) {
        // Restores an inset of 0, so outline rings start right next to the fill.
        this.borderInset = 0;
    }

    public final void setBorderWidth(int borderWidth) {
        // borderWidth sets the outline ring count and also shifts lineEndX and arrowX in nextLine,
        // so set it before text is wrapped.
        this.borderWidth = borderWidth;
    }

    public final void setText(Graphics g, String text, boolean showArrow) {
        // Forcing SCROLL_NONE makes renderText always rebuild the image and start the panels at
        // offset 0. Clearing the static iconImage affects every instance.
        this.scrollState = SCROLL_NONE;
        iconImage = null;
        this.pendingText = null;
        this.visible = false;
        this.visible = this.visible;
        this.renderText(g, text, showArrow);
    }

    private void renderText(Graphics g, String text, boolean showArrow) {
        this.showArrow = showArrow;
        // A null previous text in the instant state switches to closing before the offset is
        // chosen.
        if (this.text == null && this.scrollState == SCROLL_INSTANT) {
            this.scrollState = SCROLL_CLOSING;
        }

        // Closing panels start fully shut at scrollLimit and shrink. Every other state starts open
        // at 0.
        if (this.scrollState == SCROLL_CLOSING) {
            this.scrollOffset = this.scrollLimit;
        } else {
            this.scrollOffset = 0;
        }
        this.text = text;
        // In the instant state the image is left as it is unless paint has set scrolling.
        // Otherwise the text is mapped, wrapped and drawn into a fresh image.
        if (this.scrollState != SCROLL_INSTANT || this.scrolling) {

            getTextInset();
            String innerText = mapGlyphs(this.text);
            int numWidth = this.right - this.left;
            // The whole sheet is read into one ARGB array once per render, so each glyph row can
            // be copied with arraycopy.
            int[] fontArray = new int[fontImage.getWidth() * fontImage.getHeight()];
            fontImage.getRGB(fontArray, 0, fontImage.getWidth(), 0, 0, fontImage.getWidth(),
                    fontImage.getHeight());
            // Sheet layout: 16 glyph cells per row. Each cell is 1 << cellShift px square (8 or
            // 16), and the sheet is 1 << sheetShift px wide (128 or 256). The image must have
            // exactly that width or the offsets below read the wrong pixels.
            int sheetShift = (fontHeight == 8) ? 7 : 8;
            int cellShift = (fontHeight == 8) ? 3 : 4;
            // The 14-px glyphs are copied from row 1 of their 16-px cell, and the 8-px font from
            // row 0.
            int dimOffset = (fontHeight == 8) ? 0 : 1;

            //determining number of lines to allocate
            int lines = 0;
            String current;
            // This first pass only counts lines so the array can be sized. nextLine returns the
            // consumed prefix, and its length advances the cursor.
            for (int cursor = 0; cursor < innerText.length(); cursor += current.length()) {
                current = nextLine(innerText.substring(cursor, innerText.length()),
                        this.right, lines == 0);
                lines++;
            }

            String[] textArray = new String[lines];
            int cursor = 0;
            // The second pass repeats the same calls to fill the array. Each call also rewrites
            // arrowX, so the final line's call decides where the arrow goes.
            for (int j = 0; j < lines; j++) {
                textArray[j] = nextLine(innerText.substring(cursor, innerText.length()),
                        this.right, j == 0);
                cursor += textArray[j].length();
            }
            // Two extra rows of height. With the 14-px font, rows are copied from cell row 1 to 14
            // and land at the same row offsets, so the final line reaches output row lines * 14,
            // which needs a spare row.
            int numHeight = lines * fontHeight + 2;
            this.textHeight = numHeight;
            int outputPixelCount = numWidth * numHeight;
            int[] outputPixels = new int[outputPixelCount];

            int yOffset = 0;

            for (lines = 0; lines < textArray.length; lines++) {
                //printing each line of text's characters
                int xOffset = 0;
                for (int cIndex = 0; cIndex < textArray[lines].length(); cIndex++) {
                    char ch = textArray[lines].charAt(cIndex);

                    // Mapped codes start at 32, so glyph 0 is the space. Example with the 8-px
                    // font: 'A' (65) is glyph 33, in column 1 and row 2, giving fontX = 8 and
                    // fontY = 2 << 10 = 2048, which is 16 sheet rows of 128 px.
                    int glyphIndex = ch - 32;

                    int fontX = (glyphIndex % 16) << cellShift;
                    int fontY = (glyphIndex >> 4) << (cellShift + sheetShift);

                    int pixelwidth = charWidths[glyphIndex];

                    for (int row = dimOffset; row < (dimOffset + fontHeight); row++) {
                        //copying each pixel row of the character
                        int fullY = fontX + fontY + (row << sheetShift);
                        int realX = 0 + xOffset;
                        int realY = yOffset + (row * numWidth);
                        // Copies exactly the glyph's advance width, so pixels to the right of it
                        // in the cell are never taken. Source alpha is copied along, and the image
                        // is built with alpha on.
                        System.arraycopy(fontArray, fullY, outputPixels, realX + realY, pixelwidth);
                    }

                    xOffset += charWidths[glyphIndex];
                }
                // Each line advances by fontHeight output rows, matching the line count used for
                // numHeight.
                yOffset += (fontHeight * numWidth);
            }

            // createImage(Image) makes an immutable image from the RGB one, and that is what paint
            // draws.
            this.textImage = Image.createImage(Image.createRGBImage(outputPixels, numWidth, numHeight, true));
        } 

    }

    /**
     * Draws one frame in order: fill, outline, text image, blinking arrow, then the scroll panels
     * on top. delta advances the blink timer in the caller's units, and the 600 and 1000
     * thresholds are in those units.
     */
    public final void paint(Graphics g, int delta) {

        // Draws the background of the speech bubble, if requested
        if ((this.borderColor & 0xFF000000) >> 16 != 0) {
            // Reached only when the top byte of borderColor is nonzero, since the mask and signed
            // shift give a nonzero result exactly then. setColor itself uses only the low 24 bits.
            g.setColor(this.borderColor);

            // The box starts 2 px below top (PAD - 2) and is textHeight tall, matching where the
            // text image is drawn.
            if (this.shape == 3 || this.shape == 1) {
                // Draw a roundrect to fill
                g.fillRoundRect(this.left, this.top + PAD - 2, this.right - this.left, this.textHeight, 6, 6);
            } else {
                // Draw a square to fill
                g.fillRect(this.left, this.top + PAD - 2, this.right - this.left, this.textHeight);
            }
        }

        // Draws the border of the speech bubble, if requested
        if ((this.outlineColor & 0xFF000000) >> 16 != 0) {
            // The same top-byte test guards this branch. Stroke style 0 is solid.
            g.setColor(this.outlineColor);
            g.setStrokeStyle(0);

            // Draws a roundrect border around the fillRect
            if (this.shape == 3 || this.shape == 1) {
                // Each pass draws one ring one pixel further out, from 1 + borderInset to
                // borderWidth + borderInset. Example: width 2 and inset 0 draw rings 1 and 2 px
                // outside the fill. drawRect spans width + 1 pixels, hence the - 1 in the sizes.
                for (int wallWidth = 1 + this.borderInset; wallWidth < this.borderWidth + 1 + this.borderInset; wallWidth++) {
                    g.drawRoundRect(this.left - wallWidth, this.top + PAD - 2 - wallWidth, this.right - this.left + (wallWidth << 1) - 1, this.textHeight + (wallWidth << 1) - 1, 8, 8);
                }
            } // Draws a rect border around the fillRect
            else {
                for (int wallWidth = 1 + this.borderInset; wallWidth < this.borderWidth + 1 + this.borderInset; wallWidth++) {
                    g.drawRect(this.left - wallWidth, this.top + PAD - 2 - wallWidth, this.right - this.left + (wallWidth << 1) - 1, this.textHeight + (wallWidth << 1) - 1);
                }
            }
        }

        try {
            // The text sits 5 px in from left, at the fill's top. drawImage throws
            // NullPointerException while textImage is still null, as before the first render; the
            // catch logs it and painting goes on.
            g.drawImage(this.textImage, this.left + 5, this.top + PAD - 2, Graphics.LEFT | Graphics.TOP);
        } catch (NullPointerException nullX) {
            System.out.println("NPE: writeText");
        }
        this.blinkTimer += delta;
        // The arrow is visible for the first 600 units of each 1000-unit cycle. The reset below
        // also runs when showArrow is false.
        if (this.showArrow && this.blinkTimer < 600) {
            g.setColor(this.arrowColor);
            // Draws a downward triangle 6 px wide and 6 px tall whose top edge sits at top +
            // arrowOffsetY - fontHeight / 2 - 3. With the 8-px font and arrowOffsetY 2 that is top
            // - 5.
            g.fillTriangle(this.arrowX, this.top + this.arrowOffsetY - (fontHeight >> 1) - 3, this.arrowX + 3, this.top + this.arrowOffsetY - (fontHeight >> 1) + 6 - 3, this.arrowX + 6, this.top + this.arrowOffsetY - (fontHeight >> 1) - 3);
        } else if (this.blinkTimer >= 1000) {
            this.blinkTimer = 0;
        }

        if (this.scrollState != SCROLL_NONE) {
            
            switch (this.scrollState) {
                case SCROLL_INSTANT:
                    // An instant scroll grows like an opening one until it reaches scrollLimit. It
                    // then becomes a closing scroll and re-renders, which resets the offset to
                    // scrollLimit so the panels start fully shut.
                    if (this.scrollOffset >= this.scrollLimit) {
                        this.scrolling = true;
                        this.scrollState = SCROLL_CLOSING;
                        this.renderText(g, this.text, this.showArrow);
                        break;
                    }
                // Fall-through: an instant scroll still below the limit steps open here too.
                case SCROLL_OPENING:
                    this.scrollOffset += this.scrollStep;
                    this.scrolling = false;
                    break;
                case SCROLL_CLOSING:
                    this.scrollOffset -= this.scrollStep;
                    this.scrolling = false;
                    break;
                case SCROLL_NONE:
                default:
                    this.scrollOffset = 0;
            }

            // Closing ends once the offset drops below 0, and opening ends once it passes
            // scrollLimit. The instant state is exempt so it can reach the limit and switch.
            // Example with limit 68 and step 8: a closing run goes 60, 52, ... 4, then -4 clamps
            // to 0 and ends, nine paints in all.
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
                this.scrollState = SCROLL_NONE;
            } else if (this.scrollOffset > this.scrollLimit && this.scrollState != SCROLL_INSTANT) {
                this.scrollOffset = this.scrollLimit;
                this.scrollState = SCROLL_NONE;
            }

            // The panels use borderColor whatever its top byte. They are drawn from the left and
            // right edges inward, over the text, textHeight + 2 tall from top.
            g.setColor(this.borderColor);
            // Left side panel
            g.fillRect(this.left, this.top, this.scrollOffset, this.textHeight + PAD - 2);
            // Right side panel
            g.fillRect(this.right - this.scrollOffset, this.top, this.scrollOffset, this.textHeight + PAD - 2);
            if (this.scrollState == SCROLL_NONE) {
            }
        }
    }
    
    /**
     * Draws st unwrapped at (left, top) by clipping to one glyph cell and drawing the whole sheet
     * shifted so that glyph lands there. st must already be mapped. A code below 32 or above 187
     * throws, the catch ends drawing, and the rest of the string is skipped.
     */
    public final void drawString(Graphics g, int left, int top, String st){
        
         int x = left;
         int y = top;
         // This is the cell shift, 3 for 8-px cells and 4 for 16-px ones. It serves both axes
         // because cells are square.
         int yinc = (fontHeight == 8) ? 3 : 4;
      
        try {
        for (int j = 0; j < st.length(); j++) {

            //Get character code
            char ch = st.charAt(j);
            int chIndex = ch - 32;

            g.setClip(x, y, charWidths[chIndex], fontHeight);
            // Example with the 8-px font: glyph 33 sits at sheet (8, 16), so the sheet is drawn at
            // (x - 8, y - 16) and the clip shows only that cell.
            g.drawImage(fontImage, x - ((chIndex % 16) << yinc), y - ((chIndex >> 4) << yinc), Graphics.LEFT | Graphics.TOP);

            x += charWidths[chIndex];
         }
        } catch (ArrayIndexOutOfBoundsException arrayX) {
                System.out.println("Excepion: " + "drawButtonOnGraphics");
        }

        /* Reset the clipping region */
         g.setClip(0, 0, currentFontClipWidth, currentFontClipHeight);
        
    }
    
    /**
     * Splits st into mapped lines with the same two-pass nextLine loop as renderText, wrapping
     * against right while this.left and borderWidth set the start. The result suits drawLines, and
     * the call moves arrowX as a side effect.
     */
    public final String[] wrapText(String st, int right) {

        int lines = 0;

        int i = 0;
        // Mapping adds a trailing space, so the last line ends with one.
        st = mapGlyphs(st);
        
        //determining number of lines to allocate
            String current;
            for (i = 0; i < st.length(); i += current.length()) {
                current = nextLine(st.substring(i, st.length()),
                            right, lines == 0);
                lines++;
            }

            String[] textArray = new String[lines];

           i = 0;
          for (int j = 0; j < lines; j++) {

              textArray[j] = nextLine(st.substring(i, st.length()),
                        right, j == 0);
              i += textArray[j].length();
          }

        return textArray;
    }
    
    /**
     * Fills with arc 6 and outlines with arc 8 over the same rectangle. drawRoundRect covers w + 1
     * by h + 1 pixels, one more each way than the fill.
     */
    public final void fillRoundedBox(Graphics g, int x, int y, int w, int h, int outlineColor, int fill){
        
        g.setColor(fill);
        g.fillRoundRect(x, y, w, h, 6, 6);
        // Draws a roundrect border around the fillRect
        g.setColor(outlineColor);
        g.drawRoundRect(x, y, w, h, 8, 8);
        
    }
    
    /**
     * Draws already mapped, already wrapped lines from (x, y), one fontHeight apart, by the same
     * clip-and-shift method as drawString. Nothing is caught here, so a code outside the width
     * table's range throws before the clip is reset.
     */
    public final void drawLines(Graphics g, String[] text, int x, int y){
            
        int drawX = 0;
        int drawY = y;
        // Here textHeight is the line count and shadows the field.
        int textHeight = text.length;
        int yinc = (fontHeight == 8) ? 3 : 4;
       
        for (int i = 0; i < textHeight; i ++){
            
            drawX = x;
         
        for (int j = 0; j < text[i].length(); j++){
            
           //Get character code
            char ch = text[i].charAt(j);
            int chIndex = ch - 32;

            g.setClip(drawX, drawY, charWidths[chIndex], fontHeight);

            g.drawImage(fontImage, drawX - ((chIndex % 16) << yinc), drawY - ((chIndex >> 4) << yinc), Graphics.LEFT | Graphics.TOP);

            drawX += charWidths[chIndex];

        }
         
        drawY += fontHeight; 
    }
        
        /* Reset the clipping region */
         g.setClip(0, 0, currentFontClipWidth, currentFontClipHeight);
       

    }

    /* Textbox Functions */
    private String nextLine(String text, int boxRight, boolean firstLine) {
        // Returns the longest prefix of text whose whole pieces, trailing spaces included, fit
        // before boxRight - 4, ending early after a line break. Measuring runs one step ahead:
        // each pass measures the next piece into substring and xcount, and the following pass
        // appends it only if lineEndX + xcount still fits. The caller advances by the returned
        // length.
        int i = 0;
        // lineEndX holds the running x position of the line's end.
        int lineEndX = this.left + this.borderWidth;
        
        boolean newLine = false;
        int iconXOffset = 0;
        int xcount = 0;
        String substring = "";
        StringBuffer line = new StringBuffer();
        // Only the first line is offset. With no icon the offset is getTextInset() - 4 = PAD - 4 =
        // 0. With an icon before the text it is half the icon width plus borderWidth minus 4; with
        // one after the text the 4 is not taken off.
        if (firstLine) {
            if (iconImage != null && !this.iconBeforeText) {
                iconXOffset = iconImage.getWidth() / 2 + this.borderWidth;
            } else {
                iconXOffset = this.getTextInset() - 4;
            }
        }

        // Example: with left 0, borderWidth 2, no icon and boxRight 60, a piece is appended while
        // 2 plus the widths so far plus its own width stays under 56.
        while (lineEndX + xcount + iconXOffset < boxRight - 4 && i < text.length()) {
            if (substring.length() > 0) {
                line.append(substring);
                // Advancing i by the appended length consumes a break. The piece up to a break
                // carries one added space, which stands in for the break character.
                i += substring.length();
                lineEndX += xcount;
                xcount = 0;
                if (newLine) {
                    return line.toString();
                }
            }

            // Each pass measures the next piece: text up to a break, a word with its trailing
            // space, or the rest of the text. After the last append i equals the length, the piece
            // is empty, and the loop ends.
            int spOffset = text.indexOf(" ", i);
            int strOffset;
            // Code 12001 is what mapGlyphs turns '\n' into. A break that comes before the next space
            // ends the line.
            if ((strOffset = text.indexOf((char) 12001, i)) != -1 && (strOffset < spOffset || spOffset == -1)) {
                newLine = true;
                for (int j = i; j < strOffset; j++) {
                    xcount += charWidths[text.charAt(j) - 32];
                }
                substring = text.substring(i, strOffset) + " ";
            } else if (spOffset != -1) {
                for (int j = i; j < spOffset + 1; j++) {
                    xcount += charWidths[text.charAt(j) - 32];
                }
                substring = text.substring(i, spOffset + 1);
            } else {

                for (int j = i; j < text.length(); j++) {
                    xcount += charWidths[text.charAt(j) - 32];
                }
                substring = text.substring(i, text.length());
            }

            // The piece is wider than an empty line could hold, measured from left + 4 rather than
            // lineEndX, so it is cut to the characters that fit. Example: with left 0, boxRight
            // 60, no icon and 4-px glyphs, the loop stops at 13 characters, when 52 + 4 reaches
            // 56, and the piece keeps 12 of them, 48 px.
            if (xcount + 4 + this.left > boxRight - 4 - iconXOffset) {
                // Word is too long for the line: cut it where it stops fitting
                int eoffset = 0;
                int cutWidth = 0;
                int charWidth;
                do {
                    charWidth = charWidths[substring.charAt(eoffset) - 32];
                    cutWidth += charWidth;
                    eoffset++;
                } while (cutWidth + left + 4 < boxRight - 4 - iconXOffset);
                substring = substring.substring(0, eoffset - 1);
                xcount = cutWidth - charWidth;
            }
        }

        // xcount here is the piece that did not fit, or 0 when the text ran out. If 7 more pixels
        // fit before boxRight - 4, the arrow goes 4 px past that point plus borderWidth; otherwise
        // it drops to the left edge plus the icon offset, half a line lower. Example: left 0,
        // borderWidth 2, no icon, a 10-px last line and boxRight 128 give 12 + 7 <= 124, so arrowX
        // = 18.
        if (lineEndX + xcount + iconXOffset + 4 + 3 <= boxRight - 4) {
            this.arrowX = lineEndX + xcount + iconXOffset + 4 + this.borderWidth;
            this.arrowOffsetY = 2;
        } else {
            this.arrowX = this.left + 4 + iconXOffset;
            this.arrowOffsetY = (fontHeight >> 1) + 2;
        }

        return line.toString();
    }

    /**
     * Measures mapped text after trimming, so leading and trailing whitespace count for nothing.
     * Like drawString, it stops at a line break.
     */
    public final int measureText(String text) {
        int total = 0;
        text = text.trim();
        try {
        for (int i = 0; i < text.length(); i++) {
            // The empty catch returns the width gathered before the first code outside 32 to 187.
            // For example, two 6-px glyphs followed by such a code give 12.
            total += charWidths[text.charAt(i) - 32];
        }
        } catch (ArrayIndexOutOfBoundsException arrayX) {
        }
        return total;
    }

    /**
     * Builds a width by height ARGB image that is transparent inside, with a one-pixel bg ring on
     * the edge and a one-pixel outline ring just inside it.
     */
    public final Image createFilledImage(int width, int height,
            int reservedDim4, int reservedDim5,
            int bg, int outline) {
        int[] pixels = new int[width * height];

        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0;
        }

        // Trim 0 gives the outer ring in bg, and trim 1 the next ring in outline.
        int[] newPixels = this.drawFrame(pixels, 1, 0, 0, bg, width, height);
        newPixels = this.drawFrame(newPixels, 1, 1, 1, outline, width, height);
        return Image.createRGBImage(newPixels, width, height, true);
    }

    /**
     * Like createFilledImage, but first rules outline-coloured rows across the full width every
     * third row from row 4, stopping before the last two rows, with the frames going on top.
     * Example: height 12 rules rows 4 and 7.
     */
    public final Image createLinedImage(int width, int height,
            int reservedDim4, int reservedDim5,
            int bg, int outline) {
        int[] pixels = new int[width * height];

        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0;
        }

        for (int line = 4; line < height - 2; line += 3) {
            // Row line spans indices width * line to width * line + width - 1 in the row-major
            // array.
            for (int shift = width * line; shift < width * line + width; shift++) {
                pixels[shift] = outline;
            }
        }

        int[] newPixels = this.drawFrame(pixels, 1, 0, 0, bg, width, height);
        newPixels = this.drawFrame(newPixels, 1, 1, 1, outline, width, height);
        return Image.createRGBImage(newPixels, width, height, true);
    }

    /**
     * Paints a ring borderWidth thick into the row-major pixel array in place and returns the same
     * array. horzTrim moves the top edge and the first rows of the sides; vertTrim moves the
     * bottom edge and the columns. Example: a 10 by 10 image with width 1 and both trims 1 gets
     * rows 1 and 8 across columns 1 to 8, plus columns 1 and 8 down rows 1 to 8.
     */
    private int[] drawFrame(int[] pixels, int borderWidth, int horzTrim, int vertTrim, int borderColor, int imgWidth, int imgHeight) {
        int j;
        for (int i = horzTrim; i < horzTrim + borderWidth; i++) {
            for (j = vertTrim; j < imgWidth - vertTrim; j++) {
                pixels[i * imgWidth + j] = borderColor;
            }
        }

        for (int i = imgHeight - vertTrim - borderWidth; i < imgHeight - vertTrim; i++) {
            for (j = vertTrim; j < imgWidth - vertTrim; j++) {
                pixels[i * imgWidth + j] = borderColor;
            }
        }

        for (int i = horzTrim; i < imgHeight - horzTrim; i++) {
            for (j = vertTrim; j < vertTrim + borderWidth; j++) {
                pixels[i * imgWidth + j] = borderColor;
            }
        }

        for (int i = horzTrim; i < imgHeight - borderWidth; i++) {
            for (j = imgWidth - borderWidth - vertTrim; j < imgWidth - vertTrim; j++) {
                pixels[i * imgWidth + j] = borderColor;
            }
        }

        return pixels;
    }

    /**
     * Picks the sheet and width table from the static clip width: exactly 128 selects the 8-px
     * font and any other width the 14-px one. If loading throws, the exception is only logged and
     * fontImage keeps its previous value, while fontHeight and charWidths are still set.
     */
    private static void loadFont() {
        switch (currentFontClipWidth) {
            case 128:
                try {

                    fontImage = ImageScaler.loadImage("/RA/font_terminal_500_gradient_index.png");
                } catch (Exception ex) {
                    System.out.println("Exception: " + "initFont");
                }
                fontHeight = 8;

                // The table has 156 entries, one per code from 32 to 187, in the same order as the
                // sheet cells.
                charWidths = new byte[156];
                charWidths[0] = 3;
                charWidths[1] = 3;
                charWidths[2] = 4;
                charWidths[3] = 4;
                charWidths[4] = 4;
                charWidths[5] = 4;
                charWidths[6] = 4;
                charWidths[7] = 3;
                charWidths[8] = 3;
                charWidths[9] = 3;
                charWidths[10] = 4;
                charWidths[11] = 4;
                charWidths[12] = 3;
                charWidths[13] = 4;
                charWidths[14] = 3;
                charWidths[15] = 4;
                charWidths[16] = 4;
                charWidths[17] = 4;
                charWidths[18] = 4;
                charWidths[19] = 4;
                charWidths[20] = 4;
                charWidths[21] = 4;
                charWidths[22] = 4;
                charWidths[23] = 4;
                charWidths[24] = 4;
                charWidths[25] = 4;
                charWidths[26] = 3;
                charWidths[27] = 3;
                charWidths[28] = 4;
                charWidths[29] = 4;
                charWidths[30] = 4;
                charWidths[31] = 4;
                charWidths[32] = 4;
                charWidths[33] = 4;
                charWidths[34] = 4;
                charWidths[35] = 4;
                charWidths[36] = 4;
                charWidths[37] = 4;
                charWidths[38] = 4;
                charWidths[39] = 4;
                charWidths[40] = 4;
                charWidths[41] = 4;
                charWidths[42] = 4;
                charWidths[43] = 4;
                charWidths[44] = 4;
                charWidths[45] = 4;
                charWidths[46] = 4;
                charWidths[47] = 4;
                charWidths[48] = 4;
                charWidths[49] = 4;
                charWidths[50] = 4;
                charWidths[51] = 4;
                charWidths[52] = 4;
                charWidths[53] = 4;
                charWidths[54] = 4;
                charWidths[55] = 4;
                charWidths[56] = 4;
                charWidths[57] = 4;
                charWidths[58] = 4;
                charWidths[59] = 3;
                charWidths[60] = 4;
                charWidths[61] = 3;
                charWidths[62] = 4;
                charWidths[63] = 5;
                charWidths[64] = 3;
                charWidths[65] = 4;
                charWidths[66] = 4;
                charWidths[67] = 4;
                charWidths[68] = 4;
                charWidths[69] = 5;
                charWidths[70] = 4;
                charWidths[71] = 4;
                charWidths[72] = 4;
                charWidths[73] = 3;
                charWidths[74] = 3;
                charWidths[75] = 4;
                charWidths[76] = 2;
                charWidths[77] = 4;
                charWidths[78] = 4;
                charWidths[79] = 4;
                charWidths[80] = 4;
                charWidths[81] = 4;
                charWidths[82] = 3;
                charWidths[83] = 4;
                charWidths[84] = 4;
                charWidths[85] = 4;
                charWidths[86] = 4;
                charWidths[87] = 4;
                charWidths[88] = 4;
                charWidths[89] = 4;
                charWidths[90] = 4;
                charWidths[91] = 3;
                charWidths[92] = 3;
                charWidths[93] = 3;
                charWidths[94] = 5;
                charWidths[95] = 3;
                charWidths[96] = 2;
                charWidths[97] = 5;
                charWidths[98] = 5;
                charWidths[99] = 4;
                charWidths[100] = 9;
                charWidths[101] = 4;
                charWidths[102] = 4;
                charWidths[103] = 4;
                charWidths[104] = 5;
                charWidths[105] = 9;
                charWidths[106] = 4;
                charWidths[107] = 4;
                charWidths[108] = 9;
                charWidths[109] = 9;
                charWidths[110] = 4;
                charWidths[111] = 4;
                charWidths[112] = 4;
                charWidths[113] = 4;
                charWidths[114] = 9;
                charWidths[115] = 4;
                charWidths[116] = 4;
                charWidths[117] = 4;
                charWidths[118] = 9;
                charWidths[119] = 4;
                charWidths[120] = 4;
                charWidths[121] = 4;
                charWidths[122] = 1;
                charWidths[123] = 4;
                charWidths[124] = 4;
                charWidths[125] = 4;
                charWidths[126] = 4;
                charWidths[127] = 5;
                charWidths[128] = 5;
                charWidths[129] = 5;
                charWidths[130] = 5;
                charWidths[131] = 5;
                charWidths[132] = 3;
                charWidths[133] = 3;
                charWidths[134] = 4;
                charWidths[135] = 4;
                charWidths[136] = 5;
                charWidths[137] = 4;
                charWidths[138] = 4;
                charWidths[139] = 4;
                charWidths[140] = 4;
                charWidths[141] = 4;
                charWidths[142] = 4;
                charWidths[143] = 4;
                charWidths[144] = 4;
                charWidths[145] = 7;
                charWidths[146] = 6;
                charWidths[147] = 5;
                charWidths[148] = 4;
                charWidths[149] = 4;
                charWidths[150] = 4;
                charWidths[151] = 4;
                charWidths[152] = 2;
                charWidths[153] = 1;
                charWidths[154] = 1;
                charWidths[155] = 1;

                break;
            default:
                try {
                    fontImage = ImageScaler.loadImage("/RA/font_terminal_700_gradient.png");
                } catch (Exception ex) {
                    System.out.println("Exception: " + "initFont");
                }
                fontHeight = 14;

                // The larger font's table has the same length and indexing, so mapGlyphs output
                // suits both fonts.
                charWidths = new byte[156];
                charWidths[0] = 3;
                charWidths[1] = 5;
                charWidths[2] = 7;
                charWidths[3] = 7;
                charWidths[4] = 6;
                charWidths[5] = 7;
                charWidths[6] = 6;
                charWidths[7] = 4;
                charWidths[8] = 4;
                charWidths[9] = 4;
                charWidths[10] = 6;
                charWidths[11] = 6;
                charWidths[12] = 4;
                charWidths[13] = 6;
                charWidths[14] = 4;
                charWidths[15] = 6;
                charWidths[16] = 7;
                charWidths[17] = 6;
                charWidths[18] = 7;
                charWidths[19] = 7;
                charWidths[20] = 7;
                charWidths[21] = 7;
                charWidths[22] = 6;
                charWidths[23] = 6;
                charWidths[24] = 6;
                charWidths[25] = 6;
                charWidths[26] = 4;
                charWidths[27] = 4;
                charWidths[28] = 5;
                charWidths[29] = 6;
                charWidths[30] = 6;
                charWidths[31] = 6;
                charWidths[32] = 7;
                charWidths[33] = 6;
                charWidths[34] = 6;
                charWidths[35] = 6;
                charWidths[36] = 6;
                charWidths[37] = 6;
                charWidths[38] = 6;
                charWidths[39] = 6;
                charWidths[40] = 6;
                charWidths[41] = 4;
                charWidths[42] = 6;
                charWidths[43] = 6;
                charWidths[44] = 6;
                charWidths[45] = 6;
                charWidths[46] = 6;
                charWidths[47] = 6;
                charWidths[48] = 6;
                charWidths[49] = 6;
                charWidths[50] = 6;
                charWidths[51] = 6;
                charWidths[52] = 6;
                charWidths[53] = 6;
                charWidths[54] = 6;
                charWidths[55] = 6;
                charWidths[56] = 6;
                charWidths[57] = 6;
                charWidths[58] = 5;
                charWidths[59] = 5;
                charWidths[60] = 6;
                charWidths[61] = 5;
                charWidths[62] = 6;
                charWidths[63] = 7;
                charWidths[64] = 4;
                charWidths[65] = 6;
                charWidths[66] = 6;
                charWidths[67] = 6;
                charWidths[68] = 6;
                charWidths[69] = 6;
                charWidths[70] = 5;
                charWidths[71] = 6;
                charWidths[72] = 5;
                charWidths[73] = 3;
                charWidths[74] = 5;
                charWidths[75] = 5;
                charWidths[76] = 3;
                charWidths[77] = 6;
                charWidths[78] = 5;
                charWidths[79] = 6;
                charWidths[80] = 6;
                charWidths[81] = 6;
                charWidths[82] = 6;
                charWidths[83] = 6;
                charWidths[84] = 5;
                charWidths[85] = 5;
                charWidths[86] = 6;
                charWidths[87] = 6;
                charWidths[88] = 5;
                charWidths[89] = 5;
                charWidths[90] = 5;
                charWidths[91] = 4;
                charWidths[92] = 4;
                charWidths[93] = 4;
                charWidths[94] = 5;
                charWidths[95] = 4;
                charWidths[96] = 6;
                charWidths[97] = 7;
                charWidths[98] = 7;
                charWidths[99] = 6;
                charWidths[100] = 6;
                charWidths[101] = 6;
                charWidths[102] = 6;
                charWidths[103] = 6;
                charWidths[104] = 6;
                charWidths[105] = 6;
                charWidths[106] = 6;
                charWidths[107] = 6;
                charWidths[108] = 6;
                charWidths[109] = 5;
                charWidths[110] = 5;
                charWidths[111] = 4;
                charWidths[112] = 4;
                charWidths[113] = 6;
                charWidths[114] = 6;
                charWidths[115] = 6;
                charWidths[116] = 6;
                charWidths[117] = 6;
                charWidths[118] = 6;
                charWidths[119] = 6;
                charWidths[120] = 6;
                charWidths[121] = 6;
                charWidths[122] = 5;
                charWidths[123] = 6;
                charWidths[124] = 6;
                charWidths[125] = 6;
                charWidths[126] = 6;
                charWidths[127] = 6;
                charWidths[128] = 6;
                charWidths[129] = 6;
                charWidths[130] = 6;
                charWidths[131] = 6;
                charWidths[132] = 5;
                charWidths[133] = 5;
                charWidths[134] = 4;
                charWidths[135] = 4;
                charWidths[136] = 5;
                charWidths[137] = 6;
                charWidths[138] = 6;
                charWidths[139] = 6;
                charWidths[140] = 6;
                charWidths[141] = 5;
                charWidths[142] = 5;
                charWidths[143] = 5;
                charWidths[144] = 5;
                charWidths[145] = 10;
                charWidths[146] = 10;
                charWidths[147] = 6;
                charWidths[148] = 6;
                charWidths[149] = 6;
                charWidths[150] = 6;
                charWidths[151] = 4;
                charWidths[152] = 3;
                charWidths[153] = 10;
                charWidths[154] = 10;
                charWidths[155] = 12;

                break;
        }
        // The flag is set even when the image failed to load, so constructors do not retry until
        // releaseFont clears it.
        fontLoaded = true;
    }

    /**
     * Returns half the icon's width plus borderWidth when an icon precedes the text, else PAD (4).
     */
    private int getTextInset() {
        if (iconImage != null && this.iconBeforeText) {
            return iconImage.getWidth() / 2 + this.borderWidth;
        } else {
            return PAD;
        }
    }


    /* Glyph Mapping Method */
    // Replaces characters outside printable ASCII with their glyph codes in the font image
    public final String mapGlyphs(String text) {
        // Copies runs of printable ASCII unchanged and replaces each other character with one
        // code: a line break becomes 12001, each listed letter or symbol becomes a sheet code, and
        // anything unlisted becomes a space. Example: "Hi\n" gives "Hi", then code 12001, then a
        // space.
        int start = 0;
        StringBuffer newText = new StringBuffer("");
        int lastIndex = 0;
        // The added space gives the scan a final character to stop on. Because the scan never
        // tests the last index, that space always reaches the switch and is copied as a space by
        // the default case, so every result ends with one.
        text = text + " ";

        do {
            // The scan halts at the first code below 32 or above 127, or at the last index.
            for (; start + 1 < text.length(); start++) {
                char textc = text.charAt(start);
                if (textc < 32 || text.charAt(start) > 127) {
                    break;
                }
            }

            if (lastIndex == 0 && start == text.length()) {
                return text;
            }

            String substring = null;

            switch (text.charAt(start)) {
                case '\n':
                    substring = String.valueOf((char) 12001);
                    break;
                case '\u0099':
                case '\u2122':
                    substring = String.valueOf((char) 187);
                    break;
                case '\u00a1':
                    substring = String.valueOf((char) 128);
                    break;
                case '\u00a9':
                    substring = String.valueOf((char) 185);
                    break;
                case '\u00ab':
                    substring = String.valueOf((char) 129);
                    break;
                case '\u00ae':
                    substring = String.valueOf((char) 186);
                    break;
                case '\u00b4':
                    substring = String.valueOf((char) 39);
                    break;
                case '\u00bb':
                    substring = String.valueOf((char) 130);
                    break;
                case '\u00bf':
                case '\u00c0':
                case '\u00c1':
                case '\u00c2':
                    // Ranges map by a fixed offset. For example, 'é' (233) becomes 233 - 72 = 161.
                    // Every mapped code but the line break's 12001 stays within 32 to 187, the
                    // range the width table covers.
                    substring = String.valueOf((char) (text.charAt(start) - 60));
                    break;
                case '\u00c4':
                    substring = String.valueOf((char) 135);
                    break;
                case '\u00c7':
                case '\u00c8':
                case '\u00c9':
                case '\u00ca':
                case '\u00cb':
                case '\u00cc':
                case '\u00cd':
                case '\u00ce':
                case '\u00cf':
                    // Together the cases fill codes 128 to 187 with no gaps, each range shifted by
                    // its own offset. Here 'Ç' (199) becomes 136; below, 'Ñ' (209) becomes 145 and
                    // 'ü' (252) becomes 176.
                    substring = String.valueOf((char) (text.charAt(start) - 63));
                    break;
                case '\u00d1':
                case '\u00d2':
                case '\u00d3':
                case '\u00d4':
                    substring = String.valueOf((char) (text.charAt(start) - 64));
                    break;
                case '\u00d6':
                    substring = String.valueOf((char) 149);
                    break;
                case '\u00d9':
                case '\u00da':
                case '\u00db':
                case '\u00dc':
                    substring = String.valueOf((char) (text.charAt(start) - 67));
                    break;
                case '\u00df':
                case '\u00e0':
                case '\u00e1':
                case '\u00e2':
                    substring = String.valueOf((char) (text.charAt(start) - 69));
                    break;
                case '\u00e4':
                    substring = String.valueOf((char) 158);
                    break;
                case '\u00e7':
                case '\u00e8':
                case '\u00e9':
                case '\u00ea':
                case '\u00eb':
                case '\u00ec':
                case '\u00ed':
                case '\u00ee':
                case '\u00ef':
                    substring = String.valueOf((char) (text.charAt(start) - 72));
                    break;
                case '\u00f1':
                case '\u00f2':
                case '\u00f3':
                case '\u00f4':
                    substring = String.valueOf((char) (text.charAt(start) - 73));
                    break;
                case '\u00f6':
                    substring = String.valueOf((char) 172);
                    break;
                case '\u00f9':
                case '\u00fa':
                case '\u00fb':
                case '\u00fc':
                    substring = String.valueOf((char) (text.charAt(start) - 76));
                    break;
                case '\u011e':
                    substring = String.valueOf((char) 179);
                    break;
                case '\u011f':
                    substring = String.valueOf((char) 180);
                    break;
                case '\u0130':
                    substring = String.valueOf((char) 183);
                    break;
                case '\u0131':
                    substring = String.valueOf((char) 184);
                    break;
                case '\u0152':
                    substring = String.valueOf((char) 178);
                    break;
                case '\u0153':
                    substring = String.valueOf((char) 177);
                    break;
                case '\u015e':
                    substring = String.valueOf((char) 181);
                    break;
                case '\u015f':
                    substring = String.valueOf((char) 182);
                    break;
                default:
                    // Any other character outside printable ASCII, such as a tab or carriage
                    // return, becomes a space, as does the added final space.
                    substring = " ";
            }


            // Appends the printable run since the last replacement, then the replacement itself.
            // lastIndex then points just past the replaced character.
            newText.append(text.substring(lastIndex, start) + substring);
            lastIndex = ++start;
        } while (start < text.length());

        return newText.toString();
    }
    
    /**
     * Drops the shared sheet and width table and clears the flag, so the next constructor reloads
     * them. setClipSize reloads only when the size changes, and until a reload any method that
     * reads charWidths or fontImage throws.
     */
    public static void releaseFont() {

        fontLoaded = false;
        if (fontImage != null) {
            fontImage = null;
        }
        if (charWidths != null) {
            charWidths = null;
        }

    }
}
