// Stand-in for the device SDK (com.company.NetSDK): input of the encode capability query: the encode config text (as bytes).
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_ENCODE_CFG_CAPS implements Serializable {
    private static final long serialVersionUID = 1L;

    public int nChannelId;
    public int nStreamType;
    public byte[] pchEncodeJson;
}
