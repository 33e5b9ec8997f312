// Stand-in for the device SDK (com.company.NetSDK): a channel's colour settings.
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_ChannelVideoColor implements Serializable {
    private static final long serialVersionUID = 1L;

    public AV_CFG_VideoColor[] stuColor = new AV_CFG_VideoColor[] {new AV_CFG_VideoColor()};
}
