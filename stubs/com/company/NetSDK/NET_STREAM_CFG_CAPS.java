// Stand-in for the device SDK (com.company.NetSDK): a stream's encode capabilities.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_STREAM_CFG_CAPS implements Serializable {
    private static final long serialVersionUID = 1L;

    public int dwEncodeModeMask;
    public int nFPSMax;
    public int nMinBitRateOptions;
    public int nMaxBitRateOptions;
    public int[] nResolutionFPSMax = new int[64];
    public int nH264ProfileRankNum;
    public byte[] bH264ProfileRank = new byte[8];
    public int nResolutionTypeNum;
    /** per compression (8), the picture sizes it offers */
    public NET_RESOLUTION[][] stuIndivResolutionTypes = new NET_RESOLUTION[8][16];

    public NET_STREAM_CFG_CAPS() {
        for (NET_RESOLUTION[] row : stuIndivResolutionTypes) {
            for (int i = 0; i < row.length; i++) {
                row[i] = new NET_RESOLUTION();
            }
        }
    }
}
