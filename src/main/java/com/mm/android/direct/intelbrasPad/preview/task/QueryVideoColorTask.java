/*
 * Runs one asynchronous read of a channel's video colour configuration from a logged-in device and
 * reports a status code to a listener. doInBackground fetches the raw configuration text into a 30
 * * 1024 char buffer, then parses it into the caller's AV_CFG_ChannelVideoColor object.
 * onPostExecute, which AsyncTask calls on the main thread after the background step, passes the
 * code on.
 */
package com.mm.android.direct.intelbrasPad.preview.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;

public class QueryVideoColorTask extends AsyncTask<String, Integer, Integer> {

	public interface QueryVideoColorListener {
		void onQueryVideoColorListener(int ret);
	}

	private long mLoginHandle;
	private int mChannelNum;
	private AV_CFG_ChannelVideoColor mVideoColorInfo;
	private QueryVideoColorListener mListener;
	
	public QueryVideoColorTask(long loginHandle, int channelNum, AV_CFG_ChannelVideoColor videoColor,
			QueryVideoColorListener listener) {
		
		this.mLoginHandle = loginHandle;
		this.mChannelNum = channelNum;
		this.mVideoColorInfo = videoColor;
		this.mListener = listener;
	}
	
	@SuppressLint("UseValueOf")
	@Override
	protected Integer doInBackground(String... params) {
		// Stays 0 only when both the fetch and the parse succeed; a failed parse replaces it with
		// the SDK's last error, while a failed fetch returns whatever this object holds after
		// being passed to the fetch call.
		Integer error = new Integer(0);
		char[] szBuffer = new char[30 * 1024];
		if (INetSDK.GetNewDevConfig(mLoginHandle,
				FinalVar.CFG_CMD_VIDEOCOLOR, mChannelNum, szBuffer, 30 * 1024,
				error, 10000)) {
			// The caller's object is handed over as the parse target, so its fields are only
			// meaningful once the listener reports 0.
			if (!INetSDK.ParseData(FinalVar.CFG_CMD_VIDEOCOLOR, szBuffer,
					mVideoColorInfo, null)) {
				error = INetSDK.GetLastError();
			} else {
				error = 0;
			}
		}
		
		return error;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onQueryVideoColorListener(result);
		}
	}

}
