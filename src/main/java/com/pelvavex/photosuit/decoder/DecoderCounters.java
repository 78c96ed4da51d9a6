package com.pelvavex.photosuit.decoder;

/**
 * Decoder event counts, written by the decoding thread and read on another.
 */
public final class DecoderCounters {

    /** Makes the counts written by the decoding thread visible to the calling thread. */
    public synchronized void ensureUpdated() {
    }
}
