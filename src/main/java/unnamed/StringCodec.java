package unnamed;

/**
 * Text to bytes and back: UTF-8 on the wire, UTF-16 high first for a message sent without the
 * UTF-8 key, the platform's own encoding for the legacy form.
 */
public final class StringCodec {
   public static byte[] toBytes(String text) {
      try {
         return text == null ? new byte[0] : text.getBytes("UTF-8");
      } catch (Exception e) {
         // If the UTF-8 encoding is not supported, this falls back to the platform encoding.
         return text.getBytes();
      }
   }

   public static String decodeString(byte[] bytes, int offset, int length) {
      // A closing 0 belongs to the wire, not to the text.
      if (length > 0 && bytes[offset + length - 1] == 0) {
         --length;
      }

      try {
         return new String(bytes, offset, length, "UTF-8");
      } catch (Exception e) {
         return new String(bytes, offset, length);
      }
   }

   public static boolean isBlank(String text) {
      return text == null || text.trim().length() == 0;
   }

   // Line breaks go out as CR LF.
   public static String normalize(String text) {
      StringBuffer result = new StringBuffer();
      for (int i = 0; text != null && i < text.length(); ++i) {
         char c = text.charAt(i);
         // A \n that already follows \r is left alone, so "a\r\nb" stays as it is and "a\nb"
         // becomes "a\r\nb".
         if (c == '\n' && (i == 0 || text.charAt(i - 1) != '\r')) {
            result.append('\r');
         }

         result.append(c);
      }

      return result.toString();
   }

   public static byte[] encode(String text, boolean utf8) {
      if (utf8) {
         return toBytes(text);
      }

      // Two bytes per char, high byte first, so 'h' gives 00 68; this form needs a non-null text.
      byte[] bytes = new byte[text.length() * 2];
      for (int i = 0; i < text.length(); ++i) {
         bytes[2 * i] = (byte)(text.charAt(i) >> 8);
         bytes[2 * i + 1] = (byte)text.charAt(i);
      }

      return bytes;
   }

   public static byte[] encodeDefault(String text) {
      return text.getBytes();
   }
}
