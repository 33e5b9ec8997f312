/*
 * Acts as a single shared front for reading and writing a device channel's alarm-input settings.
 * Asynchronous reads and writes each start a new task with this module as the listener. The module
 * forwards each task result to whatever AlarmMotionCallBack is set when the result arrives, and
 * drops it if none is set. The synchronous read skips the tasks and calls AlarmMotionServer
 * directly on the caller's thread.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.pc.loginManager.LoginHandle;

/**
 * 报警设置业务层
 * 
 */
public class AlarmMotionModule implements GetAlarmMotionInfoTask.OnGetAlarmInfoResultListener,
        SetAlarmMotionInfoTask.OnSetAlarmInfoResultListener {

    private static AlarmMotionModule mManager = null;

    private AlarmMotionCallBack mCallBack = null;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance and one
     * callback slot.
     */
    public static synchronized AlarmMotionModule instance() {
        if (mManager == null) {
            mManager = new AlarmMotionModule();
        }
        return mManager;
    }

    /**
     * 设置动态检测相关的回调
     * 
     * @param callBack
     */
    public void setCallback(AlarmMotionCallBack callBack) {
        // Only one callback is held. Setting a new one replaces the old one, and results from
        // tasks that are still running go to the new callback.
        mCallBack = callBack;
    }

    /**
     * 异步获取设备的告警信息
     * 
     * @param loginDevice
     * @param channelNum
     */
    public void getAlarmMotionInfoAsync(Device loginDevice, int channelNum) {
        GetAlarmMotionInfoTask getAlarmMotionInfoTask = new GetAlarmMotionInfoTask(loginDevice,
                channelNum, this);
        getAlarmMotionInfoTask.execute();
    }

    /**
     * 同步获取告警配置
     * 
     * @param alarmInfo
     * @param loginDevice
     * @param chanel
     * @return
     */
    public int getAlarmMotionInfo(CFG_ALARMIN_INFO alarmInfo, Device loginDevice, int chanel) {
        // Unlike the async calls, this runs AlarmMotionServer.getAlarmInfo on the caller's thread,
        // fills alarmInfo in place and returns 0 or an error code.
        return AlarmMotionServer.instance().getAlarmInfo(alarmInfo, loginDevice, chanel);
    }

    /**
     * 异步设置告警配置
     * 
     * @param loginDevice
     * @param channelNum
     * @param alarmInfo
     */
    public void setAlarmMotionInfo(Device loginDevice, int channelNum, CFG_ALARMIN_INFO alarmInfo) {
        SetAlarmMotionInfoTask setAlarmMotionInfoTask = new SetAlarmMotionInfoTask(loginDevice,
                channelNum, alarmInfo, this);
        setAlarmMotionInfoTask.execute();
    }

    @Override
    public void OnSetEncodeInfoResult(int result) {
        if (mCallBack != null) {
            mCallBack.onSetAlarmInfoConfig(result);
        }
    }

    @Override
    public void OnGetGetAlarmInfoResult(int result, LoginHandle loginHandle, Integer alarmInCount,
            Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo) {
        if (mCallBack != null) {
            mCallBack.onGetAlarmInfoConfig(result, loginHandle, alarmInCount, alarmOutCount,
                    alarmInfo);
        }
    }

    /**
     * <告警的回调>
     */
    public interface AlarmMotionCallBack {
        /**
         * 获取到告警信息的回调
         * 
         * @param result
         * @param loginHandle
         * @param alarmInCount
         * @param alarmOutCount
         * @param alarmInfo
         */
        public void onGetAlarmInfoConfig(int result, LoginHandle loginHandle, Integer alarmInCount,
                Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo);

        /**
         * 设置告警的回调
         * 
         * @param result
         */
        public void onSetAlarmInfoConfig(int result);
    }

}
