package unnamed;

/**
 * A message of a given type; types 1000 to 1004 go as channel-2 messages.
 */
public final class VersionSource extends TargetSource {
   /**
    * The message type; 1000 to 1004 select the channel-2 form.
    */
   public final int version;

   public VersionSource(UserSession session, String name, int version) {
      super(session, name);
      this.version = version;
   }
}
