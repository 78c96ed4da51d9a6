/*
 * Parses an AVC decoder configuration record into its parameter-set NAL units, the size of the NAL
 * length prefix, and the picture size and pixel ratio. After four skipped bytes it reads the
 * length-field size, then the sequence parameter sets and the picture parameter sets, each fetched
 * through readNalUnit and appended to one list in that order. When at least one sequence parameter
 * set exists, the first one is handed to NalUnitUtil.parseSpsNalUnit for the dimensions.
 */
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.ParserException;
import com.pelvavex.photosuit.mediautil.ByteUtil;
import com.pelvavex.photosuit.mediautil.NalUnitUtil;
import com.pelvavex.photosuit.mediautil.ParsableByteArray;

import java.util.ArrayList;
import java.util.List;

public final class AvcConfig {
    public final List<byte[]> initializationData;
    public final int nalUnitLengthFieldLength;
    public final float pixelWidthHeightRatio;
    public final int width;
    public final int height;

    public static AvcConfig parse(ParsableByteArray data) throws ParserException {
        float pixelWidthHeightRatio;
        try {
            data.skipBytes(4);
            // The length-field size is the low two bits plus one, so 0xFF gives 3 + 1 = 4 and 0xFC
            // gives 1.
            int nalUnitLengthFieldLength = (data.readUnsignedByte() & 3) + 1;
            // Bits 10 give 2 + 1 = 3, the one size this parser refuses.
            if (nalUnitLengthFieldLength == 3) {
                throw new ParserException("Unsupported NAL unit length field length 3", null);
            }
            List<byte[]> initializationData = new ArrayList<>();
            // Only the low five bits hold the count, so a byte of 0xE1 means one sequence
            // parameter set.
            int numSequenceParameterSets = data.readUnsignedByte() & 31;
            for (int i = 0; i < numSequenceParameterSets; i++) {
                initializationData.add(readNalUnit(data));
            }
            // Unlike the count above, the picture parameter set count uses the whole byte, up to
            // 255.
            int numPictureParameterSets = data.readUnsignedByte();
            for (int i = 0; i < numPictureParameterSets; i++) {
                initializationData.add(readNalUnit(data));
            }
            // Index 0 is the first sequence parameter set because those are added before any
            // picture parameter set.
            if (numSequenceParameterSets > 0) {
                byte[] firstSps = initializationData.get(0);
                // Parsing starts NAL_START_CODE.length bytes into the stored unit.
                NalUnitUtil.SpsData spsData = NalUnitUtil.parseSpsNalUnit(firstSps, NalUnitUtil.NAL_START_CODE.length, firstSps.length);
                int width = spsData.width;
                int height = spsData.height;
                pixelWidthHeightRatio = spsData.pixelWidthAspectRatio;
                return new AvcConfig(initializationData, nalUnitLengthFieldLength, width, height, pixelWidthHeightRatio);
            }
            // With no sequence parameter set, width and height are -1 and the ratio is 1.0.
            pixelWidthHeightRatio = 1.0f;
            int width = -1;
            int height = -1;
            return new AvcConfig(initializationData, nalUnitLengthFieldLength, width, height, pixelWidthHeightRatio);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ParserException("Error parsing AVC config", e);
        }
    }

    private AvcConfig(List<byte[]> initializationData, int nalUnitLengthFieldLength, int width, int height, float pixelWidthHeightRatio) {
        this.initializationData = initializationData;
        this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }

    /**
     * Reads a 16-bit unsigned length, notes the start offset, skips past the payload so the reader
     * ends up after this unit, then builds the unit from the backing array at that offset.
     */
    private static byte[] readNalUnit(ParsableByteArray data) {
        int length = data.readUnsignedShort();
        int offset = data.getPosition();
        data.skipBytes(length);
        return ByteUtil.buildNalUnit(data.data, offset, length);
    }
}
