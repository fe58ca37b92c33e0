package unnamed;

final class PackedEntry {
    // Fields
    String label;
    long offset;

    /* ---
      [15] - Flag
      [14] - Compressed
      [13:0] - Index */
    short bits;

    public PackedEntry(boolean flag, long offset, int index, String label, boolean isCompressed) {
        this.label = label;
        this.offset = offset;
        // Index keeps only its low 14 bits, so values 0..16383 survive; 16384 stores as 0,
        // silently aliasing another entry.
        this.bits = (short)((index & 0x3FFF) | (isCompressed ? (1 << 14) : 0) | (flag ? (1 << 15) : 0));
    }

    /** Single bit state flag
     * @return {@code true} if bit is set */
    public final boolean isFlagged() {
        return (bits & 0x8000) != 0;
    }

    public final int index() {
        // Masking after widening also drops the sign-extended flag bit, keeping the result
        // non-negative.
        return bits & 0x3FFF;
    }
}
