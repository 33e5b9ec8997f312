// Stand-in for the device SDK (com.company.NetSDK): network parameters (wait time in ms).
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PARAM implements Serializable {
    private static final long serialVersionUID = 1L;

    public int nWaittime;
}
