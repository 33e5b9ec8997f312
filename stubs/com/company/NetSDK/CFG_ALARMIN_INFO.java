// Stand-in for the device SDK (com.company.NetSDK): an alarm input's settings.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ALARMIN_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean bEnable;
    /** 0 normally open, 1 normally closed */
    public int nAlarmType;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
