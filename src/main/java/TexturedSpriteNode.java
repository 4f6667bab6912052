/*
 * Draws one textured point sprite through micro3d's renderPrimitives. The sprite is placed by this
 * node's transform in the camera's view and culled by the same sphere check a figure gets. Both
 * render and update then pass on to fallbackNode.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturedSpriteNode extends SceneNode4 {

    /**
     * Scratch view transform shared by all instances and rewritten by every render.
     */
    private static AffineTrans tempTransform = new AffineTrans();
    private Texture texture;
    private int[] spriteCoords;
    private int[] spriteIndices;
    private int[] spriteIndexBuffer;
    private int alpha;
    private int boundRadius;

    /**
     * tex0 and tex1 begin the parameter array and also set the cull radius; a zero, the four prim
     * values and a closing zero follow. prim4, tex2, unusedA and unusedB are not stored.
     */
    public TexturedSpriteNode(Texture texture, int prim0, int prim1, int prim2, int prim3, int tex0, int tex1, int unusedA, int tex2, int prim4, int unusedB) {
        this.spriteIndexBuffer = new int[1];
        this.spriteCoords = new int[8];
        this.spriteCoords[0] = tex0;
        this.spriteCoords[1] = tex1;
        this.spriteCoords[2] = 0;
        this.spriteCoords[3] = prim0;
        this.spriteCoords[4] = prim1;
        this.spriteCoords[5] = prim2;
        this.spriteCoords[6] = prim3;
        this.spriteCoords[7] = 0;
        this.spriteIndices = new int[3];
        // These three zeros are the one point passed as vertex coordinates. The sprite therefore
        // sits at the node's origin, and its position comes wholly from the layout transform.
        this.spriteIndices[2] = (this.spriteIndices[1] = (this.spriteIndices[0] = 0));
        this.setTranslation(0, 0, 0);
        this.texture = texture;
        this.alpha = 64;
        this.boundRadius = Math.max(tex0, tex1);
    }

    @Override
    public final void render(Scene scene, Graphics3D graphics, Effect3D effect) {
        tempTransform.mul(scene.viewTransform, super.transform);
        scene.figureLayout.setAffineTrans(tempTransform);
        if (scene.isVisible(tempTransform.m03, tempTransform.m13, tempTransform.m23, this.boundRadius)) {
            // The command ORs 0x5000000, alpha (64) and 0x1000, and one primitive is drawn.
            // spriteIndexBuffer fills both the normals slot and the colours slot.
            graphics.renderPrimitives(this.texture, 0, 0, scene.figureLayout, effect, 0x5000000 | this.alpha | 0x1000, 1, this.spriteIndices, this.spriteIndexBuffer, this.spriteCoords, this.spriteIndexBuffer);
        }
        super.fallbackNode.render(scene, graphics, effect);
    }

    @Override
    public final void update(long delta) {
        // Only forwards the call; the sprite keeps no per-frame state of its own.
        super.fallbackNode.update(delta);
    }
}
