// Stand-in for the device SDK (com.company.NetSDK): encode capabilities (bit masks over compressions and picture sizes).
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_DSPENCODECAP_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public int dwEncodeModeMask;
    public int dwImageSizeMask;
    public int[] dwImageSizeMask_Assi = new int[32];
}
