/*
 * Wraps one Texture built from a resource as a one-element array; if loading throws, the array
 * holds a single null instead. update disposes the texture and drops the array, after which
 * getTextures returns null.
 */
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * The textures of one model, loaded from a BMP resource.
 */
public final class TextureBank extends Updatable {
    private Texture[] textures;

    public TextureBank(String path) {
        try {
            textures = new Texture[] { new Texture(Resources.loadResource(path), true) };
        } catch (Exception e) {
            textures = new Texture[1];
        }
    }

    public final Texture[] getTextures() {
        return textures;
    }

    /** Releases the textures. */
    public final void update() {
        // The null checks let update run again, or run on the failed-load array, without throwing.
        for (int i = 0; textures != null && i < textures.length; i++) {
            if (textures[i] != null) {
                textures[i].dispose();
            }
        }
        textures = null;
    }
}
