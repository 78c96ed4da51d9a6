// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.metadata.scte35.TimeSignalCommand.
package com.google.android.exoplayer2.metadata.scte35;

import com.pelvavex.photosuit.mediautil.ParsableByteArray;
import com.pelvavex.photosuit.mediautil.TimestampAdjuster;

/** time_signal(): one splice_time(). */
public final class TimeSignalCommand extends SpliceCommand {
    /** The adjusted 33-bit PTS, or TIME_UNSET. */
    public final long ptsTime;
    public final long playbackPositionUs;

    private TimeSignalCommand(long ptsTime, long playbackPositionUs) {
        this.ptsTime = ptsTime;
        this.playbackPositionUs = playbackPositionUs;
    }

    static TimeSignalCommand parseFromSection(ParsableByteArray sectionData, long ptsAdjustment, TimestampAdjuster timestampAdjuster) {
        long ptsTime = parseSpliceTime(sectionData, ptsAdjustment);
        return new TimeSignalCommand(ptsTime, toPlaybackUs(ptsTime, timestampAdjuster));
    }

    /**
     * Reads splice_time(): time_specified_flag, then either 6 reserved bits and a 33-bit pts_time or
     * 7 reserved bits. Returns (pts_time + ptsAdjustment) modulo 2^33, or TIME_UNSET.
     */
    static long parseSpliceTime(ParsableByteArray sectionData, long ptsAdjustment) {
        int first = sectionData.readUnsignedByte();
        if ((first & 0x80) == 0) {
            return TIME_UNSET;
        }
        long pts = ((long) (first & 1) << 32) | sectionData.readUnsignedInt();
        return (pts + ptsAdjustment) & 0x1FFFFFFFFL;
    }

    static long toPlaybackUs(long ptsTime, TimestampAdjuster timestampAdjuster) {
        return ptsTime == TIME_UNSET ? TIME_UNSET : timestampAdjuster.adjustSampleTimestamp(TimestampAdjuster.ptsToUs(ptsTime));
    }
}
