package unnamed;

/**
 * A user of the users list, and also the own account: serverId is the UIN, status 65535 means
 * offline, and slot2, slot3 and slot14 are the ids of the privacy items (visible, invisible and
 * ignore list) that hold the user, 0 for none.
 */
public final class UserSession {
   /**
    * The one status value that means offline; isConnected() tests only this value.
    */
   public static final int OFFLINE = 65535;
   public int serverId;
   public String nick;
   public int status;
   public Capabilities capabilities = new Capabilities(0);
   public int slot2;
   public int slot3;
   public int slot14;
   private int lastSlot;

   public UserSession(int serverId, String nick, int status) {
      this.serverId = serverId;
      this.nick = nick;
      this.status = status;
   }

   public final String getUserName() {
      return Integer.toString(this.serverId);
   }

   public final int getVersion() {
      return this.status;
   }

   public final boolean isConnected() {
      return this.status != OFFLINE;
   }

   // A new privacy item id of the own account.
   public final int getDefaultSlot() {
      // Counts up from 1 on every call, and no id is handed out twice, even after an item is
      // deleted.
      return ++this.lastSlot;
   }

   public final UserSession getProfileSeed() {
      // Always the connected client's own session, whichever user this is.
      return NetworkTask.client.session;
   }

   public final void onProfileLoaded(ProfileData profile) {
      // A blank nick in the profile keeps the nick already known.
      if (!StringCodec.isBlank(profile.nick)) {
         this.nick = profile.nick;
      }
   }

   public final void setSlot2(int slot) {
      this.slot2 = slot;
   }

   public final void setSlot3(int slot) {
      this.slot3 = slot;
   }

   public final void setSlot14(int slot) {
      this.slot14 = slot;
   }
}
