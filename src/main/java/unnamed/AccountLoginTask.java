/*
 * Builds a request from fields 0 to 9 of an AccountForm, sends it to the session's server, then
 * parses reply records into ProfileData objects and hands each one back to the form. sendRequest
 * must run first because it sets state 1, and handleResponse parses IncomingPacket replies only
 * while state is 1 or 4. The reply's leading code picks state 4 or state 5; a record parsed in
 * state 5 moves to state 6 and completes the form. isDone reports state 6 (finished) or 7
 * (cancelled), and isTimedOut reports a malformed reply (-1) or 60 seconds without any message.
 */
package unnamed;

public final class AccountLoginTask extends NetworkTask {
   /**
    * 0 before sending, 1 after sending, 4 or 5 after a marked reply, 6 finished, 7 cancelled, -1
    * after a reply with a bad record byte.
    */
   private int state;
   private AccountForm account;
   /**
    * Refreshed by every handleResponse call, including ignored messages, so the 60-second timeout
    * counts from the last message of any kind.
    */
   private long lastActivityTime = System.currentTimeMillis();

   public final boolean isReady() {
      return true;
   }

   public AccountLoginTask(AccountForm account) {
      this.account = account;
   }

   public final void sendRequest() {
      PacketIO request;
      (request = new PacketIO()).writeShortBE(24325);
      int uin;
      // Written only when field 0 parses to a nonzero int, so a "0" or non-numeric value omits the
      // block; the block is tag, length 4, then the value little-endian.
      if ((uin = PacketIO.parseIntOr(this.account.getField(0), 0)) != 0) {
         request.writeShortBE(13825);
         request.writeShort(4);
         request.writeUInt32LE(uin);
      }

      // Each string field from 1 to 6 is written only when non-null, always in this fixed order.
      if (this.account.getField(1) != null) {
         request.writeTaggedString(21505, this.account.getField(1));
      }

      if (this.account.getField(2) != null) {
         request.writeTaggedString(16385, this.account.getField(2));
      }

      if (this.account.getField(3) != null) {
         request.writeTaggedString(18945, this.account.getField(3));
      }

      if (this.account.getField(4) != null) {
         request.writeTaggedString(24065, this.account.getField(4));
      }

      if (this.account.getField(5) != null) {
         request.writeTaggedString(36865, this.account.getField(5));
      }

      if (this.account.getField(6) != null) {
         request.writeTaggedString(9730, this.account.getField(6));
      }

      // Field 9 holds a "from-to" range; missing bounds default to 0 and 99.
      String[] range;
      // The split must give exactly two parts, at least one of them non-empty: "18-" sends 18 and
      // 99, "-30" sends 0 and 30, while "-" or "25" send nothing.
      if ((range = PacketIO.split(this.account.getField(9), '-')).length == 2 && (range[0].length() > 0 || range[1].length() > 0)) {
         request.writeShortBE(26625);
         request.writeShort(4);
         request.writeShort(PacketIO.parseIntOr(range[0], 0), false);
         request.writeShort(PacketIO.parseIntOr(range[1], 99), false);
      }

      int gender;
      // Written only for a nonzero numeric value, as a single byte after length 1.
      if ((gender = PacketIO.parseIntOr(this.account.getField(7), 0)) != 0) {
         request.writeShortBE(31745);
         request.writeShort(1);
         request.writeByte(gender);
      }

      // Always written: 1 only when field 8 is exactly "1", otherwise 0, including when the field
      // is null.
      request.writeShortBE(12290);
      request.writeShort(1);
      request.writeByte("1".equals(this.account.getField(8)) ? 1 : 0);
      this.send(new OutgoingPacket(client.session.serverId, new byte[0], request.toBytes()));
      this.state = 1;
   }

   public final boolean handleResponse(Message message) {
      if ((this.state == 1 || this.state == 4) && message instanceof IncomingPacket) {
         Packet packet = (IncomingPacket)message;
         ProfileData profile = new ProfileData(client.session);
         int offset = 0;
         byte[] payload;
         // A reply with neither code keeps state at 1 or 4, so it is still parsed but cannot
         // complete the form.
         if (PacketIO.readUnsignedShortAt(payload = packet.getPayload(), 0) == 41985) {
            this.state = 4;
         } else if (PacketIO.readUnsignedShortAt(payload, 0) == 44545) {
            this.state = 5;
         }

         offset += 2;
         // The byte at offset 2 must be 10; any other value sets state -1, which isTimedOut
         // reports at once.
         if (PacketIO.readByteAt(payload, 2) == 10) {
            offset += 3;
            profile.userId = String.valueOf(PacketIO.readLongAt(payload, 5, false));
            // The id read at offset 5 brings the offset to 9, where the first length-prefixed
            // string starts.
            offset += 4;
            String[] texts = new String[4];

            // Four strings, each prefixed with a two-byte length.
            for(int index = 0; index < 4; ++index) {
               texts[index] = StringCodec.decodeString(payload, offset + 2, PacketIO.readShortAt(payload, offset, false));
               // Example: length 5 at offset 9 gives text at bytes 11 to 15, and the next length
               // prefix at 16.
               offset += 2 + PacketIO.readShortAt(payload, offset, false);
            }

            profile.nick = texts[0];
            profile.firstName = texts[1];
            profile.lastName = texts[2];
            profile.email = texts[3];
            // The flag byte is 0 for an active profile.
            profile.active = PacketIO.readByteAt(payload, offset) == 0;
            ++offset;
            profile.status = Integer.toString(PacketIO.readShortAt(payload, offset, false));
            offset += 2;
            profile.gender = (byte)PacketIO.readByteAt(payload, offset);
            ++offset;
            profile.age = PacketIO.readShortAt(payload, offset, false);
            // The form receives a profile for every parsed record, including those parsed in
            // states 1 and 4.
            this.account.setProfile(profile);
            if (this.state == 5) {
               this.state = 6;
               this.account.onComplete();
            }
         } else {
            this.state = -1;
         }
      }

      this.lastActivityTime = System.currentTimeMillis();
      return false;
   }

   public final void handleAction(int action) {
      switch(action) {
      case 1:
         this.account.onComplete();
         return;
      case 2:
         this.account.onCancel();
         this.state = 7;
         break;
      case 3:
         // True only in state 4: command 159 is sent instead of completing the form.
         if (1 + this.state == 5) {
            this.send(new ClientCommand(159, 0));
            return;
         }

         this.account.onComplete();
         return;
      default:
      }
   }

   public final boolean isDone() {
      if (this.state == 6 || this.state == 7) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isTimedOut() {
      // Times out when state is -1, or when more than 60000 ms have passed since the last message.
      if (this.state != -1 && this.lastActivityTime + 60000L >= System.currentTimeMillis()) {
         return false;
      } else {
         return true;
      }
   }
}
