import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.DiscoveryAgent;
import javax.microedition.io.Connector;

/**
 * The host: offers the race service, sends the level to the player who joins, then answers each
 * of their packets with its own latest one.
 */
public final class LocalLink extends Link implements Runnable {
    private byte[] level;
    private volatile byte[] own;
    private volatile byte[] other;
    private volatile boolean started;
    private volatile L2CAPConnectionNotifier notifier;

    public LocalLink(byte[] level) {
        this.level = level;
        new Thread(this).start();
    }

    public final void run() {
        L2CAPConnection connection = null;
        try {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            notifier = (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:" + InputSource.uuid
                    + ";name=BT;ReceiveMTU=512;TransmitMTU=512");
            if (closed) notifier.close(); // closed while the service opened: accept fails at once
            connection = notifier.acceptAndOpen();
            connection.send(level);
            started = true;
            byte[] buffer = new byte[connection.getReceiveMTU()];
            while (!closed) {
                int length = connection.receive(buffer);
                byte[] packet = new byte[length];
                System.arraycopy(buffer, 0, packet, 0, length);
                other = packet;
                byte[] reply = own;
                connection.send(reply != null ? reply : new byte[1]);
            }
        } catch (Exception e) {
            closed = true;
        }
        try {
            if (connection != null) connection.close();
            if (notifier != null) notifier.close();
        } catch (Exception e) {
        }
    }

    /** Closing the notifier ends a wait for a player who never joins. */
    public final void close() {
        super.close();
        try {
            if (notifier != null) notifier.close();
        } catch (Exception e) {
        }
    }

    public final byte[] receiveLevel() {
        return level;
    }

    public final boolean isStarted() {
        return started && !closed;
    }

    public final void send(byte[] packet) {
        own = packet;
    }

    public final byte[] receive() {
        return other;
    }
}
