// Stand-in for the device SDK (com.company.NetSDK): a channel's record plan (dwRecordMask per slot: 1 motion, 2 alarm, 4 regular).
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_RECORD_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
