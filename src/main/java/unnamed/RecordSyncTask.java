/*
 * Sends a record's key and value on channel 19 in a layout chosen by the record type, then ends
 * without waiting for a reply. Type 4 writes key, a zero byte and the value as kind 26. Types 5
 * and 6 write key, value and a zero short as kind 24 or 20, and any other type sends nothing.
 */
package unnamed;

public final class RecordSyncTask extends NetworkTask {
   private RecordData request;

   public RecordSyncTask(RecordData request) {
      this.request = request;
   }

   public final void sendRequest() {
      StringCodec.toBytes(this.request.getKey());
      StringCodec.toBytes(this.request.value);
      if (this.request.type == 4) {
         PacketIO packet;
         (packet = new PacketIO()).writeText(this.request.getKey());
         packet.writeByte(0);
         packet.writeString(this.request.value);
         this.send(new Packet(19, 26, 26L, packet.toBytes()));
      } else {
         if (this.request.type == 5 || this.request.type == 6) {
            PacketIO packet;
            (packet = new PacketIO()).writeText(this.request.getKey());
            packet.writeString(this.request.value);
            packet.writeShortBE(0);
            // Type 5 gives kind 24 and type 6 gives kind 20; both are sent with 24L, while type 4
            // uses 26L.
            int kind = this.request.type == 5 ? 24 : 20;
            this.send(new Packet(19, kind, 24L, packet.toBytes()));
         }
      }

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
