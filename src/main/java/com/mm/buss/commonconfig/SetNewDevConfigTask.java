/*
 * Writes one configuration block to a logged-in device on a background thread and notifies an
 * optional listener with only the result code. The channel, the command string and the caller's
 * object are packed into IN_SetNewDevConfig and sent through CommonConfigServer.setNewDevConfig.
 * Nothing comes back to the caller except 0 or an error code.
 */
package com.mm.buss.commonconfig;

import android.os.AsyncTask;

import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class SetNewDevConfigTask extends AsyncTask<String, Integer, Integer> {
    private int mChannelNum;
    private Device mLoginDevice;
    private String mCommond;
    private Object mInObject;
    private OnSetNewDevConfigResultListener mListener;

    public SetNewDevConfigTask(Device loginDevice, int channelNum, String commond, Object object, OnSetNewDevConfigResultListener listener) {
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mCommond = commond;
        mInObject = object;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer nResult;
        LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(this.mLoginDevice.getId()));
        long loginHandle2 = loginHandle.getHandle();
        // With a zero handle nothing is sent, and the error code stored with the login result is
        // reported instead.
        if (loginHandle2 == 0) {
            nResult = loginHandle.getLoginResult().emErrorCode;
        } else {
            IN_SetNewDevConfig inParam = new IN_SetNewDevConfig();
            inParam.nChannelID = mChannelNum;
            inParam.nCommand = mCommond;
            // The object to write goes in as nCommandObject; unlike the read tasks, it is not
            // handed back to the listener.
            inParam.nCommandObject = mInObject;
            OUT_SetNewDevConfig outParam = new OUT_SetNewDevConfig();
            boolean result = CommonConfigServer.instance().setNewDevConfig(loginHandle2, inParam, outParam);
            // Success maps to 0, and failure maps to the error code written into outParam.
            nResult = result ? Integer.valueOf(0) : Integer.valueOf(outParam.nErrorCode);
        }
        return nResult;
    }

    protected void onPostExecute(Integer nResult) {
        if (mListener != null) {
            mListener.OnSetNewDevConfigResult(nResult);
        }
    }

    public interface OnSetNewDevConfigResultListener {
        void OnSetNewDevConfigResult(int nResult);
    }
}
