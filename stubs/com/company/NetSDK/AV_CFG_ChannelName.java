// Stand-in for the device SDK (com.company.NetSDK): a channel's title (UTF-8, NUL-padded).
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_ChannelName implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte[] szName = new byte[64];
}
