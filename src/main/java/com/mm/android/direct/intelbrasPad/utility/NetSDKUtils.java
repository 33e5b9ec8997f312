/*
 * Formats an SDK time section as "HH:mm:ss-HH:mm:ss", e.g. 8:0:0 to 17:30:0 → "08:00:00-17:30:00".
 */
package com.mm.android.direct.intelbrasPad.utility;

import com.company.NetSDK.CFG_TIME_SECTION;

import java.util.Locale;

public class NetSDKUtils {

	public static String sectionTime2Str(CFG_TIME_SECTION ts){
		return String.format(Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d", ts.nBeginHour, ts.nBeginMin, ts.nBeginSec, ts.nEndHour, ts.nEndMin, ts.nEndSec);
	}
}
