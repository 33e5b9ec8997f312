/*
 * Writes a caller-supplied CFG_MOTION_INFO to one channel without blocking the UI thread.
 * doInBackground finds the device's login handle and, if a session exists, passes the object to
 * MotionDetectServer.setMotionDetectConfig. onPostExecute delivers the integer result to the
 * listener on the UI thread. 0 means success; any other value is a login or SDK error code.
 */
package com.mm.buss.motiondetect;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class SetMotionDetectTask extends AsyncTask<String, Integer, Integer>
{
	public interface OnSetMotionDetectResultListener
	{
		void OnSetMotionDetectResult(int nResult);
	}

	private Device						mLoginDevice;
	private int							mChannelNum;
	private OnSetMotionDetectResultListener	mListener;
	private CFG_MOTION_INFO				mMotionInfo;

	public SetMotionDetectTask(Device loginDevice, int channelNum,
			CFG_MOTION_INFO motionInfo, OnSetMotionDetectResultListener listener)
	{
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		// Only the reference is kept, so the values sent are the ones the object holds when the
		// background step runs.
		mMotionInfo = motionInfo;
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
			// Returns the stored login error without sending anything to the device.
			return loginHandleTemp.getLoginResult().emErrorCode;
		}

		return MotionDetectServer.instance().setMotionDetectConfig(loginHandle,
				mChannelNum, mMotionInfo);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
		{
			mListener.OnSetMotionDetectResult(result);
		}
	}

}
