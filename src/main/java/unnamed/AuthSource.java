package unnamed;

/**
 * A message that carries an account's credentials.
 */
public final class AuthSource extends TargetSource {
   public final AuthCredentials credentials;

   /**
    * The session and name go to TargetSource; the credentials travel with them.
    */
   public AuthSource(UserSession session, String name, AuthCredentials credentials) {
      super(session, name);
      this.credentials = credentials;
   }
}
