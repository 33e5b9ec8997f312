package com.mm.android.solution.param;

/**
 * Login output of TransformManager.transform: the address and port the device is reached at, with
 * the login type and capability the SDK login is to use.
 */
public class OUT_DeviceInfo {
    public String strDevIP;
    public int nDevPort;
    public int nDeviceType;
    public int nCap;

    @Override
    public String toString() {
        // The text is labelled AV_OUT_Login rather than the class name. Searches over logged
        // output will find that label.
        return "AV_OUT_Login [nDeviceType=" + nDeviceType + ", strDevIP="
                + strDevIP + ", nDevPort=" + nDevPort + ", nCap=" + nCap + "]";
    }
}
