/*
 * Sends one channel's encode configuration to a logged-in device on an AsyncTask and reports the
 * outcome to a listener. doInBackground looks the device up again by id and takes its login
 * handle. If the handle is 0, it returns the stored login error code; otherwise it returns the
 * code from EncodeConfigServer.setEncodeInfo. onPostExecute passes that integer to the listener if
 * one was given.
 */
package com.mm.buss.encode;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class SetEncodeInfoTask extends AsyncTask<String, Integer, Integer>{

	private Device mLoginDevice;
	private int mChannelNum;
	private CFG_ENCODE_INFO mEncodeInfo;
	private OnSetEncodeInfoResultListener mListener;
	
	public SetEncodeInfoTask(Device loginDevice, int channelNum, CFG_ENCODE_INFO encodeInfo,
			OnSetEncodeInfoResultListener listener){
		mChannelNum  = channelNum;
		mLoginDevice = loginDevice;
		mEncodeInfo  = encodeInfo;
		mListener    = listener;
	}
	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle loginHeadle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(mLoginDevice.getId()));
		long lLoginHandle = loginHeadle.getHandle();
		if(lLoginHandle == 0){
			return Integer.valueOf(loginHeadle.getLoginResult().emErrorCode);
		}
		int result = EncodeConfigServer.instance().setEncodeInfo(lLoginHandle, mChannelNum, mEncodeInfo);
		return Integer.valueOf(result);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.OnSetEncodeInfoResult(result);
		}
	}
	public interface OnSetEncodeInfoResultListener{
		public abstract void OnSetEncodeInfoResult(int result);
	}

}
