// Stand-in for the device SDK (com.company.NetSDK): what a login reports about the recorder.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEVICEINFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte byChanNum;
    public byte byDVRType;
    public byte byAlarmInPortNum;
}
