// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.metadata.MetadataInputBuffer.
package com.google.android.exoplayer2.metadata;

import java.nio.ByteBuffer;

/** Holds one metadata sample: its bytes (a heap buffer), its time and its subsample offset. */
public class MetadataInputBuffer {
    public ByteBuffer data;
    /** The sample time in microseconds. */
    public long timeUs;
    /** The subsample offset in microseconds. */
    public long subsampleOffsetUs;
}
