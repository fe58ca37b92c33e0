/*
 * Runs each network task through the program's own queue and connection, then checks the task's
 * state, the users list, and the lines the server started by Program records. All tests share one
 * running program and one server, so a test reads records by prefix or by exact line rather than
 * by position. Waits poll for up to five seconds, since the queue and the connection reader run on
 * their own threads.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.Test;

/** The network tasks and the queue, through the program's queue and connection against the stand-in. */
public class NetworkTasksTest {
    /**
     * Program.start returns at once if the server already runs, so this class and ScreensTest
     * share one program.
     */
    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    /**
     * Fills the form's items by index; null leaves an item as it is, and each given index must
     * hold a TextField or the cast fails.
     */
    static AccountForm form(String... fields) {
        AccountForm form = new AccountForm();
        for (int i = 0; i < fields.length; i++) if (fields[i] != null) ((TextField) form.get(i)).setString(fields[i]);
        return form;
    }

    @Test
    public void searchAddsEachMatchAndCompletes() throws Exception {
        // Item 0 is "x", item 2 "anna", item 7 "1" and item 9 "20-40"; both matches, 1001 and
        // 1003, must end up in the users list.
        AccountLoginTask task = Program.run(new AccountLoginTask(form("x", null, "anna", null, null, null, null, "1", null, "20-40")));
        assertTrue(task.isFinished());
        assertEquals("anna", Program.user(1001).nick);
        assertEquals("anna2", Program.user(1003).nick);
        assertTrue(Program.recorded("1000 search [320, 360, 380, 560]: 2 found"));
    }

    @Test
    public void searchWithoutMatchFailsAndCancelEnds() throws Exception {
        // A form with "nobody" in item 1 matches no one and fails; the second task is never
        // enqueued, and action 2 alone ends it as finished.
        assertTrue(Program.run(new AccountLoginTask(form(null, "nobody"))).isFailed());
        AccountLoginTask task = new AccountLoginTask(form("1002"));
        task.handleAction(2);
        assertTrue(task.isFinished());
    }

    @Test
    public void moreResultsWhilePartialIsAnError() throws Exception {
        // The array lets the lambda store the error; the program's handler is put back in finally
        // so later tests keep it.
        ClientCommand[] got = new ClientCommand[1];
        ErrorHandler program = GameUi.queue.handler;
        GameUi.queue.handler = error -> got[0] = error;
        try {
            AccountLoginTask task = new AccountLoginTask(form());
            // The task is not enqueued, so its owner is set by hand; the check below expects its
            // error to reach this queue's handler.
            task.owner = GameUi.queue;
            PacketIO partial = new PacketIO();
            partial.writeShortBE(41985);
            partial.writeByte(10);
            partial.writeBytes(new byte[] { 0, 0, (byte) 233, 3, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 24, 0 });
            task.sendRequest();
            // Wrapped as an IncomingPacket with command 2010, the form toMessage builds for a (21,
            // 3) reply.
            task.handleResponse(new IncomingPacket(2010, 0, partial.toBytes()));
            // Action 3 while only this partial result has come in must raise error 159.
            task.handleAction(3);
            assertEquals(159, got[0].code);
            // And an error thrown by execute() reaches the handler through the queue.
            GameUi.queue.enqueue(new NetworkTask() {
                public void execute() throws ClientCommand {
                    throw new ClientCommand(7, 1);
                }
                public void sendRequest() { }
                public boolean handleResponse(Message message) { return false; }
                public boolean isDone() { return false; }
                public boolean isTimedOut() { return true; }
            });
            // Polled, since the queue runs the task on its own thread.
            Program.waitFor(() -> got[0].code == 7);
        } finally {
            GameUi.queue.handler = program;
        }
    }

    @Test
    public void profileHasAllFiveSections() throws Exception {
        // A session with a null nick is enough for the query; only the UIN 1001 is needed.
        ProfileQueryTask task = Program.run(new ProfileQueryTask(new UserSession(1001, null, 0)));
        assertTrue(task.isFinished());
        ProfileData p = task.profile;
        assertEquals("anna Anna Berg 555-0112", p.nick + " " + p.firstName + " " + p.lastName + " " + p.cellPhone);
        assertEquals("Portland Acme Sales Manager", p.workCity + " " + p.company + " " + p.department + " " + p.position);
        assertEquals("7.03.2002 24 1", p.birthDate + " " + p.age + " " + p.gender);
        assertEquals("Likes long walks.", p.about);
        assertEquals("music, hiking", p.interests);
    }

    @Test
    public void saveOwnProfileThenReadItBack() throws Exception {
        // The own account's session; Program.start waits for its nick to be "me", so this test
        // begins from that profile.
        UserSession own = NetworkTask.client.session;
        ProfileData p = Program.run(new ProfileQueryTask(own)).profile;
        p.nick = "Neo";
        p.company = "Zion";
        p.birthDate = "1.02.1999";
        SettingsSyncTask save = Program.run(new SettingsSyncTask(p));
        assertTrue(save.isFinished());
        // OK on the finished save; the wait that follows expects the own session's nick to turn to
        // "Neo".
        save.handleAction(1);
        Program.waitFor(() -> "Neo".equals(own.nick));
        ProfileData back = Program.run(new ProfileQueryTask(own)).profile;
        assertEquals("Neo Zion 1.02.1999", back.nick + " " + back.company + " " + back.birthDate);

        // Day 40 and month 13 are no date, so the save fails and the server records status 50.
        back.birthDate = "40.13.1999";
        assertTrue(Program.run(new SettingsSyncTask(back)).isFailed());
        assertTrue(Program.recorded("1000 save: status 50"));
    }

