/*
 * Fetches one channel's alarm-input configuration in the background, along with the device's alarm
 * input and output counts, then reports all of them with the login handle to a listener. The login
 * handle is resolved first, and a zero handle ends the task with the login error code. The two
 * count queries run in order, and the first failure returns the SDK's last error without fetching
 * the configuration. The last step hands off to AlarmMotionServer, whose code becomes the result.
 */
package com.mm.buss.alarmmotion;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

/**
 * 
 * 获取告警配置的异步任务
 * 
 */
@SuppressLint("UseValueOf")
public class GetAlarmMotionInfoTask extends AsyncTask<String, Integer, Integer> {
    private LoginHandle mLoginHandle;
    private Device mLoginDevice;
    private int mChannelNum;
    private CFG_ALARMIN_INFO mAlarmInfo;
    /** 用于接收alarm报警输入数目 **/
    private Integer mAlarmInCount;
    /** 用于接收alarm报警输出数目 **/
    private Integer mAlarmOutCount;

    private OnGetAlarmInfoResultListener mListener;

    public GetAlarmMotionInfoTask(Device loginDevice, int channelNum,
            OnGetAlarmInfoResultListener listener) {
        this.mLoginDevice = loginDevice;
        this.mChannelNum = channelNum;
        this.mListener = listener;

        mAlarmInfo = new CFG_ALARMIN_INFO();
        // Both counts start at 0, and the listener receives 0 for any count whose query was never
        // reached.
        mAlarmInCount = new Integer(0);
        mAlarmOutCount = new Integer(0);
    }

    @Override
    protected Integer doInBackground(String... arg0) {

        mLoginHandle = LoginHandleManager.instance().getLoginHandle(
                DeviceManager.instance().getLoginDeviceById(mLoginDevice.getId()));
        long loginID = mLoginHandle.getHandle();
        if (loginID == 0) {
            return mLoginHandle.getLoginResult().emErrorCode;
        }

        /** 查询alarm报警输入数目 **/
        boolean bRet = INetSDK.QueryIOControlState(loginID, 1, null,
                mAlarmInCount, 5000);
        if (!bRet) {
            return INetSDK.GetLastError();
        }
        /** 查询alarm报警输出数目 **/
        bRet = INetSDK.QueryIOControlState(loginID, 2, null,
                mAlarmOutCount, 5000);
        if (!bRet) {
            return INetSDK.GetLastError();
        }
        
        // AlarmMotionServer looks up the login handle again and fills mAlarmInfo in place; its 0
        // or error code becomes the task result.
        return AlarmMotionServer.instance().getAlarmInfo(mAlarmInfo, mLoginDevice, mChannelNum);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // mLoginHandle, the counts and mAlarmInfo are passed even when result is an error, so the
        // listener must check result before using them.
        if (mListener != null) {
            mListener.OnGetGetAlarmInfoResult(result, mLoginHandle, mAlarmInCount, mAlarmOutCount,
                    mAlarmInfo);
        }
    }

    public interface OnGetAlarmInfoResultListener {
        public void OnGetGetAlarmInfoResult(int result, LoginHandle loginHandle,  Integer alarmInCount,
                 Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo);
    }
}
