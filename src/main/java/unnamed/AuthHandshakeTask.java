/*
 * Builds an authentication packet on channel 4 for the session's user and waits for a matching
 * reply. sendRequest sends kind 11 when the target is an AuthSource with unauthenticated
 * credentials. Otherwise it sends kind 6, as a flat layout in mode 1 or a nested field layout in
 * mode 2. Before calling encodeUserName and buildHeader, sendRequest sets key, which both read,
 * and buildHeader also embeds the current sequence. handleResponse accepts only kind 11 or 12
 * replies that echo the send time and carry the session's user name, setting stage 5 or 4; isDone
 * ends at stage -1, at stage 5, or 20 seconds after sending.
 */
package unnamed;

public final class AuthHandshakeTask extends NetworkTask {
   public final boolean isReady() {
      return true;
   }

   private static final byte[] GUID_BYTES = "{0946134E-4C7F-11D1-8222-444553540000}".getBytes();
   private static final byte[] EMPTY = new byte[0];
   /**
    * encodeUserName compares this by reference, so only the GUID_BYTES and EMPTY arrays select
    * those encodings; any other value, including null, takes its last branch.
    */
   private byte[] key = null;
   private TargetSource target = null;
   private UserSession session;
   private boolean useLegacy;
   private long lastSentTime;
   /**
    * Decremented before building; the kind-6 path decrements it again after sending. Example: the
    * first kind-6 send writes 0xFFFE into the header and leaves 0xFFFD.
    */
   private int sequence = 0xFFFF;
   /**
    * -1 means no reply is awaited: handleResponse ignores everything and isDone returns true. Only
    * mode 1 and the feature-flag branch set 3; a matching reply sets 4 or 5.
    */
   private int stage = -1;

   public AuthHandshakeTask(ConnectionSource source) {
      if (source instanceof TargetSource) {
         this.target = (TargetSource)source;
      }

      this.session = (UserSession)source.getSession();
   }

   public final void sendRequest() {
      // This time is written into the payload, and handleResponse matches a reply against it.
      this.lastSentTime = System.currentTimeMillis();
      --this.sequence;
      if (this.target instanceof AuthSource && !((AuthSource)this.target).credentials.isAuthenticated()) {
         AuthCredentials credentials = ((AuthSource)this.target).credentials;
         byte[] userName = StringCodec.toBytes(this.session.getUserName());
         this.key = GUID_BYTES;
         byte[] encodedName = this.encodeUserName();
         byte[] request = this.buildRequestPacket();

         PacketIO packet;
         (packet = new PacketIO()).writeShort(credentials.productId);
         packet.writeShort(credentials.versionId);
         packet.writeShortBE(2);
         packet.writeByte(userName.length);
         packet.writeBytes(userName);
         packet.writeShortBE(3);
         packet.writeBytes(this.buildHeader(encodedName, request));
         this.send(new Packet(4, 11, packet.toBytes()));
         return;
      }

      int mode = 1;
      Capabilities capabilities = this.session.capabilities;
      // Starts from capability 2; a target whose auth type is in 1000..1004 forces it off.
      this.useLegacy = capabilities.supports(2);
      int authType = this.getAuthType();
      // Checked in order: a target with auth type 1000..1004, then an AuthSource, then flag 173
      // with a connected session and capability 16, which also sets stage 3.
      if (this.target != null && 1000 <= authType && authType <= 1004) {
         mode = 2;
         this.useLegacy = false;
      } else if (this.target instanceof AuthSource) {
         mode = 2;
      } else if (FeatureFlags.isEnabled(173) && this.session.isConnected() && capabilities.supports(16)) {
         mode = 2;
         this.stage = 3;
      }

      if (1 == mode) {
         this.stage = 3;
      } else if (!capabilities.supports(1)) {
         return;
      }

      if (2 == mode) {
         // In mode 1 key keeps its previous value (null on a first call), so encodeUserName uses
         // its last branch.
         this.key = this.useLegacy ? GUID_BYTES : EMPTY;
      }

      byte[] payload;
      if (2 == mode) {
         byte[] userName = StringCodec.toBytes(this.session.getUserName());
         byte[] encodedName = this.encodeUserName();
         // The request block exists only for an AuthSource; without it, buildHeader writes the key
         // block.
         byte[] request = null;
         if (this.target instanceof AuthSource) {
            request = this.buildRequestPacket();
         }

         PacketIO packet;
         (packet = new PacketIO()).writeUInt32(this.lastSentTime);
         packet.writeUInt32(0L);
         packet.writeShortBE(2);
         packet.writeByte(userName.length);
         packet.writeBytes(userName);
         PacketIO body;
         (body = new PacketIO()).writeShortBE(0);
         body.writeUInt32(this.lastSentTime);
         body.writeUInt32(0L);
         body.writeBytes(Encryptor.INSTANCE.getKey());
         body.writeIntField(10, 1);
         body.writeBytesField(15, null);
         body.writeBytesField(10001, this.buildHeader(encodedName, request));
         packet.writeBytesField(5, body.toBytes());
         packet.writeBytesField(3, null);
         payload = packet.toBytes();
      } else {
         byte[] userName = StringCodec.toBytes(this.session.getUserName());
         byte[] encodedName = this.encodeUserName();
         PacketIO packet;
         (packet = new PacketIO()).writeUInt32(this.lastSentTime);
         packet.writeUInt32(0L);
         packet.writeShortBE(1);
         packet.writeByte(userName.length);
         packet.writeBytes(userName);
         packet.writeShortBE(2);
         // The length counts the auth-kind block (6 or 5 bytes), the two four-byte parts and
         // the encoded name.
         packet.writeShortBE((this.useLegacy ? 6 : 5) + 4 + 4 + encodedName.length);
         // Example: legacy with a 10-byte encoded name gives 6 + 4 + 4 + 10 = 24.
         packet.writeShortBE(1281);
         if (this.useLegacy) {
            packet.writeShortBE(2);
            packet.writeShortBE(262);
         } else {
            packet.writeShortBE(1);
            packet.writeByte(1);
         }

         packet.writeShortBE(257);
         // This length covers the four-byte flag word written next plus the encoded name.
         packet.writeShortBE(4 + encodedName.length);
         packet.writeUInt32(this.useLegacy ? 131072L : 0L);
         packet.writeBytes(encodedName);
         packet.writeBytesField(6, null);
         payload = packet.toBytes();
      }

      this.send(new Packet(4, 6, payload));
      --this.sequence;
   }

