// Stand-in for the device SDK (com.company.NetSDK): the talk audio formats a recorder takes.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_TALKFORMAT_LIST implements Serializable {
    private static final long serialVersionUID = 1L;

    public int nSupportNum;
    public SDKDEV_TALKDECODE_INFO[] type = new SDKDEV_TALKDECODE_INFO[] {new SDKDEV_TALKDECODE_INFO(), new SDKDEV_TALKDECODE_INFO(),
            new SDKDEV_TALKDECODE_INFO(), new SDKDEV_TALKDECODE_INFO()};
}
