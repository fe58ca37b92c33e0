/*
 * Keeps integer flags in a static table keyed by id. load scans ids 0 to 255 for "Flag-<id>"
 * attributes. set adds or overwrites a value, and isEnabled treats a missing flag as 0, that is,
 * off.
 */
package unnamed;

import java.util.Hashtable;
import javax.microedition.midlet.MIDlet;

/**
 * Values by id, read from the JAD's "Flag-<id>" attributes at the start.
 */
public final class FeatureFlags {
   private static final Hashtable values = new Hashtable();

   public static void load(MIDlet midlet) {
      for (int id = 0; id < 256; ++id) {
         String value = midlet.getAppProperty("Flag-" + id);
         if (value != null) {
            set(id, PacketIO.parseIntOr(value, 0));
         }
      }
   }

   public static void set(int id, int value) {
      values.put(new Integer(id), new Integer(value));
   }

   public static Integer getValue(int id) {
      return (Integer)values.get(new Integer(id));
   }

   public static boolean isEnabled(int id) {
      return PacketIO.orDefault(getValue(id), 0) != 0;
   }
}
