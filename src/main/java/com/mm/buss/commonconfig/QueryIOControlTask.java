/*
 * Queries the IO control state of one type from a logged-in device off the main thread, then
 * reports back through an optional listener. The caller's Object array travels inside the input
 * parameter to CommonConfigServer.queryIOStatus. The same array is then handed to the listener
 * together with the type and the result code.
 */
package com.mm.buss.commonconfig;

import android.os.AsyncTask;

import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.OUT_QueryIOControl;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class QueryIOControlTask extends AsyncTask<String, Integer, Integer> {
    private Device mLoginDevice;
    private int nEmType;
    private Object[] mOutObject;
    private OnQueryIOControlResultListener mListener;

    public QueryIOControlTask(Device loginDevice, int emType, Object[] outObject, OnQueryIOControlResultListener listener) {
        mLoginDevice = loginDevice;
        nEmType = emType;
        mOutObject = outObject;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer nResult;
        LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(this.mLoginDevice.getId()));
        long loginHandle2 = loginHandle.getHandle();
        // With a zero handle, queryIOStatus is never called and the login's stored emErrorCode
        // becomes the result.
        if (loginHandle2 == 0) {
            nResult = loginHandle.getLoginResult().emErrorCode;
        } else {
            IN_QueryIOControlState inParam = new IN_QueryIOControlState();
            inParam.nEmType = nEmType;
            // The array goes into the input parameter, not OUT_QueryIOControl; outParam only
            // supplies nErrorCode on failure.
            inParam.objects = mOutObject;
            OUT_QueryIOControl outParam = new OUT_QueryIOControl();
            boolean result = CommonConfigServer.instance().queryIOStatus(loginHandle2, inParam, outParam);
            // Returns 0 on success, otherwise outParam.nErrorCode.
            nResult = result ? Integer.valueOf(0) : Integer.valueOf(outParam.nErrorCode);
        }
        return nResult;
    }

    protected void onPostExecute(Integer nResult) {
        if (mListener != null) {
            mListener.OnQueryIOControlResult(nResult, nEmType, mOutObject);
        }
    }

    public interface OnQueryIOControlResultListener {
        void OnQueryIOControlResult(int nResult, int emType, Object outObject);
    }
}
