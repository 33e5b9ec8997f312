// Stand-in for the device SDK (com.company.NetSDK): system attributes (device type, channel count, video standard 0 PAL / 1 NTSC).
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_SYSTEM_ATTR_CFG implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte byDevType;
    public byte byVideoCaptureNum;
    public byte byVideoStandard;
}
