/*
 * Draws a curtain of 30 full-width horizontal bars that slide in from alternating sides to cover
 * the screen, then slide back out. All state is one offset plus a direction flag: start() puts the
 * offset at full width and sets closing, so each render() steps it down by 22 toward 0. stop()
 * sets the offset to 1, so each render() steps it back up toward maxOffset. render() advances
 * before drawing and draws nothing once the curtain is fully open. The query methods read the same
 * offset and flag.
 */
import javax.microedition.lcdui.Graphics;

public final class CurtainEffect
{
    private int offset;
    private int[][] bars;
    private int barHeight;
    private int width;
    private int maxOffset;
    private boolean closing;
    
    public CurtainEffect(final int width, final int height) {
        this.width = width;
        // Adding 1 lets the 30 bars reach the full height when it is not a multiple of 30; height
        // 220 gives 8, and 30 × 8 = 240 ≥ 220.
        this.barHeight = height / 30 + 1;
        this.maxOffset = width;
        this.bars = new int[30][2];
        // Starting at 1 and opening means the first render() steps to 23 and still draws the bars,
        // so the curtain opens on its first frames.
        this.offset = 1;
        this.closing = false;
    }
    
    public final void start() {
        this.closing = true;
        this.offset = this.maxOffset;
    }
    
    public final void stop() {
        this.closing = false;
        this.offset = 1;
    }
    
    public final boolean isCovered() {
        // Covered only once a closing run has clamped the offset to exactly 0.
        return this.offset == 0 && this.closing;
    }
    
    public final boolean isRetracted() {
        return this.offset >= this.maxOffset && !this.closing;
    }
    
    public final void reset() {
        this.stop();
        // Putting the offset at maxOffset after stop() makes isRetracted() true at once, so the
        // next render() draws nothing.
        this.offset = this.maxOffset;
    }
    
    public final boolean isMoving() {
        return this.closing && !this.isCovered();
    }
    
    private void advance() {
        if (this.closing) {
            // 22 pixels per frame; on a 176-wide screen, closing from 176 reaches 0 after 8
            // renders.
            this.offset -= 22;
            if (this.offset <= 0) {
                this.offset = 0;
            }
        }
        else {
            this.offset += 22;
            if (this.offset >= this.maxOffset) {
                this.offset = this.maxOffset;
            }
        }
    }
    
    // even bars slide in from one side, odd bars from the other
    private void layoutBar(final short index) {
        this.bars[index][0] = ((index & 0x1) == 0x0) ? this.offset : (-this.offset);
        // Bar rows stack top to bottom with no gap.
        this.bars[index][1] = index * this.barHeight;
    }
    
    public final void render(final Graphics graphics) {
        this.advance();
        // At maxOffset every bar is off screen (even bars start at x = width, odd bars end at x =
        // 0), so drawing is skipped.
        if (this.offset < this.maxOffset) {
            for (short index = 0; index < 30; ++index) {
                this.layoutBar(index);
                graphics.setColor(1658204);
                graphics.fillRect(this.bars[index][0], this.bars[index][1], this.width, this.barHeight);
            }
        }
    }
}
