/*
 * parseSpsNalUnit first strips emulation prevention bytes into a raw payload copy. It then walks
 * the sequence parameter set field by field through a ParsableBitArray, reading only what decides
 * the picture size and pixel aspect ratio and stepping over the rest with readUe and
 * skipScalingList. The frame size is the macroblock count less the cropping, and reading past the
 * payload throws ArrayIndexOutOfBoundsException.
 */
package com.pelvavex.photosuit.mediautil;

/**
 * H.264 NAL unit helpers: the start code and the sequence parameter set fields that give the
 * picture size (ITU-T H.264 7.3.2.1.1 and E.1.1).
 */
public final class NalUnitUtil {
    /**
     * Four-byte Annex B start code that ByteUtil.buildNalUnit puts in front of each unit.
     */
    public static final byte[] NAL_START_CODE = {0, 0, 0, 1};

    /** Sample aspect ratios for aspect_ratio_idc 1 to 16 (H.264 table E-1), width then height. */
    private static final int[] ASPECT_RATIOS = {1, 1, 12, 11, 10, 11, 16, 11, 40, 33, 24, 11, 20, 11,
            32, 11, 80, 33, 18, 11, 15, 11, 64, 33, 160, 99, 4, 3, 3, 2, 2, 1};
    /**
     * aspect_ratio_idc value meaning the ratio follows as two explicit 16-bit fields.
     */
    private static final int EXTENDED_SAR = 255;

    private NalUnitUtil() {
    }

    public static final class SpsData {
        public final int width;
        public final int height;
        public final float pixelWidthAspectRatio;

        SpsData(int width, int height, float pixelWidthAspectRatio) {
            this.width = width;
            this.height = height;
            this.pixelWidthAspectRatio = pixelWidthAspectRatio;
        }
    }

