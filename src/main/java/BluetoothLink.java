/*
 * Opens an L2CAP Bluetooth link on its own thread, then passes request and reply packets through
 * buffers and flags inherited from InputSource. Without an address, the device is made
 * discoverable, the discovery agent picks a peer offering InputSource.uuid, and that peer's name
 * and address are added to the BTBuddies record store. With an address, a service search on that
 * device supplies the URL to open. Both paths size replyBuffer and receiveBuffer from the receive
 * MTU. The loop waits for one first packet, then sends pendingSend and blocks for its reply, until
 * closed is set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Runnable so the constructor can hand the object to a new thread; connecting, buddy storage and
 * the send loop all run there, not on the caller's thread.
 */
public final class BluetoothLink extends InputSource implements Runnable {
    /**
     * Either a Bluetooth device address given by the caller or null; in the null case run()
     * replaces it with the connection URL that selectService returns, and that URL is opened
     * directly.
     */
    private String address;
    /**
     * Set only on the discovery path; it stays null if getting the local device or making it
     * discoverable throws, and run() then ends at once.
     */
    private DiscoveryAgent agent;
    private L2CAPConnection link;
    /**
     * Largest packet the peer accepts, read from getTransmitMTU once a link is open; it stays 0 if
     * no link opens.
     */
    private int mtu;

    // Starts the connection thread; a null address means a peer is looked up first.
    public BluetoothLink(String address) {
        this.address = address;
        this.agent = null;
        this.link = null;
        this.mtu = 0;
        (new Thread(this)).start();
    }

