/*
 * Queries the hard-disk state of one logged-in device off the UI thread and hands the outcome to a
 * listener on the UI thread. doInBackground looks up the device's login handle and stops with the
 * stored login error code when the handle is 0. Otherwise it fills mDiskInfo through QueryDevState
 * and returns 0 or the SDK's last error. onPostExecute passes that code, the device id and the
 * filled struct to the listener.
 */
package com.mm.android.direct.intelbrasPad.diskInfo.task;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class QueryDiskInfoTask extends AsyncTask<String, Integer, Integer> {
    private SDK_HARDDISK_STATE mDiskInfo = new SDK_HARDDISK_STATE();
    private LoginDevice mLoginDevice;
    private OnQueryDiskInfoListener mListener;

    public interface OnQueryDiskInfoListener {
        void onQueryDiskInfoResult(int err, int deviceId, SDK_HARDDISK_STATE diskInfo);
    }

    public QueryDiskInfoTask(final LoginDevice loginDevice, final OnQueryDiskInfoListener listener) {
        mLoginDevice = loginDevice;
        mDiskInfo = new SDK_HARDDISK_STATE();
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle mLoginHandle = LoginHandleManager.instance().getLoginHandle(mLoginDevice);
        long mHandle = mLoginHandle.getHandle();
        if (0 == mHandle) {
            return mLoginHandle.getLoginResult().emErrorCode;
        }

        // A reference is added only when none is held yet, so repeated queries on the same handle
        // do not keep raising the count.
        if (0 == mLoginHandle.getRefCount())
            mLoginHandle.addRef();


        // query type 4: hard disk state
        final boolean nRet = INetSDK.QueryDevState(mHandle, 4, mDiskInfo, 10000);

        // Success maps to 0; on failure the SDK error code is read right after the call so it
        // belongs to this query.
        return (!nRet) ? INetSDK.GetLastError() : 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onQueryDiskInfoResult(result, mLoginDevice.getId(), mDiskInfo);
        }
    }
}
