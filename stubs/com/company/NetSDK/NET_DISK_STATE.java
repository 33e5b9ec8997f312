// Stand-in for the device SDK (com.company.NetSDK): one disk (the element type of SDK_HARDDISK_STATE.stDisks): sizes in MB, status in the low nibble.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DISK_STATE implements Serializable {
    private static final long serialVersionUID = 1L;

    public int dwVolume;
    public int dwFreeSpace;
    public int dwStatus;
}
