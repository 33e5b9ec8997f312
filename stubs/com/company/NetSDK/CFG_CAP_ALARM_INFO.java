// Stand-in for the device SDK (com.company.NetSDK): alarm capabilities.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_CAP_ALARM_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean bFlashLight;
}
