/**
 * The player who joined: the level and the host's packets come through the client connection.
 */
public final class RemoteLink extends Link {
    private BluetoothLink connection;

    public RemoteLink(BluetoothLink connection) {
        this.connection = connection;
    }

    /**
     * The level is the connection's receive buffer, readable once the connection reports
     * connected; null otherwise.
     */
    public final byte[] receiveLevel() {
        return connection != null && connection.connected ? connection.receiveBuffer : null;
    }

    public final boolean isStarted() {
        return connection != null && connection.connected && !connection.closed;
    }

    public final void send(byte[] packet) {
        if (connection != null) {
            // ORs this link's closed flag into the connection, so a close reaches it only with the
            // next send and is never cleared here.
            connection.closed |= closed;
            connection.pendingSend = packet;
        }
    }

    public final byte[] receive() {
        return connection != null && connection.replied ? connection.replyBuffer : null;
    }
}
