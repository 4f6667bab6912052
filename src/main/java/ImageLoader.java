import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images and raw bytes from the jar. centerX/centerY scale a layout value made for a
 * 176 x 208 screen to the real screen size.
 */
public final class ImageLoader {
    private static int screenWidth = 176;
    private static int screenHeight = 208;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Returns null when the image is missing or broken. */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** The image stretched to width x height. */
    public static Image loadScaled(String path, int width, int height) {
        Image src = load(path);
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        src.getRGB(in, 0, w, 0, 0, w, h);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[y * width + x] = in[(y * h / height) * w + x * w / width];
            }
        }
        return Image.createRGBImage(out, width, height, true);
    }

    public static byte[] loadBytes(String path) {
        try {
            InputStream in = ImageLoader.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static int centerX(int x) {
        return x * screenWidth / 176;
    }

    public static int centerY(int y) {
        return y * screenHeight / 208;
    }
}
