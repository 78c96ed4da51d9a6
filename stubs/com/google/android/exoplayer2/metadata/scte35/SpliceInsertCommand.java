// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.metadata.scte35.SpliceInsertCommand.
package com.google.android.exoplayer2.metadata.scte35;

import com.pelvavex.photosuit.mediautil.ParsableByteArray;
import com.pelvavex.photosuit.mediautil.TimestampAdjuster;

import java.util.ArrayList;
import java.util.List;

/** splice_insert(): a splice point for the whole program or for each component. */
public final class SpliceInsertCommand extends SpliceCommand {
    /**
     * Unlike ExoPlayer, whose SpliceInsertCommand fields are final and set once by a private
     * constructor, this stub's fields are public and mutable and are filled in after the object is
     * made, so code holding a parsed command can change it.
     */
    public long spliceEventId;
    public boolean spliceEventCancelIndicator;
    public boolean outOfNetworkIndicator;
    public boolean spliceImmediateFlag;
    /** The adjusted program splice PTS, or TIME_UNSET. */
    public long programSplicePts = TIME_UNSET;
    public long programSplicePlaybackPositionUs = TIME_UNSET;
    public final List<ComponentSplice> componentSpliceList = new ArrayList<>();
    public boolean autoReturn;
    public long breakDurationUs = TIME_UNSET;
    public int uniqueProgramId;
    public int availNum;
    public int availsExpected;

    public static final class ComponentSplice {
        public final int componentTag;
        public final long componentSplicePts;
        public final long componentSplicePlaybackPositionUs;

        ComponentSplice(int componentTag, long componentSplicePts, long componentSplicePlaybackPositionUs) {
            this.componentTag = componentTag;
            this.componentSplicePts = componentSplicePts;
            this.componentSplicePlaybackPositionUs = componentSplicePlaybackPositionUs;
        }
    }

    static SpliceInsertCommand parseFromSection(ParsableByteArray sectionData, long ptsAdjustment, TimestampAdjuster timestampAdjuster) {
        SpliceInsertCommand command = new SpliceInsertCommand();
        command.spliceEventId = sectionData.readUnsignedInt();
        command.spliceEventCancelIndicator = (sectionData.readUnsignedByte() & 0x80) != 0;
        if (command.spliceEventCancelIndicator) {
            return command;
        }
        int flags = sectionData.readUnsignedByte();
        command.outOfNetworkIndicator = (flags & 0x80) != 0;
        boolean programSpliceFlag = (flags & 0x40) != 0;
        boolean durationFlag = (flags & 0x20) != 0;
        command.spliceImmediateFlag = (flags & 0x10) != 0;
        if (programSpliceFlag && !command.spliceImmediateFlag) {
            command.programSplicePts = TimeSignalCommand.parseSpliceTime(sectionData, ptsAdjustment);
            command.programSplicePlaybackPositionUs = TimeSignalCommand.toPlaybackUs(command.programSplicePts, timestampAdjuster);
        }
        if (!programSpliceFlag) {
            int componentCount = sectionData.readUnsignedByte();
            for (int i = 0; i < componentCount; i++) {
                int componentTag = sectionData.readUnsignedByte();
                long pts = command.spliceImmediateFlag ? TIME_UNSET : TimeSignalCommand.parseSpliceTime(sectionData, ptsAdjustment);
                command.componentSpliceList.add(new ComponentSplice(componentTag, pts, TimeSignalCommand.toPlaybackUs(pts, timestampAdjuster)));
            }
        }
        if (durationFlag) {
            int first = sectionData.readUnsignedByte();
            command.autoReturn = (first & 0x80) != 0;
            long duration = ((long) (first & 1) << 32) | sectionData.readUnsignedInt();
            command.breakDurationUs = TimestampAdjuster.ptsToUs(duration);
        }
        command.uniqueProgramId = sectionData.readUnsignedShort();
        command.availNum = sectionData.readUnsignedByte();
        command.availsExpected = sectionData.readUnsignedByte();
        return command;
    }
}
