/*
 * Runs on a background thread to read a recorder's alarm input count and whether it has a
 * flashlight, then reports both to the listener on the UI thread. doInBackground looks up the
 * device's login handle, and a zero handle returns the stored login error without querying.
 * Otherwise the IO count and the alarm capability set are queried in turn. A failed query leaves
 * its value at 0 or false while the returned error code stays 0.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_CAP_ALARM_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.OUT_QueryIOControl;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class QueryAlarmCapsTask extends AsyncTask<String, Integer, Integer>{
	private Device mLoginDevice;
	/**
	 * These defaults are what the listener receives when a query fails or is never run.
	 */
	private int mAlarmInCount = 0;
	private boolean mHasFlash = false;
	
	public interface OnQueryAlarmCapsResultListener{
		public abstract void OnQueryAlarmCapsResult(int errorCode, int alarmInCount, boolean hasFlash);
	}
	
	private OnQueryAlarmCapsResultListener mListener;
	
	public QueryAlarmCapsTask(Device loginDevice, OnQueryAlarmCapsResultListener listener){
		mLoginDevice = loginDevice;
		mListener = listener;
	}
	
	@Override
	protected Integer doInBackground(String... p) {
		// The device is looked up again by id so the handle belongs to the logged-in instance of
		// this device.
		LoginHandle dvrHandle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(mLoginDevice.getId()));
		
		int errorCode = 0;
		long loginHandel = dvrHandle.getHandle();
		
		if(loginHandel == 0){
			errorCode = dvrHandle.getLoginResult().emErrorCode;
			return errorCode;
		}else{
			/** --------------报警输入、输出个数---------------**/
			IN_QueryIOControlState queryIOCtrlState = new IN_QueryIOControlState();
			queryIOCtrlState.nEmType = 1;
			queryIOCtrlState.objects = null;
			OUT_QueryIOControl outIO = new OUT_QueryIOControl();
			boolean bResult = CommonConfigServer.instance().queryIOStatus(loginHandel, queryIOCtrlState, outIO);
			if (bResult) {
				mAlarmInCount = outIO.nIOCount;
			} else {
				mAlarmInCount = 0;
			}
			
			/** -------------------报警能力集-------------------**/
			IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
			inParam.nChannelID = 0;
			inParam.nStrCommand = FinalVar.CFG_CAP_ALARM;
			OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
			outParam.outData = new CFG_CAP_ALARM_INFO();
			// Capabilities are read for channel 0 only.
			bResult = CommonConfigServer.instance().queryNewSystemInfo(loginHandel, inParam, outParam);
			if (bResult) {
				mHasFlash = ((CFG_CAP_ALARM_INFO)outParam.outData).bFlashLight;
			}
			
			return errorCode;
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Without a listener the results are dropped.
		if(mListener != null){
			mListener.OnQueryAlarmCapsResult(result, mAlarmInCount, mHasFlash);
		}
	}
}
