// Stand-in for the device SDK (com.company.NetSDK): a date and time (dwMonth 1-based).
package com.company.NetSDK;

import java.io.Serializable;

public class NET_TIME implements Serializable {
    private static final long serialVersionUID = 1L;

    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
