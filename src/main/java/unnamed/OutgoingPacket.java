package unnamed;

/**
 * A request of family 21, subtype 2: one type-1 TLV holding, low first, its length, the own UIN,
 * the command, a sequence, then the extra bytes and the request.
 */
public final class OutgoingPacket extends Packet {
   private static int sequence;

   public OutgoingPacket(long uin, byte[] extra, byte[] request) {
      this(uin, 2000, extra, request);
   }

   public OutgoingPacket(long uin, int command, byte[] extra, byte[] request) {
      super(21, 2, body(uin, command, extra, request));
   }

   private static byte[] body(long uin, int command, byte[] extra, byte[] request) {
      PacketIO body = new PacketIO();
      // The length counts UIN 4, command 2, sequence 2, extra and request: 3 extra and 10 request
      // bytes give 21.
      body.writeShort(4 + 2 + 2 + extra.length + request.length);
      body.writeUInt32LE(uin);
      body.writeShort(command);
      // Shared by all requests and starting at 1; writeShort keeps only the low 16 bits.
      body.writeShort(++sequence);
      body.writeBytes(extra);
      body.writeBytes(request);
      PacketIO tlv = new PacketIO();
      tlv.writeBytesField(1, body.toBytes());
      return tlv.toBytes();
   }
}