    // Open the Bluetooth link.
    public final void run() {
        // Set while scanning the stored buddy list; it becomes true once any stored address equals
        // the connected peer's address.
        boolean alreadyAdded;
        if (this.address == null) {
            // Make this device discoverable and get its discovery agent.
            try {
                LocalDevice localDevice = LocalDevice.getLocalDevice();
                // The mode is passed as a raw int; if getLocalDevice or this call throws, agent
                // stays null and the check below ends run().
                localDevice.setDiscoverable(10390323);
                this.agent = localDevice.getDiscoveryAgent();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.agent == null)
                return;
            // Connect to a peer's service and remember the peer in the buddy list.
            try {
                // selectService returns a connection URL for some device offering
                // InputSource.uuid, or null when none is chosen; that URL replaces address and is
                // opened as an L2CAP connection.
                this.address = this.agent.selectService(InputSource.uuid, 0, false);
                if (this.address != null)
                    this.link = (L2CAPConnection) Connector.open(this.address);
                // If no URL was returned, link is still null here, so this lookup throws and the
                // outer catch marks the source closed.
                RemoteDevice RemoteDevice = javax.bluetooth.RemoteDevice.getRemoteDevice(this.link);
                // Passing false lets the stack answer from a cached name instead of asking the
                // peer again.
                String friendlyName = RemoteDevice.getFriendlyName(false);
                String deviceAddress = RemoteDevice.getBluetoothAddress();
                try {
                    RecordStore recordStore;
                    // The buddy list is one record, ID 1, laid out as an int count followed by
                    // count pairs of UTF strings, name then address; breaking out of this block
                    // goes straight to the MTU setup.
                    saveBuddy:
                    {
                        byte record[] = null;
                        ByteArrayInputStream byteIn = null;
                        DataInputStream dataIn = null;
                        try {
                            // Opening without create throws when the store does not exist yet,
                            // which is how a first save is detected.
                            recordStore = RecordStore.openRecordStore("BTBuddies", false);
                        } catch (RecordStoreException e) {
                            try {
                                recordStore = RecordStore.openRecordStore("BTBuddies", true);
                                try {
                                    // A new store gets one record holding count 1 and this peer's
                                    // pair; as the first record added to a fresh store it gets ID
                                    // 1, the ID the reader below uses.
                                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                                    DataOutputStream dataOut = new DataOutputStream(byteOut);
                                    dataOut.writeInt(1);
                                    dataOut.writeUTF(friendlyName);
                                    dataOut.writeUTF(deviceAddress);
                                    dataOut.close();
                                    byteOut.close();
                                    recordStore.addRecord(byteOut.toByteArray(), 0, byteOut.toByteArray().length);
                                    recordStore.closeRecordStore();
                                    // After this first save the store is already closed, so the
                                    // read-and-append path below is skipped.
                                    break saveBuddy;
                                } catch (IOException writeError) {
                                } catch (RecordStoreException writeError) {
                                }
                            } catch (RecordStoreException createError) {
                                // If even creating the store fails, no buddy is saved, but the
                                // link setup after this block still runs.
                                break saveBuddy;
                            }
                        }
                        try {
                            record = recordStore.getRecord(1);
                            byteIn = new ByteArrayInputStream(record);
                            dataIn = new DataInputStream(byteIn);
                            // Example: with stored pairs (A, 00AA) and (B, 00BB) and a peer at
                            // 00BB, count is 2, both names are read and dropped, and the second
                            // address sets alreadyAdded; names never take part in the match.
                            int count = dataIn.readInt();
                            alreadyAdded = false;
                            for (int i = 0; i < count; i++) {
                                dataIn.readUTF();
                                String entryAddress = dataIn.readUTF();
                                if (entryAddress.compareTo(deviceAddress) == 0) {
                                    alreadyAdded = true;
                                }
                            }
                            dataIn.close();
                            byteIn.close();
                            if (!alreadyAdded) {
                                // The record is read a second time so every stored pair can be
                                // copied behind a count one higher: two stored pairs become count
                                // 3, the two copied pairs, then the new name and address.
                                record = recordStore.getRecord(1);
                                byteIn = new ByteArrayInputStream(record);
                                dataIn = new DataInputStream(byteIn);
                                int oldCount = dataIn.readInt();
                                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                                DataOutputStream dataOut = new DataOutputStream(byteOut);
                                dataOut.writeInt(oldCount + 1);
                                for (int i = 0; i < oldCount; i++) {
                                    String s = dataIn.readUTF();
                                    dataOut.writeUTF(s);
                                    s = dataIn.readUTF();
                                    dataOut.writeUTF(s);
                                }
                                dataOut.writeUTF(friendlyName);
                                dataOut.writeUTF(deviceAddress);
                                dataOut.close();
                                byteOut.close();
                                // setRecord replaces record 1 in place, so the whole list stays in
                                // a single record.
                                recordStore.setRecord(1, byteOut.toByteArray(), 0, byteOut.toByteArray().length);
                            }
                        }
                        catch (IOException e) {
                        } catch (RecordStoreException e) {
                        } finally {
                            try {
                                // The store is closed whether the read or rewrite finished or
                                // stopped on an I/O or store error.
                                recordStore.closeRecordStore();
                            } catch (RecordStoreException closeError) {
                            }
                        }
                    }
                    // Both buffers are sized to the receive MTU, so any packet the peer sends
                    // fits in replyBuffer.
                    this.mtu = this.link.getTransmitMTU();
                    this.replyBuffer = new byte[this.link.getReceiveMTU()];
                    this.receiveBuffer = new byte[this.link.getReceiveMTU()];
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            } catch (Exception e) {
                // Earlier failures, such as a failed connect, mark the source closed and close
                // whatever link was already opened before the thread ends.
                e.printStackTrace();
                this.closed = true;
                if (this.link != null)
                    try {
                        this.link.close();
                    } catch (Exception closeError) {
                    }
                return;
            }
        } else {
            // Connect to the given address.
            try {
                // Searches the stored device for the race service, then opens a client link to
                // the URL its service record gives.
                final String[] url = new String[2];
                // Only the service callbacks do work: the first non-empty batch of records
                // supplies url[0], and search completion sets url[1] as the done flag.
                DiscoveryListener search = new DiscoveryListener() {
                    public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
                    }

                    public void inquiryCompleted(int type) {
                    }

                    // Later batches are ignored once url[0] is set, so the first record of the
                    // first batch wins; its URL asks for no authentication or encryption and does
                    // not require this device to be master.
                    public void servicesDiscovered(int transId, ServiceRecord[] records) {
                        if (url[0] == null && records.length > 0)
                            url[0] = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                    }

                    public void serviceSearchCompleted(int transId, int respCode) {
                        // Setting the flag and notifying under the same lock the waiter holds
                        // means completion cannot be missed, even if it arrives before wait() is
                        // reached.
                        synchronized (url) {
                            url[1] = "done";
                            url.notifyAll();
                        }
                    }
                };
                // RemoteDevice's address constructor is protected, hence the empty anonymous
                // subclass; the search looks only for InputSource.uuid on that one device and
                // reports through search.
                LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(null, new UUID[] {InputSource.uuid}, new RemoteDevice(this.address) {}, search);
                synchronized (url) {
                    // Looping on url[1] rather than waiting once covers spurious wakeups and skips
                    // waiting entirely if the search has already completed.
                    while (url[1] == null)
                        url.wait();
                }
                System.out.println(new StringBuffer().append("BT-Client 2: ").append(url[0]).toString());
                // If no service record arrived, url[0] is null and this open throws; the catch
                // only prints, leaving link null.
                this.link = (L2CAPConnection) Connector.open(url[0]);
                this.mtu = this.link.getTransmitMTU();
                this.replyBuffer = new byte[this.link.getReceiveMTU()];
                this.receiveBuffer = new byte[this.link.getReceiveMTU()];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Start the communication loop.
        try {
            // Nothing is sent until one packet has arrived from the peer; if link or receiveBuffer
            // is still null, or the receive fails, closed is set and the loop below never runs.
            this.link.receive(this.receiveBuffer);
            this.connected = true;
            this.ready = true;
        } catch (Exception e) {
            this.closed = true;
        }
        // The loop keeps polling; each pass that finds ready set and pendingSend non-null sends
        // it, blocks until the reply fills replyBuffer, and then sets replied.
        while (!this.closed) {
            if (this.ready) {
                try {
                    if (this.pendingSend != null) {
                        this.link.send(this.pendingSend);
                        this.link.receive(this.replyBuffer);
                        this.replied = true;
                    }
                } catch (Exception e) {
                    // Any send or receive error ends the loop.
                    this.closed = true;
                }
            }
        }
        if (this.link != null)
            try {
                this.link.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        // ready is cleared only after the loop has stopped and the link close has been attempted.
        this.ready = false;
    }
}