    /**
     * Parses the SPS whose NAL header byte is at nal[nalOffset] and which ends before nalLimit.
     */
    public static SpsData parseSpsNalUnit(byte[] nal, int nalOffset, int nalLimit) {
        // Drops the emulation prevention byte of each 0x000003 sequence.
        byte[] rbsp = new byte[nalLimit - nalOffset];
        // Example: bytes 00 00 03 01 come out as 00 00 01, and zeros is reset after the skip, so
        // in 00 00 03 00 03 only the first 03 is dropped.
        int length = 0;
        int zeros = 0;
        for (int i = nalOffset; i < nalLimit; i++) {
            if (zeros >= 2 && nal[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = nal[i] == 0 ? zeros + 1 : 0;
            rbsp[length++] = nal[i];
        }
        ParsableBitArray bits = new ParsableBitArray();
        bits.reset(rbsp, length);
        bits.skipBits(8); // NAL unit header
        int profileIdc = bits.readBits(8);
        bits.skipBits(16); // constraint flags, level_idc
        readUe(bits); // seq_parameter_set_id
        int chromaFormatIdc = 1;
        boolean separateColourPlane = false;
        // Only these profiles carry chroma and scaling-matrix fields; for the others the chroma
        // format stays 1 (4:2:0).
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244
                || profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 118
                || profileIdc == 128 || profileIdc == 138 || profileIdc == 139 || profileIdc == 134
                || profileIdc == 135) {
            chromaFormatIdc = readUe(bits);
            if (chromaFormatIdc == 3) {
                separateColourPlane = bits.readBits(1) == 1;
            }
            readUe(bits); // bit_depth_luma_minus8
            readUe(bits); // bit_depth_chroma_minus8
            bits.skipBits(1); // qpprime_y_zero_transform_bypass_flag
            if (bits.readBits(1) == 1) { // seq_scaling_matrix_present_flag
                // The first six lists are 4x4 (16 entries) and the rest are 8x8 (64); 4:4:4 adds
                // four more 8x8 lists.
                int lists = chromaFormatIdc != 3 ? 8 : 12;
                for (int i = 0; i < lists; i++) {
                    if (bits.readBits(1) == 1) {
                        skipScalingList(bits, i < 6 ? 16 : 64);
                    }
                }
            }
        }
        readUe(bits); // log2_max_frame_num_minus4
        int picOrderCntType = readUe(bits);
        if (picOrderCntType == 0) {
            readUe(bits); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            bits.skipBits(1); // delta_pic_order_always_zero_flag
            readUe(bits); // offset_for_non_ref_pic (se)
            readUe(bits); // offset_for_top_to_bottom_field (se)
            int cycle = readUe(bits);
            for (int i = 0; i < cycle; i++) {
                readUe(bits); // offset_for_ref_frame (se)
            }
        }
        readUe(bits); // max_num_ref_frames
        bits.skipBits(1); // gaps_in_frame_num_value_allowed_flag
        // Example: coded values 119 and 67 with frame_mbs_only 1 give 1920 by 1088; a bottom crop
        // of 4 at 4:2:0 then removes 8 rows, leaving 1080.
        int widthInMbs = readUe(bits) + 1;
        int heightInMapUnits = readUe(bits) + 1;
        int frameMbsOnly = bits.readBits(1);
        if (frameMbsOnly == 0) {
            bits.skipBits(1); // mb_adaptive_frame_field_flag
        }
        bits.skipBits(1); // direct_8x8_inference_flag
        int width = widthInMbs * 16;
        int height = (2 - frameMbsOnly) * heightInMapUnits * 16;
        if (bits.readBits(1) == 1) { // frame_cropping_flag
            int cropLeft = readUe(bits);
            int cropRight = readUe(bits);
            int cropTop = readUe(bits);
            int cropBottom = readUe(bits);
            // Crop offsets count in chroma units: 2 pixels across for 4:2:0 and 4:2:2, and 2 rows
            // down for 4:2:0, doubled again when frames are field coded.
            int chromaArrayType = separateColourPlane ? 0 : chromaFormatIdc;
            int cropUnitX = chromaArrayType == 1 || chromaArrayType == 2 ? 2 : 1;
            int cropUnitY = (chromaArrayType == 1 ? 2 : 1) * (2 - frameMbsOnly);
            width -= (cropLeft + cropRight) * cropUnitX;
            height -= (cropTop + cropBottom) * cropUnitY;
        }
        float pixelWidthAspectRatio = 1.0f;
        // When VUI parameters are absent the second bit is not read and the ratio stays 1.
        if (bits.readBits(1) == 1 && bits.readBits(1) == 1) { // vui_parameters_present, aspect_ratio_info_present
            int aspectRatioIdc = bits.readBits(8);
            if (aspectRatioIdc == EXTENDED_SAR) {
                int sarWidth = bits.readBits(16);
                int sarHeight = bits.readBits(16);
                if (sarWidth != 0 && sarHeight != 0) {
                    pixelWidthAspectRatio = (float) sarWidth / sarHeight;
                }
            } else if (aspectRatioIdc >= 1 && aspectRatioIdc <= ASPECT_RATIOS.length / 2) {
                // Table entries come in pairs, so idc 2 reads indices 2 and 3 and gives 12/11; idc
                // 0 and values 17 to 254 keep the ratio at 1.
                pixelWidthAspectRatio = (float) ASPECT_RATIOS[2 * aspectRatioIdc - 2]
                        / ASPECT_RATIOS[2 * aspectRatioIdc - 1];
            }
        }
        return new SpsData(width, height, pixelWidthAspectRatio);
    }

    /** Reads an unsigned Exp-Golomb code; signed codes are skipped with it too. */
    private static int readUe(ParsableBitArray bits) {
        // The loop counts zero bits and consumes the terminating 1, then that many bits are read:
        // 00111 has two zeros and then 11, giving 3 + 3 = 6.
        int leadingZeros = 0;
        while (bits.readBits(1) == 0) {
            leadingZeros++;
        }
        return (1 << leadingZeros) - 1 + bits.readBits(leadingZeros);
    }

    /**
     * Reads the delta-coded list only to move past it: once nextScale becomes 0, the remaining
     * entries repeat lastScale and no further bits are read.
     */
    private static void skipScalingList(ParsableBitArray bits, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0) {
                // Signed Exp-Golomb mapping: codes 1, 2 and 3 become +1, -1 and +2, and the sum
                // wraps modulo 256.
                int code = readUe(bits);
                int deltaScale = (code & 1) == 1 ? (code + 1) / 2 : -(code / 2);
                nextScale = (lastScale + deltaScale + 256) % 256;
            }
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }
}
