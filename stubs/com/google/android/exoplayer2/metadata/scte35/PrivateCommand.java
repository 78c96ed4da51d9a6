// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.metadata.scte35.PrivateCommand.
package com.google.android.exoplayer2.metadata.scte35;

import com.pelvavex.photosuit.mediautil.ParsableByteArray;

/** private_command(): a 32-bit identifier and the private bytes that fill the command. */
public final class PrivateCommand extends SpliceCommand {
    public final long ptsAdjustment;
    public final long identifier;
    public final byte[] commandBytes;

    private PrivateCommand(long identifier, byte[] commandBytes, long ptsAdjustment) {
        this.ptsAdjustment = ptsAdjustment;
        this.identifier = identifier;
        this.commandBytes = commandBytes;
    }

    static PrivateCommand parseFromSection(ParsableByteArray sectionData, int commandLength, long ptsAdjustment) {
        long identifier = sectionData.readUnsignedInt();
        byte[] privateBytes = new byte[commandLength - 4];
        sectionData.readBytes(privateBytes, 0, privateBytes.length);
        return new PrivateCommand(identifier, privateBytes, ptsAdjustment);
    }
}
