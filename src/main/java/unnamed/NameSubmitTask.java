/*
 * Sends the user id as length-prefixed bytes in a channel-19 kind-22 packet, then ends at once,
 * ignoring replies and never timing out.
 */
package unnamed;

public final class NameSubmitTask extends NetworkTask {
   private String userId;

   public NameSubmitTask(String userId) {
      this.userId = userId;
   }

   // Sends the name, prefixed with its length.
   public final void sendRequest() {
      byte[] nameBytes = StringCodec.toBytes(this.userId);
      byte[] payload;
      // One byte longer than the name; writeLengthAt fills that leading byte, and the name bytes
      // are copied after it.
      PacketIO.writeLengthAt(payload = new byte[nameBytes.length + 1], 0, nameBytes.length);
      System.arraycopy(nameBytes, 0, payload, 1, nameBytes.length);
      this.send(new Packet(19, 22, 3L, payload));
   }

   public final boolean handleResponse(Message message) {
      return false;
   }

   public final boolean isDone() {
      return true;
   }

   public final boolean isTimedOut() {
      return false;
   }
}
