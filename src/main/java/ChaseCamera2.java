/*
 * Moves a camera along a looping track path. Each update advances a progress fraction, puts the
 * eye 300 units along the track's up vector from the current track point, and aims at a point 0.02
 * further along. Every field except segment is static, so all instances share one track, position
 * and pose.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Camera that follows a track path, placed above the track and
 * looking a little ahead along it.
 */
public final class ChaseCamera2 extends Scene {

    private static Vector3D eye = new Vector3D(0,0,0);
    private static Vector3D target = new Vector3D(0,0,0);
    private static Vector3D up = new Vector3D(0,4096,0);
    private static TrackCamera track;

    private static float progress;
    public int segment;

    public ChaseCamera2(int kind, int x, int y, int width, int height, TrackCamera track) {
        super(10, x, 619, width, height);
        this.track = track;
        progress = 0;
        update(0);
    }

    public final void update(long deltaTime) {
        float speed = track.getTotalLength() / 200000.0F;
        // Since speed is total length / 200000, each millisecond adds 10 / length; e.g. a length
        // of 200000 and deltaTime 40 adds 0.002. Past 1.0 it wraps by subtracting 1.
        progress += deltaTime / (speed * 20000.0F);
        if (progress > 1.0F) {
            progress -= 1.0F;
        }
        track.interpolate(progress, 31);
        segment = track.currentSegment;
        up.set(track.up[0], track.up[1], track.up[2]);
        // Up components use 4096 as 1.0, so *300 >> 12 gives a 300-unit offset; e.g. an up y of
        // 4096 adds 300.
        eye.x = track.pos[0] + (track.up[0] * 300 >> 12);
        eye.y = track.pos[1] + (track.up[1] * 300 >> 12);
        eye.z = track.pos[2] + (track.up[2] * 300 >> 12);
        track.interpolate(progress+0.02f, 1);
        target.set(track.pos[0] - eye.x, track.pos[1] - eye.y, track.pos[2] - eye.z);
        super.viewTransform.lookAt(eye, target, up);
    }
}
