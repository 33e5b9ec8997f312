/*
 * Writes a caller-built blind-detect config to one channel on a background thread. Only the
 * integer result is reported to the listener, on the UI thread.
 */
package com.mm.buss.blinddetect;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class SetBlindDetectTask extends AsyncTask<String, Integer, Integer> {

    private  int mChannelNum;
    private  CFG_SHELTER_INFO blindInfo;
    private  Device mLoginDevice;
    private  OnSetBlindDetectResultListener mListener;
    
    public SetBlindDetectTask( Device loginDevice, int ChannelNum, CFG_SHELTER_INFO blindInfo, OnSetBlindDetectResultListener listener ){
        mLoginDevice = loginDevice;
        mChannelNum = ChannelNum;
        // The caller's object is stored by reference, not copied, so any changes made to it before
        // the task runs are what get sent.
        this.blindInfo = blindInfo;
        mListener = listener;
    }
    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(mLoginDevice.getId()));
        long handle = loginHandle.getHandle();
        // A zero handle short-circuits to the login result's error code. Otherwise the server call
        // returns 0 on success or an error code.
        return handle == 0 ? loginHandle.getLoginResult().emErrorCode : BlindDetectServer.instance().setBlindDetectConfig(handle, mChannelNum, blindInfo);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if( null != mListener ){
            mListener.OnSetBlindDetectResult( result );
        } 
    }
    
    
    public interface OnSetBlindDetectResultListener{
        void OnSetBlindDetectResult( int result );
    }
}
