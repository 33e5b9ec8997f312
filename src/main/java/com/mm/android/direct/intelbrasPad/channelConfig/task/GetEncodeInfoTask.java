/*
 * Reads a channel's current encode configuration from a logged-in device on a background thread
 * and gives it to a listener. doInBackground gets the login handle, queries the "Encode" config
 * through ConfigManager and stores it in mEncodeInfo. onPostExecute reports the result code (0 on
 * success) along with the device, the channel and the config.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.task;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.intelbrasPad.config.ConfigManager;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class GetEncodeInfoTask extends AsyncTask<String, Integer, Integer> {

	private int mChannelNum;
	private LoginDevice mLoginDevice;;
	private OnGetEncodeInfoResultListener mListener;
	private CFG_ENCODE_INFO mEncodeInfo;

	public GetEncodeInfoTask(LoginDevice loginDevice, int channelNum,
			OnGetEncodeInfoResultListener listener) {
		mChannelNum = channelNum;
		mLoginDevice = loginDevice;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// A zero handle returns the stored login error; a reference is taken only when the count
		// is zero.
		LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(mLoginDevice);
		long handle = loginHandle.getHandle();
		if (handle == 0) {
			return loginHandle.getLoginResult().emErrorCode;
		}
		if (loginHandle.getRefCount() == 0) {
			loginHandle.addRef();
		}

		IN_GetNewDevConfig encodeInParams = new IN_GetNewDevConfig();
		encodeInParams.nChannelID = mChannelNum;
		encodeInParams.nStrCommand = "Encode";
		OUT_GetNewDevConfig encodeOutParams = new OUT_GetNewDevConfig();
		// The empty CFG_ENCODE_INFO is the object that getNewDevConfig fills in.
		encodeOutParams.outData = new CFG_ENCODE_INFO();
		boolean ret = ConfigManager.instance().getNewDevConfig(handle, encodeInParams,
				encodeOutParams);
		if (!ret) {
			// On failure the error code comes from the output parameters, and mEncodeInfo stays
			// null.
			return encodeOutParams.nErrorCode;
		}
		mEncodeInfo = (CFG_ENCODE_INFO) encodeOutParams.outData;

		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			// The listener gets mEncodeInfo as null whenever the result is non-zero.
			mListener.OnGetEncodeInfoResult(result, mLoginDevice, mChannelNum, mEncodeInfo);
		}
	}

	public interface OnGetEncodeInfoResultListener {
		public void OnGetEncodeInfoResult(int result, LoginDevice loginDevice, int channelNum,
				CFG_ENCODE_INFO encodeInfo);
	}
}
