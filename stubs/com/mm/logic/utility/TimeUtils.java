package com.mm.logic.utility;

import com.company.NetSDK.CFG_TIME_SECTION;

import java.util.Locale;

/**
 * Stand-in for the maker's logic utilities (com.mm.logic.utility): a time section as text.
 */
public class TimeUtils {

    /** "HH:mm:ss-HH:mm:ss", the form the flash-light screen parses back. */
    public static String TimeSetionToString(CFG_TIME_SECTION section) {
        return String.format(Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d", section.nBeginHour, section.nBeginMin,
                section.nBeginSec, section.nEndHour, section.nEndMin, section.nEndSec);
    }
}
