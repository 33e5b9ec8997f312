package com.mm.android.direct.intelbrasPad.remoteconfig.common;

import java.io.Serializable;

/**
 * A time of day.
 */
public class Time implements Serializable {
    private static final long serialVersionUID = 1L;

    public int hour;
    public int minute;
    public int second;

    public Time(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
