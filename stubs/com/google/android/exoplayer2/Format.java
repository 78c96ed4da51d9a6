// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.Format.
package com.google.android.exoplayer2;

/** Media format descriptor; the app's code only passes it on. */
public final class Format {
}
