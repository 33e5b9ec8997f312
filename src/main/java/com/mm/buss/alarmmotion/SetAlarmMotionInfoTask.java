/*
 * Writes one channel's alarm-input configuration to a device in the background and reports an
 * integer result to a listener. The result is 0 on success, the login error code when the login
 * handle is 0, or the error code the config layer returns. The configuration object is held by
 * reference from construction until doInBackground sends it.
 */
package com.mm.buss.alarmmotion;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

/**
 * 
 * 设置告警配置的异步任务
 * 
 */
public class SetAlarmMotionInfoTask extends AsyncTask<String, Integer, Integer> {
    private Device mLoginDevice;
    private int mChannelNum;
    private CFG_ALARMIN_INFO mAlarmInfo;

    private OnSetAlarmInfoResultListener mListener;

    public SetAlarmMotionInfoTask(Device loginDevice, int channelNum, CFG_ALARMIN_INFO alarmInfo,
            OnSetAlarmInfoResultListener listener) {
        this.mLoginDevice = loginDevice;
        this.mChannelNum = channelNum;
        this.mListener = listener;
        this.mAlarmInfo = alarmInfo;
    }

    @Override
    protected Integer doInBackground(String... arg0) {

        LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(
                DeviceManager.instance().getLoginDeviceById(mLoginDevice.getId()));
        long loginID = loginHandle.getHandle();

        if (loginID == 0) {
            return loginHandle.getLoginResult().emErrorCode;
        }
        // The request pairs the alarm-input config command with the channel and the caller's
        // object, the same command AlarmMotionServer uses to read these settings.
        IN_SetNewDevConfig setNewDevConfinfo = new IN_SetNewDevConfig();
        setNewDevConfinfo.nCommand = FinalVar.CFG_CMD_ALARMINPUT;
        setNewDevConfinfo.nChannelID = mChannelNum;
        setNewDevConfinfo.nCommandObject = mAlarmInfo;
        OUT_SetNewDevConfig outInfo = new OUT_SetNewDevConfig();
        boolean b = CommonConfigServer.instance().setNewDevConfig(loginID,
                setNewDevConfinfo, outInfo);
        // A failed write returns nErrorCode from the output record passed to CommonConfigServer.
        if (!b)
            return outInfo.nErrorCode;
        else {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // With a null listener the result is dropped; AlarmMotionModule passes itself here, so
        // results reach its current callback.
        if (mListener != null) {
            mListener.OnSetEncodeInfoResult(result);
        }
    }

    public interface OnSetAlarmInfoResultListener {
        public void OnSetEncodeInfoResult(int result);
    }
}
