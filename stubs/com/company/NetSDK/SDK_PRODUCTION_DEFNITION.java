// Stand-in for the device SDK (com.company.NetSDK): product definition (channel counts).
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_PRODUCTION_DEFNITION implements Serializable {
    private static final long serialVersionUID = 1L;

    public int nVideoInChannel;
    public int nMaxRemoteInputChannels;
}
