import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * An object placed on the track by a .prt [thing] entry: its node, its kind (1 object, 2 sky
 * layer), its pickup type (1 boost, 2 weapon, 3 health), its textures and its place (fraction of
 * the lap, lane, segment).
 */
public final class Sprite2 {
    public SceneNode4 node;
    public int kind;
    public int pickupType;
    public Texture[] textures;
    public float fraction;
    public int lane;
    public int segment;
    private int[] scale;
    private boolean texturesSet;

    public Sprite2() {
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final void setScale(int[] scale) {
        this.scale = new int[] {scale[0], scale[1], scale[2]};
    }

    public final void update(long dt) {
        if (node != null) {
            node.update(dt);
        }
    }

    public final void render(Scene scene, Graphics3D g, Effect3D effect) {
        if (node == null) {
            return;
        }
        if (!texturesSet && textures != null && node instanceof FigureNode) {
            ((FigureNode) node).setTextures(textures);
            texturesSet = true;
        }
        if (scale != null) {
            node.scale(scale[0], scale[1], scale[2]);
            scale = null;
        }
        node.render(scene, g, effect);
    }
}
