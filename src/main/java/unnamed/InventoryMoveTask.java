/*
 * Sends a channel-19 request carrying the session's user name, a slot and an action, and stores
 * the slot back into the session when a kind-14 reply arrives. For actions 2, 3 and 14, a nonzero
 * stored slot is reused with kind 10. A zero stored slot, or any other action, asks for the client
 * session's default slot with kind 8. The first kind-14 reply ends the task; isTimedOut fires 3
 * seconds after sending.
 */
package unnamed;

public final class InventoryMoveTask extends NetworkTask {
   private int mode;
   private int action;
   private UserSession session;
   private long lastSentTime;
   /**
    * After sending this holds the default slot in mode 0 and 0 in mode 1, so a zero-status reply
    * saves the default slot in mode 0 and saves 0 in mode 1.
    */
   private int slot;
   private int successCount = 0;

   public InventoryMoveTask(int action, UserSession session) {
      this.action = action;
      this.session = session;
   }

   public final void sendRequest() {
      Packet packet = null;
      this.slot = 0;
      switch(this.action) {
      case 2:
         // Masked to 16 bits so a negative stored short reads as 0 to 65535.
         this.slot = this.session.slot2 & 0xFFFF;
         break;
      case 3:
         this.slot = this.session.slot3 & 0xFFFF;
         break;
      case 14:
         this.slot = this.session.slot14 & 0xFFFF;
      }

      PacketIO request;
      // Without a stored slot a default one is requested (kind 8), otherwise the stored one is used (kind 10).
      if (this.slot == 0) {
         this.slot = client.session.getDefaultSlot();
         this.mode = 0;
      } else {
         this.mode = 1;
      }

      (request = new PacketIO()).writeString(this.session.getUserName());
      request.writeShortBE(0);
      request.writeShortBE(this.slot);
      request.writeShortBE(this.action);
      request.writeShort(0);
      switch(this.mode) {
      case 0:
         packet = new Packet(19, 8, request.toBytes());
         break;
      case 1:
         packet = new Packet(19, 10, request.toBytes());
         this.slot = 0;
      }

      this.send(packet);
      this.lastSentTime = System.currentTimeMillis();
   }

   public final boolean handleResponse(Message message) {
      if (message instanceof Packet) {
         Packet packet;
         if ((packet = (Packet)message).channel == 19 && packet.kind == 14) {
            // Status 0 stores the slot and removes the session from Group; any other status stores
            // nothing, yet still counts below and ends the task.
            if (PacketIO.readShortAt(packet.getPayload(), 0, false) == 0) {
               switch(this.action) {
               case 2:
                  this.session.setSlot2(this.slot);
                  break;
               case 3:
                  this.session.setSlot3(this.slot);
                  break;
               case 14:
                  this.session.setSlot14(this.slot);
               }

               Group.removeMember(this.session);
            }

            ++this.successCount;
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   public final boolean isDone() {
      if (this.successCount > 0) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isTimedOut() {
      if (this.lastSentTime + 3000L < System.currentTimeMillis()) {
         return true;
      } else {
         return false;
      }
   }

   public final int getProgress() {
      // Gives 100 after one reply, and more if further replies arrive.
      return this.successCount * 100;
   }
}
