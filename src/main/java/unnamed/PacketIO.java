package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds request bytes and reads reply bytes. The names do not say the sizes: writeByte writes two
 * bytes high first, writeShort two bytes low first, writeInt one byte, writeLong four bytes low
 * first and writeUInt32 four bytes high first.
 */
public final class PacketIO {
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();

   public final void writeInt(int value) {
      this.out.write(value);
   }

   public final void writeByte(int value) {
      this.writeInt(value >> 8);
      this.writeInt(value);
   }

   public final void writeShort(int value) {
      this.writeInt(value);
      this.writeInt(value >> 8);
   }

   public final void writeVarInt(int value, boolean bigEndian) {
      if (bigEndian) {
         this.writeByte(value);
      } else {
         this.writeShort(value);
      }
   }

   public final void writeLong(long value) {
      this.writeShort((int)value);
      this.writeShort((int)(value >> 16));
   }

   public final void writeUInt32(long value) {
      this.writeByte((int)(value >> 16));
      this.writeByte((int)value);
   }

   public final void writeBytes(byte[] bytes) {
      this.out.write(bytes, 0, bytes.length);
   }

   public final void writeString(String text) {
      byte[] bytes = StringCodec.toBytes(text);
      this.writeByte(bytes.length);
      this.writeBytes(bytes);
   }

   public final void writeText(String text) {
      byte[] bytes = StringCodec.toBytes(text);
      this.writeInt(bytes.length);
      this.writeBytes(bytes);
   }

   public final void writeTaggedString(int tag, String text) {
      this.writeByte(tag);
      this.writeStringBody(text);
   }

   public final void writeStringField(int tag, String text) {
      this.writeShort(tag);
      this.writeStringBody(text);
   }

   // The body's length, the string's length with its closing 0, the bytes and the 0.
   private void writeStringBody(String text) {
      byte[] bytes = StringCodec.toBytes(text);
      this.writeShort(bytes.length + 3);
      this.writeShort(bytes.length + 1);
      this.writeBytes(bytes);
      this.writeInt(0);
   }

   public final void writeIntField(int tag, int value) {
      this.writeByte(tag);
      this.writeByte(2);
      this.writeByte(value);
   }

   public final void writeBytesField(int tag, byte[] bytes) {
      bytes = bytes == null ? new byte[0] : bytes;
      this.writeByte(tag);
      this.writeByte(bytes.length);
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
      return bigEndian ? readUnsignedShortAt(bytes, offset) : readByteAt(bytes, offset) | readByteAt(bytes, offset + 1) << 8;
   }

   public static int readUnsignedShortAt(byte[] bytes, int offset) {
      return readByteAt(bytes, offset) << 8 | readByteAt(bytes, offset + 1);
   }

   public static long readLongAt(byte[] bytes, int offset, boolean bigEndian) {
      return bigEndian ? readIntAt(bytes, offset) & 4294967295L : (long)readShortAt(bytes, offset, false) | (long)readShortAt(bytes, offset + 2, false) << 16;
   }

   public static int readIntAt(byte[] bytes, int offset) {
      return readUnsignedShortAt(bytes, offset) << 16 | readUnsignedShortAt(bytes, offset + 2);
   }

   public static DataInputStream toStream(byte[] bytes) {
      return new DataInputStream(new ByteArrayInputStream(bytes));
   }

   public static int readVarInt(DataInputStream stream) throws IOException {
      return stream.readUnsignedByte() | stream.readUnsignedByte() << 8;
   }

   public static String readString(DataInputStream stream) throws IOException {
      byte[] bytes = new byte[readVarInt(stream)];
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
         return Integer.parseInt(text.trim());
      } catch (Exception e) {
         return fallback;
      }
   }

   public static int orDefault(Integer value, int fallback) {
      return value == null ? fallback : value.intValue();
   }
}
