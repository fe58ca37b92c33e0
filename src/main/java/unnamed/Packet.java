package unnamed;

/**
 * A data frame: family (channel), subtype (kind), the request id and the bytes after the header.
 * A request id of 0 lets the connection number the request.
 */
public class Packet extends Message {
   public final int channel;
   public final int kind;
   public final long requestId;
   private final byte[] payload;

   public Packet(int channel, int kind, byte[] payload) {
      // Request id 0: the connection numbers the request.
      this(channel, kind, 0L, payload);
   }

   public Packet(int channel, int kind, long requestId, byte[] payload) {
      this.channel = channel;
      this.kind = kind;
      this.requestId = requestId;
      this.payload = payload;
   }

   /**
    * The array itself, not a copy.
    */
   public final byte[] getPayload() {
      return this.payload;
   }
}
