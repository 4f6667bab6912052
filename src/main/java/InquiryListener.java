import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Collects the devices an inquiry finds and hands them to the client, then takes the connection
 * URL of the first race service a search finds and wakes the client.
 */
public final class InquiryListener implements DiscoveryListener {
    private BluetoothClient client;
    private Vector found = new Vector();

    public InquiryListener(BluetoothClient client) {
        this.client = client;
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        found.addElement(device);
    }

    public final void inquiryCompleted(int type) {
        RemoteDevice[] devices = new RemoteDevice[found.size()];
        found.copyInto(devices);
        BluetoothClient.setDevices(client, devices);
        BluetoothClient.resetServiceIndex(client, 0);
        client.deviceCount = devices.length;
        BluetoothClient.setSearchDone(client, 2);
    }

    public final void servicesDiscovered(int transId, ServiceRecord[] records) {
        if (records.length > 0 && client.url == null) {
            client.url = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        }
    }

    public final void serviceSearchCompleted(int transId, int respCode) {
        synchronized (client.lock) {
            client.lock.notify();
        }
    }
}
