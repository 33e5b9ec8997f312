package com.mm.android.direct.intelbrasPad.utility;

import com.company.NetSDK.NET_TIME;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static String Date2String(Date date, String format) {
        // A new SimpleDateFormat on each call, because instances are not thread-safe; it uses the
        // default locale and time zone.
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Returns null when s does not match format.
     */
    public static Date string2Date(String s, String format) {
        try {
            // Parsing is lenient by default, so out-of-range fields roll over, and text after a
            // match is ignored.
            return new SimpleDateFormat(format).parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new Date, amount units of the Calendar field after date (before it when negative).
     */
    public static Date addDate(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    /**
     * On a parse failure the fields stay 0.
     */
    public static NET_TIME String2NetTime(String s, String format) {
        NET_TIME time = new NET_TIME();
        Date date = string2Date(s, format);
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            time.dwYear = c.get(Calendar.YEAR);
            // Calendar months count from 0 but NET_TIME months from 1, so January is stored as 1.
            time.dwMonth = c.get(Calendar.MONTH) + 1;
            time.dwDay = c.get(Calendar.DAY_OF_MONTH);
            // HOUR_OF_DAY is 0 to 23, not the 12-hour field.
            time.dwHour = c.get(Calendar.HOUR_OF_DAY);
            time.dwMinute = c.get(Calendar.MINUTE);
            time.dwSecond = c.get(Calendar.SECOND);
        }
        return time;
    }

    /**
     * Negative, 0 or positive as a is before, equal to or after b.
     */
    public static int compareNetTime(NET_TIME a, NET_TIME b) {
        // Fields are compared from the year down, so both times must be normalised (month 1 to 12
        // and so on); a month of 13 sorts after December.
        long[] x = { a.dwYear, a.dwMonth, a.dwDay, a.dwHour, a.dwMinute, a.dwSecond };
        long[] y = { b.dwYear, b.dwMonth, b.dwDay, b.dwHour, b.dwMinute, b.dwSecond };
        for (int i = 0; i < x.length; i++) {
            if (x[i] != y[i]) {
                return x[i] < y[i] ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Local files are named yyyyMMddHHmmss.dav / .jpg: "yyyy-MM-dd HH:mm:ss", or the name itself
     * when it is not a time.
     */
    public static String getDateFromPath(String path) {
        return formatPathTime(path, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * "HH:mm:ss" of a local file name, as getDateFromPath.
     */
    public static String getTimeFromPath(String path) {
        return formatPathTime(path, "HH:mm:ss");
    }

    private static String formatPathTime(String path, String format) {
        String name = new File(path).getName();
        // The name is cut at the first dot, so in "a.b.dav" only "a" is parsed.
        int dot = name.indexOf('.');
        if (dot != -1) {
            name = name.substring(0, dot);
        }
        Date date = string2Date(name, "yyyyMMddHHmmss");
        // The name without its extension is returned whenever it does not parse.
        return date == null ? name : Date2String(date, format);
    }
}
