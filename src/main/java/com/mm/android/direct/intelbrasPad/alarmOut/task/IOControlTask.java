/*
 * Sends an alarm-output control command to a logged-in device off the UI thread and reports the
 * outcome to a listener. doInBackground looks up the device's login handle, passes the caller's
 * ALARM_CONTROL array to the SDK, and returns 0 on success or an error code. onPostExecute then
 * hands that code and the same array back to the listener on the UI thread.
 */
package com.mm.android.direct.intelbrasPad.alarmOut.task;

import android.os.AsyncTask;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class IOControlTask extends AsyncTask<String, Integer, Integer> {
    private IOControlListener mListener;
    private LoginDevice mLoginDevice;
    private ALARM_CONTROL[] mAlarmCtrol;
    public IOControlTask(LoginDevice loginDevice, ALARM_CONTROL[] alarmControl, IOControlListener listener) {
    	mLoginDevice = loginDevice;
      mAlarmCtrol = alarmControl;
    	mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
    	LoginHandleManager handleManager = LoginHandleManager.instance();
    	LoginHandle loginHandle = handleManager.getLoginHandle(mLoginDevice);
    	long lLoginId = loginHandle.getHandle();
    	
    	// A zero handle means there is no live login, so the stored login error code is returned
    	// and the SDK is never called.
    	if (lLoginId == 0) {
            return loginHandle.getLoginResult().emErrorCode;
        }
        // A reference is taken only when the handle holds none yet.
        if (0 == loginHandle.getRefCount()){
        	loginHandle.addRef();
        }
        int ChanelCount = 0;
        // IO type 2: alarm output
        boolean bRet = INetSDK.IOControl(lLoginId, 2, mAlarmCtrol);
        if(!bRet) {
        	ChanelCount = INetSDK.GetLastError();
          return ChanelCount;
        } else {
        	return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onControlListener(result, mAlarmCtrol);
        }
    }
    public interface IOControlListener{
    	public void onControlListener(int ret, ALARM_CONTROL[] mAlarmCtrol);
    }

}
