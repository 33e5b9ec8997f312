// Stand-in for the device SDK (com.company.NetSDK): one talk audio format (encodeType 0 = PCM).
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_TALKDECODE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public int encodeType;
    public int nAudioBit;
    public int dwSampleRate;
}
