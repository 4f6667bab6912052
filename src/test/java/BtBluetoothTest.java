import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.bluetooth.LocalDevice;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * BT's buddy list ("BTBuddies"): the joining side finds the host (LocalLink) once through
 * BluetoothLink, which saves it; the list entry is renamed, reconnected to (data goes both ways)
 * and deleted. Two JVMs on the emulated stack; the race itself is BtBluetoothRaceTest's.
 */
public class BtBluetoothTest {
    @Test
    public void foundHostIsSavedRenamedReconnectedAndDeleted() throws Exception {
        BluetoothPair pair = BluetoothPair.run(BtBluetoothTest.class, 90000);
        String log = pair.tail();
        assertEquals(log, pair.server.get("address"), pair.client.get("buddyAddress"));
        assertEquals(log, "1", pair.client.get("buddyCount"));
        assertEquals(log, "Rival", pair.client.get("renamed"));
        // reconnect from the list: the host's level and progress in, the joiner's out; no second entry
        assertEquals(log, "7", pair.client.get("level2"));
        assertEquals(log, "9", pair.client.get("opponentProgress2"));
        assertEquals(log, "1", pair.server.get("opponentProgress2"));
        assertEquals(log, "1", pair.client.get("buddyCountAfterReconnect"));
        assertEquals(log, "0", pair.client.get("buddyCountAfterDelete"));
    }

    /** One side, run as its own JVM: "server" (host) or "client". */
    public static void main(String[] args) throws Exception {
        long end = System.currentTimeMillis() + 75000;
        try {
            if (args[0].equals("server")) {
                Link link = new LocalLink(new byte[] { 5 });
                BluetoothPair.report("address", LocalDevice.getLocalDevice().getBluetoothAddress());
                while (!link.isStarted() && System.currentTimeMillis() < end) Thread.sleep(10);
                while (link.isStarted() && System.currentTimeMillis() < end) Thread.sleep(10);
                link = new LocalLink(new byte[] { 7 }); // offers again once the joiner has left
                while (!link.isStarted() && System.currentTimeMillis() < end) Thread.sleep(10);
                BluetoothPair.report("opponentProgress2", exchangeOnce(link, 9, end));
                while (link.isStarted() && System.currentTimeMillis() < end) Thread.sleep(10);
            } else {
                final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
                MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(BtBluetoothTest.class.getClassLoader(),
                        new Class[] { MicroEmulator.class }, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? rms : null));
                // "Join" (TrackStarter): a new search finds the host and saves it
                GameState.selectedAddress = null;
                GameState.reset();
                Link link = new RemoteLink(GameState.connection);
                while (link.receiveLevel() == null && !GameState.connection.closed && System.currentTimeMillis() < end) Thread.sleep(10);
                GameState.returnToMenu();
                String[] buddies = GameState.getBuddies();
                BluetoothPair.report("buddyCount", buddies.length / 2);
                BluetoothPair.report("buddyAddress", buddies[1]);
                GameState.renameBuddy(0, "Rival");
                BluetoothPair.report("renamed", GameState.getBuddies()[0]);
                // device page "Connect": the chosen buddy's address; retried until the host offers again
                while (System.currentTimeMillis() < end) {
                    GameState.selectedAddress = buddies[1];
                    GameState.reset();
                    link = new RemoteLink(GameState.connection);
                    while (link.receiveLevel() == null && !GameState.connection.closed && System.currentTimeMillis() < end) Thread.sleep(10);
                    if (link.receiveLevel() != null) break;
                    Thread.sleep(300);
                }
                BluetoothPair.report("level2", link.receiveLevel()[0]);
                BluetoothPair.report("opponentProgress2", exchangeOnce(link, 1, end));
                BluetoothPair.report("buddyCountAfterReconnect", GameState.getBuddies().length / 2);
                GameState.returnToMenu();
                GameState.deleteBuddy(0);
                BluetoothPair.report("buddyCountAfterDelete", GameState.getBuddies() == null ? 0 : GameState.getBuddies().length / 2);
            }
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
        System.exit(0);
    }

    /** Sends own progress until the other's progress has come in; returns it. */
    private static int exchangeOnce(Link link, int progress, long end) throws Exception {
        TransformState own = new TransformState(), other = new TransformState();
        own.slot = progress;
        while (System.currentTimeMillis() < end) {
            link.send(own.save());
            other.load(link.receive());
            if (other.loaded && other.slot != 0) break;
            Thread.sleep(10);
        }
        for (int i = 0; i < 50; i++) { // the other side's reply still goes out
            link.send(own.save());
            Thread.sleep(10);
        }
        return other.slot;
    }
}
