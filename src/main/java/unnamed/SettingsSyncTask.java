/*
 * Sends the fields of a ProfileData as one command-3130 request of tagged fields, then waits for a
 * command-2010 reply of type 3135. A status byte of 10 counts as success, which ends the task and
 * sets progress to 100. Any other status counts as a failure, which makes isTimedOut report at
 * once; 5 seconds after sending also times out. handleAction 1 refreshes the game UI.
 */
package unnamed;

import java.io.DataInputStream;

public final class SettingsSyncTask extends NetworkTask {
   private ProfileData settings;
   private long lastSentTime;
   private int successCount;
   private int failureCount;

   public SettingsSyncTask(ProfileData settings) {
      this.settings = settings;
   }

   public final void sendRequest() {
      PacketIO request;
      (request = new PacketIO()).writeShort(3130);
      request.writeStringField(340, this.settings.nick);
      request.writeStringField(320, this.settings.firstName);
      request.writeStringField(330, this.settings.lastName);
      request.writeStringField(400, this.settings.homeCity);
      request.writeStringField(410, this.settings.homeState);
      // Email and home page are left out when blank; every other string field is always written.
      if (!StringCodec.isBlank(this.settings.email)) {
         request.writeStringField(350, this.settings.email);
      }

      if (!StringCodec.isBlank(this.settings.homePage)) {
         request.writeStringField(531, this.settings.homePage);
      }

      request.writeStringField(430, this.settings.company);
      request.writeStringField(440, this.settings.department);
      request.writeStringField(450, this.settings.position);
      if (this.settings.birthDate != null) {
         // Expects "day.month.year", the form ProfileQueryTask builds: "7.03.1985" gives year
         // 1985, month 3, day 7. All three parts are parsed before anything is written, so a bad
         // part skips the whole block.
         String[] dateParts = PacketIO.split(this.settings.birthDate, '.');

         try {
            if (dateParts.length == 3) {
               int year = Integer.parseInt(dateParts[2]);
               int month = Integer.parseInt(dateParts[1]);
               int day = Integer.parseInt(dateParts[0]);
               request.writeShort(570);
               // The length 6 covers the three two-byte values that follow.
               request.writeShort(6, false);
               request.writeShort(year, false);
               request.writeShort(month);
               request.writeShort(day, false);
            }
         } catch (Exception e) {
         }
      }

      request.writeShort(380);
      request.writeShort(1);
      request.writeByte(this.settings.gender);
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
            switch(PacketIO.readShort(stream)) {
            case 3135:
               // Status 10 means the server accepted the update.
               if (stream.readByte() != 10) {
                  ++this.failureCount;
               } else {
                  handled = true;
                  ++this.successCount;
               }
            default:
            }
         } catch (Exception e) {
         }
      }

      return handled;
   }

   public final boolean isDone() {
      if (this.successCount > 0) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isTimedOut() {
      // Stays open only while under 5000 ms have passed since sending and no failure has arrived.
      if (this.lastSentTime + 5000L >= System.currentTimeMillis() && this.failureCount <= 0) {
         return false;
      } else {
         return true;
      }
   }

   public final int getProgress() {
      return this.successCount > 0 ? 100 : 0;
   }

   /**
    * Only action 1 does anything; other actions are ignored.
    */
   public final void handleAction(int action) {
      switch(action) {
      case 1:
         GameUi.refresh();
      default:
      }
   }
}
