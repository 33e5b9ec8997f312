/*
 * Reads a channel's recording-plan settings in the background and reports them on the UI thread.
 * doInBackground finds the device's login handle, then lets RecordPlanServer fill the
 * CFG_RECORD_INFO created in the constructor. onPostExecute passes the result code and that object
 * to the listener. The object is passed even on failure, so its contents mean something only when
 * the result is 0.
 */
package com.mm.buss.recordplan;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

@SuppressLint("UseValueOf")
public class GetRecordPlanTask extends AsyncTask<String, Integer, Integer>
{
	public interface OnGetRecordPlanResultListener
	{
		void OnGetRecordPlanResult(int result, CFG_RECORD_INFO recordInfo);
	}

	private Device							mLoginDevice;
	private int								mChannelNum;
	private OnGetRecordPlanResultListener	mListener;
	private CFG_RECORD_INFO					mRecordInfo;

	public GetRecordPlanTask(Device loginDevice, int channelNum,
			OnGetRecordPlanResultListener listener)
	{
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mListener = listener;
		// Created before the task starts so the server can fill it in place and onPostExecute can
		// hand over the same instance.
		mRecordInfo = new CFG_RECORD_INFO();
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
			// With no session, the login error is returned and the record info stays as
			// constructed.
			return loginHandleTemp.getLoginResult().emErrorCode;
		}

		return RecordPlanServer.instance().getRecordPlanConfig(loginHandle,
				mChannelNum, mRecordInfo);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
		{
			mListener.OnGetRecordPlanResult(result, mRecordInfo);
		}
	}

}
