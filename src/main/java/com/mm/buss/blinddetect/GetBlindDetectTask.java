/*
 * Fetches a channel's blind-detect config together with the device's alarm-output count on a
 * background thread. It then hands both, plus the login handle, to the listener on the UI thread.
 * The login handle is resolved on each run from the device id. A zero handle skips every query and
 * reports the login result's error code.
 */
package com.mm.buss.blinddetect;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

@SuppressLint("UseValueOf")
public class GetBlindDetectTask extends AsyncTask<String, Integer, Integer>{
    
    
    private LoginHandle mLoginHandle;
    private Device device;
    private OnGetBlindDetectResultListener mListener;
    private int mChannelNum;
    private CFG_SHELTER_INFO mBlindInfo;
    /**
     * Boxed counter handed to the IO state query; it is reset to 0 when that query fails.
     */
    private Integer mAlarmOutCount;
    
    public GetBlindDetectTask( Device loginDevice, int channelNum, OnGetBlindDetectResultListener listener ){
        device = loginDevice;
        mChannelNum = channelNum;
        mListener   = listener;
        mBlindInfo = new CFG_SHELTER_INFO();
        mAlarmOutCount = new Integer( 0 );
    }
    
    @Override
    protected Integer doInBackground(String... params) {
        Integer result;
        // Looks the device up again by id, so the handle used is the current one rather than one
        // fixed at construction.
        mLoginHandle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(device.getId()));
        long handle = mLoginHandle.getHandle();
        if(0 != handle){
            // IO type 2: alarm outputs
            boolean bRet = INetSDK.QueryIOControlState(handle, 2, null, mAlarmOutCount, 5000);
            if( !bRet  ){
                // A failed IO query does not fail the task: the config read still runs and alone
                // decides the result.
                mAlarmOutCount = 0;
            }
            result = BlindDetectServer.instance().getBlindDetectConfig( handle, mChannelNum, mBlindInfo );
        }else{
            result = mLoginHandle.getLoginResult().emErrorCode;
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if( null != mListener ){
            mListener.OnGetBlindDetectResult( result, mLoginHandle, mAlarmOutCount, mBlindInfo );
        }
    }
    
    public interface OnGetBlindDetectResultListener{
        void OnGetBlindDetectResult( int  result, LoginHandle loginHandle,int alarmOutCount, CFG_SHELTER_INFO blindInfo );
    }
}
