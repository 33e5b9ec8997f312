// Stand-in for the device SDK (com.company.NetSDK): a stream's video format.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_VIDEO_FORMAT implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean abProfile;
    public int emCompression;
    public int emProfile;
    public int nWidth;
    public int nHeight;
    public int emBitRateControl;
    public int nBitRate;
    public float nFrameRate;
    public int nIFrameInterval;
    public int emImageQuality;
}
