// Stand-in for the device SDK (com.company.NetSDK): the flash (fill) light settings.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_FLASH_LIGHT implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean bEnable;
    public int nBrightness;
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
