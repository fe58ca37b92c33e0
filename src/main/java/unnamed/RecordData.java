package unnamed;

/**
 * An authorization record: type 5 asks, 6 grants ahead, 4 denies; the key is the user's UIN and
 * the value the reason.
 */
public final class RecordData {
   public final int type;
   public final String value;
   /**
    * Read only through getKey(); for each type it holds the other user's UIN.
    */
   private final String key;

   public RecordData(int type, String key, String value) {
      this.type = type;
      this.key = key;
      this.value = value;
   }

   public final String getKey() {
      return this.key;
   }
}
