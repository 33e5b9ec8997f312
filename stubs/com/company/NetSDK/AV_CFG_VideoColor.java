// Stand-in for the device SDK (com.company.NetSDK): picture colour settings, 0..100.
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_VideoColor implements Serializable {
    private static final long serialVersionUID = 1L;

    public int nBrightness = 50;
    public int nContrast = 50;
    public int nHue = 50;
    public int nSaturation = 50;
}
