/**
 * One side of a two-player race: the level index and the car states of the other side.
 */
public abstract class Link {
    public volatile boolean closed;

    /** The level packet, or null while it has not arrived. */
    public abstract byte[] receiveLevel();

    public abstract boolean isStarted();

    public abstract void send(byte[] packet);

    /** The other side's latest packet, or null. */
    public abstract byte[] receive();

    public void close() {
        closed = true;
    }
}
