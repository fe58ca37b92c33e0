package unnamed;

/**
 * What the connection carries between the tasks and the server.
 */
public abstract class Message {
   /**
    * The bytes the message carries.
    */
   public abstract byte[] getPayload();
}
