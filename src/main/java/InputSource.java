import javax.bluetooth.UUID;

/**
 * State shared between a Bluetooth link's thread and the game: the last packets each way and the
 * link's flags.
 */
public abstract class InputSource {
    public static UUID uuid = new UUID("B7A1C0DE5EED4A11B0771E5000000004", false);
    public byte[] replyBuffer;
    public byte[] receiveBuffer;
    public volatile byte[] pendingSend;
    public volatile boolean connected;
    public volatile boolean ready;
    public volatile boolean closed;
    public volatile boolean replied;
}
