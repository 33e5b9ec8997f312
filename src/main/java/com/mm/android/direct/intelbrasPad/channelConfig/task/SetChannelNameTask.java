/*
 * Writes a new title for one channel of a logged-in device on a background thread and reports the
 * outcome to a listener. doInBackground gets the login handle and encodes the name as UTF-8 into a
 * fixed 64-byte field. It sends that field through ConfigManager using the channel-title command.
 * The result is 0 on success, the login error, the output-parameter error code, or 20001 if the
 * encoding is unavailable.
 */
package com.mm.android.direct.intelbrasPad.channelConfig.task;

import android.os.AsyncTask;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.config.ConfigManager;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

import java.io.UnsupportedEncodingException;

public class SetChannelNameTask extends AsyncTask<String, Integer, Integer> {
	private int mChannelNum;
	private LoginDevice mLoginDevice;;
	private OnSetChannelNameResultListener mListener;
	private String mChannelName;

	public SetChannelNameTask(LoginDevice loginDevice, int channelNum,
			String channelName, OnSetChannelNameResultListener listener) {
		mChannelNum = channelNum;
		mLoginDevice = loginDevice;
		mChannelName = channelName;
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

		IN_SetNewDevConfig channelInParams = new IN_SetNewDevConfig();
		channelInParams.nChannelID = mChannelNum;
		channelInParams.nCommand = FinalVar.CFG_CMD_CHANNELTITLE;
		AV_CFG_ChannelName channel = new AV_CFG_ChannelName();
		try {
			byte[] name = mChannelName.getBytes("utf-8");
			// Bytes after the name stay zero, so a 10-byte name leaves 54 trailing zero bytes.
			byte[] title = new byte[64];
			// Names longer than the fixed title buffer are truncated
			System.arraycopy(name, 0, title, 0, Math.min(name.length, title.length));
			channel.szName = title;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// This code is returned only when UTF-8 encoding is unavailable, and no request is
			// sent.
			return 20001;
		}
		channelInParams.nCommandObject = channel;
		OUT_SetNewDevConfig channelOutParams = new OUT_SetNewDevConfig();
		boolean ret = ConfigManager.instance().setNewDevConfig(handle,
				channelInParams, channelOutParams);
		// On failure, the error code comes from the output parameters.
		return ret == false ? channelOutParams.nErrorCode : 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onSetChannelNameResult(result);
		}
	}

	public interface OnSetChannelNameResultListener {
		public void onSetChannelNameResult(int result);
	}
}
