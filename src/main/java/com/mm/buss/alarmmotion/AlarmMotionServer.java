/*
 * Reads one channel's alarm-input configuration synchronously for the alarm module and tasks. It
 * finds the device's current login handle by id and returns the stored login error code if the
 * handle is 0. Otherwise it asks CommonConfigServer for the alarm-input config command on the
 * given channel, with the caller's object as the output target.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class AlarmMotionServer {

    private static AlarmMotionServer mServer = null;

    public static synchronized AlarmMotionServer instance() {
        if (mServer == null) {
            mServer = new AlarmMotionServer();
        }
        return mServer;
    }

    public int getAlarmInfo(CFG_ALARMIN_INFO alarmInfo, Device loginDevice, int chanel) {
        LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(
                DeviceManager.instance().getLoginDeviceById(
                        loginDevice.getId()));
        long loginID = loginHandle.getHandle();

        if (loginID == 0) {
            return loginHandle.getLoginResult().emErrorCode;
        }
        IN_GetNewDevConfig input = new IN_GetNewDevConfig();
        input.nStrCommand = FinalVar.CFG_CMD_ALARMINPUT;
        input.nChannelID = chanel;
        OUT_GetNewDevConfig output = new OUT_GetNewDevConfig();
        output.outData = alarmInfo;
        boolean b = CommonConfigServer.instance().getNewDevConfig(loginID, input, output);

        // Success returns 0 and leaves the data in alarmInfo; failure returns the error code from
        // the output record.
        return b ? 0 : output.nErrorCode;

    }

}
