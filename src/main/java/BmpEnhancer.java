/**
 * Loads a 255-entry, four-byte-per-entry palette from the caller's BMP bytes into floats, adjusts
 * it, and writes it back into the same array. The constructor runs enhance, which first moves one
 * channel of each entry onto another over five steps, then scales channels 0..2 up in 5% steps
 * while the brightest stays under 255. applyLevels can then remap each entry through a
 * piecewise-linear curve. toBytes must be called to copy the float results back over the palette
 * bytes. computeDeltas and enhance share the offsets, step counter and deltas.
 */
public final class BmpEnhancer {
    /**
     * The caller's array: palette bytes are read from it, and toBytes overwrites them in place and
     * returns this same array.
     */
    private byte[] bmpData = null;
    /**
     * The palette as floats, four per entry, so fractions survive between steps; channel 3 is
     * copied through but never adjusted.
     */
    private float[] pixels = null;
    /**
     * One step size per entry: a fifth of the gap between the channels at offsetHi and offsetLo,
     * so five steps close the gap.
     */
    private float[] deltas = null;
    /**
     * offsetHi selects the target channel and offsetLo the moving one; both stay within 0..2
     * because they wrap by 3 after each shift.
     */
    private int offsetHi = 2;
    private int offsetLo = 0;
    private int frameCounter = 0;
    private boolean forward = true;
    private float scale = 100.0F;
    public BmpEnhancer(byte[] bmpData) {
        this.bmpData = bmpData;
        enhance();
    }

    /**
     * Must be rerun whenever pixels or the offsets change, since enhance steps with these sizes.
     */
    private void computeDeltas() {
        for (int i = 0; i < pixels.length; i += 4) {
            deltas[i / 4] = MathUtil.abs(pixels[i + offsetHi] - pixels[i + offsetLo]) / 5.0F;
        }
    }

    private void enhance() {
        // 255 four-byte palette entries follow the 54-byte header
        pixels = new float[1020];
        for (int i = 54; i < 1074; i += 4) {
            for (int j = 0; j < 4; j++) {
                byte value = bmpData[i + j];
                // Turns the signed byte into 0..255, e.g. byte -1 becomes 255.
                pixels[i + j - 54] = value < 0 ? 256 + value : (int) value;
            }
        }
        deltas = new float[255];
        computeDeltas();
        BmpEnhancer self = this;
        for (int i = 0; i < 5; i++) {
            self = this;
            for (int j = 0; j < self.pixels.length; j += 4) {
                // Moves the offsetLo channel one delta toward the offsetHi channel. For channel 0
                // = 40 and channel 2 = 90, the delta is 10, and channel 0 goes 50, 60, 70, 80, 90
                // over the five passes.
                self.pixels[j + self.offsetLo] = self.pixels[j + self.offsetLo] < self.pixels[j + self.offsetHi] ? self.pixels[j + self.offsetLo] + self.deltas[j / 4] : self.pixels[j + self.offsetLo] - self.deltas[j / 4];
            }
            self.frameCounter++;
            // frameCounter reaches 5 on the last pass, so this block runs once here. It snaps the
            // moving channel exactly onto the target to drop float drift, then shifts both offsets
            // by 2 with wrap (lo 0, hi 2 become lo 2, hi 1) and recomputes deltas for that pair.
            if (self.frameCounter >= 5) {
                for (int j = 0; j < self.pixels.length; j += 4) {
                    self.pixels[j + self.offsetLo] = self.pixels[j + self.offsetHi];
                }
                if (self.forward) {
                    self.offsetLo += 2;
                    self.offsetHi += 2;
                } else {
                    self.offsetLo -= 2;
                    self.offsetHi -= 2;
                }
                if (self.offsetHi >= 3) {
                    self.offsetHi -= 3;
                }
                if (self.offsetHi <= -1) {
                    self.offsetHi += 3;
                }
                if (self.offsetLo >= 3) {
                    self.offsetLo -= 3;
                }
                if (self.offsetLo <= -1) {
                    self.offsetLo += 3;
                }
                self.frameCounter = 0;
                self.computeDeltas();
            }
        }
        // brighten in 5% steps while the brightest channel stays below 255
        int brightened;
        do {
            self = this;
            float maxChannel = 0.0F;
            for (int j = 0; j < self.pixels.length; j += 4) {
                maxChannel = Math.max(maxChannel, Math.max(self.pixels[j], Math.max(self.pixels[j + 1], self.pixels[j + 2])));
            }
            // A step is applied only if its result stays strictly under 255. A brightest channel
            // of 200 goes 210, 220.5, 231.5, 243.1 and stops, since 255.3 would fail. An all-zero
            // palette stops at once.
            if (maxChannel > 0.0F && maxChannel + maxChannel * 5.0F / 100.0F < 255.0F) {
                for (int j = 0; j < self.pixels.length; j += 4) {
                    for (int k = 0; k < 3; k++) {
                        self.pixels[j + k] += self.pixels[j + k] * 5.0F / 100.0F;
                    }
                }
                // scale accumulates the same 5% factor during the loop and is set back to 100 once
                // the loop ends.
                self.scale += self.scale * 5.0F / 100.0F;
                self.computeDeltas();
                brightened = 1;
            } else {
                brightened = 0;
            }
        } while (brightened != 0);
        scale = 100.0F;
    }

