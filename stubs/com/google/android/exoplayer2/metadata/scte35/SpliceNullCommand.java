// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.metadata.scte35.SpliceNullCommand.
package com.google.android.exoplayer2.metadata.scte35;

/** splice_null(): a command with no body. */
public final class SpliceNullCommand extends SpliceCommand {
}