   private byte[] encodeUserName() {
      String name = StringCodec.normalize(this.target == null ? null : this.target.name);
      if (this.key == GUID_BYTES) {
         return StringCodec.encode(name, true);
      } else if (this.key == EMPTY) {
         return StringCodec.encode(name, false);
      } else {
         return this.useLegacy ? StringCodec.encodeDefault(name) : StringCodec.toBytes(name);
      }
   }

   /**
    * Returns 26 for an AuthSource, a VersionSource's version, or 1 otherwise; sendRequest tests
    * this value against 1000..1004.
    */
   private int getAuthType() {
      if (this.target instanceof AuthSource) {
         return 26;
      } else {
         return this.target instanceof VersionSource ? ((VersionSource)this.target).version : 1;
      }
   }

   private byte[] buildHeader(byte[] encodedName, byte[] request) {
      PacketIO header;
      (header = new PacketIO()).writeShort(27);
      header.writeShort(8);
      header.writeUInt32(0L);
      header.writeUInt32(0L);
      header.writeUInt32(0L);
      header.writeUInt32(0L);
      header.writeShort(0);
      header.writeByte(3);
      header.writeUInt32(0L);
      header.writeShort(this.sequence);
      header.writeShort(14);
      header.writeShort(this.sequence);
      header.writeUInt32LE(0L);
      header.writeUInt32LE(0L);
      header.writeUInt32LE(0L);
      header.writeShort(this.getAuthType());
      header.writeShort(client.session.getVersion());
      header.writeShort(1);
      // The +1 counts the zero byte written after the name.
      header.writeShort(encodedName.length + 1);
      header.writeBytes(encodedName);
      header.writeByte(0);
      // Without a request the header ends with a zero word, 16777215, the key length
      // little-endian, and then the key bytes.
      if (request != null) {
         header.writeBytes(request);
      } else {
         header.writeUInt32(0L);
         header.writeUInt32(16777215L);
         header.writeUInt32LE(this.key.length);
         header.writeBytes(this.key);
      }

      return header.toBytes();
   }

   private byte[] buildRequestPacket() {
      AuthCredentials credentials;
      byte[] accountName = StringCodec.toBytes((credentials = ((AuthSource)this.target).credentials).getAccountName());
      byte[] token = credentials.getToken();
      Encryptor encryptor = credentials.getEncryptor();
      // Example: a 5-byte account name gives 22 + 5 + 15 = 42; the token written at the end is not
      // counted.
      int length = 22 + accountName.length + 4 + 4 + 4 + 2 + 1;
      PacketIO packet;
      (packet = new PacketIO()).writeShort(length);
      packet.writeBytes(encryptor.getKey());
      packet.writeShort(8);
      packet.writeUInt32LE(accountName.length);
      packet.writeBytes(accountName);
      packet.writeUInt32(256L);
      packet.writeUInt32(0L);
      packet.writeUInt32(0L);
      packet.writeShortBE(0);
      packet.writeByte(0);
      packet.writeUInt32LE(token.length);
      packet.writeBytes(token);
      return packet.toBytes();
   }

   public final boolean handleResponse(Message message) {
      if (-1 == this.stage) {
         return false;
      } else if (!(message instanceof Packet)) {
         return false;
      } else {
         Packet packet;
         if (4 != (packet = (Packet)message).channel) {
            return false;
         } else if (packet.kind != 12 && packet.kind != 11) {
            return false;
         } else {
            byte[] payload;
            // The reply echoes the low 32 bits of the request time.
            if ((PacketIO.readIntAt(payload = packet.getPayload(), 0) & 4294967295L) != (this.lastSentTime & 4294967295L)) {
               return false;
            } else {
               // The name length is read from byte 10, and the name text starts at byte 11.
               String replyName = StringCodec.decodeString(payload, 11, payload[10]);
               boolean isKind12 = packet.kind == 12;
               if (this.session.getUserName().equals(replyName)) {
                  // Kind 11 gives stage 5, which isDone accepts; kind 12 gives stage 4, which
                  // keeps waiting until the 20 seconds run out. The target receives the stage
                  // through setAuthType.
                  this.stage = !isKind12 ? 5 : 4;
                  if (this.target != null) this.target.setAuthType(this.stage);
                  return true;
               } else {
                  return false;
               }
            }
         }
      }
   }

   public final boolean isDone() {
      if (-1 == this.stage) {
         return true;
      } else if (System.currentTimeMillis() < this.lastSentTime + 20000L) {
         // Within 20 seconds of sending, only stage 5 ends the task; after that it ends whatever
         // the stage.
         return 5 == this.stage;
      } else {
         return true;
      }
   }

   public final boolean isTimedOut() {
      return false;
   }
}
