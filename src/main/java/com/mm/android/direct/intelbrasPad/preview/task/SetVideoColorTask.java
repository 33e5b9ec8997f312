/*
 * Runs one asynchronous write of a channel's video colour configuration to a logged-in device.
 * doInBackground first packs the caller's AV_CFG_ChannelVideoColor into a 30 * 1024 char buffer
 * and only sends that buffer if packing succeeded. The resulting status code reaches the listener
 * through onPostExecute on the main thread, where 0 means both steps succeeded.
 */
package com.mm.android.direct.intelbrasPad.preview.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;

public class SetVideoColorTask extends AsyncTask<String, Integer, Integer> {

	public interface SetVideoColorListener {
		void onSetVideoColorListener(int ret);
	}

	private long mLoginHandle;
	private int mChannelNum;
	private AV_CFG_ChannelVideoColor mVideoColorInfo;
	private SetVideoColorListener mListener;

	public SetVideoColorTask(long loginHandle, int channelNum,
			AV_CFG_ChannelVideoColor videoColorInfo,
			SetVideoColorListener listener) {

		this.mLoginHandle = loginHandle;
		this.mChannelNum = channelNum;
		this.mVideoColorInfo = videoColorInfo;
		this.mListener = listener;
	}

	@SuppressLint("UseValueOf")
	@Override
	protected Integer doInBackground(String... params) {
		Integer error = new Integer(0);
		// Passed to the set call alongside error, but its value is never read afterwards.
		Integer restart = new Integer(0);
		char[] szBuffer = new char[30 * 1024];
		boolean ret = INetSDK.PacketData(FinalVar.CFG_CMD_VIDEOCOLOR,
				mVideoColorInfo, szBuffer, 30 * 1024);
		// A packing failure skips the device call entirely and reports the SDK's last error.
		if (!ret) {
			error = INetSDK.GetLastError();
		} else {
			// When the set call fails, error is returned as it stands after being handed to that
			// call rather than being reset.
			if (INetSDK.SetNewDevConfig(mLoginHandle,
					FinalVar.CFG_CMD_VIDEOCOLOR, mChannelNum, szBuffer,
					(30 * 1024L), error, restart, 10000)) {
				error = 0;
			}
		}

		return error;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onSetVideoColorListener(result);
		}
	}

}
