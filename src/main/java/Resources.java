import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a whole resource into a byte array (models, motions, textures, level data).
 */
public final class Resources {
    public static byte[] loadResource(String name) throws java.io.IOException {
        InputStream in = Resources.class.getResourceAsStream(name);
        if (in == null) {
            throw new java.io.IOException("missing resource " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
