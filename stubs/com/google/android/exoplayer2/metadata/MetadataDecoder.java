// Small stand-in for the unserved ExoPlayer interface com.google.android.exoplayer2.metadata.MetadataDecoder.
package com.google.android.exoplayer2.metadata;

/** Decodes metadata from an input buffer. */
public interface MetadataDecoder {
    Metadata decode(MetadataInputBuffer inputBuffer) throws MetadataDecoderException;
}
