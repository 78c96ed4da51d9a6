/*
 * Builds minimal splice_info_section byte arrays by hand, runs them through a SpliceInfoDecoder
 * and checks the fields of the command object it returns. Every case goes through the private
 * decode helper, which fixes the buffer time at 2 s and the subsample offset at 500 µs. Each
 * expected playback position below is therefore a 90 kHz PTS converted to microseconds plus 500.
 * The helper writes pts_adjustment as a 33-bit value, so the tests also cover adding it to command
 * times and wrapping at 2^33.
 */
package com.google.android.exoplayer2.metadata.scte35;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;

import java.nio.ByteBuffer;

import org.junit.Test;

public class SpliceInfoDecodeTest {
    /**
     * One decoder serves every decode call in a test; JUnit makes a new instance of the class for
     * each test method, so its state never carries between tests.
     */
    private final SpliceInfoDecoder decoder = new SpliceInfoDecoder();

    /** Decodes one splice_info_section with the given pts_adjustment, command type and body. */
    private Metadata decode(long ptsAdjustment, int type, int... command) throws Exception {
        // Layout: 14 header bytes, the command body, then 6 trailing bytes left zero; an empty
        // body gives a 20-byte array.
        byte[] section = new byte[14 + command.length + 6];
        section[0] = (byte) 0xFC;
        // Bit 32 of the adjustment goes into the low bit of byte 4; for 0x180000000 that bit is 1
        // and the low word 0x80000000 goes into bytes 5 to 8.
        section[4] = (byte) (ptsAdjustment >> 32 & 1);
        for (int i = 0; i < 4; i++) {
            // Big-endian: i = 0 shifts by 24, so byte 5 gets bits 31 to 24, down to byte 8 with
            // bits 7 to 0; the byte cast drops everything above.
            section[5 + i] = (byte) (ptsAdjustment >> (24 - 8 * i));
        }
        section[9] = (byte) 0xFF;
        section[10] = (byte) 0xFF;
        // The command length is 12 bits split over bytes 11 and 12: the top four bits of byte 11
        // are set and its low four take length >> 8, so the 20-byte insert body gives 0xF0 and
        // 0x14.
        section[11] = (byte) (0xF0 | command.length >> 8);
        section[12] = (byte) command.length;
        // Byte 13 is the command type as the tests use it: 0 null, 4 schedule, 5 insert, 6 time
        // signal, 255 private.
        section[13] = (byte) type;
        for (int i = 0; i < command.length; i++) {
            // Body values are ints so literals such as 0xFF need no casts at the call sites; the
            // cast keeps the low eight bits.
            section[14 + i] = (byte) command[i];
        }
        MetadataInputBuffer buffer = new MetadataInputBuffer();
        buffer.data = ByteBuffer.wrap(section);
        buffer.timeUs = 2000000;
        buffer.subsampleOffsetUs = 500;
        return this.decoder.decode(buffer);
    }

