/*
 * Loads images drawn for a 176×220 reference screen and resizes them to the real screen with
 * nearest-neighbour sampling. It also maps reference coordinates onto that screen. setScreenSize
 * must run before the other methods, since every scale factor comes from those two static fields.
 */
import javax.microedition.lcdui.Image;

public final class ImageScaler {
    private static int screenWidth;
    private static int screenHeight;
    
    public static final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
    
    public static final Image loadScaledImage(String name) {
        Image loadImage = null;
        try {
            loadImage = loadImage(name);
            // images are drawn for a 176x220 screen and scaled to any other size
            if (screenWidth != 176 || screenHeight != 220) {
                // For a 240×320 screen the factors are about 1.364 and 1.455, so a 50×40 image
                // becomes 68×58 after truncation.
                final float scaleX = screenWidth / 176.0f;
                final float scaleY = screenHeight / 220.0f;
                final int width = loadImage.getWidth();
                final int height = loadImage.getHeight();
                final int[] rgbData = new int[width * height];
                final int[] scaledData = new int[(int)(width * scaleX) * (int)(height * scaleY)];
                loadImage.getRGB(rgbData, 0, width, 0, 0, width, height);
                loadImage = Image.createRGBImage(resample(rgbData, scaledData, width, (int)(width * scaleX)), (int)(width * scaleX), (int)(height * scaleY), true);
                // Asks for collection of the unscaled image and the temporary pixel arrays.
                System.gc();
            }
        }
        catch (Exception ex) {
            // Any failure returns what loadImage last held: the unscaled image, or null when
            // loading failed.
            ex.printStackTrace();
        }
        return loadImage;
    }
    
    // nearest-neighbour resampling of source into target
    public static final int[] resample(final int[] source, final int[] target, final int sourceWidth, final int targetWidth) {
        // Heights come from the array lengths, so each array length must be a whole multiple of
        // its width.
        final int sourceHeight = source.length / sourceWidth;
        final int targetHeight = target.length / targetWidth;
        for (int i = 0; i < targetWidth; ++i) {
            for (int j = 0; j < targetHeight; ++j) {
                // The index math is integer division, so floor has no effect. The first and last
                // target columns map to the first and last source columns: with source width 4 and
                // target width 7, i = 6 gives 6 × 3 / 6 = 3. Both target sizes must be at least 2,
                // because each, minus one, is a divisor.
                target[i + j * targetWidth] = source[(int)Math.floor(i * (sourceWidth - 1) / (targetWidth - 1)) + (int)Math.floor(j * (sourceHeight - 1) / (targetHeight - 1)) * sourceWidth];
            }
        }
        return target;
    }
    
    public static final Image loadImage(final String name) {
        try {
            // A missing resource or any other failure yields null.
            return Image.createImage(name);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /** Loads an image and scales it to w x h of a 176x220 screen, resized like loadScaledImage. */
    public static final Image loadFittedImage(String name, int w, int h) {
        Image image = loadImage(name);
        int targetWidth = scaleX(w);
        int targetHeight = scaleY(h);
        // Targets under 2 pixels would divide by zero in resample, so the unscaled image is
        // returned instead.
        if (image == null || targetWidth < 2 || targetHeight < 2) {
            return image;
        }
        int[] rgbData = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgbData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return Image.createRGBImage(resample(rgbData, new int[targetWidth * targetHeight], image.getWidth(), targetWidth), targetWidth, targetHeight, true);
    }

    /** x of a 176x220 layout on this screen */
    public static final int scaleX(int x) {
        // Integer math: x = 88 on a 240-wide screen gives 88 × 240 / 176 = 120.
        return x * screenWidth / 176;
    }

    /** y of a 176x220 layout on this screen */
    public static final int scaleY(int y) {
        // y = 110 on a 320-high screen gives 110 × 320 / 220 = 160.
        return y * screenHeight / 220;
    }

    /** a length that follows the screen width */
    public static final int scaleValue(int value) {
        return scaleX(value);
    }
}
