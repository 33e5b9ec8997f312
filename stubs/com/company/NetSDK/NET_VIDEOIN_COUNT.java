// Stand-in for the device SDK (com.company.NetSDK): video input count (the type of NET_DEV_CHN_COUNT_INFO.stuVideoIn).
package com.company.NetSDK;

import java.io.Serializable;

public class NET_VIDEOIN_COUNT implements Serializable {
    private static final long serialVersionUID = 1L;

    public int nMaxTotal;
}
