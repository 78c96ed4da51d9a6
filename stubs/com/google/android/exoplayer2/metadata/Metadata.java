// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.metadata.Metadata.
package com.google.android.exoplayer2.metadata;

/** A list of metadata entries. */
public final class Metadata {

    /** One metadata entry. */
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return this.entries.length;
    }

    public Entry get(int index) {
        return this.entries[index];
    }
}
