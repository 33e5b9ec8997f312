/*
 * Holds a start Time and an end Time as one time range, in public fields.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.common;

public class SetTime {
    public SetTime(Time startTime, Time endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
    }
    
    public Time startTime;
    public Time endTime;
}
