import com.mascotcapsule.micro3d.v3.Texture;

/**
 * The textures the stage draws with: textures are TextureBank2's level set (environment),
 * glowTextures its base set (lights stay bright).
 */
public final class TextureStore {
    public static Texture[] textures;
    public static Texture[] glowTextures;
}
