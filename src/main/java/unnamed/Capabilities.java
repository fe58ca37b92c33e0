package unnamed;

/**
 * What a user's client can take, as bits: 1 the channel-2 message, 2 UTF-8 text.
 */
public final class Capabilities {
   private final int bits;

   public Capabilities(int bits) {
      this.bits = bits;
   }

   public final boolean supports(int bits) {
      // True only when every requested bit is set: supports(3) needs both 1 and 2.
      return (this.bits & bits) == bits;
   }
}
