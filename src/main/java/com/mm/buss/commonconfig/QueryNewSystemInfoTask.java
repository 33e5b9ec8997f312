/*
 * Reads system information from a logged-in device in the background and reports the outcome on
 * the main thread to an optional listener. It builds the same IN_GetNewDevConfig and
 * OUT_GetNewDevConfig pair as the config read, but calls CommonConfigServer.queryNewSystemInfo
 * instead. The channel, command string and caller's output object flow in. The result code, the
 * channel and that same object flow back out.
 */
package com.mm.buss.commonconfig;

import android.os.AsyncTask;

import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class QueryNewSystemInfoTask extends AsyncTask<String, Integer, Integer> {
    private int mChannelNum;
    private Device mLoginDevice;
    private String mCommond;
    private Object mOutObject;
    private OnQueryNewSystemInfoResultListener mListener;

    public QueryNewSystemInfoTask(Device loginDevice, int channelNum, String commond, Object outObject, OnQueryNewSystemInfoResultListener listener) {
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mCommond = commond;
        mOutObject = outObject;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer nResult;
        // Only the id of mLoginDevice is used; the handle comes from the device that DeviceManager
        // stores under that id.
        LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(this.mLoginDevice.getId()));
        long loginHandle2 = loginHandle.getHandle();
        // With a zero handle no query is made, and the login result's emErrorCode becomes the
        // result.
        if (loginHandle2 == 0) {
            nResult = loginHandle.getLoginResult().emErrorCode;
        } else {
            IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
            inParam.nChannelID = mChannelNum;
            inParam.nStrCommand = mCommond;
            OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
            // The caller's object is attached by reference, and the listener receives that same
            // reference.
            outParam.outData = mOutObject;
            boolean result = CommonConfigServer.instance().queryNewSystemInfo(loginHandle2, inParam, outParam);
            // Returns 0 when queryNewSystemInfo returns true; any failure yields
            // outParam.nErrorCode.
            nResult = result ? Integer.valueOf(0) : Integer.valueOf(outParam.nErrorCode);
        }
        return nResult;
    }

    protected void onPostExecute(Integer nResult) {
        if (mListener != null) {
            mListener.OnQueryNewSystemInfoResult(nResult, mChannelNum, mOutObject);
        }
    }

    public interface OnQueryNewSystemInfoResultListener {
        void OnQueryNewSystemInfoResult(int nResult, int channelNum, Object outObject);
    }
}
