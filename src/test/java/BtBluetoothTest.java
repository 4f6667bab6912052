import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.bluetooth.LocalDevice;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * BT's Bluetooth race (jobs: host with a track, join, race, win/lose, leave, buddy list): the
 * host's LocalLink and the joining player's BluetoothLink/RemoteLink in two JVMs on the emulated
 * stack, exchanging TransformState packets as RaceStage does. The joining side then finds the host
 * in its buddy list ("BTBuddies"), renames it, reconnects to it from the list and deletes it.
 */
public class BtBluetoothTest {
    @Test
    public void hostAndClientRaceThenBuddyReconnects() throws Exception {
        BluetoothPair pair = BluetoothPair.run(BtBluetoothTest.class, 150000);
        String log = pair.tail();
        // join: the client loads the track the host picked
        assertEquals(log, "5", pair.client.get("level"));
        // race: the host finishes first; each side sees the other's car and progress
        assertEquals(log, "1", pair.server.get("outcome"));
        assertEquals(log, "0", pair.client.get("outcome"));
        assertEquals(log, "6000", pair.client.get("opponentX"));
        assertTrue(log, Integer.parseInt(pair.server.get("opponentProgress")) >= 38);
        // leave: the client quits and the host sees the link end
        assertEquals(log, "true", pair.server.get("sawLeave1"));
        // buddy list: the host was saved, renamed, reconnected from the list, then deleted
        assertEquals(log, pair.server.get("address"), pair.client.get("buddyAddress"));
        assertEquals(log, "1", pair.client.get("buddyCount"));
        assertEquals(log, "Rival", pair.client.get("renamed"));
        assertEquals(log, "7", pair.client.get("level2"));
        assertEquals(log, "9", pair.client.get("opponentProgress2"));
        assertEquals(log, "1", pair.server.get("opponentProgress2"));
        assertEquals(log, "1", pair.client.get("buddyCountAfterReconnect"));
        assertEquals(log, "0", pair.client.get("buddyCountAfterDelete"));
        assertEquals(log, "true", pair.server.get("sawLeave2"));
    }

    /** One side, run as its own JVM: "server" (host) or "client". */
    public static void main(String[] args) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        if (args[0].equals("server")) {
            Link link = new LocalLink(new byte[] { 5 });
            BluetoothPair.report("address", LocalDevice.getLocalDevice().getBluetoothAddress());
            while (!link.isStarted() && System.currentTimeMillis() < end) Thread.sleep(10);
            race(link, true, end);
            while (link.isStarted() && System.currentTimeMillis() < end) Thread.sleep(10);
            BluetoothPair.report("sawLeave1", !link.isStarted());
            link = new LocalLink(new byte[] { 7 });
            while (!link.isStarted() && System.currentTimeMillis() < end) Thread.sleep(10);
            BluetoothPair.report("opponentProgress2", exchangeOnce(link, 9, end));
            while (link.isStarted() && System.currentTimeMillis() < end) Thread.sleep(10);
            BluetoothPair.report("sawLeave2", !link.isStarted());
        } else {
            final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(BtBluetoothTest.class.getClassLoader(),
                    new Class[] { MicroEmulator.class }, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? rms : null));
            // "Join" (TrackStarter): a new search
            GameState.selectedAddress = null;
            GameState.reset();
            Link link = new RemoteLink(GameState.connection);
            while (link.receiveLevel() == null && System.currentTimeMillis() < end) Thread.sleep(10);
            BluetoothPair.report("level", link.receiveLevel()[0]);
            race(link, false, end);
            GameState.returnToMenu(); // left soft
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
        System.exit(0);
    }

    /** Races as RaceStage exchanges: own car out, the other's in; one step per new step of the other. */
    private static void race(Link link, boolean host, long end) throws Exception {
        TransformState own = new TransformState(), other = new TransformState();
        int lastSeen = 0, outcome = -1;
        boolean first = host;
        while (outcome == -1 && System.currentTimeMillis() < end) {
            other.load(link.receive());
            boolean stepped = false;
            if (first || (other.loaded && other.slot > lastSeen)) {
                first = false;
                lastSeen = other.loaded ? other.slot : 0;
                own.slot += host ? 3 : 2;
                stepped = true;
            }
            own.enabled = own.slot >= 60;
            own.matrix[0] = own.matrix[4] = own.matrix[8] = 1.0F;
            own.matrix[9] = own.slot * 100;
            link.send(own.save());
            boolean otherFinished = other.loaded && other.enabled;
            if (own.enabled) outcome = otherFinished ? 0 : 1;
            if (otherFinished && outcome == -1) outcome = own.enabled ? 1 : 0;
            if (!stepped) Thread.sleep(5);
        }
        BluetoothPair.report("outcome", outcome);
        BluetoothPair.report("opponentX", (int) other.matrix[9]);
        BluetoothPair.report("opponentProgress", other.slot);
        // the result shows for a while and the car state still goes out
        for (int i = 0; i < 50; i++) {
            link.send(own.save());
            Thread.sleep(10);
        }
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
        for (int i = 0; i < 50; i++) {
            link.send(own.save());
            Thread.sleep(10);
        }
        return other.slot;
    }
}
