// Stand-in for the device SDK (com.company.NetSDK): device type and software version (UTF-8, NUL-padded).
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_VERSION_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte[] szDevType = new byte[32];
    public byte[] szSoftWareVersion = new byte[64];
}
