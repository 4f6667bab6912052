import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a whole resource into a byte array (models, motions, textures, level data). A missing
 * or unreadable resource throws a RuntimeException.
 */
public final class Resources {
    public static byte[] loadResource(String name) {
        try {
            InputStream in = Resources.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + name);
        }
    }
}
