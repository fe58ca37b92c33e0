package unnamed;

/**
 * An outgoing message: name is its text. setAuthType tells the user how far it got: 4 the server
 * took it, 5 it was delivered.
 */
public class TargetSource implements ConnectionSource {
   public final String name;
   public int authType;
   private final UserSession session;

   public TargetSource(UserSession session, String name) {
      this.session = session;
      this.name = name;
   }

   public final Object getSession() {
      return this.session;
   }

   /**
    * Any stage other than 5, including 4, reports "Sent to"; the notice names the session's nick.
    */
   public final void setAuthType(int stage) {
      this.authType = stage;
      GameUi.notice(Group.list, (stage == 5 ? "Delivered to " : "Sent to ") + this.session.nick);
   }
}
