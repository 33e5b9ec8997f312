package com.mm.android.direct.intelbrasPad.remoteconfig.recordplan;

import com.mm.android.direct.intelbrasPad.remoteconfig.common.SetTime;

/**
 * One time section of a day in the record plan: the span for each of the three record kinds, or
 * null where that kind does not record. The order is the one RecordPlanConfigActivity fills.
 */
public class RecordTime {
    /**
     * The three spans are kept by reference, so later changes to any of these SetTime objects show
     * through here.
     */
    public RecordTime(SetTime alarm, SetTime motion, SetTime temp)
    {
        this.alarm = alarm;
        this.motion = motion;
        this.temp = temp;
    }

    public SetTime alarm;
    public SetTime motion;
    public SetTime temp;
}
