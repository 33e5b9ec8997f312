/*
 * Carries the register id needed to stop push alarms.
 */
package com.mm.android.direct.intelbrasPad.param;

public class IN_PushAlarmStop {

    /**
     * RegisterID
     */
    public String strRegisterID;
}
