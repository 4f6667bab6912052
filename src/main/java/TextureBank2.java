import com.mascotcapsule.micro3d.v3.Texture;

/**
 * The mission's textures, loaded by GameScene: level (environment) and base (lights) sets, sky,
 * damage bar and clouds.
 */
public final class TextureBank2 {
    public static Texture[] levelTextures;
    public static Texture[] baseTextures;
    public static Texture skyTexture;
    public static Texture damageBarTexture;
    public static Texture cloudTexture;
}
