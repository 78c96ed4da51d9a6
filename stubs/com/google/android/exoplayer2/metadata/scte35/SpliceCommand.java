// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.metadata.scte35.SpliceCommand.
package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.metadata.Metadata;

/** One SCTE-35 splice command. */
public abstract class SpliceCommand implements Metadata.Entry {
    /** Marks a time that the command does not give. */
    public static final long TIME_UNSET = Long.MIN_VALUE;
}
