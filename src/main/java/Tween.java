/**
 * Moves a 2D point through keyframes copied from one row of a flat int table, either linearly or
 * along cubic Hermite curves whose tangents are half the gap between neighbouring keys. The
 * constructor splits the row into keys, and prepare() counts them and, for curves, builds
 * tangents. update(time) wraps the time into the duration, finds the segment and writes x, y into
 * values. The last segment runs from the last key back to the first until the duration ends, so
 * the path is closed. stop() nulls every array but leaves keyCount, so update must not follow it.
 */
public final class Tween {
    /**
     * Holds x, y pairs, one per key, plus one extra pair copied from key 0 for the end of the
     * wrapping segment.
     */
    public float[] tangents;
    /**
     * startPoint and endPoint are scratch points shared by interpolate and computeTangents.
     */
    private int[] startPoint;
    private int[][] keys;
    private int[] endPoint;
    private boolean linear;
    /**
     * Stays 0 when no key data was given, which makes update do nothing.
     */
    public int keyCount;
    private long duration;
    /**
     * Output point written by each successful update.
     */
    public int[] values;
    
    // each key is stored as three ints: time, x, y
    public Tween(final int[][] keyData, final int index, final long duration, final boolean linear) {
        this.linear = linear;
        this.startPoint = new int[2];
        this.endPoint = new int[2];
        this.values = new int[2];
        this.keyCount = 0;
        this.duration = duration;
        if (keyData != null && keyData[index] != null) {
            // Ints beyond a multiple of 3 are dropped, so 10 ints give 3 keys.
            this.keys = new int[keyData[index].length / 3][];
            for (int i = 0; i < keyData[index].length / 3; ++i) {
                this.keys[i] = new int[3];
                System.arraycopy(keyData[index], i * 3, this.keys[i], 0, 3);
            }
            this.prepare();
        }
    }
    
    public final void stop() {
        this.tangents = null;
        this.startPoint = null;
        this.endPoint = null;
        this.values = null;
        this.keys = null;
    }
    
    private void prepare() {
        if (this.keys == null) {
            return;
        }
        this.keyCount = this.keys.length;
        if (!this.linear) {
            // Sized for keyCount pairs plus the extra wrap pair.
            this.tangents = new float[(this.keyCount + 1) * 2];
            this.computeTangents();
        }
    }
    
    public final void update(long time) {
        if (this.keyCount < 2) {
            return;
        }
        // Only times past the duration wrap: with duration 1000, 2500 becomes 500, while 1000
        // stays and ends the last segment at progress 1.
        if (time > this.duration) {
            time %= this.duration;
        }
        // With two keys, time before key 1 is measured from 0; keys at 0 and 400 at time 100 give
        // progress 0.25.
        if (this.keyCount == 2 && time <= this.keys[1][0]) {
            this.interpolate((float)time / this.keys[1][0], 0);
            return;
        }
        // The search takes the latest key strictly before time. A time at or before key 0's time
        // matches none and leaves values unchanged.
        for (int i = this.keyCount - 1; i >= 0; --i) {
            if (this.keys[i][0] < time) {
                float progress;
                if (i == 0) {
                    progress = (float)(time - this.keys[i][0]) / (this.keys[i + 1][0] - this.keys[i][0]);
                }
                else if (i == this.keyCount - 1) {
                    // Keys at 0, 400 and 800 with duration 1200 at time 1000 give i = 2 and
                    // progress 200/400 = 0.5, heading toward key 0.
                    progress = (float)(time - this.keys[i][0]) / (this.duration - this.keys[i][0]);
                }
                else {
                    progress = (float)(time - this.keys[i][0]) / (this.keys[i + 1][0] - this.keys[i][0]);
                }
                this.interpolate(progress, i);
                return;
            }
        }
    }
    
    private void interpolate(final float t, final int index) {
        this.startPoint[0] = this.keys[index][1];
        this.startPoint[1] = this.keys[index][2];
        if (index == this.keys.length - 1) {
            // From the last key the segment ends at key 0.
            this.endPoint[0] = this.keys[0][1];
            this.endPoint[1] = this.keys[0][2];
        }
        else {
            this.endPoint[0] = this.keys[index + 1][1];
            this.endPoint[1] = this.keys[index + 1][2];
        }
        if (this.linear) {
            // The int cast truncates toward zero.
            this.values[0] = (int)(this.startPoint[0] + t * (this.endPoint[0] - this.startPoint[0]));
            this.values[1] = (int)(this.startPoint[1] + t * (this.endPoint[1] - this.startPoint[1]));
            return;
        }
        // cubic Hermite basis functions
        final float t2 = t * t;
        final float t3 = t2 * t;
        final float h00 = 2.0f * t3 - 3.0f * t2 + 1.0f;
        final float h10 = t3 - 2.0f * t2 + t;
        final float h01 = -2.0f * t3 + 3.0f * t2;
        final float h11 = t3 - t2;
        // For the last segment, index + 1 reads the extra wrap tangent pair.
        this.values[0] = (int)(h00 * this.startPoint[0] + h10 * this.tangents[index * 2] + h01 * this.endPoint[0] + h11 * this.tangents[(index + 1) * 2]);
        this.values[1] = (int)(h00 * this.startPoint[1] + h10 * this.tangents[index * 2 + 1] + h01 * this.endPoint[1] + h11 * this.tangents[(index + 1) * 2 + 1]);
    }
    
    public final void computeTangents() {
        if (this.keyCount > 1) {
            this.tangents[0] = 0.0f;
            this.tangents[1] = 0.0f;
            this.tangents[(this.keyCount - 1) * 2] = 0.0f;
            this.tangents[(this.keyCount - 1) * 2 + 1] = 0.0f;
            // Here startPoint holds the following key and endPoint the preceding one, both
            // wrapping. For x values 0, 10 and 30, key 1 gets 0.5 × (30 − 0) = 15 and key 0 gets
            // 0.5 × (10 − 30) = −10.
            for (int i = 0; i < this.keyCount; ++i) {
                if (i == this.keyCount - 1) {
                    this.startPoint[0] = this.keys[0][1];
                    this.startPoint[1] = this.keys[0][2];
                }
                else {
                    this.startPoint[0] = this.keys[i + 1][1];
                    this.startPoint[1] = this.keys[i + 1][2];
                }
                if (i == 0) {
                    this.endPoint[0] = this.keys[this.keys.length - 1][1];
                    this.endPoint[1] = this.keys[this.keys.length - 1][2];
                }
                else {
                    this.endPoint[0] = this.keys[i - 1][1];
                    this.endPoint[1] = this.keys[i - 1][2];
                }
                this.tangents[i * 2] = 0.5f * (this.startPoint[0] - this.endPoint[0]);
                this.tangents[i * 2 + 1] = 0.5f * (this.startPoint[1] - this.endPoint[1]);
            }
            // The extra pair repeats key 0's tangent so the closing segment ends with the same
            // slope it starts the loop with.
            this.tangents[this.keyCount * 2] = this.tangents[0];
            this.tangents[this.keyCount * 2 + 1] = this.tangents[1];
        }
    }
}
