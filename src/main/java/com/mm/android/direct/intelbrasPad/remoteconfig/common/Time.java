package com.mm.android.direct.intelbrasPad.remoteconfig.common;

/**
 * A time of day: hour, minute and second, stored as given.
 */
public class Time {
    public Time(int hour, int minute, int second)
    {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * The fields are public and mutable, so callers can change them after construction.
     */
    public int hour;
    public int minute;
    public int second;
}
