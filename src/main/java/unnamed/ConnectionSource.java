package unnamed;

/**
 * Where a message goes: the user it is for.
 */
public interface ConnectionSource {
   /**
    * The session of the user the message is for.
    */
   Object getSession();
}
