// Stand-in for the device SDK (com.company.NetSDK): told when a simulated recorder drops a login.
package com.company.NetSDK;

public interface CB_fDisConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
