import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Serializes a twelve-float matrix, an enabled flag and a slot number to and from a byte array,
 * with loaded reporting whether the last load read every value.
 */
public final class TransformState {
    public float[] matrix = new float[12];
    public boolean enabled = false;
    public int slot;
    public boolean loaded = false;

    public TransformState() {
        this.slot = 0;
    }

    /**
     * Reads in the same order that save writes: twelve big-endian int bit patterns as floats, one
     * boolean byte and an int, 53 bytes in all. A short array throws partway through, so loaded is
     * reset to false but the matrix keeps whatever was already read; null leaves every other field
     * unchanged.
     */
    public final void load(byte[] data) {
        if (data == null) {
            this.loaded = false;
            return;
        }

        try {
            this.loaded = true;
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteIn);
            for (int i = 0; i < this.matrix.length; i++) {
                this.matrix[i] = Float.intBitsToFloat(in.readInt());
            }
            this.enabled = in.readBoolean();
            this.slot = in.readInt();
            in.close();
            byteIn.close();
        } catch (Exception e) {
            this.loaded = false;
        }
    }

    public final byte[] save() {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            for (int i = 0; i < this.matrix.length; i++) {
                out.writeInt(Float.floatToIntBits(this.matrix[i]));
            }
            out.writeBoolean(this.enabled);
            out.writeInt(this.slot);
            byte[] bytes = byteOut.toByteArray();
            out.close();
            byteOut.close();
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }
}
