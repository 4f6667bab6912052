/*
 * Client end of a Bluetooth L2CAP byte stream. start() makes the local device generally
 * discoverable, fetches the discovery agent, begins a device inquiry and launches a worker thread
 * that runs run(). The static accessors let outside code store the found devices, reset the
 * service index and set state 2. In state 2 run() searches each device in turn for the server's
 * service UUID and waits on lock after each search; once url is set it opens the connection. After
 * that, exchange() is polled to send pending bytes and pass received packets to the receiver, and
 * errors are left in errorMessage with a short code prefix.
 */
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothClient extends ByteStreamBase implements Runnable {
    private DiscoveryAgent agent = null;
    private L2CAPConnection connection = null;
    private int mtu = 0;
    public int deviceCount;
    private RemoteDevice[] devices;
    private int serviceIndex;
    /**
     * Progress code written from several threads and polled by run(): 0 starting, 1 inquiring, 2
     * searching services, 3 connecting, 5 connected, 4 stopped; only 4 makes isDone() true.
     */
    private volatile int state;
    /**
     * Monitor that run() holds across each service search and waits on, so whoever ends a search
     * must notify on it before run() moves to the next device.
     */
    Object lock = new Object();
    /**
     * Connection URL; run() switches to connecting as soon as this is non-null after a device's
     * search.
     */
    String url = null;
    /**
     * Ends the run() loop; set by stop() and also by a successful connect.
     */
    private boolean stopped;
    private UUID[] serviceUuids = {BluetoothServer.serviceUuid};

    public final void start() {
        this.state = 0;
        this.stopped = false;

        try {
            LocalDevice local = LocalDevice.getLocalDevice();
            local.setDiscoverable(DiscoveryAgent.GIAC);
            this.agent = local.getDiscoveryAgent();
        } catch (Exception e) {
            this.errorMessage = new StringBuffer().append("c1:").append(e.toString()).toString();
            e.printStackTrace();
        }

        if (this.agent == null) {
            this.errorMessage = "c2";
            return;
        } else {
            // The body runs once: success breaks out, and failure returns before the worker thread
            // is ever started.
            do {
                try {
                    this.state = 1;
                    // The device count restarts at zero for every inquiry.
                    this.deviceCount = 0;
                    this.agent.startInquiry(DiscoveryAgent.GIAC, new InquiryListener(this));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.errorMessage = new StringBuffer().append("c3:").append(e.toString()).toString();
                    return;
                }
            } while (true);
        }

        Thread thread;
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        // Keeps polling state until stopped is set; in state 1 it only spins until state 2
        // arrives.
        while (!this.stopped) {
            if (this.state == 2) {
                // Once every found device has been searched without yielding a URL, stop() ends
                // the attempt in state 4.
                if (this.serviceIndex < this.deviceCount) {
                    synchronized (this.lock) {
                        try {
                            // Searches only the device at serviceIndex; the lock is taken first so
                            // a notifier that synchronizes on lock cannot get in before wait()
                            // releases it.
                            this.agent.searchServices(null, this.serviceUuids, this.devices[this.serviceIndex], new InquiryListener(this));
                        } catch (Exception e) {
                            this.errorMessage = new StringBuffer().append("c4:").append(e.toString()).toString();
                            this.stop();
                            return;
                        }

                        // Waits for the listener to notify after each device's search. wait() requires
                        // holding the lock's monitor, which is held from before the search starts.
                        try {
                            this.lock.wait();
                        } catch (Exception e) {
                            this.errorMessage = new StringBuffer().append("c5:").append(e.toString()).toString();
                        }
                    }

                    // The index advances even when wait() threw, so a failed wait skips to the
                    // next device.
                    this.serviceIndex++;

                    if (this.url != null) {
                        this.state = 3;
                    }
                } else {
                    this.stop();
                }
            }

            if (this.state == 3) {
                try {
                    this.connection = (L2CAPConnection) Connector.open(this.url);
                    // Transmit MTU is stored alongside the receive buffer size taken from the
                    // receive MTU.
                    this.mtu = this.connection.getTransmitMTU();
                    // The receive buffer is sized to the receive MTU.
                    super.receiveBuffer = new byte[this.connection.getReceiveMTU()];
                    this.connected = true;
                    this.state = 5;
                    // Connecting also ends the worker thread; state stays 5 and exchange() takes
                    // over.
                    this.stopped = true;
                } catch (Exception e) {
                    this.errorMessage = new StringBuffer().append("c6:").append(e.toString()).toString();
                    e.printStackTrace();
                    // A failed open goes to state 4 instead of trying the remaining devices.
                    this.stop();
                }
            }
        }

        System.out.println("Thread dead");
    }

    public final void exchange() {
        // The base exchange() runs first, before this class sends or receives anything.
        super.exchange();

        if (this.connected) {
            try {
                if (super.sendBuffer != null) {
                    // At most one pending buffer is sent per call; clearing it marks nothing left
                    // to send.
                    this.connection.send(super.sendBuffer);
                    super.sendBuffer = null;
                }

                // Only one packet is taken per call, and only when one is already waiting, so the
                // call does not block on receive.
                if (this.connection.ready()) {
                    // receive() returns the packet length, which is passed with the reused buffer
                    // because the buffer may be longer than the data.
                    int recvLen = this.connection.receive(super.receiveBuffer);
                    this.receiver.onData(super.receiveBuffer, recvLen);
                }
            } catch (Exception e) {
                // Any send or receive failure closes the link and moves to state 4.
                this.stop();
            }
        }
    }

    /**
     * Callable from the worker thread or from the caller of exchange(); always ends in state 4
     * with connected cleared.
     */
    public final void stop() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.stopped = true;
        this.connected = false;
        this.state = 4;
    }

    public final boolean isDone() {
        if (this.state == 4) {
            return true;
        }
        return false;
    }

    /**
     * Stores the found devices and returns the same array.
     */
    static RemoteDevice[] setDevices(BluetoothClient self, RemoteDevice[] devices) {
        self.devices = devices;
        return devices;
    }

    static RemoteDevice[] getDevices(BluetoothClient self) {
        return self.devices;
    }

    /**
     * Ignores v and always sets and returns 0, so the service search starts from the first device.
     */
    static int resetServiceIndex(BluetoothClient self, int v) {
        self.serviceIndex = 0;
        return 0;
    }

    /**
     * Ignores v; moving to state 2 is what makes run() begin the per-device service search.
     */
    static int setSearchDone(BluetoothClient self, int v) {
        self.state = 2;
        return 2;
    }
}
