import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Straight-flying missiles (two slots). The base pool moves them along the track and reports
 * the vehicles they hit; each live missile is drawn as a sprite with its trail.
 */
public final class HighlightGroup extends EffectPool {
    private CameraRig[] trails;

    public HighlightGroup(TrackCamera track, int rgb) {
        super(2, track);
        trails = new CameraRig[2];
        for (int i = 0; i < 2; ++i) {
            trails[i] = new CameraRig(4);
        }
    }

    public final void update(long dt) {
        super.update(dt);
        for (int i = 0; i < capacity; ++i) {
            if (lifetimes[i] > 0L) {
                trails[i].setPosition(positions[i].x, positions[i].y, positions[i].z);
            } else {
                trails[i].tracking = false;
            }
        }
    }

    public final void render(Scene scene, Graphics3D g, Effect3D effect) {
        for (int i = 0; i < capacity; ++i) {
            if (lifetimes[i] > 0L) {
                trails[i].render(scene, g, effect);
                StageLoader.fadeSprite.setTranslation(positions[i].x, positions[i].y, positions[i].z);
                StageLoader.fadeSprite.render(scene, g, effect);
            }
        }
        fallbackNode.render(scene, g, effect);
    }
}
