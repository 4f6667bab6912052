/*
 * Records a moving pose as timed keys in a byte buffer and plays them back as interpolated 3x4
 * matrices. setRotation stores a base pose; recordIfDue and record convert a matrix to a unit
 * quaternion plus position and append a key while the time is below nextRecordTime and at least
 * recordInterval past the last key. interpolate reads keys from a copy of those bytes until one is
 * at or after the asked time and blends from the previous key, starting from the base pose. rewind
 * returns to that start. The quaternion, position and time fields are shared between reading and
 * blending, so playback times should rise between rewinds.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PoseTrack {

    private ByteArrayOutputStream recordBuffer;
    private DataOutputStream recordStream;
    private ByteArrayInputStream playbackBuffer;
    private DataInputStream playbackStream;
    /**
     * Latest quaternion: from setRotation, from the last key recorded, or from the key that
     * playback has read up to.
     */
    private float quatW, quatX, quatY, quatZ;
    /**
     * Blend result; at the start of a blend it also holds the previous key for the dot test.
     */
    private float slerpW, slerpX, slerpY, slerpZ;
    /**
     * Previous key's quaternion, where a blend starts.
     */
    private float prevW, prevX, prevY, prevZ;
    private float posX, posY, posZ;
    private float outPosX, outPosY, outPosZ;
    private float prevPosX, prevPosY, prevPosZ;
    /**
     * Base pose from setRotation, restored by rewind so that playback starts blending from it.
     */
    private float baseQuatW, baseQuatX, baseQuatY, baseQuatZ;
    private float basePosX, basePosY, basePosZ;
    private float[] quatScratch;
    /**
     * Maps each axis to the next one (0 to 1, 1 to 2, 2 to 0) to find the two axes other than the
     * largest.
     */
    private int[] axisOrder = new int[] {
        1, 2, 0
    };
    private long playbackTime;
    private long prevKeyTime;
    private long lastRecordTime;
    /**
     * Minimum gap between recorded keys.
     */
    private long recordInterval;
    private long startTimestamp;
    /**
     * Keys are recorded only for timestamps below this; record sets it to 0.
     */
    private long nextRecordTime;
    /**
     * Rate of the last key read, restored by multiplying the stored byte by 5.
     */
    private int rateLevel;
    private int stepSize;
    private boolean reachedEnd;

    /**
     * interval is the minimum gap between keys, and timestamp the recording limit that
     * setRotation, reset and rewind restore.
     */
    public PoseTrack(long interval, long timestamp) {
        recordInterval = interval;
        nextRecordTime = timestamp;
        startTimestamp = timestamp;
        recordBuffer = null;
        recordStream = null;
        playbackStream = null;
        playbackBuffer = null;
        quatScratch = new float[4];
        lastRecordTime = 0L;
        reachedEnd = false;
    }

    public final void release() {
        recordBuffer = null;
        recordStream = null;
        playbackBuffer = null;
        playbackStream = null;
        quatScratch = null;
    }

    public final void setRotation(float[] m) {
        // Rotation part of the 3x4 matrix to a unit quaternion
        float trace = m[0] + m[4] + m[8];
        // With a positive trace, w is found first and the other components are divided by 4w; for
        // example the identity gives trace 3, s 2, w 1 and x = y = z = 0.
        if (trace > 0.0F) {
            float s = (float) Math.sqrt(trace + 1.0F);
            quatW = s / 2.0F;
            s = 0.5F / s;
            quatX = (m[7] - m[5]) * s;
            quatY = (m[2] - m[6]) * s;
            quatZ = (m[3] - m[1]) * s;
        } else {
            // Otherwise the largest diagonal entry is chosen; m[k << 2] reads index 0, 4 or 8.
            int largIdx = 0;
            if (m[4] > m[0])
                largIdx = 1;
            if (m[8] > m[largIdx << 2])
                largIdx = 2;
            // For example, largIdx 2 gives i 0 and j 1.
            int i = axisOrder[largIdx];
            int j = axisOrder[i];
            float s = (float) Math.sqrt(m[largIdx << 2] - (m[i << 2] + m[j << 2]) +
                    1.0D);
            quatScratch[largIdx] = s * 0.5F;
            float f = 0.0F;
            // When s is 0, f stays 0 rather than dividing by zero.
            if (s != 0.0D) {
                f = 0.5F / s;
            }
            quatScratch[3] = (m[i + j * 3] - m[j + i * 3]) * f;
            quatScratch[i] = (m[largIdx + i * 3] + m[i + largIdx * 3]) * f;
            quatScratch[j] = (m[largIdx + j * 3] + m[j + largIdx * 3]) * f;
            quatX = quatScratch[0];
            quatY = quatScratch[1];
            quatZ = quatScratch[2];
            quatW = quatScratch[3];
        }

        // Renormalizes to remove rounding error.
        float mag = (float) Math.sqrt(
            quatX * quatX + quatY * quatY + quatZ * quatZ + quatW * quatW);
        quatX /= mag;
        quatY /= mag;
        quatZ /= mag;
        quatW /= mag;

        baseQuatX = quatX;
        baseQuatY = quatY;
        baseQuatZ = quatZ;
        baseQuatW = quatW;
        // m[9], m[10] and m[11] hold the translation.
        posX = m[9];
        basePosX = posX;
        posY = m[10];
        basePosY = posY;
        posZ = m[11];
        basePosZ = posZ;

        // Clears the playback times and end flag and reopens recording up to startTimestamp; the
        // stream position is not moved.
        prevKeyTime = 0L;
        playbackTime = 0L;
        nextRecordTime = startTimestamp;
        reachedEnd = false;
    }

    /**
     * Discards all recorded keys and any playback copy; the base pose is kept.
     */
    public final void reset(byte[] extra) {
        recordBuffer = null;
        recordStream = null;
        playbackStream = null;
        playbackBuffer = null;
        prevKeyTime = 0L;
        playbackTime = 0L;
        lastRecordTime = 0L;
        nextRecordTime = startTimestamp;
        reachedEnd = false;
    }

    public final void record(float[] m, long timestamp, int rate, int step,
        boolean eof, int extra) {
        // Backdates lastRecordTime by one interval so the gap test passes and this key is written
        // even right after another, as long as timestamp is below nextRecordTime.
        lastRecordTime = timestamp - recordInterval;
        recordIfDue(m, timestamp, rate, step, eof, extra);
        // With nextRecordTime 0, recordIfDue writes nothing for non-negative timestamps until
        // setRotation, reset or rewind restores it.
        nextRecordTime = 0L;
    }

    public final void recordIfDue(float[] m, long timestamp, int rate,
        int step, boolean eof, int extra) {
        float trace = m[0] + m[4] + m[8];

        if (timestamp >= nextRecordTime) {
            return;
        }

        if (timestamp < nextRecordTime &&
            timestamp - lastRecordTime >= recordInterval) {
            lastRecordTime = timestamp;

            // The first key starts a new buffer and drops any playback copy taken from an older
            // one.
            if (recordBuffer == null) {
                recordBuffer = new ByteArrayOutputStream();
                recordStream = new DataOutputStream(recordBuffer);
                playbackStream = null;
                playbackBuffer = null;
            }

            if (trace > 0.0F) {
                float s = (float) Math.sqrt(trace + 1.0F);
                quatW = s / 2.0F;
                s = 0.5F / s;
                quatX = (m[7] - m[5]) * s;
                quatY = (m[2] - m[6]) * s;
                quatZ = (m[3] - m[1]) * s;
            } else {
                int largIdx = 0;
                if (m[4] > m[0])
                    largIdx = 1;
                if (m[8] > m[largIdx << 2])
                    largIdx = 2;
                int i = axisOrder[largIdx];
                int j = axisOrder[i];
                float s = (float) Math.sqrt(m[largIdx << 2] -
                        (m[i << 2] + m[j << 2]) + 1.0D);
                quatScratch[largIdx] = s * 0.5F;
                float f = 0.0F;
                if (s != 0.0D) {
                    f = 0.5F / s;
                }
                quatScratch[3] = (m[i + j * 3] - m[j + i * 3]) * f;
                quatScratch[i] = (m[largIdx + i * 3] + m[i + largIdx * 3]) * f;
                quatScratch[j] = (m[largIdx + j * 3] + m[j + largIdx * 3]) * f;
                quatX = quatScratch[0];
                quatY = quatScratch[1];
                quatZ = quatScratch[2];
                quatW = quatScratch[3];
            }

            float mag = (float) Math.sqrt(
                quatX * quatX + quatY * quatY + quatZ * quatZ + quatW * quatW);
            quatX /= mag;
            quatY /= mag;
            quatZ /= mag;
            quatW /= mag;

            // Key layout: quaternion, position, time, rate/5, step/5, flag, extra
            try {
                // Each key is 43 bytes: seven 4-byte floats, an 8-byte time, three single bytes
                // and a 4-byte int; interpolate must read the same fields in the same order.
                recordStream.writeInt(Float.floatToIntBits(quatX));
                recordStream.writeInt(Float.floatToIntBits(quatY));
                recordStream.writeInt(Float.floatToIntBits(quatZ));
                recordStream.writeInt(Float.floatToIntBits(quatW));
                recordStream.writeInt(Float.floatToIntBits(m[9]));
                recordStream.writeInt(Float.floatToIntBits(m[10]));
                recordStream.writeInt(Float.floatToIntBits(m[11]));
                recordStream.writeLong(timestamp);
                // Dividing by 5 drops the remainder and lets the value fit a signed byte on
                // read-back. For example, 103 is stored as 20 and reads as 100, 639 reads as 635,
                // and 640 wraps to -128 and reads as -640.
                recordStream.writeByte(rate / 5);
                recordStream.writeByte(step / 5);
                recordStream.writeBoolean(eof);
                recordStream.writeInt(extra);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Builds a playback copy if there is none and moves it back to its mark, which is the start
     * unless a mark was set. It then restores the base pose, so the first key is blended from it.
     */
    public final void rewind() {
        if (playbackStream == null && recordBuffer != null) {
            playbackBuffer = new ByteArrayInputStream(recordBuffer.toByteArray());
            playbackStream = new DataInputStream(playbackBuffer);
        }

        if (playbackStream != null) {
            try {
                playbackStream.reset();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        quatX = baseQuatX;
        quatY = baseQuatY;
        quatZ = baseQuatZ;
        quatW = baseQuatW;
        posX = basePosX;
        posY = basePosY;
        posZ = basePosZ;

        prevKeyTime = 0L;
        playbackTime = 0L;
        // Clearing the last key time and restoring the limit lets recording resume.
        lastRecordTime = 0L;
        nextRecordTime = startTimestamp;
        reachedEnd = false;
    }

    /**
     * Fills out with the pose at timestamp, or returns it unchanged if nothing was ever recorded.
     */
    public final float[] interpolate(float[] out, long timestamp) {
        if (playbackBuffer == null && recordBuffer == null) {
            return out;
        }

        try {
            // Past the last key, out[10] is set to -10000 and the rest of out is left as it was.
            if (playbackStream != null && playbackTime < timestamp &&
                playbackStream.available() == 0) {
                out[10] = -10000.0F;
                return out;
            }

            // The first call builds the playback copy from the bytes recorded so far; keys
            // recorded after this are not in it.
            if (playbackBuffer == null && recordBuffer != null) {
                playbackBuffer = new ByteArrayInputStream(
                        recordBuffer.toByteArray());
                playbackStream = new DataInputStream(playbackBuffer);
            }

            if (playbackTime < timestamp && playbackStream.available() == 0) {
                out[10] = -10000.0F;
                return out;
            }

            // The current key becomes the previous one and the next key is read. The recursive
            // call repeats this until a key reaches timestamp, so a large time jump reads several
            // keys in one call.
            if (playbackTime < timestamp) {
                slerpX = quatX;
                prevX = slerpX;
                slerpY = quatY;
                prevY = slerpY;
                slerpZ = quatZ;
                prevZ = slerpZ;
                slerpW = quatW;
                prevW = slerpW;
                prevPosX = posX;
                prevPosY = posY;
                prevPosZ = posZ;
                prevKeyTime = playbackTime;

                quatX = Float.intBitsToFloat(playbackStream.readInt());
                quatY = Float.intBitsToFloat(playbackStream.readInt());
                quatZ = Float.intBitsToFloat(playbackStream.readInt());
                quatW = Float.intBitsToFloat(playbackStream.readInt());
                posX = Float.intBitsToFloat(playbackStream.readInt());
                posY = Float.intBitsToFloat(playbackStream.readInt());
                posZ = Float.intBitsToFloat(playbackStream.readInt());
                playbackTime = playbackStream.readLong();
                rateLevel = playbackStream.readByte() * 5;
                stepSize = playbackStream.readByte() * 5;
                reachedEnd = playbackStream.readBoolean();
                // The trailing int is read and discarded so the stream stays aligned to whole
                // keys.
                playbackStream.readInt();
                return interpolate(out, timestamp);
            }

            // Fraction between the two keys: previous 100, next 200 and timestamp 150 give t 0.5;
            // the cast to float makes this a float division.
            float t = (float) (timestamp - prevKeyTime) /
                (playbackTime - prevKeyTime);

            // Normalized linear blend, taking the shorter way round
            float dot = slerpX * quatX + slerpY * quatY + slerpZ * quatZ +
                slerpW * quatW;
            // A negative dot puts the target on the far side; blending toward its negation gives
            // the same rotation the shorter way, and t 1 gives minus the target quaternion.
            if (dot < 0.0F) {
                slerpX = prevX - t * (quatX + prevX);
                slerpY = prevY - t * (quatY + prevY);
                slerpZ = prevZ - t * (quatZ + prevZ);
                slerpW = prevW - t * (quatW + prevW);
            } else {
                slerpX = prevX + t * (quatX - prevX);
                slerpY = prevY + t * (quatY - prevY);
                slerpZ = prevZ + t * (quatZ - prevZ);
                slerpW = prevW + t * (quatW - prevW);
            }

            // Normalizing makes the blend a unit quaternion, so the matrix below is a pure
            // rotation.
            float mag = (float) Math.sqrt(slerpX * slerpX + slerpY * slerpY +
                    slerpZ * slerpZ + slerpW * slerpW);
            slerpX /= mag;
            slerpY /= mag;
            slerpZ /= mag;
            slerpW /= mag;

            outPosX = prevPosX + t * (posX - prevPosX);
            outPosY = prevPosY + t * (posY - prevPosY);
            outPosZ = prevPosZ + t * (posZ - prevPosZ);

            // Builds the rotation in the same element order that setRotation reads; for example,
            // out[7] - out[5] = 4xw, which matches x = (m[7] - m[5]) / 4w there.
            double xx = slerpX * slerpX;
            double xy = slerpX * slerpY;
            double xz = slerpX * slerpZ;
            double xw = slerpX * slerpW;
            double yy = slerpY * slerpY;
            double yz = slerpY * slerpZ;
            double yw = slerpY * slerpW;
            double zz = slerpZ * slerpZ;
            double zw = slerpZ * slerpW;

            out[0] = (float) (1.0D - 2.0D * (yy + zz));
            out[1] = (float) (2.0D * (xy - zw));
            out[2] = (float) (2.0D * (xz + yw));
            out[3] = (float) (2.0D * (xy + zw));
            out[4] = (float) (1.0D - 2.0D * (xx + zz));
            out[5] = (float) (2.0D * (yz - xw));
            out[6] = (float) (2.0D * (xz - yw));
            out[7] = (float) (2.0D * (yz + xw));
            out[8] = (float) (1.0D - 2.0D * (xx + yy));
            // The position is blended linearly with the same t.
            out[9] = outPosX;
            out[10] = outPosY;
            out[11] = outPosZ;
        } catch (Exception e) {
            e.getMessage();
        }
        return out;
    }

    /**
     * For example, rateLevel 20 gives 10000.
     */
    public final float getRate() {
        return rateLevel * 500.0F;
    }

    public final int getStepSize() {
        return stepSize;
    }

    /**
     * End flag of the last key read.
     */
    public final boolean isEnded() {
        return reachedEnd;
    }
}
