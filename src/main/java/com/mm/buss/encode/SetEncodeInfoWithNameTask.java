/*
 * Renames a channel and then sends its encode configuration to a logged-in device on an AsyncTask,
 * reporting a single result code to a listener. The background step takes the login handle for the
 * device found by id. A handle of 0 returns the stored login error code before either call is
 * made.
 */
package com.mm.buss.encode;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class SetEncodeInfoWithNameTask extends AsyncTask<String, Integer, Integer>{

	private Device mLoginDevice;
	private int mChannelNum;
	private String mChannelName;
	private CFG_ENCODE_INFO mEncodeInfo;
	private OnSetEncodeInfoEXResultListener mListener;
	
	public SetEncodeInfoWithNameTask(Device loginDevice, int channelNum, String ChannelName, CFG_ENCODE_INFO encodeInfo,
										OnSetEncodeInfoEXResultListener listener){
		mChannelNum  = channelNum;
		mChannelName = ChannelName;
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
		int result = EncodeConfigServer.instance().setChannelName(lLoginHandle, mChannelNum, mChannelName);
		// A nonzero result from the rename stops here, so the encode configuration is sent only
		// after the name was set with result 0. The listener receives whichever code ended the
		// sequence.
		if(result != 0)
		{
    	  return Integer.valueOf(result);
		}
		result = EncodeConfigServer.instance().setEncodeInfo(lLoginHandle, mChannelNum, mEncodeInfo);
		return Integer.valueOf(result);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.OnSetEncodeInfoEXResult(result);
		}
	}
	public interface OnSetEncodeInfoEXResultListener{
		public abstract void OnSetEncodeInfoEXResult(int result);
	}

}
