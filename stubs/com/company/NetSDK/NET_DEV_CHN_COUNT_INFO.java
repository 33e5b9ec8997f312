// Stand-in for the device SDK (com.company.NetSDK): channel counts.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEV_CHN_COUNT_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public NET_VIDEOIN_COUNT stuVideoIn = new NET_VIDEOIN_COUNT();
}
