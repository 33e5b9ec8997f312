/*
 * Fetches one configuration block from a logged-in device on an AsyncTask worker thread and
 * reports the outcome to an optional listener on the main thread. doInBackground finds the login
 * handle through DeviceManager and LoginHandleManager. It then passes the channel, command string
 * and a caller-supplied output object to CommonConfigServer.getNewDevConfig. onPostExecute hands
 * the result code, the channel and that same output object to the listener.
 */
package com.mm.buss.commonconfig;

import android.os.AsyncTask;

import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class GetNewDevConfigTask extends AsyncTask<String, Integer, Integer> {
    private int mChannelNum;
    private Device mLoginDevice;
    private String mCommond;
    private Object mOutObject;
    private OnGetNewDevConfigResultListener mListener;

    public GetNewDevConfigTask(Device loginDevice, int channelNum, String commond, Object outObject, OnGetNewDevConfigResultListener listener) {
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mCommond = commond;
        mOutObject = outObject;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer nResult;
        // Only the id of mLoginDevice is read; the handle belongs to whatever device DeviceManager
        // holds under that id.
        LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(this.mLoginDevice.getId()));
        long loginHandle2 = loginHandle.getHandle();
        // A zero handle skips the device call, and the error code stored with the login result is
        // returned.
        if (loginHandle2 == 0) {
            nResult = loginHandle.getLoginResult().emErrorCode;
        } else {
            IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
            inParam.nChannelID = mChannelNum;
            inParam.nStrCommand = mCommond;
            OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
            // outData is set to the caller's own object, so the listener later receives that same
            // reference.
            outParam.outData = mOutObject;
            boolean result = CommonConfigServer.instance().getNewDevConfig(loginHandle2, inParam, outParam);
            // Returns 0 when the server call succeeds, otherwise the nErrorCode left in outParam.
            nResult = result ? Integer.valueOf(0) : Integer.valueOf(outParam.nErrorCode);
        }
        return nResult;
    }

    protected void onPostExecute(Integer nResult) {
        if (mListener != null) {
            mListener.OnGetNewDevConfigResult(nResult, mChannelNum, mOutObject);
        }
    }

    public interface OnGetNewDevConfigResultListener {
        void OnGetNewDevConfigResult(int nResult, int channelNum, Object outObject);
    }
}
