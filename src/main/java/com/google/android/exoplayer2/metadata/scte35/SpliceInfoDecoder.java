package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataDecoderException;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.pelvavex.photosuit.mediautil.ParsableBitArray;
import com.pelvavex.photosuit.mediautil.ParsableByteArray;
import com.pelvavex.photosuit.mediautil.TimestampAdjuster;

import java.nio.ByteBuffer;

/**
 * Turns one section buffer into Metadata holding at most one splice command. Command types other
 * than 0, 4, 5, 6 and 255 give empty Metadata.
 */
public final class SpliceInfoDecoder implements MetadataDecoder {
    /**
     * Both readers are reused across calls and reset on each buffer.
     */
    private final ParsableByteArray sectionData = new ParsableByteArray();
    private final ParsableBitArray sectionHeader = new ParsableBitArray();
    private TimestampAdjuster timestampAdjuster;

    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer) throws MetadataDecoderException {
        // The adjuster is built on first use. It is rebuilt whenever inputBuffer.subsampleOffsetUs
        // no longer matches what the adjuster returns from getTimestampOffsetUs(), so a changed
        // value starts a fresh adjuster instead of reusing the old one.
        if (this.timestampAdjuster == null || inputBuffer.subsampleOffsetUs != this.timestampAdjuster.getTimestampOffsetUs()) {
            this.timestampAdjuster = new TimestampAdjuster(inputBuffer.timeUs);
            this.timestampAdjuster.adjustSampleTimestamp(inputBuffer.timeUs - inputBuffer.subsampleOffsetUs);
        }
        ByteBuffer buffer = inputBuffer.data;
        // array() needs a heap buffer; only bytes up to the limit are read.
        byte[] data = buffer.array();
        int size = buffer.limit();
        // Both readers wrap the same backing array up to its limit. sectionHeader supplies the
        // header fields read below, and sectionData is what the command parsers consume.
        this.sectionData.reset(data, size);
        this.sectionHeader.reset(data, size);
        // 39 header bits come before the 33-bit pts adjustment.
        this.sectionHeader.skipBits(39);
        // The cast to long must come before the shift, because an int shifted by 32 is shifted by
        // 0 and the high part would be lost. The low 32 bits are masked so that a top bit of 1
        // does not sign-extend. The result spans 33 bits, e.g. 1 and 0 give 0x100000000.
        long ptsAdjustment = ((long) this.sectionHeader.readBits(1) << 32) | (this.sectionHeader.readBits(32) & 0xFFFFFFFFL);
        // 20 more bits are skipped before the 12-bit command length and 8-bit command type.
        this.sectionHeader.skipBits(20);
        int spliceCommandLength = this.sectionHeader.readBits(12);
        int spliceCommandType = this.sectionHeader.readBits(8);
        SpliceCommand command = null;
        // 39 + 33 + 20 + 12 + 8 = 112 bits, i.e. 14 bytes, so sectionData starts at the command
        // body.
        this.sectionData.skipBytes(14);
        // Type 0 always yields a SpliceNullCommand and 255 a PrivateCommand. Any other type apart
        // from 4, 5 and 6 leaves command null.
        if (spliceCommandType != 0) {
            if (spliceCommandType != 255) {
                switch (spliceCommandType) {
                    case 4:
                        command = SpliceScheduleCommand.parseFromSection(this.sectionData);
                        break;
                    case 5:
                        command = SpliceInsertCommand.parseFromSection(this.sectionData, ptsAdjustment, this.timestampAdjuster);
                        break;
                    case 6:
                        command = TimeSignalCommand.parseFromSection(this.sectionData, ptsAdjustment, this.timestampAdjuster);
                        break;
                }
            } else {
                // Only this parser receives spliceCommandLength.
                command = PrivateCommand.parseFromSection(this.sectionData, spliceCommandLength, ptsAdjustment);
            }
        } else {
            command = new SpliceNullCommand();
        }
        // An unknown type gives empty Metadata, never null.
        return command == null ? new Metadata() : new Metadata(command);
    }
}
