// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.metadata.MetadataDecoderException.
package com.google.android.exoplayer2.metadata;

/** Thrown when metadata can't be decoded. */
public class MetadataDecoderException extends Exception {
}
