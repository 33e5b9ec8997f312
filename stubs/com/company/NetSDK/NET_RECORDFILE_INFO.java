// Stand-in for the device SDK (com.company.NetSDK): one recorded file (video, or a picture) on a recorder.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_RECORDFILE_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ch;
    /** 0 video, 1 picture */
    public int nFileType;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
}