    @Test
    public void messageIsAckedByServerAndRecipient() throws Exception {
        // A source that is no target sends an empty message, and its ack leaves the reader running.
        UserSession anna2 = new UserSession(1003, "anna2", 0);
        // A lambda source that is no TargetSource; the empty part makes last wait for any record
        // with this prefix.
        GameUi.queue.enqueue(new AuthHandshakeTask(() -> anna2));
        last("1000 message to 1003 on channel 1: ", "");

        UserSession anna = new UserSession(1001, "anna", 0);
        TargetSource plain = new TargetSource(anna, "hi");
        GameUi.queue.enqueue(new AuthHandshakeTask(plain));
        // Stage 4 means the server took the message; no recipient ack is expected here.
        Program.waitFor(() -> plain.authType == 4);

        // With flag 173, a user online who takes channel 2 (bits 1 and 16) also acks.
        FeatureFlags.set(173, 1);
        anna.capabilities = new Capabilities(17);
        TargetSource online = new TargetSource(anna, "hi");
        try {
            assertTrue(Program.run(new AuthHandshakeTask(online)).isFinished());
        } finally {
            FeatureFlags.set(173, 0);
        }
        // Stage 5 means the recipient acked as well.
        assertEquals(5, online.authType);
    }

    @Test
    public void channel2AndCredentialsForms() throws Exception {
        UserSession anna = new UserSession(1001, "anna", 0);
        anna.capabilities = new Capabilities(1);
        Program.run(new AuthHandshakeTask(new VersionSource(anna, "hi", 1000)));
        // The part e8030000 is the type 1000 written low first.
        String sent = last("1000 message to 1001 on channel 2: ", "e8030000");
        // After the cookie: channel 2, the UIN, TLV 5 with the body, TLV 3 empty; the text in UTF-16.
        assertTrue(sent, sent.startsWith("000204313030310005", 16));
        assertTrue(sent, sent.contains("00000000000000000000000000000000000a00020001000f00002711"));
        assertTrue(sent, sent.endsWith("e80300000100050000680069000000000000ffffff0000000000030000"));

        AuthCredentials none = new AuthCredentials(258, 5, "acct", null, Encryptor.INSTANCE);
        Program.run(new AuthHandshakeTask(new AuthSource(anna, "hi", none)));
        // The server does not know packet (4, 11) and records its bytes, which the test then
        // reads.
        String form = last("1000 packet 4,11 not known: ", "");
        // Product, version (low first), TLV 2 with the UIN, then TLV 3 with the header (27, 8, ...).
        assertTrue(form, form.startsWith("020105000002043130303100031b000800"));
    }

    /** The bytes of the first record with the prefix that holds the part. */
    static String last(String prefix, String part) throws InterruptedException {
        // Polls until some record matches, then reads the list again and returns the first match
        // with the prefix cut off, so the hex bytes are left.
        Program.waitFor(() -> Program.records().stream().anyMatch(r -> r.startsWith(prefix) && r.contains(part)));
        return Program.records().stream().filter(r -> r.startsWith(prefix) && r.contains(part)).findFirst().get().substring(prefix.length());
    }

    @Test
    public void privacyItemAddedThenDeleted() throws Exception {
        UserSession bob = new UserSession(1002, "bob", UserSession.OFFLINE);
        // Type 2 fills slot2 with a new item id; running the same move again deletes that item and
        // sets slot2 back to 0.
        assertTrue(Program.run(new InventoryMoveTask(2, bob)).isFinished());
        int slot = bob.slot2;
        assertTrue(slot != 0);
        assertTrue(Program.recorded("1000 privacy add 1002 type 2 item " + slot));
        Program.run(new InventoryMoveTask(2, bob));
        assertEquals(0, bob.slot2);
        assertTrue(Program.recorded("1000 privacy delete 1002 type 2 item " + slot));

        bob.slot14 = 999;
        // An item id the server does not hold is reported as not there, and slot14 keeps 999.
        Program.run(new InventoryMoveTask(14, bob));
        assertEquals(999, bob.slot14);
        assertTrue(Program.recorded("1000 privacy delete 1002 type 14 item 999 not there"));
    }

    @Test
    public void removeMeAndAuthorizationRecords() throws Exception {
        // The four tasks are enqueued without waiting; waiting only for the deny record assumes
        // the queue runs them in order.
        GameUi.queue.enqueue(new NameSubmitTask("1001"));
        GameUi.queue.enqueue(new RecordSyncTask(new RecordData(5, "1001", "may I?")));
        GameUi.queue.enqueue(new RecordSyncTask(new RecordData(6, "1002", "welcome")));
        GameUi.queue.enqueue(new RecordSyncTask(new RecordData(4, "1003", "no")));
        Program.waitFor(() -> Program.recorded("1000 deny to 1003: no"));
        assertTrue(Program.recorded("1000 remove me from 1001"));
        assertTrue(Program.recorded("1000 authorization request to 1001: may I?"));
        assertTrue(Program.recorded("1000 grant to 1002: welcome"));
    }

    @Test
    public void keepAliveWhileIdle() throws Exception {
        // Counts exact keep-alive lines now, then waits for one more, which the idle queue must
        // send within five seconds.
        int before = count("1000 keep-alive");
        Program.waitFor(() -> count("1000 keep-alive") > before);
    }

    static int count(String line) {
        return (int) Program.records().stream().filter(line::equals).count();
    }
}
