/*
 * Prefixes a slice of bytes with the four-byte NAL start code.
 */
package com.pelvavex.photosuit.mediautil;

public final class ByteUtil {
    private ByteUtil() {
    }

    /** Returns the NAL start code followed by data[offset, offset + length). */
    public static byte[] buildNalUnit(byte[] data, int offset, int length) {
        // Example: length 5 gives a 9-byte array, with the slice starting at index 4.
        byte[] nalUnit = new byte[NalUnitUtil.NAL_START_CODE.length + length];
        System.arraycopy(NalUnitUtil.NAL_START_CODE, 0, nalUnit, 0, NalUnitUtil.NAL_START_CODE.length);
        System.arraycopy(data, offset, nalUnit, NalUnitUtil.NAL_START_CODE.length, length);
        return nalUnit;
    }
}
