// Stand-in for the device SDK (com.company.NetSDK): output of the encode capability query.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_ENCODE_CFG_CAPS implements Serializable {
    private static final long serialVersionUID = 1L;

    public NET_STREAM_CFG_CAPS[] stuMainFormatCaps = new NET_STREAM_CFG_CAPS[] {new NET_STREAM_CFG_CAPS()};
    public NET_STREAM_CFG_CAPS[] stuExtraFormatCaps = new NET_STREAM_CFG_CAPS[] {new NET_STREAM_CFG_CAPS()};
}
