/*
 * Reads the state of the alarm outputs on a logged-in device in the background and reports it to a
 * listener. doInBackground looks up the login handle and asks the SDK once for the channel count.
 * It then allocates that many ALARM_CONTROL objects and asks again so the SDK can fill them.
 * onPostExecute passes the result code, the device id and the array to the listener on the UI
 * thread.
 */
package com.mm.android.direct.intelbrasPad.alarmOut.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class QueryAlarmOutStateTask extends AsyncTask<String, Integer, Integer> {

    private OnQueryAlarmOutStateListener mListener;
    private LoginDevice mLoginDevice;
    /**
     * Stays null unless the first query succeeds, so a listener can receive a null array along
     * with a non-zero code.
     */
    private ALARM_CONTROL[] mAlarmCtrol;
    
    public QueryAlarmOutStateTask(LoginDevice loginDevice, OnQueryAlarmOutStateListener listener) {
      mLoginDevice = loginDevice;
      mListener = listener;
    }

    @SuppressLint("UseValueOf")
    @Override
    protected Integer doInBackground(String... params) {

        LoginHandleManager handleManager = LoginHandleManager.instance();

        LoginHandle loginHandle = handleManager.getLoginHandle(mLoginDevice);
        long lLoginId = loginHandle.getHandle();

        if (lLoginId == 0) {
            return loginHandle.getLoginResult().emErrorCode;
        }

        if (0 == loginHandle.getRefCount()){
        	loginHandle.addRef();
        }

        // The SDK writes the channel count into this Integer instance
        Integer ChannelCount = new Integer(0);
        // IO type 2: alarm output
        boolean bRet = INetSDK.QueryIOControlState(lLoginId, 2,
            null, ChannelCount, 10000);
        
        // On success ChannelCount holds the device's output count; for example, 4 gives four fresh
        // objects for the second call to fill.
        if (bRet) {
        	mAlarmCtrol = new ALARM_CONTROL[ChannelCount];
        	for(int i=0;i<mAlarmCtrol.length;i++){
        		mAlarmCtrol[i] = new ALARM_CONTROL();
        	}
        	boolean bUpdate = INetSDK.QueryIOControlState(lLoginId, 2,
        			mAlarmCtrol, ChannelCount, 10000);
        	if(!bUpdate) {
        		// The same variable is reused to carry the SDK error code back as the task result.
        		ChannelCount = INetSDK.GetLastError();
        		return ChannelCount;
        	} else {
        		return 0;
        	}
        }
        else {
            ChannelCount = INetSDK.GetLastError();
            return ChannelCount;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onQueryResult(result, mLoginDevice.getId(), mAlarmCtrol);
        }
    }

    public interface OnQueryAlarmOutStateListener {

        public void onQueryResult(int ret, int deviceId, ALARM_CONTROL[] mAlarmCtrol);

    }
}
