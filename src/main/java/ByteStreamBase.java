/**
 * A two-player link. Each exchange sends the message's outgoing packet once it is marked ready
 * and hands received bytes to the message. The link counts as connected only once the peer's
 * setup packet has arrived, so the race is set up with the peer's choices.
 */
public abstract class ByteStreamBase {
    public Message message = new Message();
    protected Message receiver = message;
    protected byte[] sendBuffer;
    protected byte[] receiveBuffer;
    protected boolean connected;
    public String errorMessage;

    public abstract void start();

    public abstract void stop();

    public abstract boolean isDone();

    public void exchange() {
        if (message.ready) {
            sendBuffer = message.encode();
            message.ready = false;
        }
    }

    public final boolean isConnected() {
        return connected && message.initReceived;
    }

    public final boolean isLinkAlive() {
        return connected;
    }

    public final boolean isPeerReady() {
        return message.peerReady;
    }

    public final boolean isRestartRequested() {
        return message.pending;
    }
}
