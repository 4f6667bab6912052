import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Cache of the 3D models and textures under /HeliStrike/contentHeliStrike/3d/: model id n is
 * m{n}.mbac (with m{n}.mtra when animated), texture id n is t{n}.bmp. loadNode hands out a copy of
 * the cached model, textured with texture id 1.
 */
public final class AudioManager {
    private static final String ROOT = "/HeliStrike/contentHeliStrike/3d/";
    private static Hashtable models = new Hashtable();
    private static Hashtable images = new Hashtable();

    public static Node2 loadNode(int id) {
        preload(id);
        Model m = (Model) models.get(new Integer(id));
        return m.copy();
    }

    public static void preload(int id) {
        Integer key = new Integer(id);
        if (models.get(key) == null) {
            Model m;
            InputStream probe = AudioManager.class.getResourceAsStream(ROOT + "m" + id + ".mtra");
            if (probe != null) {
                try {
                    probe.close();
                } catch (IOException e) {
                }
                m = new AnimatedFigure2(ROOT + "m" + id, 0);
            } else {
                m = new MeshFigure(ROOT + "m" + id);
            }
            m.setTexture(getImage(1));
            models.put(key, m);
        }
    }

    public static Updatable getImage(int id) {
        Integer key = new Integer(id);
        TextureBank t = (TextureBank) images.get(key);
        if (t == null) {
            t = new TextureBank(ROOT + "t" + id + ".bmp");
            images.put(key, t);
        }
        return t;
    }

    public static void release() {
        models.clear();
        images.clear();
    }
}
