// Stand-in for the device SDK (com.company.NetSDK): what an event sets off (record, alarm outputs, flash, snapshot); masks are channel bits.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ALARM_MSG_HANDLE implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean abRecordMask;
    public boolean abAlarmOutMask;
    public boolean abFlashEn;
    public boolean bRecordEnable;
    public boolean bAlarmOutEn;
    public boolean bFlashEnable;
    public boolean bSnapshotEn;
    public int[] dwRecordMask = new int[16];
    public int[] dwAlarmOutMask = new int[16];
    public int nEventLatch;
    public int nRecordLatch;
    public int nAlarmOutLatch;
    public int nFlashLatch;
}
