// Small stand-in for the unserved ExoPlayer class com.google.android.exoplayer2.metadata.scte35.SpliceScheduleCommand.
package com.google.android.exoplayer2.metadata.scte35;

import com.pelvavex.photosuit.mediautil.ParsableByteArray;
import com.pelvavex.photosuit.mediautil.TimestampAdjuster;

import java.util.ArrayList;
import java.util.List;

/** splice_schedule(): splice events timed in UTC seconds (utc_splice_time, GPS epoch). */
public final class SpliceScheduleCommand extends SpliceCommand {
    public final List<Event> events = new ArrayList<>();

    public static final class Event {
        public long spliceEventId;
        public boolean spliceEventCancelIndicator;
        public boolean outOfNetworkIndicator;
        /** The program utc_splice_time, or TIME_UNSET when the event is timed per component. */
        public long utcSpliceTime = TIME_UNSET;
        /** Component tag and utc_splice_time pairs. */
        public final List<long[]> componentSpliceList = new ArrayList<>();
        public boolean autoReturn;
        public long breakDurationUs = TIME_UNSET;
        public int uniqueProgramId;
        public int availNum;
        public int availsExpected;
    }

    static SpliceScheduleCommand parseFromSection(ParsableByteArray sectionData) {
        SpliceScheduleCommand command = new SpliceScheduleCommand();
        int spliceCount = sectionData.readUnsignedByte();
        for (int i = 0; i < spliceCount; i++) {
            Event event = new Event();
            command.events.add(event);
            event.spliceEventId = sectionData.readUnsignedInt();
            event.spliceEventCancelIndicator = (sectionData.readUnsignedByte() & 0x80) != 0;
            if (event.spliceEventCancelIndicator) {
                continue;
            }
            int flags = sectionData.readUnsignedByte();
            event.outOfNetworkIndicator = (flags & 0x80) != 0;
            boolean programSpliceFlag = (flags & 0x40) != 0;
            boolean durationFlag = (flags & 0x20) != 0;
            if (programSpliceFlag) {
                event.utcSpliceTime = sectionData.readUnsignedInt();
            } else {
                int componentCount = sectionData.readUnsignedByte();
                for (int j = 0; j < componentCount; j++) {
                    int componentTag = sectionData.readUnsignedByte();
                    // Each component splice is kept as a two-element long array {tag,
                    // utc_splice_time}, where ExoPlayer keeps a ComponentSplice object with
                    // componentTag and utcSpliceTime fields.
                    event.componentSpliceList.add(new long[] {componentTag, sectionData.readUnsignedInt()});
                }
            }
            if (durationFlag) {
                int first = sectionData.readUnsignedByte();
                event.autoReturn = (first & 0x80) != 0;
                long duration = ((long) (first & 1) << 32) | sectionData.readUnsignedInt();
                event.breakDurationUs = TimestampAdjuster.ptsToUs(duration);
            }
            event.uniqueProgramId = sectionData.readUnsignedShort();
            event.availNum = sectionData.readUnsignedByte();
            event.availsExpected = sectionData.readUnsignedByte();
        }
        return command;
    }
}
