/*
 * Reads one channel's motion-detection settings without blocking the UI thread. doInBackground
 * looks up the device's login handle, asks the device how many alarm outputs it has, then has
 * MotionDetectServer fill the CFG_MOTION_INFO created in the constructor. onPostExecute hands the
 * result code, handle, output count and that object to the listener on the UI thread. The result
 * is 0 on success, otherwise a login or SDK error code.
 */
package com.mm.buss.motiondetect;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

@SuppressLint("UseValueOf")
public class GetMotionDetectTask extends AsyncTask<String, Integer, Integer>
{
	public interface OnGetMotionDetectResultListener
	{
		void OnGetMotionDetectResult(int nResult, LoginHandle handle,
				int alarmOutputNum, CFG_MOTION_INFO motionInfo);
	}

	private Device						mLoginDevice;
	private int							mChannelNum;
	private OnGetMotionDetectResultListener	mListener;
	private CFG_MOTION_INFO				mMotionInfo;
	private Integer						mAlarmOutCount;
	private LoginHandle					mLoginHandle;

	public GetMotionDetectTask(Device loginDevice, int channelNum,
			OnGetMotionDetectResultListener listener)
	{
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mListener = listener;
		// Created here so the server call can fill this same object in place, and the listener
		// receives it after the background step.
		mMotionInfo = new CFG_MOTION_INFO();
		mAlarmOutCount = new Integer(0);
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		mLoginHandle = LoginHandleManager.instance().getLoginHandle(
				DeviceManager.instance().getLoginDeviceById(
						mLoginDevice.getId()));

		long loginHandle = mLoginHandle.getHandle();

		// 如果loginHandle为0的话，证明登录不成功
		if (0 == loginHandle)
		{
			// Returns the stored login error without contacting the device, so the listener gets a
			// count of 0 and an unfilled motion object.
			return mLoginHandle.getLoginResult().emErrorCode;
		}

		// 查询报警输出口的个数
		boolean isOK = INetSDK.QueryIOControlState(loginHandle,
				2, null, mAlarmOutCount,
				5000);
		if (!isOK)
		{
			// A failed query falls back to 0 outputs and does not stop the config read, so it
			// never decides the returned code.
			mAlarmOutCount = 0;
		}
		
		return MotionDetectServer.instance().getMotionDetectConfig(loginHandle,
				mChannelNum, mMotionInfo);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
		{
			mListener.OnGetMotionDetectResult(result, mLoginHandle,
					mAlarmOutCount, mMotionInfo);
		}
	}

}
