// Stand-in for the device SDK (com.company.NetSDK): one schedule slot (dwRecordMask: what runs in it).
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_TIME_SECTION implements Serializable {
    private static final long serialVersionUID = 1L;

    public int dwRecordMask;
    public int nBeginHour;
    public int nBeginMin;
    public int nBeginSec;
    public int nEndHour;
    public int nEndMin;
    public int nEndSec;

    /** A week of schedules: 7 days of 6 slots. */
    static CFG_TIME_SECTION[][] week() {
        CFG_TIME_SECTION[][] week = new CFG_TIME_SECTION[7][6];
        for (int day = 0; day < 7; day++) {
            for (int slot = 0; slot < 6; slot++) {
                week[day][slot] = new CFG_TIME_SECTION();
            }
        }
        return week;
    }
}
