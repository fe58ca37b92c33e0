/*
 * An instance collects bytes in memory through its write methods until toBytes returns them. The
 * static methods read values from arrays at given offsets or from streams, and parse the text of
 * settings. Each field picks its own byte order, so a writer and its reader must agree per field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds request bytes and reads reply bytes. writeShort and readShort go low first, writeShortBE
 * high first; writeUInt32 goes high first, writeUInt32LE low first.
 */
public final class PacketIO {
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();

   public final void writeByte(int value) {
      // ByteArrayOutputStream.write keeps only the low 8 bits, which is why the short and int
      // writers can pass shifted values unmasked.
      this.out.write(value);
   }

   public final void writeShortBE(int value) {
      this.writeByte(value >> 8);
      this.writeByte(value);
   }

   /**
    * 0x1234 is written as 34 12.
    */
   public final void writeShort(int value) {
      this.writeByte(value);
      this.writeByte(value >> 8);
   }

   public final void writeShort(int value, boolean bigEndian) {
      if (bigEndian) {
         this.writeShortBE(value);
      } else {
         this.writeShort(value);
      }
   }

   /**
    * 0x01020304 is written as 04 03 02 01, while writeUInt32 below writes 01 02 03 04.
    */
   public final void writeUInt32LE(long value) {
      this.writeShort((int)value);
      this.writeShort((int)(value >> 16));
   }

   public final void writeUInt32(long value) {
      this.writeShortBE((int)(value >> 16));
      this.writeShortBE((int)value);
   }

   public final void writeBytes(byte[] bytes) {
      this.out.write(bytes, 0, bytes.length);
   }

   public final void writeString(String text) {
      byte[] bytes = StringCodec.toBytes(text);
      // The length goes first as two bytes, high first, followed by the bytes from StringCodec.
      this.writeShortBE(bytes.length);
      this.writeBytes(bytes);
   }

   public final void writeText(String text) {
      byte[] bytes = StringCodec.toBytes(text);
      this.writeByte(bytes.length);
      this.writeBytes(bytes);
   }

   public final void writeTaggedString(int tag, String text) {
      this.writeShortBE(tag);
      this.writeStringBody(text);
   }

   public final void writeStringField(int tag, String text) {
      this.writeShort(tag);
      this.writeStringBody(text);
   }

   // The body's length, the string's length with its closing 0, the bytes and the 0.
   private void writeStringBody(String text) {
      byte[] bytes = StringCodec.toBytes(text);
      // A string of 3 bytes gives a body length of 6, a string length of 4, the 3 bytes and a
      // closing 0.
      this.writeShort(bytes.length + 3);
      this.writeShort(bytes.length + 1);
      this.writeBytes(bytes);
      this.writeByte(0);
   }

   public final void writeIntField(int tag, int value) {
      this.writeShortBE(tag);
      this.writeShortBE(2);
      this.writeShortBE(value);
   }

   public final void writeBytesField(int tag, byte[] bytes) {
      // A null array writes the tag with a zero length and no bytes.
      bytes = bytes == null ? new byte[0] : bytes;
      this.writeShortBE(tag);
      this.writeShortBE(bytes.length);
      this.writeBytes(bytes);
   }

   public final byte[] toBytes() {
      return this.out.toByteArray();
   }

   public static void writeLengthAt(byte[] buffer, int offset, int length) {
      buffer[offset] = (byte)length;
   }

   public static int readByteAt(byte[] bytes, int offset) {
      return bytes[offset] & 255;
   }

   public static int readShortAt(byte[] bytes, int offset, boolean bigEndian) {
      // Little-endian bytes 34 12 read back as 0x1234.
      return bigEndian ? readUnsignedShortAt(bytes, offset) : readByteAt(bytes, offset) | readByteAt(bytes, offset + 1) << 8;
   }

   public static int readUnsignedShortAt(byte[] bytes, int offset) {
      return readByteAt(bytes, offset) << 8 | readByteAt(bytes, offset + 1);
   }

   public static long readLongAt(byte[] bytes, int offset, boolean bigEndian) {
      // The big-endian path masks the int so a high bit of 1 still gives a positive long.
      return bigEndian ? readIntAt(bytes, offset) & 4294967295L : (long)readShortAt(bytes, offset, false) | (long)readShortAt(bytes, offset + 2, false) << 16;
   }

   public static int readIntAt(byte[] bytes, int offset) {
      return readUnsignedShortAt(bytes, offset) << 16 | readUnsignedShortAt(bytes, offset + 2);
   }

   public static DataInputStream toStream(byte[] bytes) {
      return new DataInputStream(new ByteArrayInputStream(bytes));
   }

   public static int readShort(DataInputStream stream) throws IOException {
      // A stream short is read low byte first, matching writeShort.
      return stream.readUnsignedByte() | stream.readUnsignedByte() << 8;
   }

   public static String readString(DataInputStream stream) throws IOException {
      // The two-byte length, low first, sizes the array, and readFully then reads exactly that
      // many bytes.
      byte[] bytes = new byte[readShort(stream)];
      stream.readFully(bytes);
      return StringCodec.decodeString(bytes, 0, bytes.length);
   }

   /**
    * The parts between the separators: "18-" gives "18" and "", and null gives one empty part.
    */
   public static String[] split(String text, char separator) {
      Vector parts = new Vector();
      text = text == null ? "" : text;
      int start = 0;
      // With "18-" and '-', end is 2, so "18" is added and start becomes 3; no separator follows,
      // so the substring from 3, "", is added after the loop.
      for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1) {
         parts.addElement(text.substring(start, end));
      }

      parts.addElement(text.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   public static int parseIntOr(String text, int fallback) {
      try {
         // Catching every Exception covers both a null text, through trim, and text that is not a
         // number.
         return Integer.parseInt(text.trim());
      } catch (Exception e) {
         return fallback;
      }
   }

   public static int orDefault(Integer value, int fallback) {
      return value == null ? fallback : value.intValue();
   }
}
