/*
 * Feeds hand-built decoder configuration records, written as hex, to AvcConfig.parse and
 * HevcConfig.parse. The tests check the NAL unit length size, the start-code-prefixed
 * initialization data and, for AVC, the picture size and pixel aspect ratio taken from the SPS.
 * The data helper turns each hex string into a ParsableByteArray. The AVC cases also cover a
 * record with no parameter sets and malformed or truncated ones that must raise ParserException.
 */
package com.google.android.exoplayer2.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.exoplayer2.ParserException;
import com.pelvavex.photosuit.mediautil.ParsableByteArray;

import org.junit.Test;

public class DecoderConfigParseTest {
    // Baseline SPS: 120 x 68 macroblocks, cropped by 4 x 2 rows at the bottom, aspect_ratio_idc 14 (4:3).
    private static final String SPS = "6742001ef403c0113f2e1d";

    /**
     * Each pair of hex digits becomes one byte; an odd trailing digit is dropped by the integer
     * division.
     */
    private static ParsableByteArray data(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        ParsableByteArray array = new ParsableByteArray();
        array.reset(bytes, bytes.length);
        return array;
    }

    @Test
    public void avcConfigParse() throws Exception {
        // Record: version 1, three profile and level bytes, 0xff whose low two bits 3 mean a
        // 4-byte length field, 0xe1 whose low five bits give one SPS of 0x000b = 11 bytes, then
        // one PPS of 2 bytes.
        AvcConfig config = AvcConfig.parse(data("0142c01eff" + "e1000b" + SPS + "01" + "000268ce"));
        assertEquals(4, config.nalUnitLengthFieldLength);
        assertEquals(2, config.initializationData.size());
        // Each parameter set is stored behind a 00 00 00 01 start code, not the record's length
        // prefix.
        assertArrayEquals(data("00000001" + SPS).data, config.initializationData.get(0));
        assertArrayEquals(data("0000000168ce").data, config.initializationData.get(1));
        // From the SPS comment: 120 macroblocks x 16 = 1920 wide, 68 x 16 = 1088 tall, less 8
        // cropped rows = 1080.
        assertEquals(1920, config.width);
        assertEquals(1080, config.height);
        assertEquals(4f / 3, config.pixelWidthHeightRatio, 1e-6);

        // The SPS starts after its 4-byte start code whatever the NAL length size.
        config = AvcConfig.parse(data("0142c01efc" + "e1000b" + SPS + "00"));
        // 0xfc has low bits 0, giving a 1-byte length field; the trailing 00 is a PPS count of
        // zero.
        assertEquals(1, config.nalUnitLengthFieldLength);
        assertEquals(1920, config.width);
        assertEquals(1080, config.height);

        // 0xe0 and 00 declare no SPS and no PPS, so nothing sets the size: width and height stay
        // -1 and the ratio 1.
        config = AvcConfig.parse(data("0142c01efd" + "e000"));
        assertEquals(2, config.nalUnitLengthFieldLength);
        assertTrue(config.initializationData.isEmpty());
        assertEquals(-1, config.width);
        assertEquals(-1, config.height);
        assertEquals(1f, config.pixelWidthHeightRatio, 0);
    }

    @Test
    public void avcConfigRejectsBadRecords() throws Exception {
        // A length size of 3 is rejected.
        try {
            // 0xfe has low bits 2, a length size of 3.
            AvcConfig.parse(data("0142c01efee000"));
            fail();
        } catch (ParserException expected) {
        }
        // The first string promises an 11-byte SPS but carries 2 bytes; the second has the whole
        // SPS but stops before the PPS count. Any other exception type would error the test.
        for (String truncated : new String[] {"0142c01effe1000b6742", "0142c01effe1000b" + SPS}) {
            try {
                AvcConfig.parse(data(truncated));
                fail(truncated);
            } catch (ParserException expected) {
            }
        }
    }

    @Test
    public void hevcConfigParse() throws Exception {
        // 22-byte header whose last byte 0x0f sets a 4-byte length field; the byte after it gives
        // the number of NAL unit arrays.
        String header = "01016000000000000000000000f000fcfdf8f800000f";
        // Two arrays, each a type byte and a 16-bit count: one unit of 2 bytes, then units of 3
        // and 1 bytes, each behind a 16-bit length.
        HevcConfig config = HevcConfig.parse(data(header + "02" + "200001" + "00024001"
                + "a10002" + "00034201aa" + "00014e"));
        assertEquals(4, config.nalUnitLengthFieldLength);
        assertEquals(1, config.initializationData.size());
        // All three units are joined into one initialization entry, each behind its own 4-byte
        // start code.
        assertArrayEquals(data("000000014001" + "000000014201aa" + "000000014e").data, config.initializationData.get(0));

        // With zero arrays initializationData is null, not an empty list.
        assertNull(HevcConfig.parse(data(header + "00")).initializationData);
    }
}