    /**
     * Does nothing unless levels has exactly 8 entries. levels[0] and levels[4] are breakpoints on
     * the average of channels 0..2. levels[3], [2] and [1] are the outputs for channels 0, 1 and 2
     * at levels[0], and levels[7], [6] and [5] are their outputs at levels[4]. Each channel is
     * rebuilt from the average alone, not from its own value.
     */
    public final void applyLevels(int[] levels) {
        BmpEnhancer self;
        float v;
        if (levels != null && levels.length == 8) {
            self = this;
            for (int i = 0; i < pixels.length; i += 4) {
                v = (self.pixels[i] + self.pixels[i + 1] + self.pixels[i + 2]) / 3.0F;
                if (MathUtil.abs(self.pixels[i] - v) < 255 && MathUtil.abs(self.pixels[i + 1] - v) < 255 && MathUtil.abs(self.pixels[i + 2] - v) < 255) {
                    if (v > levels[4]) {
                        // Above levels[4], each channel interpolates from its high output up to
                        // 255 at v = 255. With levels[4] = 155, levels[7] = 160 and v = 205,
                        // channel 0 becomes 160 + 0.5 * 95 = 207.5.
                        self.pixels[i] = levels[7] + (v - levels[4]) / (255 - levels[4]) * (255 - levels[7]);
                        self.pixels[i + 1] = levels[6] + (v - levels[4]) / (255 - levels[4]) * (255 - levels[6]);
                        self.pixels[i + 2] = levels[5] + (v - levels[4]) / (255 - levels[4]) * (255 - levels[5]);
                    } else if (v > levels[0]) {
                        // Between the breakpoints, each channel interpolates from its low output
                        // to its high output. With levels[0] = 64, levels[4] = 192, levels[3] =
                        // 32, levels[7] = 160 and v = 128, channel 0 becomes 32 + 0.5 * 128 = 96.
                        self.pixels[i] = levels[3] + (v - levels[0]) / (levels[4] - levels[0]) * (levels[7] - levels[3]);
                        self.pixels[i + 1] = levels[2] + (v - levels[0]) / (levels[4] - levels[0]) * (levels[6] - levels[2]);
                        self.pixels[i + 2] = levels[1] + (v - levels[0]) / (levels[4] - levels[0]) * (levels[5] - levels[1]);
                    } else {
                        // At or below levels[0], each channel scales linearly from 0 up to its low
                        // output.
                        self.pixels[i] = v / levels[0] * levels[3];
                        self.pixels[i + 1] = v / levels[0] * levels[2];
                        self.pixels[i + 2] = v / levels[0] * levels[1];
                    }
                }
            }
        }
    }

    /**
     * Values from 128 up are shifted down by 256 before the byte cast so they land in signed range
     * (200 becomes -56), and fractions are truncated toward zero by the int cast.
     */
    public final byte[] toBytes() {
        for (int i = 0; i < pixels.length; i += 4) {
            for (int j = 0; j < 4; j++) {
                bmpData[54 + i + j] = pixels[i + j] >= 128.0F ? (byte) (int) (-256.0F + pixels[i + j]) : (byte) (int) pixels[i + j];
            }
        }
        return bmpData;
    }
}
