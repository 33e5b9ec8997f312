/*
 * Turns the device's active connection into a small integer code for its speed.
 * ConnectivityManager gives the active network, and for links other than Wi-Fi the
 * TelephonyManager subtype constants pick the code.
 */
package com.mm.android.direct.intelbrasPad.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtiils {

    /**
     * The connected network: 0 none, 2 2G, 3 3G or faster, 4 Wi-Fi (1 was a WAP gateway).
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing network, or one that is not connected yet, counts as none, so callers get 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            // Any subtype not listed above counts as 3G or faster; e.g. LTE returns 3.
            default:
                return 3;
        }
    }
}
