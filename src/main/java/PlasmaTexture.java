/*
 * Animates the palette of a bitmap resource. Palette entries are copied into a float buffer
 * holding 4 channels per color, and step moves channel destIndex toward channel srcIndex by a
 * per-color slope. After stepCount steps it snaps to the target and rotates both indices by 2
 * modulo 3. toTexture writes the buffer back into the bitmap bytes and builds a Texture from them.
 * configure changes static sizes that the constructor reads, so it has to be called before
 * construction.
 */
import com.mascotcapsule.micro3d.v3.Texture;

public final class PlasmaTexture {
    /**
     * colorOffset is the first animated palette entry, maxColors the count from there, firstColor
     * its byte offset in the bitmap.
     */
    private static int colorOffset, maxColors, firstColor;

    private byte[] bmpBuffer = null;

    private float[] buffer = null;

    private float[] slopes = null;

    private int srcIndex = 0, destIndex = 1, remainingFrames = 0, initFrame = 0;

    private boolean initBuffers = true;

    /**
     * stepCount is the number of steps per transition; cycleLength is the period at which
     * initFrame wraps to 0.
     */
    private static int stepCount = 5, cycleLength = 5 * 6;

    static {
        colorOffset = 0;
        maxColors = 256 - colorOffset;
        // palette entries start after the 54-byte bitmap header
        firstColor = 54 + (colorOffset << 2);
    }

    public PlasmaTexture(String rsrcName) {
          bmpBuffer = Resources.loadResource(rsrcName);

          initBuffers();
    }

    private void calculateSlopes() {
        // Slope is the channel gap divided by stepCount; e.g. 200 and 100 with 5 steps give 20 per
        // step.
        for (int i = 0; i < buffer.length; i += 4) {
            slopes[i / 4] = Math.abs(buffer[i + srcIndex]
                    - buffer[i + destIndex])
                    / stepCount;
        }
    }

    private void initBuffers() {
        buffer = new float[maxColors << 2];
        for (int offset = firstColor; offset < firstColor + (maxColors << 2); offset += 4) {

            for (int channel = 0; channel < 4; channel++) {
                // Reads bytes as unsigned; e.g. -1 becomes 255 + 1 - 1 = 255.
                buffer[(offset + channel) - firstColor] = bmpBuffer[offset + channel] < 0 ? (255 + 1 + bmpBuffer[offset
                        + channel])
                        : (int) bmpBuffer[offset + channel];
            }
        }

        slopes = new float[maxColors];
        calculateSlopes();
    }

    public final void advanceFrames(int numFrames, int initialFrame) {
        for (int i = 0; i < numFrames; i++) {
            if (!initBuffers) {
                initBuffers = true;
                remainingFrames = stepCount - remainingFrames - 1;
                srcIndex = destIndex + 2;
                wrapIndices();
                step();
            }
            step();
            if (Math.abs(++initFrame) == cycleLength) {
                initFrame = 0;
            }
        }
        // A factor of 100 keeps the values and only clamps the first three channels to 0..255; the
        // fourth channel is untouched.
        scaleBuffer(100);
    }

    public final void scaleBuffer(int factor) {
        for (int i = 0; i < buffer.length; i += 4) {
            for (int channel = 0; channel < 3; channel++) {
                buffer[i + channel] = Math.max(0.0F,
                        Math.min(buffer[i + channel] * (float) factor
                                / 100.0F, 255.0F));
            }
        }
    }

    public final Texture toTexture() {
        for (int i = 0; i < buffer.length; i += 4) {
            for (int channel = 0; channel < 4; channel++) {
                // Values of 128 or more are stored as value - 256, the same 8 bits as a signed
                // byte; e.g. 200 becomes -56.
                bmpBuffer[(firstColor + i) + channel] = buffer[i + channel] >= 128.0F ? (byte) (int) ((float) -256 + buffer[i + channel])
                        : (byte) (int) buffer[i + channel];
            }
        }

        System.gc();
        // The Texture is built from bmpBuffer itself, which the next call overwrites again.
        return new Texture(bmpBuffer, true);
    }

    private void wrapIndices() {
        // Keeps both indices in 0..2, so only the first three channels take part; e.g. 3 becomes 0
        // and -1 becomes 2.
        if (srcIndex >= 3) {
            srcIndex -= 3;
        }
        if (srcIndex <= -1) {
            srcIndex += 3;
        }
        if (destIndex >= 3) {
            destIndex -= 3;
        }
        if (destIndex <= -1) {
            destIndex += 3;
        }
    }

    private void step() {
        for (int i = 0; i < buffer.length; i += 4) {
            // With a fixed slope the channel reaches its target after stepCount steps, up to float
            // error.
            buffer[i + destIndex] = buffer[i + destIndex] < buffer[i
                    + srcIndex] ? buffer[i + destIndex] + slopes[i / 4]
                    : buffer[i + destIndex] - slopes[i / 4];
        }
        remainingFrames++;
        // At the end of a transition the target is copied exactly to drop float drift, both
        // indices move by 2 (src 0 and dest 1 become 2 and 0), and slopes are recomputed for the
        // new pair.
        if (remainingFrames >= stepCount) {
            for (int i = 0; i < buffer.length; i += 4) {
                buffer[i + destIndex] = buffer[i + srcIndex];
            }
            if (initBuffers) {
                srcIndex += 2;
                destIndex += 2;
            } else {
                srcIndex -= 2;
                destIndex -= 2;
            }
            wrapIndices();
            remainingFrames = 0;
            calculateSlopes();
        }
    }

    /**
     * true sets 1 step per transition, starting at entry 6 with 42 colors (colorCount true) or 74;
     * false restores 5 steps and all 256 entries.
     */
    public static void configure(boolean initBuffers, boolean colorCount) {
        if (initBuffers) {
            stepCount = 1;
            colorOffset = 6;
            if (colorCount) {
                maxColors = 48 - colorOffset;
            } else {
                maxColors = 80 - colorOffset;
            }
        }

        else {
            stepCount = 5;
            colorOffset = 0;
            maxColors = 256 - colorOffset;
        }
        firstColor = 54 + (colorOffset << 2);

    }

}
