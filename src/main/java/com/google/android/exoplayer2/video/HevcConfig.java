/*
 * Parses an HEVC decoder configuration record into the NAL length-field size and one buffer that
 * holds every NAL unit from every array, each preceded by NalUnitUtil.NAL_START_CODE. It walks the
 * arrays twice from the same start position. The first pass only totals the bytes needed, and the
 * second copies start codes and payloads into a buffer of exactly that size.
 */
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.ParserException;
import com.pelvavex.photosuit.mediautil.NalUnitUtil;
import com.pelvavex.photosuit.mediautil.ParsableByteArray;

import java.util.Collections;
import java.util.List;

public final class HevcConfig {
    public final List<byte[]> initializationData;
    public final int nalUnitLengthFieldLength;

    public static HevcConfig parse(ParsableByteArray data) throws ParserException {
        try {
            // The 21 skipped bytes are followed by the byte whose low two bits, plus one, give the
            // length-field size.
            data.skipBytes(21);
            int nalUnitLengthFieldLength = (data.readUnsignedByte() & 3) + 1;
            int numberOfArrays = data.readUnsignedByte();
            int startPosition = data.getPosition();
            int csdLength = 0;
            // Each array is one skipped byte, a 16-bit unit count, then for each unit a 16-bit
            // length and its payload. Two units of 10 and 20 bytes add 4 + 10 + 4 + 20 = 38.
            for (int i = 0; i < numberOfArrays; i++) {
                data.skipBytes(1);
                int numNalus = data.readUnsignedShort();
                for (int j = 0; j < numNalus; j++) {
                    int nalUnitLength = data.readUnsignedShort();
                    csdLength += 4 + nalUnitLength;
                    data.skipBytes(nalUnitLength);
                }
            }
            // Rewinding here lets the second pass read the same arrays that were just measured.
            data.setPosition(startPosition);
            byte[] buffer = new byte[csdLength];
            int bufferPosition = 0;
            for (int i = 0; i < numberOfArrays; i++) {
                data.skipBytes(1);
                int numNalus = data.readUnsignedShort();
                for (int j = 0; j < numNalus; j++) {
                    int nalUnitLength = data.readUnsignedShort();
                    System.arraycopy(NalUnitUtil.NAL_START_CODE, 0, buffer, bufferPosition, NalUnitUtil.NAL_START_CODE.length);
                    bufferPosition += NalUnitUtil.NAL_START_CODE.length;
                    System.arraycopy(data.data, data.getPosition(), buffer, bufferPosition, nalUnitLength);
                    bufferPosition += nalUnitLength;
                    data.skipBytes(nalUnitLength);
                }
            }
            // With no NAL units at all, initializationData is null instead of an empty list.
            List<byte[]> initializationData = csdLength == 0 ? null : Collections.singletonList(buffer);
            return new HevcConfig(initializationData, nalUnitLengthFieldLength);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ParserException("Error parsing HEVC config", e);
        }
    }

    private HevcConfig(List<byte[]> initializationData, int nalUnitLengthFieldLength) {
        this.initializationData = initializationData;
        this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
    }
}
