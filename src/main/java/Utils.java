import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Resource loaders. The art is drawn for a 240 x 320 screen; scaled loads and scale() adapt it to
 * the given screen size.
 */
public final class Utils {
    private Utils() {
    }

    /** Returns null (and prints the error) when the image cannot be loaded. */
    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Error loading image " + path);
            return null;
        }
    }

    /** Loads the image scaled by the ratio of the given screen size to 240 x 320. */
    public static final Image loadImage(String path, int screenW, int screenH) {
        Image image = loadImage(path);
        if (image == null || (screenW == 240 && screenH == 320)) {
            return image;
        }
        int w = Math.max(1, image.getWidth() * screenW / 240);
        int h = Math.max(1, image.getHeight() * screenH / 320);
        int[] src = new int[image.getWidth() * image.getHeight()];
        image.getRGB(src, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst[y * w + x] = src[(y * image.getHeight() / h) * image.getWidth() + x * image.getWidth() / w];
            }
        }
        return Image.createRGBImage(dst, w, h, true);
    }

    /** Reads the whole resource; a missing resource throws IOException. */
    public static final byte[] loadBytes(String path) throws IOException {
        InputStream in = Utils.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing " + path);
        }
        try {
            byte[] data = new byte[4096];
            int size = 0;
            int count;
            while ((count = in.read(data, size, data.length - size)) > 0) {
                size += count;
                if (size == data.length) {
                    byte[] bigger = new byte[data.length * 2];
                    System.arraycopy(data, 0, bigger, 0, size);
                    data = bigger;
                }
            }
            byte[] result = new byte[size];
            System.arraycopy(data, 0, result, 0, size);
            return result;
        } finally {
            in.close();
        }
    }

    /** Scales a size meant for a 320 pixel high screen to the given screen height. */
    public static final int scale(int value, int screenH) {
        return value * screenH / 320;
    }
}
