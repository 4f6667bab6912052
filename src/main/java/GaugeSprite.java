import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class GaugeSprite extends LaserTurret {

    /**
     * All constructor parameters are ignored; the base always receives the same fixed geometry
     * values.
     */
    public GaugeSprite(Texture texture, int num, int py, int level, int px, int range,
                       int level2, int py2, int px2, int range2, int frag) {
        super(texture,
                0, 0,
                32, 32,
                250, 50,
                0, 0, 0,
                64);
    }

    public final void renderGauge(PerspectiveCamera parent, Graphics3D g, Effect3D fx) {
        // The parent and local transforms must be combined before the layout is used by
        // renderPrimitives.
        scratchTransform.mul(parent.transform, localTransform);
        parent.layout.setAffineTrans(scratchTransform);

        g.renderPrimitives(
                indices, 0, 0,
                parent.layout, fx,
                0x5000000 | flags | 0x1000,
                1,
                texWidth, texHeight,
                coords, texHeight
        );
    }

    public final void setProgress(float percent) {
        // percent 1 leaves the bar at full length. With barLength 64, percent 0.25 shifts both
        // coordinates by 24.
        coords[3] = barBaseY + (int)((1.0F - percent) * (barLength / 2));
        coords[5] = barLength / 2 + (int)((1.0F - percent) * (barLength / 2));
        coords[7] = 1;
    }
}
