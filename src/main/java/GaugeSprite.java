/*
 * Draws a textured gauge as a single primitive and shows progress by shifting its texture
 * coordinates. The parent camera's transform is combined with the local one before drawing.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class GaugeSprite extends LaserTurret {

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
        transform.mul(parent.transform, localTransform);
        parent.layout.setAffineTrans(transform);

        g.renderPrimitives(
                texture, 0, 0,
                parent.layout, fx,
                0x5000000 | renderFlags | 0x1000,
                1,
                indices, zeroBuffer,
                primitiveData, zeroBuffer
        );
    }

    public final void setProgress(float percent) {
        // Both values shift by (1 - percent) * 32 and stay 32 apart: 1.0 gives 0 and 32, 0.5 gives
        // 16 and 48, and 0 gives 32 and 64.
        primitiveData[3] = 0 + (int)((1.0F - percent) * (64 / 2));
        primitiveData[5] = 64 / 2 + (int)((1.0F - percent) * (64 / 2));
        primitiveData[7] = 1;
    }
}
