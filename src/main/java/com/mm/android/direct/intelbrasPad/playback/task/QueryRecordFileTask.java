/*
 * Searches one channel of a logged-in device for recorded video files in a start/end time range on
 * a background thread, then passes the list to a listener on the UI thread. doInBackground gets
 * the device's login handle and returns the login error if there is no handle. Otherwise it sets
 * the device's playback type and runs queryRecordFiles. If that query succeeds but finds nothing,
 * it tries the other playback type once. mRecordfiles and mPlaybackStreamType are filled in the
 * background and read in onPostExecute, and an error code of 0 means success.
 */
package com.mm.android.direct.intelbrasPad.playback.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.utility.StreamTypeUtils;
import com.mm.android.direct.intelbrasPad.utility.TimeUtils;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

import java.util.ArrayList;
import java.util.List;

public class QueryRecordFileTask extends AsyncTask<String, Integer, Integer>{
	
	/**
	 * Size of the result buffer for one SDK query; a query that fills all 100 slots triggers a
	 * follow-up query.
	 */
	private static final int MAX_RECORDS_SIZE = 100;
	private LoginDevice mLoginDevice;
	public Channel mChannel;
	private String mStartTime;
	private String mEndTime;
	private int mWindeoIndex;
	/**
	 * Collects results across every page and both playback-type attempts; the listener receives
	 * this same list.
	 */
	private List<NET_RECORDFILE_INFO> mRecordfiles;
	private OnQueryRecordResultListener mListener;
	/**
	 * Reports the playback type that produced the files; it becomes the alternate type only when
	 * the fallback query finds something.
	 */
	private int mPlaybackStreamType;
	
	public QueryRecordFileTask(int index, LoginDevice loginDevice, Channel channel, String startTime, String endTime, OnQueryRecordResultListener listener) {
		mWindeoIndex = index;
		mLoginDevice = loginDevice;
		mChannel = channel;
		mStartTime = startTime;
		mEndTime = endTime;
		mListener = listener;
		mRecordfiles = new ArrayList<NET_RECORDFILE_INFO>();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Stays 0 unless one of the failure branches below overwrites it.
		int errorCode = 0;
		LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(mLoginDevice);
		// A handle of 0 means the device is not logged in, so the stored login result supplies the
		// error.
		if(loginHandle.getHandle() == 0) {
			errorCode = loginHandle.getLoginResult().emErrorCode;
		}else {
			mPlaybackStreamType = mLoginDevice.getPlaybackType();
			INetSDK.SetDeviceMode(loginHandle.getHandle(), 6, mLoginDevice.getPlaybackType());
			// The start and end strings must use the "yyyy-MM-dd HH:mm:ss" pattern to be turned
			// into NET_TIME values.
			boolean flag = queryRecordFiles(mRecordfiles, loginHandle.getHandle(), mChannel.getNum(), TimeUtils.String2NetTime(mStartTime, "yyyy-MM-dd HH:mm:ss"), TimeUtils.String2NetTime(mEndTime, "yyyy-MM-dd HH:mm:ss"));
			if(!flag) {
				errorCode = INetSDK.GetLastError();
			}else if(mRecordfiles.size() == 0) {
				// An empty result from a successful query is not treated as final; the device is
				// switched to the alternate type and searched again into the same, still empty,
				// list.
				int anotherRecordType = StreamTypeUtils.getAnotherPlaybackType(mLoginDevice.getPlaybackType());
				INetSDK.SetDeviceMode(loginHandle.getHandle(), 6, anotherRecordType);
				boolean otherFlag = queryRecordFiles(mRecordfiles, loginHandle.getHandle(), mChannel.getNum(), TimeUtils.String2NetTime(mStartTime, "yyyy-MM-dd HH:mm:ss"), TimeUtils.String2NetTime(mEndTime, "yyyy-MM-dd HH:mm:ss"));
				if (!otherFlag) {
					errorCode = INetSDK.GetLastError();
				}else if(mRecordfiles.size() == 0) {
					// no record file found with either stream type
					errorCode = -2147483624;
				}else {
					mPlaybackStreamType = anotherRecordType;
				}
			}
		}
		
		return errorCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null) {
			mListener.onQueryRecordResult(result, mWindeoIndex, mLoginDevice, mChannel.getId(), mChannel.getNum(), mRecordfiles, mPlaybackStreamType);
		}
	}
	
	public interface OnQueryRecordResultListener{
		/**
		 * 查询录像文件的结果的回调
		 * @param errorCode
		 * @param windeoIndex  窗口在播放界面的索引
		 * @param loginDevice  设备的登录信息
		 * @param channelId    通道的id
		 * @param channelNum   通道的序号（0,1,2,3）
		 * @param recordfiles  查询到的录像文件列表
		 * @param playbackStreamType 回放类型
		 */
		public void onQueryRecordResult(int errorCode, int windeoIndex, LoginDevice loginDevice, int channelId, int channelNum, List<NET_RECORDFILE_INFO> recordfiles, int playbackStreamType);
	}

	/**
	 * 查询录像文件
	 * @param recordfiles   查询到的录像文件列表(中间参数)
	 * @param loginHandle   登录的句柄
	 * @param channelNum    通道的序号
	 * @param startTime     查询开始的时间
	 * @param endTime       查询结束的时间
	 * @return     是否成功
	 * 
	 * 备注：如果返回的文件个数等于缓冲区的大小，需要从最后一个文件的结束时间开始重新查询。
	 */
	@SuppressLint("UseValueOf")
	private boolean queryRecordFiles(List<NET_RECORDFILE_INFO> recordfiles, long loginHandle, int channelNum, NET_TIME startTime, NET_TIME endTime){
	    // Each call, including each recursive page, gets its own three attempts; a failed attempt
	    // rebuilds the buffer and repeats the same range.
	    int retryTimes = 0;
	    while (retryTimes<3) {
	        final NET_RECORDFILE_INFO[] infos = new NET_RECORDFILE_INFO[MAX_RECORDS_SIZE];
	        for(int i = 0;i< infos.length;i++){
	            infos[i] = new NET_RECORDFILE_INFO();
	        }
	        Integer out = new Integer(0);
	        boolean bSuccess = INetSDK.QueryRecordFile(loginHandle, channelNum, 0, 
	                startTime, // 录像起始时间
	                endTime, // 录像结束时间
	                "", // 卡号
	                infos, out, 10 * 1000, false);
	        if(!bSuccess){
	            retryTimes++;
	            continue;
	        }
	        for(int i=0;i<out.intValue();i++){
	            // Clips each file to the requested range, for example a 09:50–10:20 file in a
	            // 10:00–11:00 query becomes 10:00–10:20.
	            int ret = TimeUtils.compareNetTime(startTime, infos[i].starttime);
	            if(ret > 0) {
					infos[i].starttime = startTime;
				}
	            ret = TimeUtils.compareNetTime(endTime, infos[i].endtime);
	            if(ret < 0) {
					infos[i].endtime = endTime;
				}
	            recordfiles.add(infos[i]);
	        }
	        // A full buffer may mean more files exist, so the search continues from the last
	        // file's end time to the same end, appending to the list; 100 results starting at
	        // 10:00 and ending at 10:30 lead to a second query from 10:30.
	        if(out.intValue() == infos.length) {
	            NET_RECORDFILE_INFO info = infos[infos.length-1];
	            return queryRecordFiles(recordfiles, loginHandle, channelNum, info.endtime, endTime);
	        }else {
	        	return true;
	        }
	    }
	    // After three failed attempts the whole list is emptied, including pages added by earlier
	    // calls in the recursion.
	    recordfiles.clear();
	    return false;
	}
}
