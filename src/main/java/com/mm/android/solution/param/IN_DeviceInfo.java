/*
 * Holds a device's IP address, type and port, with default port 37777 and a port search range of
 * 1024 to 2000.
 */
package com.mm.android.solution.param;

public class IN_DeviceInfo {
    public String strDevIP;
    public int deviceType = 3;
    public int nDevPort = 37777;
    /**
     * 端口搜索范围
     */
    public int nDevMinPort = 1024;
    public int nDevMaxPort = 2000;


    @Override
    public String toString() {
        return "AV_IN_Login [deviceType=" + deviceType + ", strDevIP="
                + strDevIP + ", nDevPort=" + nDevPort + "]";
    }
}
