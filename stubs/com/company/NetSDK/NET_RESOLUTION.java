// Stand-in for the device SDK (com.company.NetSDK): one picture size (the element type of NET_STREAM_CFG_CAPS.stuIndivResolutionTypes).
package com.company.NetSDK;

import java.io.Serializable;

public class NET_RESOLUTION implements Serializable {
    private static final long serialVersionUID = 1L;

    public int snWidth;
    public int snHight;
}
