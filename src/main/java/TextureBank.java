import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.mascotcapsule.micro3d.v3.Texture;

/**
 * The textures of one model, loaded from a BMP resource.
 */
public final class TextureBank extends Updatable {
    private Texture[] textures;

    public TextureBank(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) != -1; ) {
                data.write(chunk, 0, n);
            }
            in.close();
            textures = new Texture[] { new Texture(data.toByteArray(), true) };
        } catch (Exception e) {
            textures = new Texture[1];
        }
    }

    public final Texture[] getTextures() {
        return textures;
    }

    /** Releases the textures. */
    public final void update() {
        for (int i = 0; textures != null && i < textures.length; i++) {
            if (textures[i] != null) {
                textures[i].dispose();
            }
        }
        textures = null;
    }
}
