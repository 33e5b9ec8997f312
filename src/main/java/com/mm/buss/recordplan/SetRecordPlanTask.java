/*
 * Writes a caller-supplied CFG_RECORD_INFO to one channel in the background. doInBackground finds
 * the device's login handle and, if a session exists, passes the object to
 * RecordPlanServer.setRecordPlanConfig. onPostExecute reports the integer result to the listener
 * on the UI thread. 0 means success; other values are login or SDK error codes.
 */
package com.mm.buss.recordplan;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class SetRecordPlanTask extends AsyncTask<String, Integer, Integer>
{
	public interface OnSetRecordPlanResultListener
	{
		void OnSetMotionDetectResult(int nResult);
	}

	private Device							mLoginDevice;
	private int								mChannelNum;
	private OnSetRecordPlanResultListener	mListener;
	private CFG_RECORD_INFO					mRecordInfo;

	public SetRecordPlanTask(Device loginDevice, int channelNum,
			CFG_RECORD_INFO recordInfo, OnSetRecordPlanResultListener listener)
	{
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		// Only the reference is kept, so the values written are the ones the object holds when the
		// background step runs.
		mRecordInfo = recordInfo;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		LoginHandle loginHandleTemp = LoginHandleManager.instance()
				.getLoginHandle(DeviceManager.instance().getLoginDeviceById(
						mLoginDevice.getId()));

		long loginHandle = loginHandleTemp.getHandle();

		// 如果loginHandle为0的话，证明登录不成功
		if (0 == loginHandle)
		{
			// Returns the stored login error without sending the plan.
			return loginHandleTemp.getLoginResult().emErrorCode;
		}

		return RecordPlanServer.instance().setRecordPlanConfig(loginHandle,
				mChannelNum, mRecordInfo);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
		{
			// Delivers 0 on success, or the login or SDK error code.
			mListener.OnSetMotionDetectResult(result);
		}
	}

}
