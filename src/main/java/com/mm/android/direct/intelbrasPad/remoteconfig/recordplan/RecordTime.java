package com.mm.android.direct.intelbrasPad.remoteconfig.recordplan;

import com.mm.android.direct.intelbrasPad.remoteconfig.common.SetTime;

/**
 * One time section of a record plan, split by record kind as RecordPlanConfigActivity builds it
 * from the section's record mask: bit 4, bit 1 and bit 2. A null part means that kind does not
 * record in this section.
 */
public class RecordTime {
    public SetTime alarm;
    public SetTime motion;
    public SetTime temp;

    public RecordTime(SetTime alarm, SetTime motion, SetTime temp) {
        this.alarm = alarm;
        this.motion = motion;
        this.temp = temp;
    }
}
