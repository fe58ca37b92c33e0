package unnamed;

/**
 * The 16-byte id that message bodies carry; INSTANCE is the default, all zero.
 */
public final class Encryptor {
   public static final Encryptor INSTANCE = new Encryptor(new byte[16]);
   private final byte[] key;

   public Encryptor(byte[] key) {
      this.key = key;
   }

   /**
    * The array itself: changing it changes this id.
    */
   public final byte[] getKey() {
      return this.key;
   }
}
