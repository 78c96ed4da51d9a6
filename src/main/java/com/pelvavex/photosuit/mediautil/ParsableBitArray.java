package com.pelvavex.photosuit.mediautil;

/**
 * Reads bit fields, most significant bit first, from a byte array.
 */
public final class ParsableBitArray {
    private byte[] data = new byte[0];
    private int bitPosition;
    private int limit;

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.bitPosition = 0;
    }

    /** Skips n bits. */
    public void skipBits(int n) {
        // Not checked here; going past the limit only shows up at the next readBits.
        this.bitPosition += n;
    }

    /** Reads n bits (at most 32) as an int; 32 bits fill the int, sign bit included. */
    public int readBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            // The check is against limit, not the array length, so bytes after limit are never
            // read.
            if (this.bitPosition >> 3 >= this.limit) {
                throw new ArrayIndexOutOfBoundsException(this.bitPosition >> 3);
            }
            // e.g. bit position 10 reads byte 1, shifted right by 5: the third bit from the top.
            int bit = (this.data[this.bitPosition >> 3] >> (7 - (this.bitPosition & 7))) & 1;
            value = (value << 1) | bit;
            this.bitPosition++;
        }
        return value;
    }
}
