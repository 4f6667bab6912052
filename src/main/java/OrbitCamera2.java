/*
 * Moves a camera around a center point placed on a track, completing one loop per period.
 * setCenter fixes the center and its target position, and each update advances the phase. The
 * camera is then offset along the track by the sine and sideways by the cosine of the phase, both
 * scaled by amplitude, and made to look at the target using the track's up vector. The vectors,
 * transform, track and amplitude are static, so all instances share them and the most recent
 * constructor or setter call wins.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class OrbitCamera2 extends Scene {
    private float trackPosition;
    private int lateralOffset;
    private long elapsed;
    private long period = 5000L;
    private int height = 188;
    private static Vector3D cameraPos = new Vector3D(0, 0, 0);
    private static Vector3D lookDir = new Vector3D(0, 0, 4096);
    private static Vector3D upVec = new Vector3D(0, 4096, 0);
    /**
     * Stays at the origin until setCenter runs, so update aims at the origin before then.
     */
    private static Vector3D targetPos = new Vector3D(0, 0, 0);
    private static AffineTrans transform = new AffineTrans();
    private static TrackCamera track;
    private static float amplitude;

    static {
        new AffineTrans();
        new Vector3D(0, 0, 0);
    }

    public OrbitCamera2(int viewWidth, int viewHeight, TrackCamera track, float amplitude, int height) {
        super(10, 32767, 1024, viewWidth, viewHeight);
        this.track = track;
        this.amplitude = amplitude;
        this.elapsed = 0L;
        this.height = height;
    }

    public final void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public final void setPeriod(long period) {
        this.period = period;
    }

    public final void setCenter(float trackPosition, int lateralOffset, int height, int minHeight) {
        this.trackPosition = trackPosition;
        this.lateralOffset = lateralOffset;
        this.height = height;
        this.targetPos = this.track.getLateralPosition(this.trackPosition, this.lateralOffset, minHeight, this.targetPos);
    }

    public final void update(long delta) {
        this.elapsed = this.elapsed + delta;
        // Subtracts only one period per call; sine and cosine are periodic, so the phase stays
        // correct either way.
        if (this.elapsed > this.period) {
            this.elapsed = this.elapsed - this.period;
        }

        // circle around the center point once per period
        float trackOffset = this.trackPosition + (float) ((Math.sin(6.283185307179586 * this.elapsed / this.period) * this.amplitude) / track.getTotalLength());
        int lateralOffset = this.lateralOffset + (int) (Math.cos(6.283185307179586 * this.elapsed / this.period) * this.amplitude);
        cameraPos = track.getLateralPosition(trackOffset, lateralOffset, this.height, cameraPos);
        upVec.set(track.up[0], track.up[1], track.up[2]);
        lookDir.set(targetPos.x - cameraPos.x, targetPos.y - cameraPos.y, targetPos.z - cameraPos.z);
        super.viewTransform.lookAt(cameraPos, lookDir, upVec);
    }

}
