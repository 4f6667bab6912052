/*
 * Serves one L2CAP client over Bluetooth as a byte stream. start() makes the device discoverable,
 * opens a connection notifier and starts a thread whose run() waits in acceptAndOpen for a client.
 * Once a client is connected, each exchange() call sends the pending sendBuffer and passes any
 * ready packet to the receiver. The fields state and finished are shared between that thread and
 * callers: 3 means waiting for a client, 5 means connected and 4 means stopped, and isDone()
 * reports only state 4, which stop() sets.
 */
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothServer extends ByteStreamBase implements Runnable {

    /**
     * Service UUID put into the connection URL below, so clients find the service by this value.
     */
    public static final UUID serviceUuid = new UUID("102030405060708090A0B0C0D0E0F011", false);

    private LocalDevice localDevice;
    private L2CAPConnectionNotifier serverNotifier;
    private L2CAPConnection clientConnection = null;
    private int state;
    private boolean finished;

    public final void start() {
        try {
            localDevice = LocalDevice.getLocalDevice();
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            String serverName = "L2CAPServerExample";

            try {
                StringBuffer connectionUrl = new StringBuffer();
                connectionUrl.append("btl2cap://").append("localhost")
                        .append(":").append(serviceUuid.toString())
                        .append(";name=").append(serverName)
                        .append(";ReceiveMTU=512")
                        .append(";TransmitMTU=512");
                // The URL asks for a 512-byte receive and transmit MTU, but receiveBuffer is later
                // sized from the receive MTU that the accepted connection actually reports.
                serverNotifier = (L2CAPConnectionNotifier) Connector.open(connectionUrl.toString());
                
                ServiceRecord record = localDevice.getRecord(serverNotifier);
                DataElement psm = new DataElement(DataElement.U_INT_1, 255L);
                record.setAttributeValue(8, psm);
                record.setDeviceServiceClasses(0x400000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            finished = false;
            // This is set before the thread starts so that the first loop pass goes straight into
            // acceptAndOpen.
            state = 3;
            Thread thread = new Thread(this);
            thread.start();
        } catch (BluetoothStateException e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        while (!finished) {
            System.out.println("Thread alive");
            if (state == 3) {
                try {
                    // Blocks this thread until a client connects; any failure stops the server and
                    // ends the thread through the return below.
                    clientConnection = serverNotifier.acceptAndOpen();
                    RemoteDevice.getRemoteDevice(clientConnection);
                    receiveBuffer = new byte[clientConnection.getReceiveMTU()];
                    connected = true;
                    state = 5;
                    // Ending the loop here means the thread accepts a single client, and all later
                    // traffic goes through exchange().
                    finished = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    stop();
                    return;
                }
            }
        }
        System.out.println("Thread dead");
    }

    public final void exchange() {
        super.exchange();
        if (connected) {
            try {
                // sendBuffer holds at most one pending packet, and clearing it after the send
                // means each packet goes out only once.
                if (sendBuffer != null) {
                    clientConnection.send(sendBuffer);
                    sendBuffer = null;
                }
                // Checking ready() keeps receive from blocking the caller; bytesRead tells the
                // receiver how much of the reused receiveBuffer is valid.
                if (clientConnection.ready()) {
                    int bytesRead = clientConnection.receive(receiveBuffer);
                    receiver.onData(receiveBuffer, bytesRead);
                }
            } catch (Exception e) {
                // Any send or receive error closes the link and makes isDone() return true.
                stop();
            }
        }
    }

    public final boolean isDone() {
        if (state == 4) {
            return true;
        }
        return false;
    }

    public final void stop() {
        // Closing the notifier also ends an accept still waiting for a client, so a later host
        // is the only race service offered.
        if (clientConnection != null || serverNotifier != null) {
            try {
                if (clientConnection != null) clientConnection.close();
                serverNotifier.close();
            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
            }
        }
        connected = false;
        finished = true;
        state = 4;
    }

}
