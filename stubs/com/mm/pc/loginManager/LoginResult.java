// Stand-in for the login library (com.mm.pc.loginManager): the outcome of one login.
package com.mm.pc.loginManager;

import com.company.NetSDK.NET_DEVICEINFO;

public class LoginResult {
    /** 0, or the device SDK's error (or the refusing listener's code) when the login failed. */
    public int emErrorCode;
    public NET_DEVICEINFO deviceInfo = new NET_DEVICEINFO();
}
