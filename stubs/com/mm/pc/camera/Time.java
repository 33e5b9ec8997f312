package com.mm.pc.camera;

import com.company.NetSDK.NET_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the player library's time value: a moment to the second, read in local time
 * (toSeconds() is epoch seconds).
 */
public class Time {
    private final long mSeconds;

    public Time(long seconds) {
        mSeconds = seconds;
    }

    public Time(Calendar calendar) {
        mSeconds = calendar.getTimeInMillis() / 1000;
    }

    public Time(NET_TIME netTime) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((int) netTime.dwYear, (int) netTime.dwMonth - 1, (int) netTime.dwDay, (int) netTime.dwHour,
                (int) netTime.dwMinute, (int) netTime.dwSecond);
        mSeconds = c.getTimeInMillis() / 1000;
    }

    public Time(String text, String pattern, Locale locale) throws ParseException {
        mSeconds = new SimpleDateFormat(pattern, locale).parse(text).getTime() / 1000;
    }

    public long toSeconds() {
        return mSeconds;
    }

    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mSeconds * 1000);
        return c;
    }

    public NET_TIME getNET_TIME() {
        Calendar c = getCalendar();
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    public int getYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    public int getMonth() {
        return getCalendar().get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return getCalendar().get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return getCalendar().get(Calendar.MINUTE);
    }

    public int getSecond() {
        return getCalendar().get(Calendar.SECOND);
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(getCalendar().getTime());
    }
}
