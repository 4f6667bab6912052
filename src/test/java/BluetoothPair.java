import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the two sides of a Bluetooth race as two JVMs on bluecove's emulated stack: the emulator
 * server runs in this JVM on a free loopback port, the sides are the given class's main with
 * "server" and "client". Each side reports with lines "RESULT key=value".
 */
final class BluetoothPair {
    final Map<String, String> server = new HashMap<String, String>();
    final Map<String, String> client = new HashMap<String, String>();
    final StringBuffer log = new StringBuffer();

    static BluetoothPair run(Class<?> side, long boundMs) throws Exception {
        int port;
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        System.setProperty("java.rmi.server.hostname", "localhost");
        com.intel.bluetooth.rmi.Server.start(String.valueOf(port));
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        BluetoothPair pair = new BluetoothPair();
        List<Process> procs = new ArrayList<Process>();
        List<Thread> readers = new ArrayList<Thread>();
        String[] roles = { "server", "client" };
        for (int i = 0; i < 2; i++) {
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", cp, "-Djava.awt.headless=true", "-Dsun.reflect.inflationThreshold=1000000000", "-Dbluecove.stack=emulator",
                    "-Dbluecove.emu.rmiRegistryHost=localhost", "-Dbluecove.emu.rmiRegistryPort=" + port,
                    "-Djava.rmi.server.hostname=localhost", side.getName(), roles[i]);
            pb.redirectErrorStream(true);
            Process p = pb.start();
            procs.add(p);
            readers.add(read(p, i == 0 ? pair.server : pair.client, roles[i], pair.log));
            if (i == 0) Thread.sleep(500); // the host offers its service first, as players do
        }
        long end = System.currentTimeMillis() + boundMs;
        for (Process p : procs) {
            long left = Math.max(1, end - System.currentTimeMillis());
            if (!p.waitFor(left, java.util.concurrent.TimeUnit.MILLISECONDS)) p.destroyForcibly();
        }
        for (Process p : procs) p.destroyForcibly().waitFor();
        for (Thread t : readers) t.join(5000);
        return pair;
    }

    private static Thread read(final Process p, final Map<String, String> out, final String role, final StringBuffer log) {
        Thread t = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("Loading MIDlet class") || line.contains("ChangeCallsClassVisitor") || line.equals("Thread alive")) continue;
                    synchronized (log) {
                        log.append(role).append(": ").append(line).append('\n');
                    }
                    if (line.startsWith("RESULT ")) {
                        int eq = line.indexOf('=');
                        synchronized (out) {
                            out.put(line.substring(7, eq), line.substring(eq + 1));
                        }
                    }
                }
            } catch (Exception e) {
                // the side has ended
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** The end of both sides' output, for a failure message. */
    String tail() {
        String s = log.toString();
        return s.length() > 6000 ? s.substring(s.length() - 6000) : s;
    }

    /** Reports a value from a side. */
    static void report(String key, Object value) {
        System.out.println("RESULT " + key + "=" + value);
        System.out.flush();
    }
}
