/*
 * A scene-graph effect node that draws a Figure with the camera's transform, with the translation
 * cleared, and then forwards render and update to next.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class FigureSpriteNode extends Effect {
    private Figure figure;
    private AffineTrans transform;
    public FigureSpriteNode(Figure figure) {
        this.figure = figure;
        this.transform = new AffineTrans();
        this.transform.setIdentity();
    }

    public final void render(PerspectiveCamera camera, Graphics3D graphics, Effect3D effect) {
        this.transform.set(camera.transform);
        // Zeroing the three translation terms leaves only the rotation part, so the camera's
        // position does not move the drawn figure.
        this.transform.m23 = 0;
        this.transform.m13 = 0;
        this.transform.m03 = 0;
        camera.layout.setAffineTrans(this.transform);
        graphics.renderFigure(figure, 0, 0, camera.layout, effect);
        super.next.render(camera, graphics, effect);
    }

    public final void update(long elapsed) {
        super.next.update(elapsed);
    }
}
