/*
 * Opens a stream connection, writes a hello frame carrying the own UIN, then starts a thread that
 * reads frames until the connection ends. Outgoing packets are wrapped twice: send adds the
 * 10-byte data header and writeFrame the 6-byte frame header, under one lock. The reader turns
 * each data frame into a Packet, or an IncomingPacket for a (21, 3) reply, and offers it to the
 * queue's running tasks. Any write or read failure ends in release, which closes the connection
 * and clears running.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the server. Each frame is 0x2A, a channel (1 hello, 2 data, 5 keep-alive), a
 * sequence and a length, high first; a data frame starts with family, subtype, flags and a request
 * id. Its reader hands every incoming packet to the running tasks until one takes it.
 */
public final class Reporter implements Runnable {
   public boolean running;
   public final UserSession session;
   private final TaskQueue queue;
   private final StreamConnection connection;
   private final DataInputStream in;
   private final OutputStream out;
   private int sequence;
   private long requestCounter;

   public Reporter(String url, UserSession session, TaskQueue queue) throws IOException {
      this.session = session;
      this.queue = queue;
      this.connection = (StreamConnection)Connector.open(url);
      this.in = this.connection.openDataInputStream();
      this.out = this.connection.openOutputStream();
      PacketIO hello = new PacketIO();
      hello.writeUInt32(session.serverId);
      // Set before the reader thread starts, or its loop would end at once.
      this.running = true;
      try {
         this.writeFrame(1, hello.toBytes());
      } catch (ClientCommand e) {
         this.release();
         throw new IOException(e.getMessage());
      }

      new Thread(this).start();
   }

   private synchronized void writeFrame(int channel, byte[] data) throws ClientCommand {
      PacketIO frame = new PacketIO();
      frame.writeByte(42);
      frame.writeByte(channel);
      // The sequence is counted up before use, so the first frame carries 1; the method's lock
      // keeps each number with its own bytes on the wire.
      frame.writeShortBE(++this.sequence);
      frame.writeShortBE(data.length);
      frame.writeBytes(data);
      try {
         this.out.write(frame.toBytes());
         this.out.flush();
      } catch (IOException e) {
         this.release();
         throw new ClientCommand(ClientCommand.CONNECTION, 1);
      }
   }

   public final void send(Packet packet) throws ClientCommand {
      PacketIO data = new PacketIO();
      data.writeShortBE(packet.channel);
      data.writeShortBE(packet.kind);
      data.writeShortBE(0);
      // A request id of 0 takes the next counter value, so the first such packet gets 1.
      data.writeUInt32(packet.requestId != 0L ? packet.requestId : ++this.requestCounter);
      data.writeBytes(packet.getPayload());
      this.writeFrame(2, data.toBytes());
   }

   public final void report(StatusReport report) throws ClientCommand {
      this.writeFrame(5, new byte[0]);
   }

   public final void release() {
      this.running = false;
      try {
         this.connection.close();
      } catch (IOException e) {
      }
   }

   public final void run() {
      try {
         while (this.running) {
            int start = this.in.readUnsignedByte();
            int channel = this.in.readUnsignedByte();
            // The sequence is read only to keep the stream aligned; frames with another start byte
            // or channel are still read in full, then dropped.
            this.in.readUnsignedShort();
            byte[] data = new byte[this.in.readUnsignedShort()];
            this.in.readFully(data);
            if (start == 42 && channel == 2) {
               this.deliver(toMessage(data));
            }
         }
      } catch (IOException e) {
      }

      this.release();
   }

   private static Packet toMessage(byte[] data) {
      int family = PacketIO.readUnsignedShortAt(data, 0);
      int subtype = PacketIO.readUnsignedShortAt(data, 2);
      long requestId = PacketIO.readLongAt(data, 6, true);
      // A reply (21, 3) has after the header the TLV's type and length, then its length, the UIN,
      // the command and the sequence, low first.
      boolean reply = family == 21 && subtype == 3;
      // Worked offsets: the header is 10 bytes (family 2, subtype 2, flags 2, id 4); a reply adds
      // TLV type to 12, TLV length to 14, length to 16, UIN to 20, command to 22 and sequence to
      // 24, so the command is read at 20.
      int start = reply ? 24 : 10;
      byte[] payload = new byte[data.length - start];
      System.arraycopy(data, start, payload, 0, payload.length);
      return reply ? new IncomingPacket(PacketIO.readShortAt(data, 20, false), requestId, payload) : new Packet(family, subtype, requestId, payload);
   }

   private void deliver(Message message) {
      NetworkTask[] tasks;
      // The list is copied under its lock so tasks may be added or removed while handlers run; the
      // first task that returns true takes the message, and a message no task takes is lost.
      synchronized(this.queue.running) {
         tasks = new NetworkTask[this.queue.running.size()];
         this.queue.running.copyInto(tasks);
      }

      for (int i = 0; i < tasks.length; ++i) {
         if (!tasks[i].isFinished() && !tasks[i].isFailed() && tasks[i].handleResponse(message)) {
            return;
         }
      }
   }
}
