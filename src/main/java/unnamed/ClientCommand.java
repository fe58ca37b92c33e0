package unnamed;

/**
 * An error for the user: a code and a detail.
 */
public final class ClientCommand extends Exception {
   // The connection could not be opened or written.
   public static final int CONNECTION = 2;
   public final int code;
   public final int detail;

   public ClientCommand(int code, int detail) {
      // Code 2 with detail 0 gives the message "Error 2.0".
      super("Error " + code + "." + detail);
      this.code = code;
      this.detail = detail;
   }
}
