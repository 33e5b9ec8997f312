// Stand-in for the device SDK (com.company.NetSDK): download progress; dwDownLoadSize -1 = finished.
package com.company.NetSDK;

public interface CB_fDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
}
