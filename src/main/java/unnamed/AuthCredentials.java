package unnamed;

/**
 * An account name with the token it signed in with, and the product and version it signed in
 * for; it counts as authenticated once it has a token.
 */
public final class AuthCredentials {
   public final int productId;
   public final int versionId;
   private final String accountName;
   private final byte[] token;
   private final Encryptor encryptor;

   public AuthCredentials(int productId, int versionId, String accountName, byte[] token, Encryptor encryptor) {
      this.productId = productId;
      this.versionId = versionId;
      this.accountName = accountName;
      // A null token is kept as an empty array, so getToken never returns null.
      this.token = token == null ? new byte[0] : token;
      this.encryptor = encryptor;
   }

   /**
    * Only a non-empty token counts; the account name alone does not.
    */
   public final boolean isAuthenticated() {
      return this.token.length != 0;
   }

   public final String getAccountName() {
      return this.accountName;
   }

   public final byte[] getToken() {
      return this.token;
   }

   public final Encryptor getEncryptor() {
      return this.encryptor;
   }
}
