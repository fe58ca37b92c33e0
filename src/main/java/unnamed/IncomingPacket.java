package unnamed;

/**
 * A reply of family 21, subtype 3: its command (2010) and the bytes after its sequence.
 */
public final class IncomingPacket extends Packet {
   public final int commandId;

   public IncomingPacket(int commandId, long requestId, byte[] payload) {
      // Channel 21 and kind 3 are fixed for every reply of this class.
      super(21, 3, requestId, payload);
      this.commandId = commandId;
   }
}
