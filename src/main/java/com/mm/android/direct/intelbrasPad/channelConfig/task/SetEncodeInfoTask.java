/*
 * Writes a whole encode configuration for one channel to a logged-in device on a background thread
 * and reports the outcome to a listener. doInBackground gets the login handle and sends the
 * caller's CFG_ENCODE_INFO through ConfigManager under the "Encode" command. The result is 0 on
 * success or an error code.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.task;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.config.ConfigManager;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class SetEncodeInfoTask extends AsyncTask<String, Integer, Integer> {

	private int mChannelNum;
	private LoginDevice mLoginDevice;;
	private OnSetEncodeInfoResultListener mListener;
	private CFG_ENCODE_INFO mEncodeInfo;
	
	public SetEncodeInfoTask(LoginDevice loginDevice, int channelNum, CFG_ENCODE_INFO encodeInfo,
			OnSetEncodeInfoResultListener listener) {
		mChannelNum = channelNum;
		mLoginDevice = loginDevice;
		mEncodeInfo = encodeInfo;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(mLoginDevice);
		long handle = loginHandle.getHandle();
		// A zero handle returns the stored login error; a reference is added only when the count
		// is zero.
		if (handle == 0) {
			return loginHandle.getLoginResult().emErrorCode;
		}
		if (loginHandle.getRefCount() == 0) {
			loginHandle.addRef();
		}
		IN_SetNewDevConfig encodeInParams = new IN_SetNewDevConfig();
		encodeInParams.nChannelID = mChannelNum;
		encodeInParams.nCommand = "Encode";
		// The caller's config object is passed directly, so it should not be changed while the
		// task runs.
		encodeInParams.nCommandObject = mEncodeInfo;
		OUT_SetNewDevConfig encodeOutParams = new OUT_SetNewDevConfig();
		boolean ret = ConfigManager.instance().setNewDevConfig(handle,
				encodeInParams, encodeOutParams);
		// On failure the error comes from INetSDK.GetLastError rather than from the output
		// parameters.
		return ret == false ? INetSDK.GetLastError() : 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnSetEncodeInfoResult(result);
		}
	}

	public interface OnSetEncodeInfoResultListener {
		public void OnSetEncodeInfoResult(int result);
	}
}
