package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;
import org.microemu.app.Headless;
import stubs.MessageServer;

/**
 * Starts, once a JVM, the stand-in server on a free localhost port and the MIDlet GameUi on
 * MicroEmulator's own device, with a JAD that points at that port.
 */
final class Program {
    static MessageServer server;

    static synchronized void start() throws Exception {
        // Once per JVM: later calls from other test classes reuse the server and program already
        // running.
        if (server != null) return;
        // Port 0 lets the system pick a free port, which port() reads back for the JAD.
        server = new MessageServer(0, "stubs/users.txt");
        server.start();
        File jad = File.createTempFile("program", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            // Server and UIN point the program at this server as user 1000, the prefix of every
            // record the tests check.
            w.write("MIDlet-1: Program,,unnamed.GameUi\nMIDlet-Name: Program\nMIDlet-Vendor: unnamed\n"
                    + "MIDlet-Version: 1.0\nServer: socket://localhost:" + server.port() + "\nUIN: 1000\n"
                    + "Flag-128: 1\nFlag-13: 1\nFlag-170: 1\n");
        }
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(), "unnamed.GameUi" });
        // Start is complete once the own nick has loaded from the server as "me".
        waitFor(() -> "me".equals(NetworkTask.client.session.nick));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds, then fails the test with "timed out".
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /** Shows the screen and waits until the display has switched to it (showNotify has run). */
    static void show(javax.microedition.lcdui.Displayable screen) throws InterruptedException {
        Screens.show(screen);
        waitFor(() -> Screens.display.getCurrent() == screen);
    }

    /** Runs the task through the program's queue until it is finished or failed. */
    static <T extends NetworkTask> T run(T task) throws InterruptedException {
        GameUi.queue.enqueue(task);
        // The executed check keeps a task that has not run yet from counting as done.
        waitFor(() -> task.executed && (task.isFinished() || task.isFailed()));
        return task;
    }

    /** What the server recorded so far. */
    static java.util.List<String> records() {
        // A copy, so callers can stream it while the server keeps adding records.
        return java.util.Arrays.asList(server.records.toArray(new String[0]));
    }

    static boolean recorded(String line) {
        return server.records.contains(line);
    }

    static UserSession user(int uin) {
        for (int i = 0; i < Group.list.itemCount(); i++) {
            // Finds the user by moving the list selection, which is left on the match.
            Group.list.setSelected(i);
            if (Group.list.selectedUser().serverId == uin) return Group.list.selectedUser();
        }
        throw new AssertionError("no user " + uin + " in the list");
    }
}
