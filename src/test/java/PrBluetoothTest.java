import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/**
 * PR's Bluetooth race (jobs: host, join, race of 3 laps, win/lose, rematch, leave, link loss): a
 * BluetoothServer and a BluetoothClient in two JVMs on the emulated stack, driven through the
 * game's Message packets as RaceScene drives them (key 4 setup, 3 loaded, 1 matrix, 5 state,
 * 6 rematch). The server (rider 2) picks planet 7; the client picks rider 4.
 */
public class PrBluetoothTest {
    @Test
    public void serverAndClientRaceRematchAndLeave() throws Exception {
        BluetoothPair pair = BluetoothPair.run(PrBluetoothTest.class, 150000);
        String log = pair.tail();
        // join: each side sees the other's rider; the client races on the server's planet, known
        // before it sets its race up
        assertEquals(log, "4", pair.server.get("opponentRider"));
        assertEquals(log, "2", pair.client.get("opponentRider"));
        assertEquals(log, "7", pair.client.get("stageAtSetup"));
        // race 1: the faster server wins after 3 laps, the client sees it lose; the matrices crossed
        assertEquals(log, "57", pair.server.get("result1"));
        assertEquals(log, "56", pair.client.get("result1"));
        assertEquals(log, "3000", pair.client.get("opponentX1"));
        // rematch: neither side counts the peer as ready before it has reloaded
        assertEquals(log, "false", pair.server.get("peerReadyAfterRematch"));
        assertEquals(log, "false", pair.client.get("peerReadyAfterRematch"));
        assertEquals(log, "true", pair.server.get("race2Started"));
        assertEquals(log, "true", pair.client.get("race2Started"));
        // leave: the client quits mid-race, the server loses the link and ends
        assertEquals(log, "true", pair.client.get("left"));
        assertEquals(log, "true", pair.server.get("linkLost"));
        assertEquals(log, "true", pair.server.get("done"));
    }

    /** One side, run as its own JVM: "server" or "client". */
    public static void main(String[] args) throws Exception {
        boolean server = args[0].equals("server");
        ByteStreamBase s = server ? (ByteStreamBase) new BluetoothServer() : new BluetoothClient();
        s.start();
        put(s, 4, server ? (Object) new int[] { 2, 7 } : new int[] { 4 });
        int stage = -1;
        int race = 1;
        int phase = 6; // 6 waiting for the link, 0 loaded, 3 racing, 4 finished
        float pos = 0, oppPos = 0, lastOppPos = 0;
        boolean first = false, slowFrame = server;
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            if (slowFrame && s.isLinkAlive()) {
                // the host's first frame after the client connects is slow: the client must not
                // set its race up before the host's setup packet is in
                slowFrame = false;
                Thread.sleep(500);
            }
            s.exchange();
            Hashtable v = (Hashtable) s.message.values.clone();
            s.message.values.clear();
            int[] init = (int[]) v.get(new Byte((byte) 4));
            if (init != null) {
                BluetoothPair.report("opponentRider", init[0]);
                if (!server) stage = init[1];
            }
            float[] state = (float[]) v.get(new Byte((byte) 5));
            if (state != null) oppPos = state[1];
            int[] matrix = (int[]) v.get(new Byte((byte) 1));
            if (matrix != null) BluetoothPair.report("opponentX" + race, matrix[3]);
            if (phase == 6 && s.isDone()) {
                BluetoothPair.report("error", "link closed while waiting: " + s.errorMessage);
                break;
            }
            if (phase == 6 && s.isConnected()) {
                if (!server) BluetoothPair.report("stageAtSetup", stage);
                put(s, 3, Boolean.TRUE);
                phase = 0;
            }
            if (phase != 6 && !s.isLinkAlive()) {
                BluetoothPair.report("linkLost", true);
                break;
            }
            if (phase == 0 && s.isPeerReady()) {
                phase = 3;
                first = true;
                pos = oppPos = lastOppPos = 0;
                if (race == 2) BluetoothPair.report("race2Started", true);
            }
            if (phase != 6 && s.isRestartRequested()) {
                s.message.pending = false;
                BluetoothPair.report("peerReadyAfterRematch", s.isPeerReady());
                race = 2;
                put(s, 3, Boolean.TRUE);
                phase = 0;
            }
            if (phase == 3) {
                // one step per new state of the peer, so the faster side wins whatever the speed
                if (first || oppPos > lastOppPos) {
                    first = false;
                    lastOppPos = oppPos;
                    pos += (server == (race == 1)) ? 0.0625F : 0.03125F;
                }
                if (race == 2 && !server && pos >= 1.0F) {
                    s.stop(); // left soft: RaceScene.stop closes the session
                    BluetoothPair.report("left", true);
                    break;
                }
                Message m = s.message;
                m.outgoing.clear();
                m.outgoing.put(new Byte((byte) 1), new int[] { 4096, 0, 0, (int) (pos * 1000), 0, 4096, 0, 0, 0, 0, 4096, 0 });
                m.writeState(pos, pos, 0, 0, 0, 1.0F, new Vector3D2(), 0, false, false);
                m.ready = true;
                if ((int) pos >= 3) {
                    BluetoothPair.report("result" + race, 57);
                    phase = 4;
                } else if ((int) oppPos >= 3) {
                    BluetoothPair.report("result" + race, 56);
                    phase = 4;
                }
            } else if (phase == 4 && server && race == 1) {
                // FIRE on the result: rematch
                s.exchange();
                put(s, 6, Boolean.TRUE);
                s.exchange();
                BluetoothPair.report("peerReadyAfterRematch", s.isPeerReady());
                race = 2;
                put(s, 3, Boolean.TRUE);
                phase = 0;
            }
            Thread.sleep(10);
        }
        BluetoothPair.report("done", true);
        s.stop();
        System.exit(0);
    }

    private static void put(ByteStreamBase s, int key, Object value) {
        s.message.outgoing.clear();
        s.message.outgoing.put(new Byte((byte) key), value);
        s.message.ready = true;
    }
}
