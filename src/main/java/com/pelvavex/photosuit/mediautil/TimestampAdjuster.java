package com.pelvavex.photosuit.mediautil;

/**
 * Maps stream timestamps to playback timestamps: the first adjusted timestamp becomes
 * firstSampleTimestampUs and later ones keep their distance from it.
 */
public final class TimestampAdjuster {
    private final long firstSampleTimestampUs;
    private long timestampOffsetUs;
    private boolean offsetKnown;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }

    /** The offset added to each timestamp. */
    public long getTimestampOffsetUs() {
        return this.timestampOffsetUs;
    }

    /** Adjusts a timestamp in microseconds; the first call fixes the offset. */
    public long adjustSampleTimestamp(long timeUs) {
        if (!this.offsetKnown) {
            // e.g. firstSampleTimestampUs 0 and a first timestamp of 5,000,000 give an offset of
            // -5,000,000, so a later 5,040,000 becomes 40,000.
            this.timestampOffsetUs = this.firstSampleTimestampUs - timeUs;
            this.offsetKnown = true;
        }
        return timeUs + this.timestampOffsetUs;
    }

    /** Converts a 90 kHz MPEG-TS timestamp to microseconds. */
    public static long ptsToUs(long pts) {
        // Multiplies before dividing to keep precision, e.g. 90000 becomes 1,000,000. The product
        // fits a long for pts below about 9.2 * 10^12, and a 33-bit PTS stays well under that.
        return pts * 1000000 / 90000;
    }
}
