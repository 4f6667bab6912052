/*
 * Packs the race state into bytes for the other player and unpacks the packets received from them.
 * Callers put entries into outgoing, either directly or through writeState, and encode writes
 * them. onData merges each received packet into values and raises flags for the setup, loaded and
 * rematch keys. Entries stay in both tables until a caller removes them, so one encode after
 * another resends the same data.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The packet of the two-player race: a table of Byte keys to Boolean, int[] or float[] values.
 * Keys: 1 rider matrix (int[12]), 3 loaded, 4 setup (rider, stage), 5 rider state (float[14]),
 * 6 rematch. A packet is a count, then per entry the key, a type byte and the value.
 */
public final class Message {
    private static final byte BOOLEAN = 0;
    private static final byte INTS = 1;
    private static final byte FLOATS = 2;
    /**
     * Entries to send, keyed by Byte.
     */
    public Hashtable outgoing = new Hashtable();
    /**
     * Every entry received so far; a later packet overwrites the same key.
     */
    public Hashtable values = new Hashtable();
    public boolean ready;
    /**
     * Set once a whole packet has been read; cleared only by callers.
     */
    public boolean dirty;
    /**
     * Set when a rematch (key 6) arrives.
     */
    public boolean pending;
    /**
     * Set by a received loaded key (3) and cleared by any rematch, whether sent or received.
     */
    boolean peerReady;
    boolean initReceived;

    /** Puts the rider state under key 5. */
    public final void writeState(float prevPosition, float position, int prevLane, int lane, int extentX, float speed, Vector3D2 normal, int action, boolean boosting, boolean powerUp) {
        // Slots 5 and 6 are left at 0; lanes and extent are carried as floats.
        float[] state = new float[14];
        state[0] = prevPosition;
        state[1] = position;
        state[2] = prevLane;
        state[3] = lane;
        state[4] = extentX;
        state[7] = speed;
        state[8] = normal.x;
        state[9] = normal.y;
        state[10] = normal.z;
        state[11] = action;
        state[12] = boosting ? 1.0F : 0.0F;
        state[13] = powerUp ? 1.0F : 0.0F;
        // Replaces the previous state, so only the latest one is sent.
        outgoing.put(new Byte((byte) 5), state);
    }

    public final byte[] encode() {
        if (outgoing.containsKey(new Byte((byte) 6))) {
            peerReady = false;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The count, each array length and each key take one byte apiece.
            dos.writeByte(outgoing.size());
            for (Enumeration e = outgoing.keys(); e.hasMoreElements();) {
                Byte key = (Byte) e.nextElement();
                Object value = outgoing.get(key);
                dos.writeByte(key.byteValue());
                if (value instanceof Boolean) {
                    dos.writeByte(BOOLEAN);
                    dos.writeBoolean(((Boolean) value).booleanValue());
                } else if (value instanceof int[]) {
                    int[] ints = (int[]) value;
                    dos.writeByte(INTS);
                    dos.writeByte(ints.length);
                    for (int i = 0; i < ints.length; i++) {
                        dos.writeInt(ints[i]);
                    }
                } else {
                    float[] floats = (float[]) value;
                    dos.writeByte(FLOATS);
                    dos.writeByte(floats.length);
                    for (int i = 0; i < floats.length; i++) {
                        dos.writeFloat(floats[i]);
                    }
                }
            }
            dos.close();
            return bos.toByteArray();
        } catch (Exception ex) {
            return null;
        }
    }

    /** Reads one packet of length bytes into values. */
    public final void onData(byte[] data, int length) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, length));
            int count = dis.readUnsignedByte();
            for (int n = 0; n < count; n++) {
                Byte key = new Byte(dis.readByte());
                byte type = dis.readByte();
                if (type == BOOLEAN) {
                    values.put(key, new Boolean(dis.readBoolean()));
                } else {
                    // Both array types carry a one-byte length; any type other than 0 or 1 is read
                    // as floats.
                    int size = dis.readUnsignedByte();
                    if (type == INTS) {
                        int[] ints = new int[size];
                        for (int i = 0; i < size; i++) {
                            ints[i] = dis.readInt();
                        }
                        values.put(key, ints);
                    } else {
                        float[] floats = new float[size];
                        for (int i = 0; i < size; i++) {
                            floats[i] = dis.readFloat();
                        }
                        values.put(key, floats);
                    }
                }
                // Flags are raised as each entry is read, before the rest of the packet.
                switch (key.byteValue()) {
                    case 3:
                        peerReady = true;
                        break;
                    case 4:
                        initReceived = true;
                        break;
                    case 6:
                        pending = true;
                        peerReady = false;
                        break;
                }
            }
            // When a read fails part way, the entries already read stay in values and dirty is not
            // set.
            dirty = true;
        } catch (Exception ex) {
        }
    }
}
