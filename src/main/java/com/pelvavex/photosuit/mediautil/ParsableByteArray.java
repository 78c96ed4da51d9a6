package com.pelvavex.photosuit.mediautil;

/**
 * Big-endian reader over a byte array up to a limit. Reads past the limit throw
 * ArrayIndexOutOfBoundsException.
 */
public final class ParsableByteArray {
    /**
     * Public, so callers can reach the underlying array directly.
     */
    public byte[] data = new byte[0];
    private int position;
    private int limit;

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    /** Skips n bytes. */
    public void skipBytes(int n) {
        // Neither skipping nor setPosition is bounds-checked; a position past the limit throws at
        // the next read.
        this.position += n;
    }

    /** The read position. */
    public int getPosition() {
        return this.position;
    }

    /** Sets the read position. */
    public void setPosition(int position) {
        this.position = position;
    }

    /** Reads one unsigned byte. */
    public int readUnsignedByte() {
        if (this.position >= this.limit) {
            throw new ArrayIndexOutOfBoundsException(this.position);
        }
        // The mask turns Java's signed byte into 0..255, e.g. -1 becomes 255.
        return this.data[this.position++] & 0xFF;
    }

    /** Reads an unsigned 16-bit value. */
    public int readUnsignedShort() {
        // Java evaluates the left operand first, so the first byte read becomes the high byte.
        // e.g. 0x12 then 0x34 give 0x1234.
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public long readUnsignedInt() {
        // The cast comes before the shift, so values from 2^31 up to 2^32 - 1 stay positive.
        return ((long) readUnsignedShort() << 16) | readUnsignedShort();
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        // Checked before copying, so a failed read leaves both the position and the buffer
        // unchanged.
        if (this.position + length > this.limit) {
            throw new ArrayIndexOutOfBoundsException(this.position + length);
        }
        System.arraycopy(this.data, this.position, buffer, offset, length);
        this.position += length;
    }
}