    @Test
    public void decodeSpliceCommands() throws Exception {
        // Type 0 with an empty body gives a single null-command entry.
        assertTrue(decode(0, 0).get(0) instanceof SpliceNullCommand);
        // An unrecognised type (7) yields Metadata with no entries rather than an exception, even
        // with body bytes present.
        assertEquals(0, decode(0, 7, 1, 2, 3).length());

        // splice_insert, program splice at pts 180000 plus an adjustment of 90000, 30 s break.
        SpliceInsertCommand insert = (SpliceInsertCommand) decode(90000, 5, 0x12, 0x34, 0x56, 0x78, 0x7F, 0xEF,
                0xFE, 0x00, 0x02, 0xBF, 0x20, 0xFE, 0x00, 0x29, 0x32, 0xE0, 0x01, 0x02, 1, 2).get(0);
        // The body reads as event id 0x12345678, flags 0x7F (cancel bit clear) and 0xEF
        // (out-of-network, program splice and duration set, immediate clear), splice_time FE 00 02
        // BF 20, break_duration FE 00 29 32 E0, program id 0x0102, avail 1 of 2.
        assertEquals(0x12345678L, insert.spliceEventId);
        assertTrue(insert.outOfNetworkIndicator);
        // 0xFE sets time_specified and leaves bit 32 clear; the low word 0x0002BF20 = 180000, plus
        // the adjustment 90000, gives 270000.
        assertEquals(270000, insert.programSplicePts);
        // 270000 ticks at 90 kHz is 3 s = 3000000 µs, plus the 500 µs offset.
        assertEquals(3000500, insert.programSplicePlaybackPositionUs);
        assertTrue(insert.autoReturn);
        // 0xFE sets auto_return; the duration 0x002932E0 = 2700000 ticks is 30 s, with neither
        // adjustment nor offset added.
        assertEquals(30000000, insert.breakDurationUs);
        assertEquals(0x0102, insert.uniqueProgramId);
        assertEquals(1, insert.availNum);
        assertEquals(2, insert.availsExpected);

        // splice_insert timed per component: tag 7 at pts 90000.
        insert = (SpliceInsertCommand) decode(0, 5, 0, 0, 0, 1, 0x7F, 0x0F, 1, 7, 0xFE, 0, 1, 0x5F, 0x90, 0, 0, 0, 0).get(0);
        // Flags 0x0F clear out-of-network, program splice, duration and immediate, so component
        // fields follow: count 1, tag 7, splice_time FE 00 01 5F 90.
        assertFalse(insert.outOfNetworkIndicator);
        // With program splice clear no program time is read, so it stays TIME_UNSET.
        assertEquals(SpliceCommand.TIME_UNSET, insert.programSplicePts);
        assertEquals(7, insert.componentSpliceList.get(0).componentTag);
        // 0x00015F90 = 90000 ticks with zero adjustment is 1 s, plus 500 µs.
        assertEquals(1000500, insert.componentSpliceList.get(0).componentSplicePlaybackPositionUs);

        // time_signal: pts 0x1FFFFFFFF plus 90001 wraps round to 90000.
        TimeSignalCommand signal = (TimeSignalCommand) decode(90001, 6, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF).get(0);
        // 0xFF sets time_specified and bit 32, so the time is 0x1FFFFFFFF = 2^33 - 1; adding 90001
        // gives 2^33 + 90000, which 33 bits reduce to 90000.
        assertEquals(90000, signal.ptsTime);
        assertEquals(1000500, signal.playbackPositionUs);
        // 0x7F has the time_specified bit clear, so no time is read.
        assertEquals(SpliceCommand.TIME_UNSET, ((TimeSignalCommand) decode(0, 6, 0x7F).get(0)).ptsTime);

        PrivateCommand command = (PrivateCommand) decode(5, 255, 0x43, 0x55, 0x45, 0x49, 1, 2, 3).get(0);
        // The first four body bytes are read big-endian as the identifier and the remaining three
        // become commandBytes.
        assertEquals(0x43554549L, command.identifier);
        assertArrayEquals(new byte[] {1, 2, 3}, command.commandBytes);
        // A private command carries the adjustment itself instead of applying it to a time.
        assertEquals(5, command.ptsAdjustment);

        // splice_schedule: one program event with a 1 s break, then a cancelled event.
        SpliceScheduleCommand schedule = (SpliceScheduleCommand) decode(0, 4, 2, 0, 0, 0, 1, 0x7F, 0xFF,
                0x4B, 0, 0, 0, 0x7E, 0, 1, 0x5F, 0x90, 0, 3, 0, 0, 0, 0, 0, 2, 0xFF).get(0);
        // Body: splice_count 2, then event 1 with flags 0x7F and 0xFF (out-of-network, program
        // splice, duration set), utc 4B 00 00 00, duration 7E 00 01 5F 90, program id 3, avail 0
        // of 0, then event 2 with only the flags byte 0xFF.
        assertEquals(2, schedule.events.size());
        SpliceScheduleCommand.Event event = schedule.events.get(0);
        assertEquals(1, event.spliceEventId);
        assertEquals(0x4B000000L, event.utcSpliceTime);
        assertFalse(event.autoReturn);
        // 0x7E has auto_return and bit 32 clear; 0x00015F90 = 90000 ticks is 1 s.
        assertEquals(1000000, event.breakDurationUs);
        assertEquals(3, event.uniqueProgramId);
        assertTrue(schedule.events.get(1).spliceEventCancelIndicator);
    }

    @Test
    public void ptsAdjustmentWithLow32TopBitSet() throws Exception {
        // 0x180000000 sets bit 32 and the top bit of the low word; the exact value fails if the
        // low word is sign-extended when combined with bit 32.
        assertEquals(0x180000000L, ((PrivateCommand) decode(0x180000000L, 255, 0, 0, 0, 0).get(0)).ptsAdjustment);
        // Time 0 plus adjustment 0x80000000 must stay the positive 0x80000000, below the 2^33
        // wrap.
        assertEquals(0x80000000L, ((TimeSignalCommand) decode(0x80000000L, 6, 0xFE, 0, 0, 0, 0).get(0)).ptsTime);
    }
}
