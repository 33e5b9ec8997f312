// Stand-in for the device SDK (com.company.NetSDK): a channel's blind (tamper) detection settings.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SHELTER_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean bEnable;
    public int nSenseLevel;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
