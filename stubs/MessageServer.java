/*
 * Stand-in server for Program (the real messaging server cannot be had). It keeps the users of a
 * users file in memory and answers the program's requests from them over the program's wire:
 * search, profiles, saves into the stored user, message acks and privacy items; remove-me,
 * authorization requests, grants, denials and keep-alives are recorded. It prints a line for each
 * request. Sign-in is not rebuilt: the hello's UIN is taken as the connection's account.
 *
 * Run: java stubs/MessageServer.java [port] [users file]   (5190 and stubs/users.txt by default)
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessageServer {
    // Columns of a user, in the order of the users file.
    static final int UIN = 0, NICK = 1, FIRST = 2, LAST = 3, EMAIL = 4, AUTH = 5, STATUS = 6, GENDER = 7,
            AGE = 8, CITY = 9, STATE = 10, PHONE = 11, FAX = 12, ADDRESS = 13, CELL = 14, WORK_CITY = 15,
            WORK_STATE = 16, WORK_PHONE = 17, WORK_FAX = 18, WORK_ADDRESS = 19, COMPANY = 20, DEPARTMENT = 21,
            POSITION = 22, HOME_PAGE = 23, BIRTH = 24, ABOUT = 25, INTERESTS = 26, COLUMNS = 27;
    // Text TLVs of a search and a save, and the column each one matches or sets.
    static final int[][] TEXT_TAGS = { { 340, NICK }, { 320, FIRST }, { 330, LAST }, { 350, EMAIL }, { 400, CITY },
            { 410, STATE }, { 430, COMPANY }, { 440, DEPARTMENT }, { 450, POSITION }, { 531, HOME_PAGE } };

    /** One line per request handled, as printed. */
    public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    final Map<Integer, String[]> users = new LinkedHashMap<>();
    private final Set<String> privacyItems = new HashSet<>();
    private final ServerSocket server;

    public MessageServer(int port, String usersFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(usersFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] user = java.util.Arrays.copyOf(line.split("\\|", -1), COLUMNS);
            users.put(Integer.parseInt(user[UIN]), user);
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
    }

    public static void main(String[] args) throws IOException {
        MessageServer s = new MessageServer(args.length > 0 ? Integer.parseInt(args[0]) : 5190,
                args.length > 1 ? args[1] : "stubs/users.txt");
        System.out.println("listening on localhost:" + s.port() + " with " + s.users.size() + " users");
        s.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void start() {
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException closed) {
            }
        }).start();
    }

    public void close() throws IOException {
        server.close();
    }

    void record(int uin, String what) {
        String line = uin + " " + what;
        records.add(line);
        System.out.println(line);
    }

    private void serve(Socket socket) {
        int uin = 0;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                if (in.readUnsignedByte() != 0x2A) throw new IOException("not a frame");
                int channel = in.readUnsignedByte();
                in.readUnsignedShort();
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                if (channel == 1) {
                    uin = (int) be(data, 0, 4);
                    record(uin, "hello");
                } else if (channel == 5) {
                    record(uin, "keep-alive");
                } else if (channel == 2) {
                    handle(uin, data, out);
                }
            }
        } catch (IOException closed) {
        }
    }

    // ---- the wire: frames are high first, the bodies of commands low first

    static long be(byte[] b, int off, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = v << 8 | (b[off + i] & 255);
        return v;
    }

    static int le(byte[] b, int off) {
        return (b[off] & 255) | (b[off + 1] & 255) << 8;
    }

    static long le4(byte[] b, int off) {
        return le(b, off) | (long) le(b, off + 2) << 16;
    }

    static void put(ByteArrayOutputStream o, long v, int n, boolean bigEndian) {
        for (int i = 0; i < n; i++) o.write((int) (v >> 8 * (bigEndian ? n - 1 - i : i)));
    }

    /** A length low first, the text and a closing 0. */
    static void text(ByteArrayOutputStream o, String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        put(o, b.length + 1, 2, false);
        o.write(b, 0, b.length);
        o.write(0);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 255));
        return s.toString();
    }

    static String text(byte[] b, int off, int n) {
        return new String(b, off, n, StandardCharsets.UTF_8);
    }

    private synchronized void frame(OutputStream out, int family, int subtype, long id, byte[] body) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x2A);
        o.write(2);
        // The stub sends 0 as the sequence of every frame and skips the numbers in received frames
        // unchecked. A real server numbers its frames one after another in each direction.
        put(o, 0, 2, true);
        put(o, 10 + body.length, 2, true);
        put(o, family, 2, true);
        put(o, subtype, 2, true);
        put(o, 0, 2, true);
        put(o, id, 4, true);
        o.write(body, 0, body.length);
        out.write(o.toByteArray());
        out.flush();
    }

    /** A command reply (21, 3): TLV 1 with its length, the UIN, command 2010, the sequence, then the payload. */
    private void reply(OutputStream out, int uin, int sequence, long id, ByteArrayOutputStream payload) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        put(o, 1, 2, true);
        put(o, 10 + payload.size(), 2, true);
        put(o, 8 + payload.size(), 2, false);
        put(o, uin, 4, false);
        put(o, 2010, 2, false);
        put(o, sequence, 2, false);
        payload.writeTo(o);
        frame(out, 21, 3, id, o.toByteArray());
    }

    private void handle(int uin, byte[] data, OutputStream out) throws IOException {
        int family = (int) be(data, 0, 2), subtype = (int) be(data, 2, 2);
        long id = be(data, 6, 4);
        byte[] b = java.util.Arrays.copyOfRange(data, 10, data.length);
        if (family == 21 && subtype == 2) {
            // TLV type and length, then length, UIN, command and sequence, low first; the request follows.
            int sequence = le(b, 12);
            byte[] request = java.util.Arrays.copyOfRange(b, 14, b.length);
            int command = le(request, 0);
            if (command == 1375) search(uin, request, out, sequence, id);
            else if (command == 1202) profile(uin, (int) le4(request, 2), out, sequence, id);
            else if (command == 3130) save(uin, request, out, sequence, id);
            else record(uin, "command " + command + " not known");
        } else if (family == 4 && subtype == 6) {
            // The cookie (8 bytes), the channel, the UIN's length (1 byte) and the UIN.
            int channel = (int) be(b, 8, 2);
            String to = text(b, 11, b[10]);
            String[] user = users.get(Integer.valueOf(to));
            byte[] ack = java.util.Arrays.copyOf(b, 11 + b[10]);
            record(uin, "message to " + to + " on channel " + channel + ": " + hex(b));
            frame(out, 4, 12, id, ack);
            if (channel == 2 && user != null && "0".equals(user[STATUS])) frame(out, 4, 11, id, ack);
        } else if (family == 19 && (subtype == 8 || subtype == 10)) {
            // Name (length high first), group id, item id, type and data length.
            int n = (int) be(b, 0, 2);
            String name = text(b, 2, n);
            int item = (int) be(b, 4 + n, 2), type = (int) be(b, 6 + n, 2);
            String key = uin + "|" + name + "|" + type + "|" + item;
            boolean done = true;
            if (subtype == 8) privacyItems.add(key);
            else done = privacyItems.remove(key);
            record(uin, (subtype == 8 ? "privacy add " : "privacy delete ") + name + " type " + type + " item " + item
                    + (done ? "" : " not there"));
            frame(out, 19, 14, id, new byte[] { (byte) (done ? 0 : 2), 0 });
        } else if (family == 19 && subtype == 22) {
            record(uin, "remove me from " + text(b, 1, b[0]));
        } else if (family == 19 && (subtype == 24 || subtype == 20 || subtype == 26)) {
            // The UIN with a 1-byte length; a denial has a flag byte; the reason with a length high first.
            int off = 1 + b[0] + (subtype == 26 ? 1 : 0);
            String what = subtype == 24 ? "authorization request to " : subtype == 20 ? "grant to " : "deny to ";
            record(uin, what + text(b, 1, b[0]) + ": " + text(b, off + 2, (int) be(b, off, 2)));
        } else {
            record(uin, "packet " + family + "," + subtype + " not known: " + hex(b));
        }
    }

    /** The TLVs of a request after its subcommand: type and length low first. */
    static Map<Integer, byte[]> tlvs(byte[] request) {
        Map<Integer, byte[]> result = new LinkedHashMap<>();
        for (int off = 2; off < request.length; off += 4 + le(request, off + 2)) {
            if (off + 4 + le(request, off + 2) > request.length) throw new IllegalArgumentException("cut short");
            result.put(le(request, off), java.util.Arrays.copyOfRange(request, off + 4, off + 4 + le(request, off + 2)));
        }
        return result;
    }

    /** The text of a string TLV: its length with the closing 0, then the bytes. */
    static String tlvText(byte[] v) {
        return text(v, 2, Math.max(0, le(v, 0) - 1));
    }

    private void search(int uin, byte[] request, OutputStream out, int sequence, long id) throws IOException {
        Map<Integer, byte[]> t = tlvs(request);
        List<String[]> found = new ArrayList<>();
        for (String[] user : users.values()) {
            boolean match = true;
            for (int[] tag : TEXT_TAGS)
                if (t.containsKey(tag[0])) match &= tlvText(t.get(tag[0])).equalsIgnoreCase(user[tag[1]]);
            if (t.containsKey(550))
                match &= user[INTERESTS].toLowerCase().contains(tlvText(t.get(550)).toLowerCase());
            if (t.containsKey(310))
                match &= user[UIN].equals(String.valueOf(le4(t.get(310), 0)));
            if (t.containsKey(360)) {
                int age = Integer.parseInt(user[AGE]);
                match &= le(t.get(360), 0) <= age && age <= le(t.get(360), 2);
            }
            if (t.containsKey(380)) match &= user[GENDER].equals(String.valueOf(t.get(380)[0]));
            if (t.containsKey(560) && t.get(560)[0] == 1) match &= "0".equals(user[STATUS]);
            if (match) found.add(user);
        }
        record(uin, "search " + t.keySet() + ": " + found.size() + " found");
        if (found.isEmpty()) {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            put(p, 430, 2, false);
            p.write(50);
            reply(out, uin, sequence, id, p);
        }
        for (int i = 0; i < found.size(); i++) {
            String[] user = found.get(i);
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            put(r, Long.parseLong(user[UIN]), 4, false);
            for (int c = NICK; c <= EMAIL; c++) text(r, user[c]);
            r.write(Integer.parseInt(user[AUTH]));
            put(r, Integer.parseInt(user[STATUS]), 2, false);
            r.write(Integer.parseInt(user[GENDER]));
            put(r, Integer.parseInt(user[AGE]), 2, false);
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            put(p, i == found.size() - 1 ? 430 : 420, 2, false);
            p.write(10);
            put(p, r.size(), 2, false);
            r.writeTo(p);
            reply(out, uin, sequence, id, p);
        }
    }

    private void profile(int uin, int of, OutputStream out, int sequence, long id) throws IOException {
        String[] u = users.get(of);
        record(uin, "profile of " + of + (u == null ? ": no such user" : ""));
        if (u == null) return;
        String[] birth = (u[BIRTH].isEmpty() ? "0-0-0" : u[BIRTH]).split("-");
        for (int section = 200; section <= 240; section += 10) {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            put(p, section, 2, false);
            p.write(10);
            if (section == 200) {
                for (int c : new int[] { NICK, FIRST, LAST, EMAIL, CITY, STATE, PHONE, FAX, ADDRESS, CELL }) text(p, u[c]);
            } else if (section == 210) {
                for (int c = WORK_CITY; c <= WORK_ADDRESS; c++) text(p, u[c]);
                text(p, "");
                put(p, 0, 2, false);
                for (int c = COMPANY; c <= POSITION; c++) text(p, u[c]);
            } else if (section == 220) {
                put(p, Integer.parseInt(u[AGE]), 2, false);
                p.write(Integer.parseInt(u[GENDER]));
                text(p, u[HOME_PAGE]);
                put(p, Integer.parseInt(birth[0]), 2, false);
                p.write(Integer.parseInt(birth[1]));
                p.write(Integer.parseInt(birth[2]));
            } else if (section == 230) {
                text(p, u[ABOUT]);
            } else {
                String[] interests = u[INTERESTS].isEmpty() ? new String[0] : u[INTERESTS].split(",");
                p.write(interests.length);
                for (String interest : interests) {
                    put(p, 0, 2, false);
                    text(p, interest);
                }
            }
            reply(out, uin, sequence, id, p);
        }
    }

    private void save(int uin, byte[] request, OutputStream out, int sequence, long id) throws IOException {
        String[] u = users.get(uin);
        String[] changed = u == null ? new String[COLUMNS] : u.clone();
        int status = 10;
        try {
            Map<Integer, byte[]> t = tlvs(request);
            for (int[] tag : TEXT_TAGS)
                if (t.containsKey(tag[0])) changed[tag[1]] = tlvText(t.get(tag[0]));
            if (t.containsKey(570)) {
                byte[] d = t.get(570);
                if (le(d, 2) < 1 || le(d, 2) > 12 || le(d, 4) < 1 || le(d, 4) > 31) throw new IllegalArgumentException("not a date");
                changed[BIRTH] = le(d, 0) + "-" + le(d, 2) + "-" + le(d, 4);
            }
            if (t.containsKey(380)) changed[GENDER] = String.valueOf(t.get(380)[0]);
            users.put(uin, changed);
        } catch (RuntimeException notParsed) {
            status = 50;
        }
        record(uin, "save: status " + status);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        put(p, 3135, 2, false);
        p.write(status);
        reply(out, uin, sequence, id, p);
    }
}
