/*
 * Requests a user's profile with command 1202 and the numeric user id, then fills ProfileData from
 * command-2010 replies. Each reply starts with a section type (200, 210, 220, 230 or 240) and one
 * byte that is skipped. Each recognized section adds to successCount, and isDone needs five. Every
 * 2010 reply, whether unrecognized or cut short, passes the profile to the session and calls
 * onLoaded, so partial data is delivered as it arrives. isTimedOut fires 10 seconds after sending.
 */
package unnamed;

import java.io.DataInputStream;

public final class ProfileQueryTask extends NetworkTask {
   public ProfileData profile;
   private long lastSentTime;
   /**
    * Counts sections, not distinct types, so a repeated type also counts toward the five.
    */
   private int successCount = 0;
   private UserSession session;

   public ProfileQueryTask(UserSession session) {
      this.session = session;
      this.profile = new ProfileData(session.getProfileSeed());
      // sendRequest parses this value with Long.parseLong, so a non-numeric user name throws
      // NumberFormatException there.
      this.profile.userId = this.session.getUserName();
   }

   public final void sendRequest() {
      PacketIO request;
      (request = new PacketIO()).writeShort(1202);
      request.writeUInt32LE(Long.parseLong(this.profile.userId));
      this.send(new OutgoingPacket(client.session.serverId, 2000, new byte[0], request.toBytes()));
      this.lastSentTime = System.currentTimeMillis();
   }

   public final boolean handleResponse(Message message) {
      boolean handled = false;
      if (message instanceof IncomingPacket) {
         IncomingPacket incoming = (IncomingPacket)message;
         if (incoming.commandId != 2010) {
            return false;
         }

         DataInputStream stream = PacketIO.toStream(incoming.getPayload());

         try {
            int type = PacketIO.readShort(stream);
            // This byte is skipped without being checked.
            stream.readByte();
            switch(type) {
            case 200:
               this.profile.nick = PacketIO.readString(stream);
               this.profile.firstName = PacketIO.readString(stream);
               this.profile.lastName = PacketIO.readString(stream);
               this.profile.email = PacketIO.readString(stream);
               this.profile.homeCity = PacketIO.readString(stream);
               this.profile.homeState = PacketIO.readString(stream);
               this.profile.homePhone = PacketIO.readString(stream);
               this.profile.homeFax = PacketIO.readString(stream);
               this.profile.homeAddress = PacketIO.readString(stream);
               this.profile.cellPhone = PacketIO.readString(stream);
               ++this.successCount;
               handled = true;
               break;
            case 210:
               this.profile.workCity = PacketIO.readString(stream);
               this.profile.workState = PacketIO.readString(stream);
               this.profile.workPhone = PacketIO.readString(stream);
               this.profile.workFax = PacketIO.readString(stream);
               this.profile.workAddress = PacketIO.readString(stream);
               // A string and a short are read and discarded here so that the company fields start
               // at the right position.
               PacketIO.readString(stream);
               PacketIO.readShort(stream);
               this.profile.company = PacketIO.readString(stream);
               this.profile.department = PacketIO.readString(stream);
               this.profile.position = PacketIO.readString(stream);
               ++this.successCount;
               handled = true;
               break;
            case 220:
               this.profile.age = PacketIO.readShort(stream);
               this.profile.gender = stream.readByte();
               this.profile.homePage = PacketIO.readString(stream);
               int year = PacketIO.readShort(stream);
               byte month = stream.readByte();
               byte day = stream.readByte();
               // Stored as "day.month.year" with a zero-padded month; no date when the year is 0.
               this.profile.birthDate = year != 0 ? (new StringBuffer()).append(day).append(".").append(month < 10 ? "0" : "").append(month).append(".").append(year).toString() : null;
               ++this.successCount;
               handled = true;
               break;
            case 230:
               this.profile.about = PacketIO.readString(stream);
               ++this.successCount;
               handled = true;
               break;
            case 240:
               StringBuffer entries = new StringBuffer();
               // Read as a signed byte, so a count above 127 is negative and the loop is skipped.
               byte count = stream.readByte();

               for(int index = 0; index < count; ++index) {
                  PacketIO.readShort(stream);
                  String entry;
                  // Blank entries are dropped: " chess ", "" and "go" give "chess, go".
                  if ((entry = PacketIO.readString(stream).trim()).length() != 0) {
                     if (entries.length() != 0) {
                        entries.append(", ");
                     }

                     entries.append(entry);
                  }
               }

               this.profile.interests = entries.toString();
               ++this.successCount;
               handled = true;
            }
         } catch (Exception e) {
         }

         this.session.onProfileLoaded(this.profile);
         this.profile.onLoaded();
      }

      return handled;
   }

   public final boolean isDone() {
      if (this.successCount >= 5) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isTimedOut() {
      if (this.lastSentTime + 10000L < System.currentTimeMillis()) {
         return true;
      } else {
         return false;
      }
   }
}
