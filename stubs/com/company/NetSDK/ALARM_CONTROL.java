// Stand-in for the device SDK (com.company.NetSDK): one alarm output: its index (0-based) and state (1 on, 0 off).
package com.company.NetSDK;

import java.io.Serializable;

public class ALARM_CONTROL implements Serializable {
    private static final long serialVersionUID = 1L;

    public short index;
    public short state;
}
